/*
 * Binds the views of the activity_video layout to a VideoViewModel. The constructor maps the
 * inflated view tree into typed fields. setViewModel and the property-change callbacks record what
 * changed as bits in mDirtyFlags, and executeBindings later uses those bits to call only the
 * affected getters and push the values into the views. Bit 0x1 means the whole view model changed,
 * bit 0x4000 means a full invalidation, and each bit in between stands for one property, so a view
 * update runs when its own bit or either shared bit is set. An included InfoViewBinding gets the
 * same view model, lifecycle owner, invalidation and rebind pass as this binding.
 */
package com.dortedex.avhs.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.Converters;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dortedex.avhs.R;
import com.dortedex.avhs.video.VideoViewModel;
import com.dortedex.lib.streaming.ui.VideoView;
import com.dortedex.lib.timeline.TimelineView;

/**
 * Holds typed view references plus one pending-change bitmask. Every read, OR and reset of
 * mDirtyFlags happens under the instance lock, so updates from setViewModel or property callbacks
 * cannot interleave with executeBindings taking its snapshot.
 */
public class ActivityVideoBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // Fifteen slots, the same count passed to mapBindings. The root (slot 0) includes the
        // info_view layout, whose binding lands in slot 10 and becomes infoView.
        sIncludes = new ViewDataBinding.IncludedLayouts(15);
        sIncludes.setIncludes(0, new String[]{"info_view"}, new int[]{10}, new int[]{R.layout.info_view});

        // Maps view ids to slots 8, 9 and 11 to 14. Views reached this way are located by id,
        // which is why the constructor does not clear their tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.bottom_toolbar, 8);
        sViewsWithIds.put(R.id.top_toolbar, 9);
        sViewsWithIds.put(R.id.video_view, 11);
        sViewsWithIds.put(R.id.video_controller_container, 12);
        sViewsWithIds.put(R.id.video_timeline, 13);
        sViewsWithIds.put(R.id.ptz_presets_fragment_container, 14);
    }

    // views
    @NonNull
    public final android.widget.LinearLayout bottomContainer;
    @Nullable
    public final android.view.View bottomToolbar;
    @NonNull
    public final FrameLayout ptzPresetsFragmentContainer;
    @NonNull
    public final com.dortedex.lib.ptz.PtzView ptzView;
    @Nullable
    public final android.view.View topToolbar;
    @NonNull
    public final RelativeLayout videoControllerContainer;
    @NonNull
    public final ImageView videoControllerJumpToNextButton;
    @NonNull
    public final ImageView videoControllerJumpToPreviousButton;
    @NonNull
    public final ImageView videoControllerPlayButton;
    @NonNull
    public final View videoCoverVideoView;
    @NonNull
    public final ProgressBar videoProgress;
    @NonNull
    public final TimelineView videoTimeline;
    @NonNull
    public final VideoView videoView;
    // variables
    @Nullable
    private VideoViewModel mViewModel;
    // listeners
    private OnClickListenerImpl1 mViewModelOnJumpToNextButtonClickedAndroidViewViewOnClickListener;
    /**
     * The three click listeners are created on first use in executeBindings and kept. Later
     * rebinds only swap the view model they point to.
     */
    private OnClickListenerImpl mViewModelOnJumpToPreviousButtonClickedAndroidViewViewOnClickListener;
    private OnClickListenerImpl2 mViewModelOnPlayButtonClickedAndroidViewViewOnClickListener;

    @Nullable
    private final com.dortedex.avhs.databinding.InfoViewBinding infoView;
    /**
     * Starts with every bit set, but the constructor's invalidateAll call replaces this with
     * 0x4000 before the first bind.
     */
    private long mDirtyFlags = -1;
    @NonNull
    private final RelativeLayout boundView0;

    public ActivityVideoBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The final argument is the number of observed local fields, matching the single
        // localFieldId 0 used by updateRegistration and onFieldChange.
        super(bindingComponent, root, 1);
        // Walks the tree under root and fills a 15-entry array, with each view's index fixed by
        // its binding tag or by sViewsWithIds. The casts below rely on those indexes.
        final Object[] bindings = mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds);
        this.bottomContainer = (android.widget.LinearLayout) bindings[7];
        // Views found by binding tag have the tag cleared after mapping; views found only by id
        // keep their tags.
        this.bottomContainer.setTag(null);
        this.bottomToolbar = (android.view.View) bindings[8];
        this.boundView0 = (RelativeLayout) bindings[0];
        this.boundView0.setTag(null);
        this.infoView = (com.dortedex.avhs.databinding.InfoViewBinding) bindings[10];
        // Registers infoView as a child binding so it takes part in this binding's lifecycle.
        setContainedBinding(this.infoView);
        this.ptzPresetsFragmentContainer = (FrameLayout) bindings[14];
        this.ptzView = (com.dortedex.lib.ptz.PtzView) bindings[1];
        this.ptzView.setTag(null);
        this.topToolbar = (android.view.View) bindings[9];
        this.videoControllerContainer = (RelativeLayout) bindings[12];
        this.videoControllerJumpToNextButton = (ImageView) bindings[5];
        this.videoControllerJumpToNextButton.setTag(null);
        this.videoControllerJumpToPreviousButton = (ImageView) bindings[4];
        this.videoControllerJumpToPreviousButton.setTag(null);
        this.videoControllerPlayButton = (ImageView) bindings[3];
        this.videoControllerPlayButton.setTag(null);
        this.videoCoverVideoView = (View) bindings[2];
        this.videoCoverVideoView.setTag(null);
        this.videoProgress = (ProgressBar) bindings[6];
        this.videoProgress.setTag(null);
        this.videoTimeline = (TimelineView) bindings[13];
        this.videoView = (VideoView) bindings[11];
        // Stores this binding on the root view so it can be retrieved from that view later.
        setRootTag(root);
        // Schedules the first complete bind, because no view has received a value yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, leaving only the full-invalidation bit. Every mask in
            // executeBindings includes 0x4000, so every view update runs.
            mDirtyFlags = 0x4000L;
        }
        // The child is invalidated too, because its pass runs through executeBindingsOn at the end
        // of executeBindings.
        infoView.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Pending work exists if this binding has any dirty bit or the included binding
            // reports its own.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (infoView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 63 is the only variable id accepted, the same id setViewModel announces through
        // notifyPropertyChanged.
        if (63 == variableId) {
            setViewModel((VideoViewModel) variable);
        } else {
            // Returning false tells the caller this layout does not use that variable.
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable VideoViewModel ViewModel) {
        // Puts the new model in observed slot 0, replacing the previous one. Its property changes
        // then arrive at onFieldChange with localFieldId 0.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized (this) {
            // Bit 0x1 is in every update mask, so a new model refreshes all views and listeners.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(63);
        // Only schedules a rebind; the views change when executeBindings later runs.
        super.requestRebind();
    }

    @Nullable
    public VideoViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the included layout observes with the same lifecycle owner.
        this.infoView.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only observed object, so any other id reports no change.
        switch (localFieldId) {
            case 0:
                return onChangeViewModel((VideoViewModel) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModel(VideoViewModel ViewModel, int fieldId) {
        // Turns a property id into its dirty bit. For example, fieldId 50 sets 0x2, only the mask
        // 0x4003 then matches, and only ptzView's visibility is reread and applied. Unknown ids
        // return false and set nothing.
        if (fieldId == 0) {
            // all properties
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 50) {
            // ptzViewVisibility
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        } else if (fieldId == 10) {
            // coverViewVisibility
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == 42) {
            // playButtonTitle
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        } else if (fieldId == 40) {
            // playButtonEnabled
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        } else if (fieldId == 41) {
            // playButtonIcon
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        } else if (fieldId == 39) {
            // playButtonColor
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        } else if (fieldId == 43) {
            // playButtonVisibility
            synchronized (this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        } else if (fieldId == 30) {
            // jumpToPreviousButtonEnabled
            synchronized (this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        } else if (fieldId == 29) {
            // jumpToPreviousButtonColor
            synchronized (this) {
                mDirtyFlags |= 0x200L;
            }
            return true;
        } else if (fieldId == 26) {
            // jumpButtonsVisibility
            synchronized (this) {
                mDirtyFlags |= 0x400L;
            }
            return true;
        } else if (fieldId == 28) {
            // jumpToNextButtonEnabled
            synchronized (this) {
                mDirtyFlags |= 0x800L;
            }
            return true;
        } else if (fieldId == 27) {
            // jumpToNextButtonColor
            synchronized (this) {
                mDirtyFlags |= 0x1000L;
            }
            return true;
        } else if (fieldId == 47) {
            // progressWheelVisibility
            synchronized (this) {
                mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the flags in one locked step, so a change that arrives during this
        // pass sets fresh bits and triggers another pass instead of being erased.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults stay in place when viewModel is null: visibilities 0 (View.VISIBLE),
        // buttons disabled, tints and icons 0, title and listeners null.
        java.lang.String viewModelPlayButtonTitle = null;
        com.dortedex.avhs.video.VideoViewModel viewModel = mViewModel;
        int viewModelJumpButtonsVisibility = 0;
        boolean viewModelJumpToPreviousButtonEnabled = false;
        int viewModelPlayButtonIcon = 0;
        int viewModelPlayButtonColor = 0;
        int viewModelJumpToPreviousButtonColor = 0;
        int viewModelCoverViewVisibility = 0;
        int viewModelPlayButtonVisibility = 0;
        OnClickListenerImpl1 androidViewViewOnClickListener = null;
        int viewModelJumpToNextButtonColor = 0;
        OnClickListenerImpl2 androidViewViewOnClickListener2 = null;
        int viewModelProgressWheelVisibility = 0;
        boolean viewModelJumpToNextButtonEnabled = false;
        int viewModelPtzViewVisibility = 0;
        boolean viewModelPlayButtonEnabled = false;
        OnClickListenerImpl androidViewViewOnClickListener1 = null;

        // 0x7fff is the union of all fifteen bits, so this skips every read when nothing is dirty.
        if ((dirtyFlags & 0x7fffL) != 0) {


            // Each mask is 0x4000 plus 0x1 plus one property bit; here 0x4041 = 0x4000 + 0x40 +
            // 0x1, the play-button colour bit.
            if (((dirtyFlags & 0x4041L) != 0) && (viewModel != null)) {
                // read viewModel.playButtonColor
                viewModelPlayButtonColor = viewModel.getPlayButtonColor();
            }
            if (((dirtyFlags & 0x4101L) != 0) && (viewModel != null)) {
                // read viewModel.jumpToPreviousButtonEnabled
                viewModelJumpToPreviousButtonEnabled = viewModel.isJumpToPreviousButtonEnabled();
            }
            if (((dirtyFlags & 0x5001L) != 0) && (viewModel != null)) {
                // read viewModel.jumpToNextButtonColor
                viewModelJumpToNextButtonColor = viewModel.getJumpToNextButtonColor();
            }
            // The listeners depend only on the model object, so they refresh only on a new model
            // or a full invalidation. Reusing the cached instance keeps one listener object per
            // button.
            if (((dirtyFlags & 0x4001L) != 0) && (viewModel != null)) {


                // read viewModel::onJumpToPreviousButtonClicked
                androidViewViewOnClickListener1 = (((mViewModelOnJumpToPreviousButtonClickedAndroidViewViewOnClickListener == null) ? (mViewModelOnJumpToPreviousButtonClickedAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mViewModelOnJumpToPreviousButtonClickedAndroidViewViewOnClickListener).setValue(viewModel));
                // read viewModel::onJumpToNextButtonClicked
                androidViewViewOnClickListener = (((mViewModelOnJumpToNextButtonClickedAndroidViewViewOnClickListener == null) ? (mViewModelOnJumpToNextButtonClickedAndroidViewViewOnClickListener = new OnClickListenerImpl1()) : mViewModelOnJumpToNextButtonClickedAndroidViewViewOnClickListener).setValue(viewModel));
                // read viewModel::onPlayButtonClicked
                androidViewViewOnClickListener2 = (((mViewModelOnPlayButtonClickedAndroidViewViewOnClickListener == null) ? (mViewModelOnPlayButtonClickedAndroidViewViewOnClickListener = new OnClickListenerImpl2()) : mViewModelOnPlayButtonClickedAndroidViewViewOnClickListener).setValue(viewModel));
            }
            if (((dirtyFlags & 0x4021L) != 0) && (viewModel != null)) {
                // read viewModel.playButtonIcon
                viewModelPlayButtonIcon = viewModel.getPlayButtonIcon();
            }
            if (((dirtyFlags & 0x4201L) != 0) && (viewModel != null)) {
                // read viewModel.jumpToPreviousButtonColor
                viewModelJumpToPreviousButtonColor = viewModel.getJumpToPreviousButtonColor();
            }
            if (((dirtyFlags & 0x4801L) != 0) && (viewModel != null)) {
                // read viewModel.jumpToNextButtonEnabled
                viewModelJumpToNextButtonEnabled = viewModel.isJumpToNextButtonEnabled();
            }
            if (((dirtyFlags & 0x4003L) != 0) && (viewModel != null)) {
                // read viewModel.ptzViewVisibility
                viewModelPtzViewVisibility = viewModel.getPtzViewVisibility();
            }
            if (((dirtyFlags & 0x4401L) != 0) && (viewModel != null)) {
                // read viewModel.jumpButtonsVisibility
                viewModelJumpButtonsVisibility = viewModel.getJumpButtonsVisibility();
            }
            if (((dirtyFlags & 0x4011L) != 0) && (viewModel != null)) {
                // read viewModel.playButtonEnabled
                viewModelPlayButtonEnabled = viewModel.isPlayButtonEnabled();
            }
            if (((dirtyFlags & 0x4005L) != 0) && (viewModel != null)) {
                // read viewModel.coverViewVisibility
                viewModelCoverViewVisibility = viewModel.getCoverViewVisibility();
            }
            if (((dirtyFlags & 0x4009L) != 0) && (viewModel != null)) {
                // read viewModel.playButtonTitle
                viewModelPlayButtonTitle = viewModel.getPlayButtonTitle();
            }
            if (((dirtyFlags & 0x6001L) != 0) && (viewModel != null)) {
                // read viewModel.progressWheelVisibility
                viewModelProgressWheelVisibility = viewModel.getProgressWheelVisibility();
            }
            if (((dirtyFlags & 0x4081L) != 0) && (viewModel != null)) {
                // read viewModel.playButtonVisibility
                viewModelPlayButtonVisibility = viewModel.getPlayButtonVisibility();
            }
        }
        // Runs even when the model is null. The listeners then stay null, the click handlers are
        // removed and infoView receives null.
        if ((dirtyFlags & 0x4001L) != 0) {
            // api target 1

            this.infoView.setViewModel(viewModel);
            this.videoControllerJumpToNextButton.setOnClickListener(androidViewViewOnClickListener);
            this.videoControllerJumpToPreviousButton.setOnClickListener(androidViewViewOnClickListener1);
            this.videoControllerPlayButton.setOnClickListener(androidViewViewOnClickListener2);
        }
        if ((dirtyFlags & 0x4003L) != 0) {
            // api target 1

            this.ptzView.setVisibility(viewModelPtzViewVisibility);
        }
        if ((dirtyFlags & 0x4801L) != 0) {
            // api target 1

            this.videoControllerJumpToNextButton.setEnabled(viewModelJumpToNextButtonEnabled);
        }
        // setImageTintList exists only from API 21, so on older devices the colour is computed but
        // never applied.
        if ((dirtyFlags & 0x5001L) != 0) {
            // api target 21

            if (getBuildSdkInt() >= 21) {
                // The colour int becomes a single-colour ColorStateList, the type the tint setter
                // requires.
                this.videoControllerJumpToNextButton.setImageTintList(Converters.convertColorToColorStateList(viewModelJumpToNextButtonColor));
            }
        }
        // A single visibility value drives both jump buttons, so they always show or hide
        // together.
        if ((dirtyFlags & 0x4401L) != 0) {
            // api target 1

            this.videoControllerJumpToNextButton.setVisibility(viewModelJumpButtonsVisibility);
            this.videoControllerJumpToPreviousButton.setVisibility(viewModelJumpButtonsVisibility);
        }
        if ((dirtyFlags & 0x4101L) != 0) {
            // api target 1

            this.videoControllerJumpToPreviousButton.setEnabled(viewModelJumpToPreviousButtonEnabled);
        }
        if ((dirtyFlags & 0x4201L) != 0) {
            // api target 21

            if (getBuildSdkInt() >= 21) {
                this.videoControllerJumpToPreviousButton.setImageTintList(Converters.convertColorToColorStateList(viewModelJumpToPreviousButtonColor));
            }
        }
        // setContentDescription needs API 4; the title doubles as the play button's accessibility
        // text.
        if ((dirtyFlags & 0x4009L) != 0) {
            // api target 4

            if (getBuildSdkInt() >= 4) {
                this.videoControllerPlayButton.setContentDescription(viewModelPlayButtonTitle);
            }
        }
        if ((dirtyFlags & 0x4011L) != 0) {
            // api target 1

            this.videoControllerPlayButton.setEnabled(viewModelPlayButtonEnabled);
        }
        // The icon resource goes through a static adapter method instead of a direct call on the
        // view.
        if ((dirtyFlags & 0x4021L) != 0) {
            // api target 1

            ImageViewBindingAdapters.setImageResource(this.videoControllerPlayButton, viewModelPlayButtonIcon);
        }
        if ((dirtyFlags & 0x4041L) != 0) {
            // api target 21

            if (getBuildSdkInt() >= 21) {
                this.videoControllerPlayButton.setImageTintList(Converters.convertColorToColorStateList(viewModelPlayButtonColor));
            }
        }
        if ((dirtyFlags & 0x4081L) != 0) {
            // api target 1

            this.videoControllerPlayButton.setVisibility(viewModelPlayButtonVisibility);
        }
        if ((dirtyFlags & 0x4005L) != 0) {
            // api target 1

            this.videoCoverVideoView.setVisibility(viewModelCoverViewVisibility);
        }
        if ((dirtyFlags & 0x6001L) != 0) {
            // api target 1

            this.videoProgress.setVisibility(viewModelProgressWheelVisibility);
        }
        // Runs the child's pending bindings after this one's, so it sees the model passed to it
        // above in the same pass.
        executeBindingsOn(infoView);
    }

    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener {
        private com.dortedex.avhs.video.VideoViewModel value;

        /**
         * Returns null for a null model, so the button gets no listener; otherwise it returns
         * itself, ready for setOnClickListener.
         */
        public OnClickListenerImpl setValue(com.dortedex.avhs.video.VideoViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            // Dereferences value without a check; executeBindings only attaches this listener
            // after a non-null setValue.
            this.value.onJumpToPreviousButtonClicked(arg0);
        }
    }

    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener {
        private com.dortedex.avhs.video.VideoViewModel value;

        public OnClickListenerImpl2 setValue(com.dortedex.avhs.video.VideoViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the click and the clicked view to the model's play handler.
            this.value.onPlayButtonClicked(arg0);
        }
    }

    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener {
        private com.dortedex.avhs.video.VideoViewModel value;

        public OnClickListenerImpl1 setValue(com.dortedex.avhs.video.VideoViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the click and the clicked view to the model's next-jump handler.
            this.value.onJumpToNextButtonClicked(arg0);
        }
    }

    @NonNull
    public static ActivityVideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Same as the four-argument form, using the default binding component.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityVideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates through DataBindingUtil, which creates the binding for the layout root,
        // optionally under the given parent.
        return (ActivityVideoBinding) android.databinding.DataBindingUtil.<ActivityVideoBinding>inflate(inflater, R.layout.activity_video, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityVideoBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the two-argument form, using the default binding component.
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityVideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and then runs the tag check and construction in bind.
        return bind(inflater.inflate(R.layout.activity_video, null, false), bindingComponent);
    }

    @NonNull
    public static ActivityVideoBinding bind(@NonNull View view) {
        // Same as the two-argument bind, using the default binding component.
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityVideoBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Accepts only a view carrying the activity_video layout's root tag. Any other view,
        // including one with no tag, throws with the tag it found.
        if (!"layout/activity_video_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        // Each call builds a new binding, which maps the views, tags the root and schedules a full
        // bind.
        return new ActivityVideoBinding(bindingComponent, view);
    }
}
