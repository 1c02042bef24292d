/*
 * Exposes one stored account to a data-bound list row: username, provider text, clickability,
 * dimming and a not-logged-in label. Any event from the shared login helper triggers notifyChange,
 * so every bindable getter here is re-read. Clicking records the account as pending and then
 * starts an asynchronous login with its stored credentials; the menu button hands the account to
 * the parent view model.
 */
package com.dortedex.avhs.accountlist;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.view.View;

import com.dortedex.avhs.Theme;
import com.dortedex.avhs.login.LoginHelper;
import com.dortedex.avhs.storage.Account;
import com.dortedex.avhs.storage.PendingSessionPrefsHelper;

import java.util.Observable;
import java.util.Observer;

/**
 * View model for a given account element in the listview inside {@code AccountsFragment}.
 */
public class AccountListItemViewModel extends BaseObservable {
    private final Account account;
    private final LoginHelper loginHelper;
    private final AccountsViewModel parent;

    AccountListItemViewModel(AccountsViewModel parent, Account account, LoginHelper loginHelper) {
        this.parent = parent;
        this.account = account;
        this.loginHelper = loginHelper;
        this.loginHelper.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                notifyChange();
            }
        });
    }

    @Bindable
    public String getUsername() {
        return account.getUsername();
    }

    @Bindable
    public String getProviderAddress() {
        return Theme.shouldHideProvider() ? Theme.getAppName() : account.getProviderAddress();
    }

    @Bindable
    public boolean isClickable() {
        return !loginHelper.isPerformingRequest();
    }

    @Bindable
    public float getAlpha() {
        // Rows are drawn at half opacity exactly while isClickable is false, that is, while a
        // login request is running.
        return isClickable() ? 1f : 0.5f;
    }

    @Bindable
    public int getNotLoggedInLabelVisibility() {
        // The label is shown exactly when hasAllData reports false for this account.
        return account.hasAllData() ? View.GONE : View.VISIBLE;
    }

    public void onClick(View view) {
        // Recorded before the request starts, so it is already set by the time the asynchronous
        // login reports back.
        PendingSessionPrefsHelper.getInstance().setPendingAccount(account);
        loginHelper.performLoginProcedureAsync(account.getProviderAddress(), account.getUsername(),
                account.getPassword());
    }

    public void onClickMenu(View view) {
        parent.openBottomMenu(account);
    }

    Account getAccount() {
        return account;
    }
}
