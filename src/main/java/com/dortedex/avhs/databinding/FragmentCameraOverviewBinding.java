/*
 * Binds the camera-overview layout (RelativeLayout root, SwipeRefreshLayout, RecyclerView,
 * ProgressBar and an included info_view) to a CameraOverviewViewModel. Property changes from the
 * model set bits in mDirtyFlags, and executeBindings re-reads only the affected properties to
 * update the list's content description, the progress bar's visibility and the swipe layout's
 * enabled state and visibility. The included InfoViewBinding is a child binding: invalidation,
 * pending-state checks and the lifecycle owner are forwarded to it, and it receives the same model
 * and is executed at the end of each pass. The inflate and bind factories check the root's layout
 * tag before constructing.
 */
package com.dortedex.avhs.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dortedex.avhs.cameraoverview.CameraOverviewViewModel;

public class FragmentCameraOverviewBinding extends ViewDataBinding {
	@Nullable
	private static final IncludedLayouts sIncludes;
	@Nullable
	private static final SparseIntArray sViewsWithIds;
	static {
		// Five binding slots; the include at root index 0 is the info_view layout, stored as
		// binding index 4.
		sIncludes = new IncludedLayouts(5);
		sIncludes.setIncludes(0, 
			new String[] {"info_view"},
			new int[] {4},
			new int[] {com.dortedex.avhs.R.layout.info_view});
		sViewsWithIds = null;
	}
	// views
	@NonNull
	public final RecyclerView cameraOverviewListView;
	@NonNull
	public final ProgressBar cameraOverviewProgressBar;
	@NonNull
	private final RelativeLayout mboundView01;
	@Nullable
	private final InfoViewBinding mboundView0;
	@NonNull
	public final SwipeRefreshLayout swipeRefreshLayout;
	// variables
	@Nullable
	private CameraOverviewViewModel mViewModel;
	// Control Flags
	private long mDirtyFlags = 0xFFFFFFFFFFFFFFFFL;

	public FragmentCameraOverviewBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		super(bindingComponent, root, 1);
		final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
		this.cameraOverviewListView = (RecyclerView) bindings[2];
		this.cameraOverviewListView.setTag(null);
		this.cameraOverviewProgressBar = (ProgressBar) bindings[3];
		this.cameraOverviewProgressBar.setTag(null);
		// mapBindings places the included layout's own binding object, not a plain view, at index
		// 4.
		this.mboundView0 = (InfoViewBinding) bindings[4];
		// Registering it as contained links the child to this binding for rebinding.
		setContainedBinding(this.mboundView0);
		this.mboundView01 = (RelativeLayout) bindings[0];
		this.mboundView01.setTag(null);
		this.swipeRefreshLayout = (SwipeRefreshLayout) bindings[1];
		this.swipeRefreshLayout.setTag(null);
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized(this) {
			// 0x20 appears in each mask (0x21, 0x23, 0x25, 0x29, 0x31), so this bit refreshes
			// every view; the child is invalidated too, so its views are refreshed as well.
			mDirtyFlags = 0x20L;
		}
		mboundView0.invalidateAll();
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized(this) {
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		// Pending work in the included binding counts as pending here, even when this binding's
		// own flags are clear.
		if (mboundView0.hasPendingBindings()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean setVariable(int variableId, @Nullable Object variable)  {
		boolean variableSet = true;
		// 63: viewModel variable id
		if (63 == variableId) {
			setViewModel((com.dortedex.avhs.cameraoverview.CameraOverviewViewModel) variable);
		} else {
			variableSet = false;
		}
		return variableSet;
	}

	public void setViewModel(@Nullable com.dortedex.avhs.cameraoverview.CameraOverviewViewModel ViewModel) {
		// Slot 0 now observes this model; any earlier model's registration is dropped, and null
		// leaves none.
		updateRegistration(0, ViewModel);
		this.mViewModel = ViewModel;
		synchronized(this) {
			mDirtyFlags |= 0x1L;
		}
		notifyPropertyChanged(63);
		super.requestRebind();
	}
	@Nullable
	public com.dortedex.avhs.cameraoverview.CameraOverviewViewModel getViewModel() {
		return mViewModel;
	}

	@Override
	public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
		super.setLifecycleOwner(lifecycleOwner);
		// Forwarded so the included layout follows the same lifecycle as this one.
		mboundView0.setLifecycleOwner(lifecycleOwner);
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		switch (localFieldId) {
			case 0 :
				return onChangeViewModel((com.dortedex.avhs.cameraoverview.CameraOverviewViewModel) object, fieldId);
		}
		return false;
	}
	/**
	 * Returning true schedules a rebind. Ids outside the five listed return false and trigger
	 * nothing.
	 */
	private boolean onChangeViewModel(com.dortedex.avhs.cameraoverview.CameraOverviewViewModel ViewModel, int fieldId) {
		// any property
		if (fieldId == 0) {
			synchronized(this) {
					mDirtyFlags |= 0x1L;
			}
			return true;
		}
		// swipeRefreshLayoutEnabled
		else if (fieldId == 60) {
			synchronized(this) {
					mDirtyFlags |= 0x2L;
			}
			return true;
		}
		// listViewVisibility
		else if (fieldId == 33) {
			synchronized(this) {
					mDirtyFlags |= 0x4L;
			}
			return true;
		}
		// cameraGridContentDescription
		else if (fieldId == 7) {
			synchronized(this) {
					mDirtyFlags |= 0x8L;
			}
			return true;
		}
		// progressWheelVisibility
		else if (fieldId == 47) {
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
		synchronized(this) {
			dirtyFlags = mDirtyFlags;
			// Clearing while the lock is held keeps a change reported mid-bind as dirty for the
			// next pass.
			mDirtyFlags = 0;
		}
		int ViewModelProgressWheelVisibility = 0;
		java.lang.String ViewModelCameraGridContentDescription = null;
		com.dortedex.avhs.cameraoverview.CameraOverviewViewModel viewModel = mViewModel;
		boolean ViewModelSwipeRefreshLayoutEnabled = false;
		int ViewModelListViewVisibility = 0;

		// Example: a cameraGridContentDescription change sets 0x8; only the 0x29 mask matches, so
		// only the content description is read and applied. A new model sets 0x1 and hits every
		// mask.
		if ((dirtyFlags & 0x3fL) != 0) {


			if (((dirtyFlags & 0x29L) != 0)) {

					// With a null model the defaults are used: a null description, swipe disabled,
					// and visibility 0 for both the list and the wheel.
					if (viewModel != null) {
						// read viewModel.cameraGridContentDescription
						ViewModelCameraGridContentDescription = viewModel.getCameraGridContentDescription();
					}
			}
			if (((dirtyFlags & 0x23L) != 0)) {

					if (viewModel != null) {
						// read viewModel.swipeRefreshLayoutEnabled
						ViewModelSwipeRefreshLayoutEnabled = viewModel.isSwipeRefreshLayoutEnabled();
					}
			}
			if (((dirtyFlags & 0x25L) != 0)) {

					if (viewModel != null) {
						// read viewModel.listViewVisibility
						ViewModelListViewVisibility = viewModel.getListViewVisibility();
					}
			}
			if (((dirtyFlags & 0x31L) != 0)) {

					if (viewModel != null) {
						// read viewModel.progressWheelVisibility
						ViewModelProgressWheelVisibility = viewModel.getProgressWheelVisibility();
					}
			}
		}
		if ((dirtyFlags & 0x29L) != 0) {

			// setContentDescription is only called on API level 4 or higher.
			if (getBuildSdkInt() >= 4) {
				this.cameraOverviewListView.setContentDescription(ViewModelCameraGridContentDescription);
			}
		}
		if ((dirtyFlags & 0x31L) != 0) {

			this.cameraOverviewProgressBar.setVisibility(ViewModelProgressWheelVisibility);
		}
		if ((dirtyFlags & 0x21L) != 0) {

			// Only a new model or a full invalidate (mask 0x21) passes the model to the child;
			// property changes alone do not re-push it.
			this.mboundView0.setViewModel(viewModel);
		}
		if ((dirtyFlags & 0x23L) != 0) {

			this.swipeRefreshLayout.setEnabled(ViewModelSwipeRefreshLayoutEnabled);
		}
		if ((dirtyFlags & 0x25L) != 0) {

			// The swipe layout's visibility comes from listViewVisibility, so the list is hidden
			// together with its swipe container.
			this.swipeRefreshLayout.setVisibility(ViewModelListViewVisibility);
		}
		// Runs last so the child binds with the model just passed in above.
		executeBindingsOn(mboundView0);
	}
	/* flag mapping
		flag 0 (0x1L): viewModel
		flag 1 (0x2L): viewModel.swipeRefreshLayoutEnabled
		flag 2 (0x4L): viewModel.listViewVisibility
		flag 3 (0x8L): viewModel.cameraGridContentDescription
		flag 4 (0x10L): viewModel.progressWheelVisibility
		flag 5 (0x20L): null
	flag mapping end*/
	@NonNull
	public static FragmentCameraOverviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}
	@NonNull
	public static FragmentCameraOverviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
		return DataBindingUtil.<FragmentCameraOverviewBinding>inflate(inflater, com.dortedex.avhs.R.layout.fragment_camera_overview, root, attachToRoot, bindingComponent);
	}
	@NonNull
	public static FragmentCameraOverviewBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}
	@NonNull
	public static FragmentCameraOverviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
		// Inflates with no parent, then validates and binds through bind.
		return bind(inflater.inflate(com.dortedex.avhs.R.layout.fragment_camera_overview, null, false), bindingComponent);
	}
	@NonNull
	public static FragmentCameraOverviewBinding bind(@NonNull View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}
	@NonNull
	public static FragmentCameraOverviewBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
		// Only a root inflated from fragment_camera_overview has this tag; any other view throws
		// instead of being bound with the wrong indexes.
		if (!"layout/fragment_camera_overview_0".equals(view.getTag())) {
			throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
		}
		return new FragmentCameraOverviewBinding(bindingComponent, view);
	}
}
