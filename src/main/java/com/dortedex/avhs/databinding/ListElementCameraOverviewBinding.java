/*
 * Binds one alarm-zone card in a list to an AlarmZoneListItemViewModel: header title, status icon
 * and bar, expand icon, progress bar and the arm, auto and disarm buttons. setViewModel and the
 * model's property-change callbacks (onFieldChange, then onChangeViewModel) only set bits in
 * mDirtyFlags and request a rebind, and executeBindings later takes and clears those bits,
 * re-reads only the properties whose bits are set and pushes them to the views. The view fields
 * are fixed in the constructor from mapBindings, and the click listener objects are created once
 * and then pointed at whichever model is current.
 */
package com.dortedex.avhs.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortedex.avhs.R;
import com.dortedex.avhs.cameraoverview.AlarmZoneListItemViewModel;

public class ListElementCameraOverviewBinding extends android.databinding.ViewDataBinding {

    /**
     * No included layouts, so null is handed to mapBindings for that argument.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Lists views that have an id but no binding expression, so mapBindings can still place them
     * in the bindings array.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // The grid view takes slot 11 of the 12-slot array; it has no expression, so the
        // constructor never clears its tag and executeBindings never touches it.
        sViewsWithIds.put(R.id.alarm_zone_camera_grid_view, 11);
    }
    // views
    public final com.dortedex.avhs.cameraoverview.NonScrollableGridView alarmZoneCameraGridView;
    public final TextView alarmZoneTitle;
    public final LinearLayout armDisarmZoneContainer;
    public final ImageView cameraOverviewListItemHeaderExpandIcon;
    public final ImageView cameraOverviewListItemHeaderIcon;
    public final ImageView cameraOverviewListItemHeaderLeftBar;
    public final ProgressBar cameraOverviewListItemHeaderProgressBar;
    public final RelativeLayout cameraOverviewListViewHeaderContainer;
    public final LinearLayout cameraOverviewZoneArmButton;
    public final LinearLayout cameraOverviewZoneAutoButton;
    public final LinearLayout cameraOverviewZoneDisarmButton;
    /**
     * Root card at slot 0; it is kept only so its tag can be cleared, and nothing reads it later.
     */
    private final android.support.v7.widget.CardView mboundView0;
    // variables
    @Nullable
    private AlarmZoneListItemViewModel mViewModel;
    // listeners
    private OnClickListenerImpl1 mExpandIconClickListener;
    /**
     * The listener fields start null, are created on the first bind that has a model, and are
     * reused on later binds with setValue swapping the model they call.
     */
    private OnClickListenerImpl2 mDisarmClickListener;
    private OnClickListenerImpl3 mArmClickListener;
    private OnClickListenerImpl mAutoClickListener;
    // dirty flags
    private long mDirtyFlags = -1L;

    /**
     * The 1 passed to super is the number of observable locals; local field 0 is the view model,
     * as setViewModel and onFieldChange use.
     */
    public ListElementCameraOverviewBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        // Twelve slots: 0 is the root, 1 to 10 are views with expressions, and 11 is the id-only
        // grid view.
        final Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.alarmZoneCameraGridView = (com.dortedex.avhs.cameraoverview.NonScrollableGridView) bindings[11];
        this.alarmZoneTitle = (TextView) bindings[6];
        this.alarmZoneTitle.setTag(null);
        this.armDisarmZoneContainer = (LinearLayout) bindings[7];
        this.armDisarmZoneContainer.setTag(null);
        this.cameraOverviewListItemHeaderExpandIcon = (ImageView) bindings[2];
        this.cameraOverviewListItemHeaderExpandIcon.setTag(null);
        this.cameraOverviewListItemHeaderIcon = (ImageView) bindings[4];
        this.cameraOverviewListItemHeaderIcon.setTag(null);
        this.cameraOverviewListItemHeaderLeftBar = (ImageView) bindings[3];
        this.cameraOverviewListItemHeaderLeftBar.setTag(null);
        this.cameraOverviewListItemHeaderProgressBar = (ProgressBar) bindings[5];
        this.cameraOverviewListItemHeaderProgressBar.setTag(null);
        this.cameraOverviewListViewHeaderContainer = (RelativeLayout) bindings[1];
        this.cameraOverviewListViewHeaderContainer.setTag(null);
        this.cameraOverviewZoneArmButton = (LinearLayout) bindings[9];
        this.cameraOverviewZoneArmButton.setTag(null);
        this.cameraOverviewZoneAutoButton = (LinearLayout) bindings[8];
        this.cameraOverviewZoneAutoButton.setTag(null);
        this.cameraOverviewZoneDisarmButton = (LinearLayout) bindings[10];
        this.cameraOverviewZoneDisarmButton.setTag(null);
        this.mboundView0 = (android.support.v7.widget.CardView) bindings[0];
        this.mboundView0.setTag(null);
        // Ties this binding to the root view, then invalidateAll schedules the first full bind.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2000 is part of every read and apply mask in executeBindings, so this one bit
                // forces every property to be re-read and every view to be set again.
                mDirtyFlags = 0x2000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Flags are changed under the same lock by the setters and callbacks, so the read is
        // locked too.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only variable id 63 (the view model) is known here; any other id leaves everything
        // unchanged and returns false.
        boolean variableSet = true;
        // viewModel
        if (63 == variableId) {
            setViewModel((AlarmZoneListItemViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * updateRegistration(0, ...) moves the change listener on local field 0 to the new model, so
     * only its property changes reach onFieldChange. Bit 0x1 is in every mask, so a full re-read
     * follows. A null model is allowed: every local keeps its default, so the container becomes
     * GONE and the button listeners are cleared.
     */
    public void setViewModel(@Nullable AlarmZoneListItemViewModel ViewModel) {
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Lets observers of this binding know the viewModel variable changed, before the rebind is
        // requested.
        notifyPropertyChanged(63);
        super.requestRebind();
    }
    @Nullable
    public AlarmZoneListItemViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 is registered, so any other id is ignored and returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((AlarmZoneListItemViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Turns each property id into one dirty bit and returns true so a rebind follows; an unknown
     * id returns false and sets nothing. Id 0 sets 0x1, which every mask contains, so everything
     * is re-read. Example: id 14 sets 0x2, which only mask 0x2003 tests, so only the header click
     * listener and the expandable flag are read again and applied.
     */
    private boolean onChangeViewModel(AlarmZoneListItemViewModel ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        if (fieldId == 14) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        if (fieldId == 11) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        if (fieldId == 12) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // Id 55 becomes 0x10, tested by mask 0x2011, so only the left status bar image is
        // refreshed.
        if (fieldId == 55) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        if (fieldId == 58) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        if (fieldId == 56) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        if (fieldId == 57) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        // Id 45 becomes 0x100, tested by mask 0x2101, which refreshes only the progress bar
        // visibility.
        if (fieldId == 45) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        if (fieldId == 61) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        // Id 4 becomes 0x400, tested by mask 0x2401, which refreshes the container alpha.
        if (fieldId == 4) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        // Id 6 becomes 0x800, which feeds the 0x2801 path that chooses the container visibility.
        if (fieldId == 6) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        // Id 5 becomes 0x1000, tested by mask 0x3001, which re-enables or disables all three zone
        // buttons.
        if (fieldId == 5) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared in one locked step, so a change that arrives while
        // binding sets new bits and brings another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults are what the views get when the model is null: 0 for ints (View.VISIBLE
        // for the visibilities), 0 alpha, false, and null text and listeners.
        int armDisarmZoneContainerVisibility = 0;
        float viewModelArmDisarmContainerAlpha = 0;
        android.view.View.OnClickListener viewModelOnAutoClickedAndroidViewViewAutoClickListenerSetValueViewModel = null;
        boolean viewModelArmDisarmContainerEnabled = false;
        int viewModelExpandIconResource = 0;
        int viewModelStatusIconVisibility = 0;
        android.view.View.OnClickListener viewModelOnDisarmClickedAndroidViewViewDisarmClickListenerSetValueViewModel = null;
        int viewModelArmDisarmContainerVisibility = 0;
        int viewModelStatusIconResource = 0;
        java.lang.String viewModelTitle = null;
        int viewModelStatusBarResource = 0;
        boolean viewModelHeaderExpandable = false;
        android.view.View.OnClickListener viewModelOnArmClickedAndroidViewViewArmClickListenerSetValueViewModel = null;
        int viewModelStatusVisibility = 0;
        int viewModelExpandIconVisibility = 0;
        int viewModelProgressBarVisibility = 0;
        android.view.View.OnClickListener viewModelOnExpandIconClickedAndroidViewViewExpandIconClickListenerSetValueViewModel = null;
        boolean viewModelJavaLangObjectNull = false;
        AlarmZoneListItemViewModel viewModel = mViewModel;

        // 0x3fff covers bits 0x1 through 0x2000; if none is set, every read is skipped, 0x8000
        // stays clear, and later masks skip the apply steps too.
        if ((dirtyFlags & 0x3fffL) != 0) {


            // The enabled state is read again only for a new model, a full invalidate or id 5
            // (0x1000).
            if ((dirtyFlags & 0x3001L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.armDisarmContainerEnabled
                        viewModelArmDisarmContainerEnabled = viewModel.isArmDisarmContainerEnabled();
                    }
            }
            // The three button listeners depend only on which model is bound, so only 0x1 or
            // 0x2000 rebuild them, never a property change.
            if ((dirtyFlags & 0x2001L) != 0) {

                    if (viewModel != null) {
                        // read viewModel::onAutoClicked
                        if (mAutoClickListener == null) {
                            mAutoClickListener = new OnClickListenerImpl();
                        }
                        viewModelOnAutoClickedAndroidViewViewAutoClickListenerSetValueViewModel = mAutoClickListener.setValue(viewModel);
                        // read viewModel::onDisarmClicked
                        if (mDisarmClickListener == null) {
                            mDisarmClickListener = new OnClickListenerImpl2();
                        }
                        viewModelOnDisarmClickedAndroidViewViewDisarmClickListenerSetValueViewModel = mDisarmClickListener.setValue(viewModel);
                        // read viewModel::onArmClicked
                        if (mArmClickListener == null) {
                            mArmClickListener = new OnClickListenerImpl3();
                        }
                        viewModelOnArmClickedAndroidViewViewArmClickListenerSetValueViewModel = mArmClickListener.setValue(viewModel);
                    }
            }
            if ((dirtyFlags & 0x2009L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.expandIconVisibility
                        viewModelExpandIconVisibility = viewModel.getExpandIconVisibility();
                    }
            }
            if ((dirtyFlags & 0x2201L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.title
                        viewModelTitle = viewModel.getTitle();
                    }
            }
            if ((dirtyFlags & 0x2101L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.progressBarVisibility
                        viewModelProgressBarVisibility = viewModel.getProgressBarVisibility();
                    }
            }
            // The expand listener and headerExpandable share one mask because both are passed
            // together to setOnClick below.
            if ((dirtyFlags & 0x2003L) != 0) {

                    if (viewModel != null) {
                        // read viewModel::onExpandIconClicked
                        if (mExpandIconClickListener == null) {
                            mExpandIconClickListener = new OnClickListenerImpl1();
                        }
                        viewModelOnExpandIconClickedAndroidViewViewExpandIconClickListenerSetValueViewModel = mExpandIconClickListener.setValue(viewModel);
                        // read viewModel.headerExpandable
                        viewModelHeaderExpandable = viewModel.isHeaderExpandable();
                    }
            }
            if ((dirtyFlags & 0x2011L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.statusBarResource
                        viewModelStatusBarResource = viewModel.getStatusBarResource();
                    }
            }
            // For this visibility expression the null check is stored, and the branch is marked as
            // a flag: 0x8000 when a model exists, so its visibility is read below, and 0x4000
            // otherwise. Example: with a model, id 6 sets 0x800, this block adds 0x8000, the
            // getter runs and the container gets the model's value.
            if ((dirtyFlags & 0x2801L) != 0) {

                    // read viewModel != null
                    viewModelJavaLangObjectNull = (viewModel) != (null);
                    // mark which branch of the visibility expression is needed
                    if (viewModelJavaLangObjectNull) {
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x4000L;
                    }
            }
            if ((dirtyFlags & 0x2005L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.expandIconResource
                        viewModelExpandIconResource = viewModel.getExpandIconResource();
                    }
            }
            if ((dirtyFlags & 0x2081L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.statusIconVisibility
                        viewModelStatusIconVisibility = viewModel.getStatusIconVisibility();
                    }
            }
            if ((dirtyFlags & 0x2041L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.statusIconResource
                        viewModelStatusIconResource = viewModel.getStatusIconResource();
                    }
            }
            if ((dirtyFlags & 0x2021L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.statusVisibility
                        viewModelStatusVisibility = viewModel.getStatusVisibility();
                    }
            }
            if ((dirtyFlags & 0x2401L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.armDisarmContainerAlpha
                        viewModelArmDisarmContainerAlpha = viewModel.getArmDisarmContainerAlpha();
                    }
            }
        }

        // 0x8000 can only come from the block above, so the getter runs only when a model exists.
        if ((dirtyFlags & 0x8000L) != 0) {

                if (viewModel != null) {
                    // read viewModel.armDisarmContainerVisibility
                    viewModelArmDisarmContainerVisibility = viewModel.getArmDisarmContainerVisibility();
                }
        }
        // viewModelJavaLangObjectNull was set only under this same mask, so it is current whenever
        // this branch runs.
        if ((dirtyFlags & 0x2801L) != 0) {

                // read viewModel != null ? viewModel.armDisarmContainerVisibility : View.GONE
                if (viewModelJavaLangObjectNull) {
                    armDisarmZoneContainerVisibility = viewModelArmDisarmContainerVisibility;
                }
                else {
                    // With no model the whole arm and disarm container is hidden.
                    armDisarmZoneContainerVisibility = android.view.View.GONE;
                }
        }
        if ((dirtyFlags & 0x2201L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.alarmZoneTitle, viewModelTitle);
        }
        // Alpha is applied only on API 11 and above; on older builds the container keeps whatever
        // alpha it had.
        if ((dirtyFlags & 0x2401L) != 0) {
            // setAlpha needs API 11

            if(getBuildSdkInt() >= 11) {
                this.armDisarmZoneContainer.setAlpha(viewModelArmDisarmContainerAlpha);
            }
        }
        if ((dirtyFlags & 0x2801L) != 0) {

            this.armDisarmZoneContainer.setVisibility(armDisarmZoneContainerVisibility);
        }
        if ((dirtyFlags & 0x2005L) != 0) {

            ImageViewBindingAdapters.setImageResource(this.cameraOverviewListItemHeaderExpandIcon, viewModelExpandIconResource);
        }
        if ((dirtyFlags & 0x2009L) != 0) {

            this.cameraOverviewListItemHeaderExpandIcon.setVisibility(viewModelExpandIconVisibility);
        }
        if ((dirtyFlags & 0x2041L) != 0) {

            ImageViewBindingAdapters.setImageResource(this.cameraOverviewListItemHeaderIcon, viewModelStatusIconResource);
        }
        if ((dirtyFlags & 0x2081L) != 0) {

            this.cameraOverviewListItemHeaderIcon.setVisibility(viewModelStatusIconVisibility);
        }
        if ((dirtyFlags & 0x2011L) != 0) {

            ImageViewBindingAdapters.setImageResource(this.cameraOverviewListItemHeaderLeftBar, viewModelStatusBarResource);
        }
        if ((dirtyFlags & 0x2021L) != 0) {

            this.cameraOverviewListItemHeaderLeftBar.setVisibility(viewModelStatusVisibility);
        }
        if ((dirtyFlags & 0x2101L) != 0) {

            this.cameraOverviewListItemHeaderProgressBar.setVisibility(viewModelProgressBarVisibility);
        }
        if ((dirtyFlags & 0x2003L) != 0) {

            // The header container gets the expand listener, and headerExpandable is passed as its
            // clickable flag, so a header that cannot expand does not react to taps.
            android.databinding.adapters.ViewBindingAdapter.setOnClick(this.cameraOverviewListViewHeaderContainer, viewModelOnExpandIconClickedAndroidViewViewExpandIconClickListenerSetValueViewModel, viewModelHeaderExpandable);
        }
        if ((dirtyFlags & 0x3001L) != 0) {

            // All three zone buttons share the single armDisarmContainerEnabled value.
            this.cameraOverviewZoneArmButton.setEnabled(viewModelArmDisarmContainerEnabled);
            this.cameraOverviewZoneAutoButton.setEnabled(viewModelArmDisarmContainerEnabled);
            this.cameraOverviewZoneDisarmButton.setEnabled(viewModelArmDisarmContainerEnabled);
        }
        if ((dirtyFlags & 0x2001L) != 0) {

            // With a null model the locals stay null, so these calls remove the buttons' click
            // listeners.
            this.cameraOverviewZoneArmButton.setOnClickListener(viewModelOnArmClickedAndroidViewViewArmClickListenerSetValueViewModel);
            this.cameraOverviewZoneAutoButton.setOnClickListener(viewModelOnAutoClickedAndroidViewViewAutoClickListenerSetValueViewModel);
            this.cameraOverviewZoneDisarmButton.setOnClickListener(viewModelOnDisarmClickedAndroidViewViewDisarmClickListenerSetValueViewModel);
        }
    }
    @NonNull
    public static ListElementCameraOverviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Same as the four-argument inflate, using the default binding component.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ListElementCameraOverviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the list element layout and returns its binding, cast here to
        // this class.
        return (ListElementCameraOverviewBinding)android.databinding.DataBindingUtil.<ViewDataBinding>inflate(inflater, com.dortedex.avhs.R.layout.list_element_camera_overview, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ListElementCameraOverviewBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and goes through bind, so the root tag check below still
        // applies.
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ListElementCameraOverviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // The view is inflated detached (null parent, false), and the caller must add it to a
        // parent.
        return bind(inflater.inflate(com.dortedex.avhs.R.layout.list_element_camera_overview, null, false), bindingComponent);
    }
    @NonNull
    public static ListElementCameraOverviewBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ListElementCameraOverviewBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag; any other view, including one from another
        // layout, throws with the tag that was found.
        if (!"layout/list_element_camera_overview_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListElementCameraOverviewBinding(bindingComponent, view);
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private AlarmZoneListItemViewModel value;
        /**
         * Returns this only for a non-null model, so a null model leaves the view with no
         * listener, while the same instance is reused for each new model.
         */
        public OnClickListenerImpl1 setValue(AlarmZoneListItemViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
            // Passes the click, with the clicked view, to the model's onExpandIconClicked.
            this.value.onExpandIconClicked(view);
        }
    }
    /**
     * Disarm button listener, reused like the other three.
     */
    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener{
        private AlarmZoneListItemViewModel value;
        public OnClickListenerImpl2 setValue(AlarmZoneListItemViewModel value) {
            this.value = value;
            // A null model returns null, so no listener is set.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
            // Passes the click to the model's onDisarmClicked.
            this.value.onDisarmClicked(view);
        }
    }
    /**
     * Arm button listener, pointed at the current model through setValue.
     */
    public static class OnClickListenerImpl3 implements android.view.View.OnClickListener{
        private AlarmZoneListItemViewModel value;
        public OnClickListenerImpl3 setValue(AlarmZoneListItemViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
            // Passes the click to the model's onArmClicked.
            this.value.onArmClicked(view);
        }
    }
    /**
     * Auto button listener, stored in mAutoClickListener.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private AlarmZoneListItemViewModel value;
        public OnClickListenerImpl setValue(AlarmZoneListItemViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
            // Passes the click to the model's onAutoClicked.
            this.value.onAutoClicked(view);
        }
    }
}
