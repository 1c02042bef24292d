/*
 * Displays the account list and reacts to login outcomes. The fragment retains itself, so its
 * AccountsViewModel, adapter and login helper survive activity recreation while the views are
 * rebuilt. Each onCreateView binds the view model, attaches its adapter, observes the login helper
 * and refreshes the fragment manager used by the bottom menu. onDestroyView removes that observer.
 * A successful login routes onward, other unhandled events open the login screen, and removing the
 * last account opens add account in a new task.
 */
package com.dortedex.avhs.accountlist;

import android.app.Fragment;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortedex.avhs.BaseActivity;
import com.dortedex.avhs.R;
import com.dortedex.avhs.databinding.FragmentAccountsBinding;
import com.dortedex.avhs.login.LoginHelper;
import com.dortedex.avhs.navigation.NavigationHelper;

import java.util.Observable;
import java.util.Observer;

/** Fragment to hold the content of {@code AccountsActivity}. */
public class AccountsFragment extends Fragment {
    /** Tag to instantiate the fragment with. */
    public static final String FRAGMENT_TAG = "ACCOUNTS_FRAGMENT";

    private final Observer loginHelperObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            // The cast relies on the helper notifying with a HelperEvent argument; any other
            // argument type would throw ClassCastException.
            LoginHelper.HelperEvent helperEvent = (LoginHelper.HelperEvent) o;
            handleHelperEvent(helperEvent);
        }
    };

    private final android.databinding.Observable.OnPropertyChangedCallback lastAccountRemovedCallback
            = new android.databinding.Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(android.databinding.Observable observable, int i){
            // Runs on every property change of the view model, including each login helper
            // notification, but only acts once the list is empty.
            if (!viewModel.hasAccounts()) {
                // The last account was removed; open add account activity.
                NavigationHelper.startActivity(getActivity(), NavigationHelper.ROUTE_ADD_ACCOUNT_NEW_TASK);
            }
        }
    };

    private AccountsViewModel viewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new AccountsViewModel();
        viewModel.addOnPropertyChangedCallback(lastAccountRemovedCallback);

        // Retaining keeps viewModel across configuration changes, so it is created, and the
        // accounts loaded, once per fragment instance.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        FragmentAccountsBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_accounts, container, false);
        binding.setViewModel(viewModel);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(viewModel.getListViewAdapter());

        // Paired with deleteObserver in onDestroyView, so each view lifetime registers one
        // observer.
        viewModel.getLoginHelper().addObserver(loginHelperObserver);

        // Refreshed on every view creation because the activity, and so its support fragment
        // manager, may have been recreated while the view model was retained.
        viewModel.updateFragmentManagerReference(((BaseActivity) getActivity()).getSupportFragmentManager());
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        viewModel.getLoginHelper().deleteObserver(loginHelperObserver);
        super.onDestroyView();
    }

    void cancelAllTasks() {
        viewModel.cancelAllTasks();
    }

    boolean isPerformingTasks() {
        return viewModel.isPerformingTasks();
    }

    private void handleHelperEvent(LoginHelper.HelperEvent helperEvent) {
        switch (helperEvent) {
            case PERFORMING_LOGIN_PROCEDURE:
                // Nothing to do since the view model handles this state.
                break;
            case CANCELLED:
                // Nothing to do; the user stays on the accounts list.
                break;
            case LOGIN_PROCEDURE_SUCCESSFUL:
                NavigationHelper.routeFromLogin(getActivity());
                break;
            // Any event not matched above sends the user to the login screen.
            default:
                // Something else is wrong
                NavigationHelper.startActivity(getActivity(), NavigationHelper.ROUTE_LOGIN);
                break;
        }
    }
}
