/*
 * Binds the account-list layout (CoordinatorLayout root, RecyclerView, ProgressBar,
 * FloatingActionButton and an anchor RelativeLayout) to an AccountsViewModel. The model is
 * observed through slot 0; onChangeViewModel turns each property id into a bit of mDirtyFlags, and
 * executeBindings consumes those bits to set the recycler and progress-wheel visibility and
 * whether the add button is clickable. Each binding is applied only when its own bit, the model
 * bit 0x1 or the invalidate bit 0x10 is set. The inflate and bind factories share one path that
 * validates the root view's tag before constructing.
 */
package com.dortedex.avhs.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dortedex.avhs.accountlist.AccountsViewModel;

public class FragmentAccountsBinding extends ViewDataBinding {
	@Nullable
	private static final IncludedLayouts sIncludes = null;
	@Nullable
	private static final SparseIntArray sViewsWithIds;
	static {
		sViewsWithIds = new SparseIntArray();
		// The anchor has no tag of its own, so its resource id is mapped to binding index 4 for
		// mapBindings to find it.
		sViewsWithIds.put(com.dortedex.avhs.R.id.floating_action_button_anchor, 4);
	}
	// views
	@NonNull
	public final CoordinatorLayout accountList;
	@NonNull
	public final ProgressBar accountsProgressWheel;
	@NonNull
	public final FloatingActionButton addAccountButton;
	@NonNull
	public final RelativeLayout floatingActionButtonAnchor;
	@NonNull
	public final RecyclerView recyclerView;
	// variables
	@Nullable
	private AccountsViewModel mViewModel;
	// Control Flags
	private long mDirtyFlags = 0xFFFFFFFFFFFFFFFFL;

	public FragmentAccountsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		super(bindingComponent, root, 1);
		// Five slots: indexes 0 to 3 found by tag, index 4 by the id mapping above.
		final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
		this.accountList = (CoordinatorLayout) bindings[0];
		this.accountList.setTag(null);
		this.accountsProgressWheel = (ProgressBar) bindings[2];
		this.accountsProgressWheel.setTag(null);
		this.addAccountButton = (FloatingActionButton) bindings[3];
		this.addAccountButton.setTag(null);
		// Unlike the other views it is not cleared with setTag(null), since it was located by id
		// rather than by a layout tag.
		this.floatingActionButtonAnchor = (RelativeLayout) bindings[4];
		this.recyclerView = (RecyclerView) bindings[1];
		this.recyclerView.setTag(null);
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized(this) {
			// 0x10 is in each mask in executeBindings (0x13, 0x15, 0x19), so this bit alone
			// re-applies all three bindings.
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
			setViewModel((com.dortedex.avhs.accountlist.AccountsViewModel) variable);
		} else {
			variableSet = false;
		}
		return variableSet;
	}

	public void setViewModel(@Nullable com.dortedex.avhs.accountlist.AccountsViewModel ViewModel) {
		// Registers for this model's changes in slot 0, dropping the previous model's
		// registration; null leaves nothing observed.
		updateRegistration(0, ViewModel);
		this.mViewModel = ViewModel;
		synchronized(this) {
			mDirtyFlags |= 0x1L;
		}
		notifyPropertyChanged(63);
		super.requestRebind();
	}
	@Nullable
	public com.dortedex.avhs.accountlist.AccountsViewModel getViewModel() {
		return mViewModel;
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		switch (localFieldId) {
			case 0 :
				return onChangeViewModel((com.dortedex.avhs.accountlist.AccountsViewModel) object, fieldId);
		}
		return false;
	}
	/**
	 * Field ids do not follow flag order: id 1 maps to 0x2, id 47 to 0x4 and id 2 to 0x8, as the
	 * flag mapping at the end lists.
	 */
	private boolean onChangeViewModel(com.dortedex.avhs.accountlist.AccountsViewModel ViewModel, int fieldId) {
		// any property
		if (fieldId == 0) {
			synchronized(this) {
					mDirtyFlags |= 0x1L;
			}
			return true;
		}
		// accountListVisibility
		else if (fieldId == 1) {
			synchronized(this) {
					mDirtyFlags |= 0x2L;
			}
			return true;
		}
		// progressWheelVisibility
		else if (fieldId == 47) {
			synchronized(this) {
					mDirtyFlags |= 0x4L;
			}
			return true;
		}
		// addAccountsButtonClickable
		else if (fieldId == 2) {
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
		synchronized(this) {
			// Taken and reset under the lock, so changes reported while the views are being
			// updated are kept for the next pass.
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		int ViewModelProgressWheelVisibility = 0;
		com.dortedex.avhs.accountlist.AccountsViewModel viewModel = mViewModel;
		int ViewModelAccountListVisibility = 0;
		boolean ViewModelAddAccountsButtonClickable = false;

		// Example: a progressWheelVisibility change gives 0x4; only the 0x15 mask matches, so only
		// the wheel's visibility is read and set. A new model gives 0x1, which matches all three
		// masks.
		if ((dirtyFlags & 0x1fL) != 0) {


			if (((dirtyFlags & 0x19L) != 0)) {

					// A null model leaves the defaults: button not clickable and both visibilities
					// 0.
					if (viewModel != null) {
						// read viewModel.addAccountsButtonClickable
						ViewModelAddAccountsButtonClickable = viewModel.isAddAccountsButtonClickable();
					}
			}
			if (((dirtyFlags & 0x13L) != 0)) {

					if (viewModel != null) {
						// read viewModel.accountListVisibility
						ViewModelAccountListVisibility = viewModel.getAccountListVisibility();
					}
			}
			if (((dirtyFlags & 0x15L) != 0)) {

					if (viewModel != null) {
						// read viewModel.progressWheelVisibility
						ViewModelProgressWheelVisibility = viewModel.getProgressWheelVisibility();
					}
			}
		}
		if ((dirtyFlags & 0x15L) != 0) {

			this.accountsProgressWheel.setVisibility(ViewModelProgressWheelVisibility);
		}
		if ((dirtyFlags & 0x19L) != 0) {

			// Only the clickable state is bound; the button's click handler is not set by this
			// binding.
			this.addAccountButton.setClickable(ViewModelAddAccountsButtonClickable);
		}
		if ((dirtyFlags & 0x13L) != 0) {

			this.recyclerView.setVisibility(ViewModelAccountListVisibility);
		}
	}
	@NonNull
	public static FragmentAccountsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}
	@NonNull
	public static FragmentAccountsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
		return DataBindingUtil.<FragmentAccountsBinding>inflate(inflater, com.dortedex.avhs.R.layout.fragment_accounts, root, attachToRoot, bindingComponent);
	}
	@NonNull
	public static FragmentAccountsBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}
	@NonNull
	public static FragmentAccountsBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
		// Inflates without a parent, then validates and binds through bind.
		return bind(inflater.inflate(com.dortedex.avhs.R.layout.fragment_accounts, null, false), bindingComponent);
	}
	@NonNull
	public static FragmentAccountsBinding bind(@NonNull View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}
	@NonNull
	public static FragmentAccountsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
		// The tag marks a root inflated from fragment_accounts; a different view throws rather
		// than being bound with mismatched indexes.
		if (!"layout/fragment_accounts_0".equals(view.getTag())) {
			throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
		}
		return new FragmentAccountsBinding(bindingComponent, view);
	}
	/* flag mapping
		flag 0 (0x1L): viewModel
		flag 1 (0x2L): viewModel.accountListVisibility
		flag 2 (0x4L): viewModel.progressWheelVisibility
		flag 3 (0x8L): viewModel.addAccountsButtonClickable
		flag 4 (0x10L): null
	flag mapping end*/
}
