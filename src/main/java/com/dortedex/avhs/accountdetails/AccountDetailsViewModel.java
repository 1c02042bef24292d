/*
 * Serves as the screen's view model: it owns the LoginHelper and the list adapter, exposes
 * bindable list and progress states, and handles child clicks. Every LoginHelper notification
 * calls notifyChange, so all bindable getters are reread. Their values all derive from whether a
 * login request is running. Navigation goes through the inherited navigationData, which the
 * fragment observes. Tapping an account starts an asynchronous login, manage accounts posts a
 * route, and log out asks for confirmation first.
 */
package com.dortedex.avhs.accountdetails;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.databinding.Bindable;
import android.view.View;
import android.widget.ExpandableListView;

import com.dortedex.avhs.R;
import com.dortedex.avhs.Theme;
import com.dortedex.avhs.login.LoginHelper;
import com.dortedex.avhs.navigation.NavigationHelper;
import com.dortedex.avhs.navigation.NavigationViewModel;
import com.dortedex.avhs.storage.Account;
import com.dortedex.avhs.storage.AccountsPrefsHelper;
import com.dortedex.avhs.storage.SessionPrefsHelper;
import com.dortedex.lib.ui.fragments.TwoButtonsDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class AccountDetailsViewModel extends NavigationViewModel {

    private final LoginHelper loginHelper = new LoginHelper();
    /**
     * The adapter gets this before the constructor body runs, but its constructor calls only
     * getLoggedInAccounts, which reads storage and no fields.
     */
    private final AccountDetailsAdapter listAdapter = new AccountDetailsAdapter(this);

    AccountDetailsViewModel() {
        // Any notification, whatever its argument, refreshes every binding.
        loginHelper.addObserver(new Observer() {
            @Override
            public void update(final Observable observable, final Object o) {
                notifyChange();
            }
        });
    }

    public boolean onChildClick(final ExpandableListView parent, final View v, final int groupPosition, final int childPosition, final long id) {
        // The child's type depends on the group: Account in group 0, Option in group 1.
        Object object = listAdapter.getChild(groupPosition, childPosition);

        if (listAdapter.isAccount(groupPosition)) {
            onClickAccount((Account) object);

        } else {
            AccountDetailsAdapter.Option option = (AccountDetailsAdapter.Option) object;

            // Dispatches on option.id rather than on position; an unknown id does nothing.
            switch (option.id) {
                case AccountDetailsAdapter.OPTION_ID_MANAGE_ACCOUNTS:
                    onClickManageAccounts();
                    break;

                case AccountDetailsAdapter.OPTION_ID_LOG_OUT:
                    onClickLogOut(parent);
                    break;
            }
        }

        // Always reports the click as handled, even when nothing matched.
        return true;
    }

    @Bindable
    public boolean isListEnabled() {
        return !loginHelper.isPerformingRequest();
    }

    @Bindable
    public float getListAlpha() {
        // During a request the list is disabled and drawn at 0.5 alpha; otherwise it is fully
        // opaque.
        return isListEnabled() ? 1.0f : 0.5f;
    }

    @Bindable
    public int getProgressBarVisibility() {
        return loginHelper.isPerformingRequest() ? View.VISIBLE : View.GONE;
    }

    String getUsername() {
        return SessionPrefsHelper.getInstance().getUsername();
    }

    String getProvider() {
        return Theme.shouldHideProvider() ? Theme.getAppName() : SessionPrefsHelper.getInstance().getProviderAddress();
    }

    AccountDetailsAdapter getListAdapter() {
        return listAdapter;
    }

    /**
     * Returns a new list on each call, built from stored accounts, keeping only those whose
     * hasAllData is true and sorted by Account's natural order.
     */
    List<Account> getLoggedInAccounts() {
        AccountsPrefsHelper prefsHelper = AccountsPrefsHelper.getInstance();
        List<Account> accounts = prefsHelper.getAccounts();
        List<Account> loggedInAccounts = new ArrayList<>();

        for (Account acc : accounts) {
            if (acc.hasAllData()) {
                loggedInAccounts.add(acc);
            }
        }

        Collections.sort(loggedInAccounts);
        return loggedInAccounts;
    }

    LoginHelper getLoginHelper() {
        return loginHelper;
    }

    void cancelAllTasks() {
        loginHelper.cancel();
    }

    boolean isPerformingTasks() {
        return loginHelper.isPerformingRequest();
    }

    private void onClickManageAccounts() {
        navigationData.setValue(NavigationHelper.ROUTE_ACCOUNTS);
    }

    /**
     * The view is the ExpandableListView from onChildClick, and its context is cast to Activity to
     * reach the fragment manager.
     */
    private void onClickLogOut(final View v) {
        Context context = v.getContext();

        String message = context.getString(R.string.app_d_log_out_question);
        String yes = context.getString(R.string.app_yes);
        String no = context.getString(R.string.app_no);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Ends the session, then posts the new-task accounts route; the listener does not
                // check which button was pressed.
                LoginHelper.logOutFromSession();
                navigationData.setValue(NavigationHelper.ROUTE_ACCOUNTS_NEW_TASK);
            }
        };

        // TODO: Remove this ugly cast.
        Activity activity = (Activity) context;
        TwoButtonsDialogFragment.showDialog(null, message, yes, no, AccountDetailsViewModel.class.getSimpleName(), activity.getFragmentManager(), listener, null);
    }

    private void onClickAccount(final Account account) {
        // Starts an asynchronous login with the stored credentials. Progress and results arrive as
        // LoginHelper notifications, which update the bindings here and drive navigation in the
        // fragment.
        loginHelper.performLoginProcedureAsync(account.getProviderAddress(), account.getUsername(), account.getPassword());
    }
}
