/*
 * Connects a presets view model and a close-click target to the views of the presets layout.
 * Setters store the value, set a dirty bit and request a rebind. executeBindings later takes and
 * clears the bits under the lock, reads the view model's two observable booleans, and applies
 * visibilities and click listeners only for sections whose bits are set. Reading the booleans also
 * registers this binding as their listener, so later changes come back through onFieldChange, set
 * a bit and trigger the next pass.
 */
package com.dortedex.lib.ptz.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortedex.lib.ptz.BR;
import com.dortedex.lib.ptz.R;
import com.dortedex.lib.ptz.presets.PtzPresetsFragment;
import com.dortedex.lib.ptz.presets.PtzPresetsViewModel;
import com.pnikosis.materialishprogress.ProgressWheel;

public class FragmentPtzPresetsBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Views 5 and 6 have ids but no bound expressions, so they are found by id instead of by
        // tag and keep their tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.presets_list_area, 5);
        sViewsWithIds.put(R.id.preset_list_top, 6);
    }
    // views
    @NonNull
    public final ImageButton close;
    @NonNull
    public final ListView list;
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    public final TextView presetErrorText;
    @NonNull
    public final RelativeLayout presetListTop;
    @NonNull
    public final RelativeLayout presetsListArea;
    @NonNull
    public final ProgressWheel videoProgressWheel;
    // variables
    @Nullable
    private PtzPresetsViewModel mPresetsViewModel;
    @Nullable
    private PtzPresetsFragment mCloseClickListener;
    // listeners
    private OnClickListenerImpl mCloseClickListenerOnCloseAndroidViewViewOnClickListener;

    public FragmentPtzPresetsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Two is the number of observable slots, matching slots 0 and 1 in onFieldChange and
        // updateRegistration.
        super(bindingComponent, root, 2);
        // Seven slots: indexes 0 to 4 hold tagged views, and 5 and 6 hold the views listed above.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.close = (ImageButton) bindings[1];
        this.close.setTag(null);
        this.list = (ListView) bindings[2];
        this.list.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.presetErrorText = (TextView) bindings[3];
        this.presetErrorText.setTag(null);
        this.presetListTop = (RelativeLayout) bindings[6];
        this.presetsListArea = (RelativeLayout) bindings[5];
        this.videoProgressWheel = (ProgressWheel) bindings[4];
        this.videoProgressWheel.setTag(null);
        // Tags the root so the binding can later be found from the view.
        setRootTag(root);
        // Forces the first binding pass so the views reflect the initial, possibly null,
        // variables.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x10 is in all four section masks (0x15, 0x16, 0x17, 0x18), so a full
                // invalidate reruns every section.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Non-zero means some section still has to be re-applied by executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for ids other than the two it knows, e.g. BR.title (61), leaving state
     * unchanged.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.presetsViewModel == variableId) {
            setPresetsViewModel((PtzPresetsViewModel) variable);
        }
        else if (BR.closeClickListener == variableId) {
            setCloseClickListener((PtzPresetsFragment) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPresetsViewModel(@Nullable PtzPresetsViewModel PresetsViewModel) {
        this.mPresetsViewModel = PresetsViewModel;
        synchronized(this) {
            // Bit 0x4 is in both 0x15 and 0x16, so a new view model re-reads both booleans and
            // re-registers their listeners.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.presetsViewModel);
        super.requestRebind();
    }
    @Nullable
    public PtzPresetsViewModel getPresetsViewModel() {
        return mPresetsViewModel;
    }

    public void setCloseClickListener(@Nullable PtzPresetsFragment closeClickListener) {
        this.mCloseClickListener = closeClickListener;
        synchronized(this) {
            // Bit 0x8 is only in 0x18, so a new listener touches only the click handlers.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.closeClickListener);
        super.requestRebind();
    }
    @Nullable
    public PtzPresetsFragment getCloseClickListener() {
        return mCloseClickListener;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration: 0 for hasPresets and 1 for
        // hasFailedToFetchPresets; any other slot reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangePresetsViewModelHasPresets((ObservableBoolean) object, fieldId);
            case 1 :
                return onChangePresetsViewModelHasFailedToFetchPresets((ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangePresetsViewModelHasPresets(ObservableBoolean PresetsViewModelHasPresets, int fieldId) {
        // Only a whole-value change (_all) marks bit 0x1; returning true tells the base class that
        // a rebind is needed.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePresetsViewModelHasFailedToFetchPresets(ObservableBoolean PresetsViewModelHasFailedToFetchPresets, int fieldId) {
        // Same rule as above, for bit 0x2.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and zeroing the bits under the lock means a change that arrives during this
            // pass sets fresh bits for the next one instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int presetsViewModelHasPresetsViewGONEViewVISIBLE = 0;
        com.dortedex.lib.ptz.presets.PtzPresetsViewModel presetsViewModel = mPresetsViewModel;
        com.dortedex.lib.ptz.presets.PtzPresetsFragment closeClickListener = mCloseClickListener;
        int presetsViewModelHasFailedToFetchPresetsViewVISIBLE = 0;
        android.databinding.ObservableBoolean presetsViewModelHasFailedToFetchPresets = null;
        android.databinding.ObservableBoolean presetsViewModelHasPresets = null;
        int presetsViewModelHasPresetsViewVISIBLE = 0;
        boolean presetsViewModelHasFailedToFetchPresets_1 = false;
        boolean presetsViewModelHasPresets_1 = false;

        // 0x17 covers bits 0, 1, 2 and 4, the union of the two visibility masks below.
        if ((dirtyFlags & 0x17L) != 0) {


            // With hasPresets true, the list is VISIBLE and the progress wheel GONE; when it is
            // false, or the view model or field is null, the list is GONE and the wheel VISIBLE.
            if ((dirtyFlags & 0x15L) != 0) {

                    if (presetsViewModel != null) {
                        // read presetsViewModel.hasPresets
                        presetsViewModelHasPresets = presetsViewModel.hasPresets;
                    }
                    // Points slot 0 at whichever observable is current, so swapping view models
                    // moves the listener to the new one.
                    updateRegistration(0, presetsViewModelHasPresets);


                    if (presetsViewModelHasPresets != null) {
                        // read presetsViewModel.hasPresets.get()
                        presetsViewModelHasPresets_1 = presetsViewModelHasPresets.get();
                    }
                if((dirtyFlags & 0x15L) != 0) {
                    if(presetsViewModelHasPresets_1) {
                            dirtyFlags |= 0x100L;
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                            dirtyFlags |= 0x200L;
                    }
                }


                    // read presetsViewModel.hasPresets ? VISIBLE : GONE
                    presetsViewModelHasPresetsViewVISIBLE = ((presetsViewModelHasPresets_1) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    // read presetsViewModel.hasPresets ? GONE : VISIBLE
                    presetsViewModelHasPresetsViewGONEViewVISIBLE = ((presetsViewModelHasPresets_1) ? (false) : (true)) ? android.view.View.VISIBLE : android.view.View.GONE;
            }

            // hasFailedToFetchPresets true shows the error text; false or a missing value hides it
            // with GONE.
            if ((dirtyFlags & 0x16L) != 0) {

                    if (presetsViewModel != null) {
                        // read presetsViewModel.hasFailedToFetchPresets
                        presetsViewModelHasFailedToFetchPresets = presetsViewModel.hasFailedToFetchPresets;
                    }
                    // Same re-pointing for slot 1.
                    updateRegistration(1, presetsViewModelHasFailedToFetchPresets);


                    if (presetsViewModelHasFailedToFetchPresets != null) {
                        // read presetsViewModel.hasFailedToFetchPresets.get()
                        presetsViewModelHasFailedToFetchPresets_1 = presetsViewModelHasFailedToFetchPresets.get();
                    }
                if((dirtyFlags & 0x16L) != 0) {
                    if(presetsViewModelHasFailedToFetchPresets_1) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }


                    // read presetsViewModel.hasFailedToFetchPresets ? VISIBLE : GONE
                    presetsViewModelHasFailedToFetchPresetsViewVISIBLE = ((presetsViewModelHasFailedToFetchPresets_1) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        android.view.View.OnClickListener closeCloseAndroidViewViewOnClickListener = null;
        if ((dirtyFlags & 0x18L) != 0) {

            // A null fragment leaves the listener null, which clears both click handlers;
            // otherwise one listener object is reused and re-aimed at the new fragment.
            if((closeClickListener) != null) {
                if (mCloseClickListenerOnCloseAndroidViewViewOnClickListener == null) {
                    mCloseClickListenerOnCloseAndroidViewViewOnClickListener = new OnClickListenerImpl();
                }
                closeCloseAndroidViewViewOnClickListener = mCloseClickListenerOnCloseAndroidViewViewOnClickListener.setValue(closeClickListener);
            }
        }

        if ((dirtyFlags & 0x18L) != 0) {

                this.close.setOnClickListener(closeCloseAndroidViewViewOnClickListener);
                // The root gets the same listener, so clicks on the root itself also call onClose.
                this.mboundView0.setOnClickListener(closeCloseAndroidViewViewOnClickListener);
        }
        // Visibilities are written only when their own bits are dirty, so a listener-only change
        // (0x8) leaves them alone.
        if ((dirtyFlags & 0x15L) != 0) {

                this.list.setVisibility(presetsViewModelHasPresetsViewVISIBLE);
                this.videoProgressWheel.setVisibility(presetsViewModelHasPresetsViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x16L) != 0) {

                this.presetErrorText.setVisibility(presetsViewModelHasFailedToFetchPresetsViewVISIBLE);
        }
    }

    @NonNull
    public static FragmentPtzPresetsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentPtzPresetsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // The layout resource comes from com.dortedex.avhs.R, not from this package's R.
        return DataBindingUtil.<FragmentPtzPresetsBinding>inflate(inflater, com.dortedex.avhs.R.layout.fragment_ptz_presets, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentPtzPresetsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentPtzPresetsBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and then checks the root tag through bind.
        return bind(inflater.inflate(com.dortedex.avhs.R.layout.fragment_ptz_presets, null, false), bindingComponent);
    }
    @NonNull
    public static FragmentPtzPresetsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentPtzPresetsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root tag identifies the layout this class was built for; any other view is rejected
        // with a RuntimeException.
        if (!"layout/fragment_ptz_presets_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentPtzPresetsBinding(bindingComponent, view);
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private PtzPresetsFragment value;
        /**
         * Returning null for a null target keeps a listener with nothing to call from being
         * installed.
         */
        public OnClickListenerImpl setValue(PtzPresetsFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
            // Delegates to the fragment's onClose with the clicked view.
            this.value.onClose(view);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): presetsViewModel.hasPresets
        flag 1 (0x2L): presetsViewModel.hasFailedToFetchPresets
        flag 2 (0x4L): presetsViewModel
        flag 3 (0x8L): closeClickListener
        flag 4 (0x10L): null
        higher flags record which branch of the visibility ternaries was taken
    flag mapping end*/
}
