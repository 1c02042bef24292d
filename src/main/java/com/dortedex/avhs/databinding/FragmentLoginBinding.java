/*
 * Binds the login layout to a LoginViewModel. It enables or disables the input fields, login
 * button and reset-password label, and shows or hides the progress bar, address field and
 * password-visibility icon. It also sets the button text, the icon image and the password
 * transformation, and routes three clicks to the model. Nine model properties, a whole-model bit
 * and a full-refresh bit are tracked in mDirtyFlags. setViewModel and property callbacks set bits
 * and request a rebind; executeBindings then reads only the properties whose masks match and
 * writes them to the views. Clicks pass through three small listener classes kept per binding and
 * re-pointed at the current model on each whole-model refresh.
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

import com.dortedex.avhs.R;
import com.dortedex.avhs.login.LoginViewModel;

@SuppressWarnings("unchecked")
public class FragmentLoginBinding extends ViewDataBinding {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;

	@Nullable
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();
	static {
		// Only the edit-text container is found by id; the root and the seven views that carry
		// expressions fill slots 0 to 7 through their tags.
		sViewsWithIds.put(R.id.loginEditTextLayout, 8);
	}
	// views
	@NonNull
	public final android.widget.EditText loginAddressEditText;
	@NonNull
	public final android.widget.Button loginButton;
	@NonNull
	public final android.widget.ProgressBar loginButtonProgress;
	@NonNull
	public final android.widget.LinearLayout loginEditTextLayout;
	@NonNull
	public final android.widget.EditText loginPasswordEditText;
	@NonNull
	public final android.widget.EditText loginUserNameEditText;
	@NonNull
	public final android.widget.TextView lostYourPasswordTextView;
	@NonNull
	private final android.widget.RelativeLayout rootView;
	@NonNull
	public final android.widget.ImageView showHidePasswordIcon;
	// variables
	@Nullable
	private LoginViewModel mViewModel;
	/**
	 * Starts with every bit set until the constructor's invalidateAll narrows it to the 0x200
	 * full-refresh bit; bit meanings are listed in the flag mapping at the end of the class.
	 */
	private long mDirtyFlags = -1L;
	// listeners
	private com.dortedex.avhs.databinding.FragmentLoginBinding.OnClickListenerImpl mViewModelOnLoginButtonClickedAndroidViewViewOnClickListener;
	private com.dortedex.avhs.databinding.FragmentLoginBinding.OnClickListenerImpl1 mViewModelOnHideButtonClickedAndroidViewViewOnClickListener;
	private com.dortedex.avhs.databinding.FragmentLoginBinding.OnClickListenerImpl2 mViewModelOnResetPasswordClickedAndroidViewViewOnClickListener;

	public FragmentLoginBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		// The 1 reserves observed-object slot 0, which setViewModel fills with the login view
		// model.
		super(bindingComponent, root, 1);
		// Returns 9 views indexed by slot; each cast below must match the layout's widget type.
		final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
		this.loginAddressEditText = (android.widget.EditText) bindings[1];
		this.loginAddressEditText.setTag(null);
		this.loginButton = (android.widget.Button) bindings[5];
		this.loginButton.setTag(null);
		this.loginButtonProgress = (android.widget.ProgressBar) bindings[6];
		this.loginButtonProgress.setTag(null);
		// Slot 8 is found by id rather than by a binding tag, so unlike the other views its tag is
		// not cleared.
		this.loginEditTextLayout = (android.widget.LinearLayout) bindings[8];
		this.loginPasswordEditText = (android.widget.EditText) bindings[3];
		this.loginPasswordEditText.setTag(null);
		this.loginUserNameEditText = (android.widget.EditText) bindings[2];
		this.loginUserNameEditText.setTag(null);
		this.lostYourPasswordTextView = (android.widget.TextView) bindings[7];
		this.lostYourPasswordTextView.setTag(null);
		this.rootView = (android.widget.RelativeLayout) bindings[0];
		this.rootView.setTag(null);
		this.showHidePasswordIcon = (android.widget.ImageView) bindings[4];
		this.showHidePasswordIcon.setTag(null);
		setRootTag(root);
		// The first full pass runs even with no model: the fields and buttons are then disabled,
		// visibilities become 0 (View.VISIBLE), the button text is null and no click listeners are
		// set.
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized(this) {
				// 0x200 appears in every mask in executeBindings, so a full invalidation rewrites
				// every bound attribute.
				mDirtyFlags = 0x200L;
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
		// Only id 63 is accepted; any other id returns false without touching the binding.
		boolean variableSet = true;
		// variable id of viewModel
		if (63 == variableId) {
			setViewModel((LoginViewModel) variable);
		}
		else {
			variableSet = false;
		}
		return variableSet;
	}

	public void setViewModel(@Nullable LoginViewModel viewModel) {
		// Moves the property observation in slot 0 to the new model before storing it, so its
		// later property changes reach onFieldChange.
		updateRegistration(0, viewModel);
		this.mViewModel = viewModel;
		synchronized(this) {
			// Bit 0x1 is in every mask, so replacing the model refreshes every bound attribute,
			// including the listeners.
			mDirtyFlags |= 0x1L;
		}
		notifyPropertyChanged(63);
		super.requestRebind();
	}
	@Nullable
	public LoginViewModel getViewModel() {
		return mViewModel;
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		switch (localFieldId) {
			case 0 :
				return onChangeViewModel((LoginViewModel) object, fieldId);
		}
		return false;
	}
	/**
	 * Turns a property id from the model into its dirty bit and returns true; unknown ids return
	 * false and leave the flags alone.
	 */
	private boolean onChangeViewModel(LoginViewModel object, int fieldId) {
		// whole view model
		if (fieldId == 0) {
			synchronized(this) {
					mDirtyFlags |= 0x1L;
			}
			return true;
		}
		// viewModel.inputFieldsEnabled
		else if (fieldId == 24) {
			synchronized(this) {
					mDirtyFlags |= 0x2L;
			}
			return true;
		}
		// viewModel.providerVisibility
		else if (fieldId == 49) {
			synchronized(this) {
					mDirtyFlags |= 0x4L;
			}
			return true;
		}
		// viewModel.hidePasswordIcon
		else if (fieldId == 15) {
			synchronized(this) {
					mDirtyFlags |= 0x8L;
			}
			return true;
		}
		// viewModel.hidePasswordIconVisibility
		else if (fieldId == 16) {
			synchronized(this) {
					mDirtyFlags |= 0x10L;
			}
			return true;
		}
		// viewModel.loginButtonEnabled
		else if (fieldId == 35) {
			synchronized(this) {
					mDirtyFlags |= 0x20L;
			}
			return true;
		}
		// viewModel.loginButtonText
		else if (fieldId == 36) {
			synchronized(this) {
					// Example: a change on id 36 sets 0x40; of all masks only 0x241 contains it,
					// so that pass reads just getLoginButtonText and only the button text is
					// rewritten.
					mDirtyFlags |= 0x40L;
			}
			return true;
		}
		// viewModel.progressBarVisibility
		else if (fieldId == 45) {
			synchronized(this) {
					mDirtyFlags |= 0x80L;
			}
			return true;
		}
		// viewModel.resetPasswordLabelEnabled
		else if (fieldId == 53) {
			synchronized(this) {
					mDirtyFlags |= 0x100L;
			}
			return true;
		}
		return false;
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0;
		boolean viewModelInputFieldsEnabled = false;
		int viewModelProviderVisibility = 0;
		// These locals keep their defaults (false, 0, null) whenever the model is null, and those
		// defaults are what gets written to the views.
		android.text.method.TransformationMethod viewModelPasswordTransformationMethod = null;
		com.dortedex.avhs.databinding.FragmentLoginBinding.OnClickListenerImpl viewModelOnLoginButtonClickedAndroidViewViewOnClickListener = null;
		int viewModelHidePasswordIcon = 0;
		boolean viewModelResetPasswordLabelEnabled = false;
		java.lang.String viewModelLoginButtonText = null;
		int viewModelProgressBarVisibility = 0;
		int viewModelHidePasswordIconVisibility = 0;
		com.dortedex.avhs.databinding.FragmentLoginBinding.OnClickListenerImpl1 viewModelOnHideButtonClickedAndroidViewViewOnClickListener = null;
		com.dortedex.avhs.login.LoginViewModel viewModel = mViewModel;
		com.dortedex.avhs.databinding.FragmentLoginBinding.OnClickListenerImpl2 viewModelOnResetPasswordClickedAndroidViewViewOnClickListener = null;
		boolean viewModelLoginButtonEnabled = false;

		synchronized(this) {
			// Takes and clears the flags together under the lock, so a change during this pass
			// sets fresh bits and triggers another pass rather than being dropped.
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		// 0x3ff covers all ten bits; each inner mask is one property bit combined with 0x1 (new
		// model) and 0x200 (full refresh).
		if ((dirtyFlags & 0x3ffL) != 0) {

				if (((dirtyFlags & 0x281L) != 0)) {
					if (viewModel != null) {
						// read viewModel.progressBarVisibility
						viewModelProgressBarVisibility = viewModel.getProgressBarVisibility();
					}
				}
				if (((dirtyFlags & 0x241L) != 0)) {
					if (viewModel != null) {
						// read viewModel.loginButtonText
						viewModelLoginButtonText = viewModel.getLoginButtonText();
					}
				}
				// 0x201 has no property bit of its own: the listeners and the password
				// transformation method are refreshed only when the model is replaced or
				// everything is invalidated, never by a single property callback.
				if (((dirtyFlags & 0x201L) != 0)) {
					if (viewModel != null) {
						// Each holder is built once, then setValue points it at this model and
						// returns the holder, so the same listener objects are handed to the views
						// on every pass.
						viewModelOnLoginButtonClickedAndroidViewViewOnClickListener = ((mViewModelOnLoginButtonClickedAndroidViewViewOnClickListener == null) ? (mViewModelOnLoginButtonClickedAndroidViewViewOnClickListener = new com.dortedex.avhs.databinding.FragmentLoginBinding.OnClickListenerImpl()) : mViewModelOnLoginButtonClickedAndroidViewViewOnClickListener).setValue(viewModel);
						viewModelOnHideButtonClickedAndroidViewViewOnClickListener = ((mViewModelOnHideButtonClickedAndroidViewViewOnClickListener == null) ? (mViewModelOnHideButtonClickedAndroidViewViewOnClickListener = new com.dortedex.avhs.databinding.FragmentLoginBinding.OnClickListenerImpl1()) : mViewModelOnHideButtonClickedAndroidViewViewOnClickListener).setValue(viewModel);
						viewModelOnResetPasswordClickedAndroidViewViewOnClickListener = ((mViewModelOnResetPasswordClickedAndroidViewViewOnClickListener == null) ? (mViewModelOnResetPasswordClickedAndroidViewViewOnClickListener = new com.dortedex.avhs.databinding.FragmentLoginBinding.OnClickListenerImpl2()) : mViewModelOnResetPasswordClickedAndroidViewViewOnClickListener).setValue(viewModel);
						// read viewModel.passwordTransformationMethod
						viewModelPasswordTransformationMethod = viewModel.getPasswordTransformationMethod();
					}
				}
				if (((dirtyFlags & 0x209L) != 0)) {
					if (viewModel != null) {
						// read viewModel.hidePasswordIcon
						viewModelHidePasswordIcon = viewModel.getHidePasswordIcon();
					}
				}
				if (((dirtyFlags & 0x211L) != 0)) {
					if (viewModel != null) {
						// read viewModel.hidePasswordIconVisibility
						viewModelHidePasswordIconVisibility = viewModel.getHidePasswordIconVisibility();
					}
				}
				if (((dirtyFlags & 0x205L) != 0)) {
					if (viewModel != null) {
						// read viewModel.providerVisibility
						viewModelProviderVisibility = viewModel.getProviderVisibility();
					}
				}
				if (((dirtyFlags & 0x301L) != 0)) {
					if (viewModel != null) {
						// read viewModel.resetPasswordLabelEnabled
						viewModelResetPasswordLabelEnabled = viewModel.isResetPasswordLabelEnabled();
					}
				}
				if (((dirtyFlags & 0x221L) != 0)) {
					if (viewModel != null) {
						// read viewModel.loginButtonEnabled
						viewModelLoginButtonEnabled = viewModel.isLoginButtonEnabled();
					}
				}
				if (((dirtyFlags & 0x203L) != 0)) {
					if (viewModel != null) {
						// read viewModel.inputFieldsEnabled
						viewModelInputFieldsEnabled = viewModel.isInputFieldsEnabled();
					}
				}
		}
		// One property drives all three edit texts together.
		if ((dirtyFlags & 0x203L) != 0) {

			this.loginAddressEditText.setEnabled(viewModelInputFieldsEnabled);
			this.loginPasswordEditText.setEnabled(viewModelInputFieldsEnabled);
			this.loginUserNameEditText.setEnabled(viewModelInputFieldsEnabled);
		}
		if ((dirtyFlags & 0x205L) != 0) {

			this.loginAddressEditText.setVisibility(viewModelProviderVisibility);
		}
		if ((dirtyFlags & 0x221L) != 0) {

			this.loginButton.setEnabled(viewModelLoginButtonEnabled);
		}
		// With a null model these locals stay null, so the three click listeners are removed and
		// the password field gets a null transformation method.
		if ((dirtyFlags & 0x201L) != 0) {

			this.loginButton.setOnClickListener(viewModelOnLoginButtonClickedAndroidViewViewOnClickListener);
			this.loginPasswordEditText.setTransformationMethod(viewModelPasswordTransformationMethod);
			this.lostYourPasswordTextView.setOnClickListener(viewModelOnResetPasswordClickedAndroidViewViewOnClickListener);
			this.showHidePasswordIcon.setOnClickListener(viewModelOnHideButtonClickedAndroidViewViewOnClickListener);
		}
		if ((dirtyFlags & 0x241L) != 0) {

			// Goes through the library's TextView adapter, which skips the update when the text
			// already matches.
			android.databinding.adapters.TextViewBindingAdapter.setText(this.loginButton, viewModelLoginButtonText);
		}
		if ((dirtyFlags & 0x281L) != 0) {

			this.loginButtonProgress.setVisibility(viewModelProgressBarVisibility);
		}
		if ((dirtyFlags & 0x301L) != 0) {

			this.lostYourPasswordTextView.setEnabled(viewModelResetPasswordLabelEnabled);
		}
		if ((dirtyFlags & 0x209L) != 0) {

			com.dortedex.avhs.databinding.ImageViewBindingAdapters.setImageResource(this.showHidePasswordIcon, viewModelHidePasswordIcon);
		}
		if ((dirtyFlags & 0x211L) != 0) {

			this.showHidePasswordIcon.setVisibility(viewModelHidePasswordIconVisibility);
		}
	}
	// Listener Stub Implementations
	public static class OnClickListenerImpl implements android.view.View.OnClickListener{
		/**
		 * Model that clicks on the login button are forwarded to; it is replaced on each
		 * whole-model refresh.
		 */
		private com.dortedex.avhs.login.LoginViewModel value;
		/**
		 * Returns null for a null model so that, with no model, the caller installs no listener at
		 * all.
		 */
		public OnClickListenerImpl setValue(com.dortedex.avhs.login.LoginViewModel value) { this.value = value; return value == null ? null : this; }
		@Override
		public void onClick(android.view.View view) { this.value.onLoginButtonClicked(view); }
	}
	public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
		private com.dortedex.avhs.login.LoginViewModel value;
		/**
		 * Same contract as OnClickListenerImpl.setValue, forwarding the show/hide icon click to
		 * onHideButtonClicked.
		 */
		public OnClickListenerImpl1 setValue(com.dortedex.avhs.login.LoginViewModel value) { this.value = value; return value == null ? null : this; }
		@Override
		public void onClick(android.view.View view) { this.value.onHideButtonClicked(view); }
	}
	public static class OnClickListenerImpl2 implements android.view.View.OnClickListener{
		private com.dortedex.avhs.login.LoginViewModel value;
		/**
		 * Same contract again, forwarding the lost-password label click to onResetPasswordClicked.
		 */
		public OnClickListenerImpl2 setValue(com.dortedex.avhs.login.LoginViewModel value) { this.value = value; return value == null ? null : this; }
		@Override
		public void onClick(android.view.View view) { this.value.onResetPasswordClicked(view); }
	}

	public static FragmentLoginBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}
	@NonNull
    public static FragmentLoginBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<FragmentLoginBinding>inflate(inflater, R.layout.fragment_login, root, attachToRoot, bindingComponent);
    }
	@NonNull
	public static FragmentLoginBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}
	@NonNull
	public static FragmentLoginBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
		// Inflates detached with no parent, then checks the root's tag and constructs the binding
		// through bind.
		return bind(inflater.inflate(R.layout.fragment_login, null, false), bindingComponent);
	}
	@NonNull
	public static FragmentLoginBinding bind(View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}
	@NonNull
    public static FragmentLoginBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only this layout's root carries this tag; a view without it, including one whose tag is
        // null, is refused before any cast is attempted.
        if (!"layout/fragment_login_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentLoginBinding(bindingComponent, view);
    }
	/* flag mapping
		flag 0 (0x1L): viewModel
		flag 1 (0x2L): viewModel.inputFieldsEnabled
		flag 2 (0x4L): viewModel.providerVisibility
		flag 3 (0x8L): viewModel.hidePasswordIcon
		flag 4 (0x10L): viewModel.hidePasswordIconVisibility
		flag 5 (0x20L): viewModel.loginButtonEnabled
		flag 6 (0x40L): viewModel.loginButtonText
		flag 7 (0x80L): viewModel.progressBarVisibility
		flag 8 (0x100L): viewModel.resetPasswordLabelEnabled
		flag 9 (0x200L): null
	flag mapping end*/
}
