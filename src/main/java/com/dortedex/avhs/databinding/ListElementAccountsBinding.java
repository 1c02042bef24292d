/*
 * Binds one account list row's views to an AccountListItemViewModel and keeps them in step with
 * it. The constructor finds the views and schedules a full bind. setViewModel and the model's
 * property-change callbacks (through onFieldChange) only set bits in mDirtyFlags and request a
 * rebind. executeBindings then takes and clears those bits under a lock, reads just the model
 * values whose bits are set, and pushes them into the views. Two reusable listener objects forward
 * clicks to the model's onClick and onClickMenu, and static inflate/bind factories build the
 * binding from layout list_element_accounts.
 */
package com.dortedex.avhs.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortedex.avhs.R;
import com.dortedex.avhs.accountlist.AccountListItemViewModel;

/**
 * Holds the row's views and the current view model; all view updates happen in executeBindings,
 * driven by the flag bits listed in the mapping at the end of the class.
 */
public class ListElementAccountsBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.account_icon, 6);
    }
    /**
     * Created lazily in executeBindings and reused on every later rebind, so rebinding does not
     * allocate a new listener each time.
     */
    private OnClickListenerImpl1 clickListener;
    private OnClickListenerImpl menuClickListener;
    // views
    @NonNull
    public final ImageView accountIcon;
    @NonNull
    public final TextView loggedOutTextview;
    @NonNull
    private final android.support.v7.widget.CardView cardView;
    @NonNull
    private final RelativeLayout contentLayout;
    @NonNull
    private final TextView providerAddressTextView;
    @NonNull
    public final ImageView moreMenuIcon;
    @NonNull
    public final TextView usernameTextView;
    // variables
    @Nullable
    private AccountListItemViewModel mViewModel;

    // runtime
    private long mDirtyFlags = -1;

    public ListElementAccountsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 reserves one observed local field, slot 0, which setViewModel fills with the view
        // model.
        super(bindingComponent, root, 1);
        // Seven slots, indices 0 to 6, matching the highest index used below.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.accountIcon = (ImageView) bindings[6];
        this.loggedOutTextview = (TextView) bindings[3];
        // Each view's tag is cleared after lookup, so it no longer carries the layout's binding
        // tag.
        this.loggedOutTextview.setTag(null);
        this.cardView = (android.support.v7.widget.CardView) bindings[0];
        this.cardView.setTag(null);
        this.contentLayout = (RelativeLayout) bindings[1];
        this.contentLayout.setTag(null);
        this.providerAddressTextView = (TextView) bindings[5];
        this.providerAddressTextView.setTag(null);
        this.moreMenuIcon = (ImageView) bindings[2];
        this.moreMenuIcon.setTag(null);
        this.usernameTextView = (TextView) bindings[4];
        this.usernameTextView.setTag(null);
        setRootTag(root);
        // Forces the first executeBindings to set every view, even before any view model is
        // assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Flag 6 (0x40) is part of every mask tested in executeBindings, so this one bit
                // refreshes all views. Because it assigns rather than ORs, any earlier bits are
                // dropped, which is harmless since 0x40 already covers them.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true from any flag being set until executeBindings zeroes the flags.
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
            // Any other variable id is ignored and reported back as false.
            setViewModel((AccountListItemViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable AccountListItemViewModel ViewModel) {
        // Moves property-change observation to the new model, which is what later routes its
        // notifications to onFieldChange with local field id 0.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized (this) {
            // Flag 0 appears in every mask, so a new or null model causes every value to be
            // re-read.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(63);
        super.requestRebind();
    }
    @Nullable
    public AccountListItemViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Only local field 0 is ever registered, so every other id is ignored.
                return onChangeViewModel((AccountListItemViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(AccountListItemViewModel ViewModel, int fieldId) {
        // 0: all properties
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // 37: notLoggedInLabelVisibility
        else if (fieldId == 37) {
            synchronized (this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // 48: providerAddress
        else if (fieldId == 48) {
            synchronized (this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // 3: alpha
        else if (fieldId == 3) {
            synchronized (this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // 62: username
        else if (fieldId == 62) {
            synchronized (this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // 8: clickable
        else if (fieldId == 8) {
            synchronized (this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Taking and clearing the flags under the lock means a change arriving while binding
            // sets a fresh bit and causes another pass instead of being lost.
            mDirtyFlags = 0;
        }
        int notLoggedInLabelVisibility = 0;
        // With a null model every value keeps the default set here: visibility 0, alpha 0, not
        // clickable, no listeners and null texts.
        com.dortedex.avhs.accountlist.AccountListItemViewModel viewModel = mViewModel;
        android.view.View.OnClickListener clickMenuListenerClickViewModelOnClickMenu = null;
        java.lang.String username = null;
        float alpha = 0;
        boolean clickable = false;
        java.lang.String providerAddress = null;
        android.view.View.OnClickListener clickListenerClickViewModelOnClick = null;

        // 0x7f covers all seven flags; with none set, nothing is read or written.
        if ((dirtyFlags & 0x7fL) != 0) {


                // Example: a username change sets 0x10. Here 0x49 & 0x10 is zero, so visibility is
                // skipped, while 0x51 & 0x10 is non-zero, so only the username block reads and
                // sets its text.
                if ((dirtyFlags & 0x49L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.notLoggedInLabelVisibility
                            notLoggedInLabelVisibility = viewModel.getNotLoggedInLabelVisibility();
                        }
                }
                if ((dirtyFlags & 0x41L) != 0) {

                        if (viewModel != null) {
                            // read (viewModel::onClickMenu)::setValue
                            OnClickListenerImpl temp_viewModelOnClickMenu = this.menuClickListener;
                            // First use creates the listener; later passes just point it at the
                            // current model.
                            if (temp_viewModelOnClickMenu == null) {
                                this.menuClickListener = temp_viewModelOnClickMenu = new OnClickListenerImpl();
                            }
                            clickMenuListenerClickViewModelOnClickMenu =
                                    temp_viewModelOnClickMenu.setValue(viewModel);
                        }
                }
                if ((dirtyFlags & 0x51L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.username
                            username = viewModel.getUsername();
                        }
                }
                if ((dirtyFlags & 0x61L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.providerAddress
                            providerAddress = viewModel.getProviderAddress();
                        }
                }
                // Clickable state and the click listener share flag 2 because setOnClick below
                // applies both together.
                if ((dirtyFlags & 0x45L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.clickable
                            clickable = viewModel.isClickable();
                            // read (viewModel::onClick)::setValue
                            OnClickListenerImpl1 temp_viewModelOnClick = this.clickListener;
                            if (temp_viewModelOnClick == null) {
                                this.clickListener = temp_viewModelOnClick = new OnClickListenerImpl1();
                            }
                            clickListenerClickViewModelOnClick = temp_viewModelOnClick.setValue(viewModel);
                        }
                }
                if ((dirtyFlags & 0x43L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.alpha
                            alpha = viewModel.getAlpha();
                        }
                }
        }
        if ((dirtyFlags & 0x49L) != 0) {

            this.loggedOutTextview.setVisibility(notLoggedInLabelVisibility);
        }
        // Alpha is applied to the whole content layout, and only on API 11 or higher.
        if ((dirtyFlags & 0x43L) != 0) {
            // setAlpha needs API 11

            if(getBuildSdkInt() >= 11) {
                this.contentLayout.setAlpha(alpha);
            }
        }
        if ((dirtyFlags & 0x45L) != 0) {

            // Sets the listener and the clickable state on the content layout in one call.
            ViewBindingAdapter.setOnClick(this.contentLayout, clickListenerClickViewModelOnClick, clickable);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.providerAddressTextView, providerAddress);
        }
        if ((dirtyFlags & 0x41L) != 0) {

            // A null listener here, from a null model, removes any earlier menu handler.
            this.moreMenuIcon.setOnClickListener(clickMenuListenerClickViewModelOnClickMenu);
        }
        if ((dirtyFlags & 0x51L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.usernameTextView, username);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private AccountListItemViewModel value;
        public OnClickListenerImpl1 setValue(AccountListItemViewModel value) {
            this.value = value;
            // Returns null for a null model, so no listener gets installed instead of one that
            // would dereference null.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // value is non-null whenever this object is installed, because executeBindings only
            // installs it after setValue with a non-null model.
            this.value.onClick(arg0);
        }
    }
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private AccountListItemViewModel value;
        public OnClickListenerImpl setValue(AccountListItemViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Delegates to the model's menu handler rather than its row-click handler.
            this.value.onClickMenu(arg0);
        }
    }
    @NonNull
    public static ListElementAccountsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ListElementAccountsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and creates the binding through it.
        return (ListElementAccountsBinding) DataBindingUtil.inflate(inflater, R.layout.list_element_accounts, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ListElementAccountsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ListElementAccountsBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attachment, then binds the resulting root view.
        return bind(inflater.inflate(R.layout.list_element_accounts, null, false), bindingComponent);
    }
    @NonNull
    public static ListElementAccountsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ListElementAccountsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root's tag must match this layout's tag; any other view, including one with no tag,
        // is rejected with a RuntimeException.
        if (!"layout/list_element_accounts_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListElementAccountsBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.alpha
        flag 2 (0x4L): viewModel.clickable
        flag 3 (0x8L): viewModel.notLoggedInLabelVisibility
        flag 4 (0x10L): viewModel.username
        flag 5 (0x20L): viewModel.providerAddress
        flag 6 (0x40L): null
    flag mapping end*/
}
