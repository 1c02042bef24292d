/*
 * Binds one site row card to a SiteListItemViewModel. It finds the row's views, observes the view
 * model, and copies its title, device count, info text and info visibility into TextViews and its
 * click handler onto the inner RelativeLayout. Setting the view model, or a change notice from it,
 * sets bits in mDirtyFlags and requests a rebind. executeBindings later takes and clears those
 * bits under the lock and refreshes only the views whose bits are set. The static inflate and bind
 * methods build an instance for the list_element_sites layout.
 */
package com.dortedex.avhs.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortedex.avhs.R;
import com.dortedex.avhs.sites.SiteListItemViewModel;

public class ListElementSitesBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps views that have ids but no bound values to slots 5 to 7 of the array that mapBindings
     * returns.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.site_row_icon, 5);
        sViewsWithIds.put(R.id.site_row_devices_container, 6);
        sViewsWithIds.put(R.id.site_row_devices_icon, 7);
    }
    // views
    @NonNull
    private final android.support.v7.widget.CardView boundView0;
    @NonNull
    private final android.widget.RelativeLayout boundView1;
    @NonNull
    public final android.widget.RelativeLayout siteRowDevicesContainer;
    @NonNull
    public final android.widget.ImageView siteRowDevicesIcon;
    @NonNull
    public final android.widget.ImageView siteRowIcon;
    @NonNull
    public final android.widget.TextView siteRowInfo;
    @NonNull
    public final android.widget.TextView siteRowNumberOfDevices;
    @NonNull
    public final android.widget.TextView siteRowTitle;
    // variables
    @Nullable
    private SiteListItemViewModel mViewModel;
    /**
     * Reused across rebinds: executeBindings creates it once and repoints it at the current view
     * model.
     */
    private OnClickListenerImpl mViewModelOnClickListener;
    /**
     * Bit set of pending updates: 0x1 means the view model was replaced or all its properties
     * changed, 0x2 device count, 0x4 title, 0x8 info text, 0x10 info visibility and 0x20 full
     * refresh. It starts at -1, and the constructor's invalidateAll then sets it to 0x20.
     */
    private long mDirtyFlags = -1L;

    public ListElementSitesBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Reserves one observed-object slot, which setViewModel uses for the view model as slot 0.
        super(bindingComponent, root, 1);
        // Collects the 8 views into an array indexed by the slots taken from the layout's tags and
        // from sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.boundView0 = (android.support.v7.widget.CardView) bindings[0];
        // Each view that carries bound values has its tag cleared once it has been found.
        this.boundView0.setTag(null);
        this.boundView1 = (android.widget.RelativeLayout) bindings[1];
        this.boundView1.setTag(null);
        this.siteRowDevicesContainer = (android.widget.RelativeLayout) bindings[6];
        this.siteRowDevicesIcon = (android.widget.ImageView) bindings[7];
        this.siteRowIcon = (android.widget.ImageView) bindings[5];
        this.siteRowInfo = (android.widget.TextView) bindings[4];
        this.siteRowInfo.setTag(null);
        this.siteRowNumberOfDevices = (android.widget.TextView) bindings[2];
        this.siteRowNumberOfDevices.setTag(null);
        this.siteRowTitle = (android.widget.TextView) bindings[3];
        this.siteRowTitle.setTag(null);
        // Links the root view back to this binding.
        setRootTag(root);
        // Forces the first pass of executeBindings to fill every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. 0x20 is in every mask tested in executeBindings, so the
                // next pass refreshes all views.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 63: viewModel
        if (63 == variableId) {
            // Any other id returns false, so a caller can tell that the variable does not belong
            // to this layout.
            setViewModel((SiteListItemViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable SiteListItemViewModel ViewModel) {
        // Stops observing the previous view model and observes this one in slot 0, so its property
        // notices reach onFieldChange.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 is in every mask, so replacing the view model refreshes all five bound
            // values.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that the viewModel variable changed.
        notifyPropertyChanged(63);
        super.requestRebind();
    }
    @Nullable
    public SiteListItemViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0, the view model, is observed, so every other slot reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((SiteListItemViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Turns a view model property id into its dirty bit and returns true to mark the binding
     * dirty. Any id other than 0, 38, 61, 17 or 18 returns false and sets no bit.
     */
    private boolean onChangeViewModel(SiteListItemViewModel ViewModel, int fieldId) {
        // 0: all properties
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // 38: numberOfVideoSources
        else if (fieldId == 38) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // 61: title
        else if (fieldId == 61) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // 17: infoText
        else if (fieldId == 17) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // 18: infoTextVisibility
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes a snapshot of the flags and clears them under the lock, so a notice that arrives
        // during this pass sets fresh bits for the next pass and is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These stay null or 0 when the view model is null, which blanks the text views and clears
        // the click listener.
        java.lang.String androidDatabindingInfoTextEnabledFalseRemovesSpacesAndroidTextInfoText = null;
        int viewModelInfoTextVisibility = 0;
        java.lang.String viewModelTitle = null;
        java.lang.String viewModelNumberOfVideoSources = null;
        com.dortedex.avhs.sites.SiteListItemViewModel viewModel = mViewModel;
        OnClickListenerImpl viewModelOnClickListener = null;

        // Each mask is a property's own bit plus 0x1 and 0x20. For example, 0x29 = 0x20 | 0x08 |
        // 0x01 for the info text, so a title-only change (0x4) skips the info text read and write.
        if ((dirtyFlags & 0x21L) != 0) {
            if (viewModel != null) {
                if (mViewModelOnClickListener == null) {
                    mViewModelOnClickListener = new OnClickListenerImpl();
                }
                // setValue returns null only for a null view model; here the view model is
                // non-null, so the shared listener itself comes back.
                viewModelOnClickListener = mViewModelOnClickListener.setValue(viewModel);
            }
        }
        if ((dirtyFlags & 0x29L) != 0) {
            if (viewModel != null) {
                // read viewModel.infoText
                androidDatabindingInfoTextEnabledFalseRemovesSpacesAndroidTextInfoText = viewModel.getInfoText();
            }
        }
        if ((dirtyFlags & 0x31L) != 0) {
            if (viewModel != null) {
                // read viewModel.infoTextVisibility
                viewModelInfoTextVisibility = viewModel.getInfoTextVisibility();
            }
        }
        if ((dirtyFlags & 0x25L) != 0) {
            if (viewModel != null) {
                // read viewModel.title
                viewModelTitle = viewModel.getTitle();
            }
        }
        if ((dirtyFlags & 0x23L) != 0) {
            if (viewModel != null) {
                // read viewModel.numberOfVideoSources
                viewModelNumberOfVideoSources = viewModel.getNumberOfVideoSources();
            }
        }
        // The writes use the same masks as the reads above, so a view is touched only when its
        // value was read in this pass.
        if ((dirtyFlags & 0x21L) != 0) {
            this.boundView1.setOnClickListener(viewModelOnClickListener);
        }
        if ((dirtyFlags & 0x29L) != 0) {
            TextViewBindingAdapter.setText(this.siteRowInfo, androidDatabindingInfoTextEnabledFalseRemovesSpacesAndroidTextInfoText);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            // The int from getInfoTextVisibility goes straight to setVisibility, so it must be a
            // View visibility constant.
            this.siteRowInfo.setVisibility(viewModelInfoTextVisibility);
        }
        if ((dirtyFlags & 0x23L) != 0) {
            TextViewBindingAdapter.setText(this.siteRowNumberOfDevices, viewModelNumberOfVideoSources);
        }
        if ((dirtyFlags & 0x25L) != 0) {
            TextViewBindingAdapter.setText(this.siteRowTitle, viewModelTitle);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private SiteListItemViewModel value;
        /**
         * Returns null for a null view model, so the row gets no click listener rather than one
         * whose onClick would dereference null.
         */
        public OnClickListenerImpl setValue(SiteListItemViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the click and its view to the view model.
            this.value.onClick(arg0); 
        }
    }
    /**
     * Uses the application's default binding component.
     */
    @NonNull
    public static ListElementSitesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ListElementSitesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil builds the binding class registered for this layout, which is why the
        // cast holds.
        return (ListElementSitesBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.list_element_sites, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ListElementSitesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ListElementSitesBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so no parent layout params apply, and then validates the result
        // in bind.
        return bind(inflater.inflate(R.layout.list_element_sites, null, false), bindingComponent);
    }
    @NonNull
    public static ListElementSitesBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ListElementSitesBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects a view whose root tag shows it was not inflated from this layout, before the
        // constructor casts its children.
        if (!"layout/list_element_sites_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListElementSitesBinding(bindingComponent, view);
    }

}
