/*
 * Backs the accounts screen: loads stored accounts into the list adapter, owns the login helper
 * shared with every row, and derives visibility and clickability from that helper. Each helper
 * notification calls notifyChange, so all bindings are re-evaluated. Removing an account from the
 * bottom menu clears the session first if it is the active one, deletes the account from storage,
 * reloads the adapter and notifies listeners. updateFragmentManagerReference must be called before
 * openBottomMenu, because the menu is shown through that stored manager.
 */
package com.dortedex.avhs.accountlist;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.dortedex.avhs.login.LoginHelper;
import com.dortedex.avhs.storage.Account;
import com.dortedex.avhs.storage.AccountsPrefsHelper;
import com.dortedex.avhs.storage.SessionPrefsHelper;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/** View model for the accounts fragment. */
public class AccountsViewModel extends BaseObservable {
    private final AccountListRecyclerViewAdapter listViewAdapter;
    private final LoginHelper loginHelper;
    private FragmentManager fragmentManager;

    AccountsViewModel() {
        loginHelper = new LoginHelper();
        // Accounts are read once here; later changes reach the list through updateAccounts, as
        // removeAccount does.
        List<Account> accounts = AccountsPrefsHelper.getInstance().getAccounts();
        listViewAdapter = new AccountListRecyclerViewAdapter(this, accounts, loginHelper);
        loginHelper.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                notifyChange();
            }
        });
    }

    @Bindable
    public int getAccountListVisibility() {
        return getVisibility(hasAccounts());
    }

    @Bindable
    public int getProgressWheelVisibility() {
        return getVisibility(loginHelper.isPerformingRequest());
    }

    @Bindable
    public boolean isAddAccountsButtonClickable() {
        return !loginHelper.isPerformingRequest();
    }

    boolean hasAccounts() {
        return listViewAdapter.getItemCount() > 0;
    }

    boolean isPerformingTasks() {
        return loginHelper.isPerformingRequest();
    }

    AccountListRecyclerViewAdapter getListViewAdapter() {
        return listViewAdapter;
    }

    LoginHelper getLoginHelper() {
        return loginHelper;
    }

    void cancelAllTasks() {
        loginHelper.cancel();
    }

    void updateFragmentManagerReference(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    void openBottomMenu(final Account account) {
        AccountsBottomMenuFragment.show(fragmentManager, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeAccount(account);
            }
        });
    }

    private void removeAccount(Account account) {
        clearSessionIfNeeded(account);

        AccountsPrefsHelper accountsPrefsHelper = AccountsPrefsHelper.getInstance();
        accountsPrefsHelper.removeAccount(account);
        // Reloads from storage instead of dropping a single row, so the list matches exactly what
        // the prefs helper now holds, sorted again.
        listViewAdapter.updateAccounts(this, accountsPrefsHelper.getAccounts());

        // Lets the fragment's callback see hasAccounts turn false after the last removal and open
        // the add account screen.
        notifyChange();
    }

    private void clearSessionIfNeeded(Account accountToRemove) {
        SessionPrefsHelper sessionPrefsHelper = SessionPrefsHelper.getInstance();
        if (sessionPrefsHelper.isActiveAccount(accountToRemove)) {
            sessionPrefsHelper.clearAsync();
            // The dirty flag makes a later back press in AccountsActivity finish the whole task
            // instead of returning to the previous screen.
            sessionPrefsHelper.setSessionDirty();
        }
    }

    private int getVisibility(boolean visibility) {
        return visibility ? View.VISIBLE : View.GONE;
    }
}
