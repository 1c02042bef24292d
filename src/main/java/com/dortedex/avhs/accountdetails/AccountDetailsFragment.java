/*
 * Binds the view model to the layout and reacts to two sources: navigation LiveData, which starts
 * activities, and LoginHelper events, which follow a tap on an account. The fragment is retained,
 * so the view model, its adapter and shouldExpandAccounts survive recreation and only the view is
 * rebuilt. The login observer is added when the view is created and removed when it is destroyed,
 * so each view registers it once. The account list is reloaded on every resume.
 */
package com.dortedex.avhs.accountdetails;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortedex.avhs.R;
import com.dortedex.avhs.databinding.FragmentAccountDetailsBinding;
import com.dortedex.avhs.login.LoginHelper;
import com.dortedex.avhs.navigation.NavigationBundle;
import com.dortedex.avhs.navigation.NavigationHelper;

import java.util.Observable;
import java.util.Observer;

public class AccountDetailsFragment extends Fragment {

    public static final String FRAGMENT_TAG = "ACCOUNT_DETAILS_FRAGMENT";

    /**
     * The notification argument is cast to HelperEvent, so LoginHelper must notify with one of
     * those events.
     */
    private final Observer loginHelperObserver = new Observer() {
        @Override
        public void update(final Observable o, final Object arg) {
            LoginHelper.HelperEvent event = (LoginHelper.HelperEvent) arg;
            handleHelperEvent(event);
        }
    };

    private final android.arch.lifecycle.Observer<NavigationBundle> navigationObserver = new android.arch.lifecycle.Observer<NavigationBundle>() {
        @Override
        public void onChanged(@Nullable final NavigationBundle navigationBundle) {
            // Fired for each value the view model posts to navigationData, including the
            // manage-accounts and log-out routes.
            NavigationHelper.startActivity(getActivity(), navigationBundle);
        }
    };

    private boolean shouldExpandAccounts;
    private AccountDetailsViewModel viewModel;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new AccountDetailsViewModel();
        viewModel.getNavigationData().observe(this, navigationObserver);
        // The accounts group opens initially only when more than one account is logged in: 2
        // accounts open it, 1 leaves it collapsed.
        shouldExpandAccounts = viewModel.getLoggedInAccounts().size() > 1;
        // Retaining the instance means onCreate runs once, so the view model and its LoginHelper
        // persist across configuration changes.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {
        FragmentAccountDetailsBinding binding;
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_account_details, container, false);

        binding.setViewModel(viewModel);
        binding.accountDetailsList.setAdapter(viewModel.getListAdapter());
        // The options group is expanded on every view creation.
        binding.accountDetailsList.expandGroup(1);

        if (shouldExpandAccounts) {
            binding.accountDetailsList.expandGroup(0);
            // Cleared after first use so that later view rebuilds do not force the accounts group
            // open again.
            shouldExpandAccounts = false;
        }

        // Paired with deleteObserver in onDestroyView; each rebuilt view registers again.
        viewModel.getLoginHelper().addObserver(loginHelperObserver);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter otherwise keeps its snapshot, so accounts are reread from storage on each
        // resume.
        viewModel.getListAdapter().updateAccounts();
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

    private void handleHelperEvent(final LoginHelper.HelperEvent event) {
        // A successful login routes on from the login screen, in-progress and cancelled events are
        // ignored, and every other event sends the user to the login screen.
        switch (event) {
            case PERFORMING_LOGIN_PROCEDURE:
            case CANCELLED:
                // Do nothing.
                break;

            case LOGIN_PROCEDURE_SUCCESSFUL:
                NavigationHelper.routeFromLogin(getActivity());
                break;

            default:
                // Show the login screen, letting the user authenticate.
                NavigationHelper.startActivity(getActivity(), NavigationHelper.ROUTE_LOGIN);
                break;
        }
    }
}
