/*
 * Binds the activity_sites layout to a SitesViewModel, holding the root RelativeLayout, an
 * included info_view binding and the sitesListView. Setting a view model or receiving its property
 * notifications sets bits in mDirtyFlags and requests a rebind. executeBindings takes and clears
 * those bits under a lock, passes the view model to the included binding and copies the list
 * visibility to the RecyclerView. Static inflate and bind factories build instances, and bind
 * first checks the root view's tag.
 */
package com.dortedex.avhs.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dortedex.avhs.R;
import com.dortedex.avhs.sites.SitesViewModel;

public class ActivitySitesBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Three bound views: index 0 is the root, 1 the list, and the info_view include is placed
        // inside view 0 as binding index 2.
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0, new String[]{"info_view"}, new int[]{2}, new int[]{R.layout.info_view});
        sViewsWithIds = null;
    }

    @NonNull
    private final RelativeLayout mboundView0;
    @Nullable
    private final InfoViewBinding mboundView01;
    @Nullable
    private SitesViewModel mViewModel;
    /**
     * Bit 0x1 marks a new or wholly changed view model, 0x2 a change to field 34, and 0x4 a full
     * invalidation; starting at -1 marks every bit dirty.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    public final RecyclerView sitesListView;

    public ActivitySitesBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The final 1 is the count of observed local fields; the view model uses slot 0, matching
        // case 0 in onFieldChange.
        super(bindingComponent, root, 1);
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        mboundView0 = (RelativeLayout) bindings[0];
        mboundView0.setTag(null);
        mboundView01 = (InfoViewBinding) bindings[2];
        setContainedBinding(mboundView01);
        sitesListView = (RecyclerView) bindings[1];
        sitesListView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Only the invalidate bit is set, and both masks in executeBindings (0x5 and 0x7)
            // include it, so every view is refreshed.
            mDirtyFlags = 4;
        }
        mboundView01.invalidateAll();
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included binding counts as well.
        if (mboundView01.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 63 is the generated id of the viewModel variable
        if (63 == variableId) {
            setViewModel((SitesViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable SitesViewModel ViewModel) {
        // Registers the model in slot 0 so its property change notifications reach onFieldChange.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(63);
        super.requestRebind();
    }

    @Nullable
    public SitesViewModel getViewModel() {
        return mViewModel;
    }

    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        mboundView01.setLifecycleOwner(lifecycleOwner);
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModel((SitesViewModel) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModel(SitesViewModel ViewModel, int fieldId) {
        // fieldId 0 means every property changed and sets bit 0x1; field 34 sets only 0x2, which
        // updates list visibility but not the include, since 0x5 excludes that bit.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 34) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Flags are read and reset together under the lock, so changes arriving during binding
            // are kept for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelSitesListVisibility = 0;
        com.dortedex.avhs.sites.SitesViewModel viewModel = mViewModel;

        if ((dirtyFlags & 0x7L) != 0) {


            // With a null model the visibility stays 0, which is View.VISIBLE.
            if (viewModel != null) {
                viewModelSitesListVisibility = viewModel.getListVisibility();
            }
        }
        if ((dirtyFlags & 0x5L) != 0) {
            this.mboundView01.setViewModel(viewModel);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            this.sitesListView.setVisibility(viewModelSitesListVisibility);
        }
        // Runs the included binding's pending updates in the same pass.
        executeBindingsOn(mboundView01);
    }

    @NonNull
    public static ActivitySitesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivitySitesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ActivitySitesBinding) DataBindingUtil.<ActivitySitesBinding>inflate(inflater, R.layout.activity_sites, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivitySitesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivitySitesBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then binds the result.
        return bind(inflater.inflate(R.layout.activity_sites, null, false), bindingComponent);
    }

    @NonNull
    public static ActivitySitesBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivitySitesBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Guards against binding a view that was not inflated from activity_sites; any other tag
        // throws RuntimeException.
        if (!"layout/activity_sites_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn\'t correct on view:" + view.getTag());
        }
        return new ActivitySitesBinding(bindingComponent, view);
    }

}
