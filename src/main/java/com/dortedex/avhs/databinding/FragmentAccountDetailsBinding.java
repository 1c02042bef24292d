/*
 * Binds an account-details screen layout (a root RelativeLayout, an ExpandableListView and a
 * ProgressBar) to an AccountDetailsViewModel. setViewModel registers for the model's property
 * changes; onFieldChange maps each changed property id to a bit in mDirtyFlags and asks for a
 * rebind. executeBindings then takes and clears those bits under the object lock, reads only the
 * properties whose bits are set, and pushes them into the list's alpha, enabled state and
 * child-click listener and into the progress bar's visibility. The static inflate and bind
 * overloads create the binding and check the root view's layout tag.
 */
package com.dortedex.avhs.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dortedex.avhs.accountdetails.AccountDetailsViewModel;

public class FragmentAccountDetailsBinding extends ViewDataBinding {
	/**
	 * Both tables are null: this layout has no included layouts and no views looked up by id, so
	 * mapBindings finds all three views by their tags alone.
	 */
	@Nullable
	private static final IncludedLayouts sIncludes = null;
	@Nullable
	private static final SparseIntArray sViewsWithIds = null;
	// views
	@NonNull
	public final ExpandableListView accountDetailsList;
	@NonNull
	private final RelativeLayout mboundView0;
	@NonNull
	private final ProgressBar mboundView2;
	// variables
	@Nullable
	private AccountDetailsViewModel mViewModel;
	/**
	 * Created on the first bind that has a model, then reused; later rebinds only swap the model
	 * it forwards clicks to.
	 */
	private OnChildClickListenerImpl mViewModelOnChildClickAndroidWidgetExpandableListViewOnChildClickListener;
	// Control Flags
	private long mDirtyFlags = 0xFFFFFFFFFFFFFFFFL;

	public FragmentAccountDetailsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		// The 1 reserves one observable slot, which is slot 0 used by updateRegistration in
		// setViewModel and matched by localFieldId 0 in onFieldChange.
		super(bindingComponent, root, 1);
		final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
		this.accountDetailsList = (ExpandableListView) bindings[1];
		// Once mapBindings has located the views by their tags, the tags are cleared.
		this.accountDetailsList.setTag(null);
		this.mboundView0 = (RelativeLayout) bindings[0];
		this.mboundView0.setTag(null);
		this.mboundView2 = (ProgressBar) bindings[2];
		this.mboundView2.setTag(null);
		setRootTag(root);
		// mDirtyFlags starts as all ones, so hasPendingBindings already reports true;
		// invalidateAll then narrows it to the single 0x10 bit and schedules the first full bind.
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized(this) {
			// Assigns rather than ORs: 0x10 is in every mask tested in executeBindings (0x11,
			// 0x13, 0x15, 0x19), so this one bit refreshes every view.
			mDirtyFlags = 0x10L;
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
		// 63: viewModel variable id
		if (63 == variableId) {
			// A value of another type passed under id 63 fails this cast with ClassCastException;
			// a null is accepted and clears the model.
			setViewModel((com.dortedex.avhs.accountdetails.AccountDetailsViewModel) variable);
		} else {
			variableSet = false;
		}
		return variableSet;
	}

	public void setViewModel(@Nullable com.dortedex.avhs.accountdetails.AccountDetailsViewModel ViewModel) {
		// Moves the change listener in slot 0 from the previous model to this one; passing null
		// only unregisters it.
		updateRegistration(0, ViewModel);
		this.mViewModel = ViewModel;
		synchronized(this) {
			// Bit 0x1 is in every mask, so a new model, null included, re-reads and re-applies all
			// four bindings on the next pass.
			mDirtyFlags |= 0x1L;
		}
		notifyPropertyChanged(63);
		super.requestRebind();
	}
	@Nullable
	public com.dortedex.avhs.accountdetails.AccountDetailsViewModel getViewModel() {
		return mViewModel;
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		switch (localFieldId) {
			case 0 :
				return onChangeViewModel((com.dortedex.avhs.accountdetails.AccountDetailsViewModel) object, fieldId);
		}
		return false;
	}
	/**
	 * Returning true tells the base class to schedule a rebind; an unlisted field id returns false
	 * and changes nothing. fieldId 0 stands for a change to any property and so dirties everything
	 * through 0x1.
	 */
	private boolean onChangeViewModel(com.dortedex.avhs.accountdetails.AccountDetailsViewModel ViewModel, int fieldId) {
		// any property
		if (fieldId == 0) {
			synchronized(this) {
					mDirtyFlags |= 0x1L;
			}
			return true;
		}
		// listAlpha
		else if (fieldId == 31) {
			synchronized(this) {
					mDirtyFlags |= 0x2L;
			}
			return true;
		}
		// listEnabled
		else if (fieldId == 32) {
			synchronized(this) {
					mDirtyFlags |= 0x4L;
			}
			return true;
		}
		// progressBarVisibility
		else if (fieldId == 45) {
			synchronized(this) {
					mDirtyFlags |= 0x8L;
			}
			return true;
		}
		return false;
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0;
		// Bits are copied and cleared under the same lock the setters use, so a change that
		// arrives mid-bind sets fresh bits for the next pass instead of being lost.
		synchronized(this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		float ViewModelListAlpha = 0;
		boolean ViewModelListEnabled = false;
		com.dortedex.avhs.accountdetails.AccountDetailsViewModel viewModel = mViewModel;
		int ViewModelProgressBarVisibility = 0;
		android.widget.ExpandableListView.OnChildClickListener viewModelOnChildClickAndroidWidgetExpandableListViewOnChildClickListener = null;

		// Example: if only listEnabled changed, dirtyFlags is 0x4; 0x4 & 0x1f passes, but only the
		// 0x15 mask matches, so setEnabled runs alone and the alpha, listener and progress bar are
		// left as they are.
		if ((dirtyFlags & 0x1fL) != 0) {


			if (((dirtyFlags & 0x11L) != 0)) {

					// With no model the defaults stay: alpha 0, list disabled, visibility 0 and a
					// null click listener.
					if (viewModel != null) {
						// read viewModel::onChildClick
						viewModelOnChildClickAndroidWidgetExpandableListViewOnChildClickListener = (((mViewModelOnChildClickAndroidWidgetExpandableListViewOnChildClickListener == null) ? (mViewModelOnChildClickAndroidWidgetExpandableListViewOnChildClickListener = new OnChildClickListenerImpl()) : mViewModelOnChildClickAndroidWidgetExpandableListViewOnChildClickListener).setValue(viewModel));
					}
			}
			if (((dirtyFlags & 0x13L) != 0)) {

					if (viewModel != null) {
						// read viewModel.listAlpha
						ViewModelListAlpha = viewModel.getListAlpha();
					}
			}
			if (((dirtyFlags & 0x15L) != 0)) {

					if (viewModel != null) {
						// read viewModel.listEnabled
						ViewModelListEnabled = viewModel.isListEnabled();
					}
			}
			if (((dirtyFlags & 0x19L) != 0)) {

					if (viewModel != null) {
						// read viewModel.progressBarVisibility
						ViewModelProgressBarVisibility = viewModel.getProgressBarVisibility();
					}
			}
		}
		if ((dirtyFlags & 0x13L) != 0) {

			// View.setAlpha exists only from API level 11, so older builds skip it.
			if (getBuildSdkInt() >= 11) {
				this.accountDetailsList.setAlpha(ViewModelListAlpha);
			}
		}
		if ((dirtyFlags & 0x15L) != 0) {

			this.accountDetailsList.setEnabled(ViewModelListEnabled);
		}
		if ((dirtyFlags & 0x11L) != 0) {

			// A null value removes any listener set earlier.
			this.accountDetailsList.setOnChildClickListener(((android.widget.ExpandableListView.OnChildClickListener) viewModelOnChildClickAndroidWidgetExpandableListViewOnChildClickListener));
		}
		if ((dirtyFlags & 0x19L) != 0) {

			this.mboundView2.setVisibility(ViewModelProgressBarVisibility);
		}
	}
	// Listener Stub Implementations
	public static class OnChildClickListenerImpl implements android.widget.ExpandableListView.OnChildClickListener{
		private com.dortedex.avhs.accountdetails.AccountDetailsViewModel value;
		public OnChildClickListenerImpl setValue(com.dortedex.avhs.accountdetails.AccountDetailsViewModel value) {
			this.value = value;
			// Returning null for a null model leaves the list without a listener, rather than one
			// whose onChildClick would dereference a null value.
			return value == null ? null : this;
		}
		@Override
		public boolean onChildClick(android.widget.ExpandableListView arg0 , android.view.View arg1 , int arg2 , int arg3 , long arg4) {
			// The returned boolean is the model's answer to whether the click was handled.
			return this.value.onChildClick(arg0, arg1, arg2, arg3, arg4);
		}
	}
	@NonNull
	public static FragmentAccountDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}
	@NonNull
	public static FragmentAccountDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
		return DataBindingUtil.<FragmentAccountDetailsBinding>inflate(inflater, com.dortedex.avhs.R.layout.fragment_account_details, root, attachToRoot, bindingComponent);
	}
	@NonNull
	public static FragmentAccountDetailsBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}
	@NonNull
	public static FragmentAccountDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
		// Inflates with no parent and then goes through the tag check in bind.
		return bind(inflater.inflate(com.dortedex.avhs.R.layout.fragment_account_details, null, false), bindingComponent);
	}
	@NonNull
	public static FragmentAccountDetailsBinding bind(@NonNull View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}
	@NonNull
	public static FragmentAccountDetailsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
		// Only a root inflated from fragment_account_details carries this tag; any other view
		// throws instead of being bound with the wrong view indexes.
		if (!"layout/fragment_account_details_0".equals(view.getTag())) {
			throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
		}
		return new FragmentAccountDetailsBinding(bindingComponent, view);
	}
	/* flag mapping
		flag 0 (0x1L): viewModel
		flag 1 (0x2L): viewModel.listAlpha
		flag 2 (0x4L): viewModel.listEnabled
		flag 3 (0x8L): viewModel.progressBarVisibility
		flag 4 (0x10L): null
	flag mapping end*/
}
