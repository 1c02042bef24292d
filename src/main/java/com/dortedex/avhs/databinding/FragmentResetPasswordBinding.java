/*
 * Keeps the reset-password views in step with a ResetPasswordViewModel. Property notifications
 * from the model arrive in onFieldChange and set bits in mDirtyFlags, and requestRebind schedules
 * executeBindings. That method takes and clears the bits under lock, calls only the getters whose
 * bits are set and writes the matching views. The included info_view binding gets the same model
 * and is run from the same pass. The constructor ends with invalidateAll so the first pass applies
 * every value.
 */
package com.dortedex.avhs.databinding;

import android.arch.lifecycle.LifecycleOwner;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dortedex.avhs.resetpassword.ResetPasswordViewModel;

public class FragmentResetPasswordBinding extends ViewDataBinding {
	@Nullable
	private static final IncludedLayouts sIncludes;
	@Nullable
	private static final SparseIntArray sViewsWithIds;
	static {
		// The root (index 0) includes info_view, whose binding is placed at index 6 of the
		// bindings array.
		sIncludes = new IncludedLayouts(7);
		sIncludes.setIncludes(0,
			new String[] {"info_view"},
			new int[] {6},
			new int[] {com.dortedex.avhs.R.layout.info_view});
		sViewsWithIds = null;
	}
	// views
	@NonNull
	private final RelativeLayout mboundView0;
	/**
	 * The binding of the included info_view, taken from slot 6 and registered as contained so it
	 * is invalidated, observed and run together with this one.
	 */
	@Nullable
	private final InfoViewBinding mboundView01;
	@NonNull
	public final EditText resetEmailEditText;
	@NonNull
	public final LinearLayout resetInputLayout;
	@NonNull
	public final Button resetPasswordButton;
	@NonNull
	public final ProgressBar resetPasswordProgress;
	@NonNull
	public final EditText resetUserNameEditText;
	// variables
	@Nullable
	private ResetPasswordViewModel mViewModel;
	// Control Flags
	private long mDirtyFlags = 0xFFFFFFFFFFFFFFFFL;
	// listeners
	private OnClickListenerImpl mViewModelOnResetPasswordButtonClickedAndroidViewViewOnClickListener;

	public FragmentResetPasswordBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		// One observed local field, id 0, which setViewModel registers the view model under.
		super(bindingComponent, root, 1);
		// Seven slots: 0 is the root, 1 to 5 are the tagged views assigned below, and 6 is the
		// include's binding.
		final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
		this.mboundView0 = (RelativeLayout) bindings[0];
		this.mboundView0.setTag(null);
		this.mboundView01 = (InfoViewBinding) bindings[6];
		setContainedBinding(this.mboundView01);
		this.resetEmailEditText = (EditText) bindings[3];
		this.resetEmailEditText.setTag(null);
		this.resetInputLayout = (LinearLayout) bindings[1];
		this.resetInputLayout.setTag(null);
		this.resetPasswordButton = (Button) bindings[4];
		this.resetPasswordButton.setTag(null);
		this.resetPasswordProgress = (ProgressBar) bindings[5];
		this.resetPasswordProgress.setTag(null);
		this.resetUserNameEditText = (EditText) bindings[2];
		this.resetUserNameEditText.setTag(null);
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized(this) {
			// Flag 6 is part of every mask in executeBindings, so this single bit makes the next
			// pass read every getter and set every view.
			mDirtyFlags = 0x40L;
		}
		// The info view is invalidated as well, so its first pass also sets all its views.
		mboundView01.invalidateAll();
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized(this) {
			// Work is still pending if either this binding or the included one has dirty bits.
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		if (mboundView01.hasPendingBindings()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean setVariable(int variableId, @Nullable Object variable)  {
		boolean variableSet = true;
		// 63: viewModel variable id
		if (63 == variableId) {
			setViewModel((ResetPasswordViewModel) variable);
		} else {
			variableSet = false;
		}
		return variableSet;
	}

	public void setViewModel(@Nullable ResetPasswordViewModel ViewModel) {
		// Stops listening to the previous model and listens to the new one, so its notifications
		// reach onFieldChange as local field 0.
		updateRegistration(0, ViewModel);
		this.mViewModel = ViewModel;
		synchronized(this) {
			// Flag 0 is in every mask, so a new model, or null, refreshes all views.
			mDirtyFlags |= 0x1L;
		}
		notifyPropertyChanged(63);
		super.requestRebind();
	}
	@Nullable
	public ResetPasswordViewModel getViewModel() {
		return mViewModel;
	}

	@Override
	public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
		super.setLifecycleOwner(lifecycleOwner);
		mboundView01.setLifecycleOwner(lifecycleOwner);
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		switch (localFieldId) {
			case 0 :
				return onChangeViewModel((ResetPasswordViewModel) object, fieldId);
		}
		return false;
	}
	private boolean onChangeViewModel(ResetPasswordViewModel ViewModel, int fieldId) {
		// any property; the view model only ever notifies this one
		if (fieldId == 0) {
			synchronized(this) {
					mDirtyFlags |= 0x1L;
			}
			// Returning true tells the base class to schedule a rebind.
			return true;
		}
		// inputLayoutVisibility
		else if (fieldId == 25) {
			synchronized(this) {
					mDirtyFlags |= 0x2L;
			}
			return true;
		}
		// inputFieldsEnabled
		else if (fieldId == 24) {
			synchronized(this) {
					mDirtyFlags |= 0x4L;
			}
			return true;
		}
		// resetPasswordButtonText
		else if (fieldId == 52) {
			synchronized(this) {
					mDirtyFlags |= 0x8L;
			}
			return true;
		}
		// resetPasswordButtonEnabled
		else if (fieldId == 51) {
			synchronized(this) {
					mDirtyFlags |= 0x10L;
			}
			return true;
		}
		// progressBarVisibility
		else if (fieldId == 45) {
			synchronized(this) {
					mDirtyFlags |= 0x20L;
			}
			return true;
		}
		// Any other field id sets no bit and schedules nothing.
		return false;
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0;
		// The bits are taken and cleared under the same lock that onFieldChange uses, so a change
		// arriving during the pass sets fresh bits for another pass instead of being lost.
		synchronized(this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		// These defaults apply when the model is null: visibility 0 is View.VISIBLE, fields and
		// button are disabled, and the text is null.
		int viewModelInputLayoutVisibility = 0;
		boolean viewModelInputFieldsEnabled = false;
		java.lang.String viewModelResetPasswordButtonText = null;
		boolean viewModelResetPasswordButtonEnabled = false;
		int viewModelProgressBarVisibility = 0;
		OnClickListenerImpl viewModelOnResetPasswordButtonClickedAndroidViewViewOnClickListener = null;
		ResetPasswordViewModel viewModel = mViewModel;

		// Each mask is flag 0 plus flag 6 plus the property's own flag, e.g. 0x61 for
		// progressBarVisibility.
		if ((dirtyFlags & 0x7fL) != 0) {


			// For example, inputLayoutVisibility (field 25) sets 0x2, and 0x2 & 0x43 is nonzero,
			// while 0x2 ANDed with 0x45, 0x49, 0x51, 0x61 or 0x41 is zero, so only this getter is
			// read.
			if (((dirtyFlags & 0x43L) != 0)) {

					if (viewModel != null) {
						// read viewModel.inputLayoutVisibility
						viewModelInputLayoutVisibility = viewModel.getInputLayoutVisibility();
					}
			}
			if (((dirtyFlags & 0x45L) != 0)) {

					if (viewModel != null) {
						// read viewModel.inputFieldsEnabled
						viewModelInputFieldsEnabled = viewModel.isInputFieldsEnabled();
					}
			}
			if (((dirtyFlags & 0x49L) != 0)) {

					if (viewModel != null) {
						// read viewModel.resetPasswordButtonText
						viewModelResetPasswordButtonText = viewModel.getResetPasswordButtonText();
					}
			}
			if (((dirtyFlags & 0x51L) != 0)) {

					if (viewModel != null) {
						// read viewModel.resetPasswordButtonEnabled
						viewModelResetPasswordButtonEnabled = viewModel.isResetPasswordButtonEnabled();
					}
			}
			if (((dirtyFlags & 0x61L) != 0)) {

					if (viewModel != null) {
						// read viewModel.progressBarVisibility
						viewModelProgressBarVisibility = viewModel.getProgressBarVisibility();
					}
			}
			// The click listener is rebuilt only on a new model or invalidateAll, because the
			// model's own properties do not affect it.
			if (((dirtyFlags & 0x41L) != 0)) {

					if (viewModel != null) {
						// The listener is created once and then pointed at the current view model.
						viewModelOnResetPasswordButtonClickedAndroidViewViewOnClickListener = ((mViewModelOnResetPasswordButtonClickedAndroidViewViewOnClickListener == null) ? (mViewModelOnResetPasswordButtonClickedAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mViewModelOnResetPasswordButtonClickedAndroidViewViewOnClickListener).setValue(viewModel);
					}
			}
		}
		if ((dirtyFlags & 0x61L) != 0) {

			this.resetPasswordProgress.setVisibility(viewModelProgressBarVisibility);
		}
		// The model is handed to the info view only when it is replaced, on a whole-model change
		// or on invalidateAll (0x41); the info view cannot observe it itself.
		if ((dirtyFlags & 0x41L) != 0) {

			this.mboundView01.setViewModel(viewModel);
			// With no model the local listener stays null, which removes any click listener from
			// the button.
			this.resetPasswordButton.setOnClickListener(viewModelOnResetPasswordButtonClickedAndroidViewViewOnClickListener);
		}
		if ((dirtyFlags & 0x45L) != 0) {

			this.resetEmailEditText.setEnabled(viewModelInputFieldsEnabled);
			this.resetUserNameEditText.setEnabled(viewModelInputFieldsEnabled);
		}
		if ((dirtyFlags & 0x43L) != 0) {

			this.resetInputLayout.setVisibility(viewModelInputLayoutVisibility);
		}
		if ((dirtyFlags & 0x51L) != 0) {

			this.resetPasswordButton.setEnabled(viewModelResetPasswordButtonEnabled);
		}
		if ((dirtyFlags & 0x49L) != 0) {

			TextViewBindingAdapter.setText(this.resetPasswordButton, viewModelResetPasswordButtonText);
		}
		// Runs the included binding's pending work within this pass, after it has been handed the
		// model above.
		executeBindingsOn(mboundView01);
	}
	// Listener Stub Implementations
	public static class OnClickListenerImpl implements android.view.View.OnClickListener{
		private ResetPasswordViewModel value;
		/**
		 * Returning null for a null model means no listener is set on the button.
		 */
		public OnClickListenerImpl setValue(ResetPasswordViewModel value) { this.value = value; return value == null ? null : this; }
		@Override
		public void onClick(android.view.View view) { this.value.onResetPasswordButtonClicked(view); }
	}
	/* flag mapping
		flag 0 (0x1L): viewModel
		flag 1 (0x2L): viewModel.inputLayoutVisibility
		flag 2 (0x4L): viewModel.inputFieldsEnabled
		flag 3 (0x8L): viewModel.resetPasswordButtonText
		flag 4 (0x10L): viewModel.resetPasswordButtonEnabled
		flag 5 (0x20L): viewModel.progressBarVisibility
		flag 6 (0x40L): null
	flag mapping end*/
}
