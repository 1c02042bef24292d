/*
 * Shows the login form, feeds every edit of the address, username and password fields into a
 * LoginViewModel, and turns the events its LoginHelper publishes into navigation or dialogs. The
 * fragment is retained across configuration changes, so the view model and any request in flight
 * survive while only the view and its bindings are rebuilt. The text watcher and helper observer
 * are attached when the view is created and detached when it is destroyed, so events reach the
 * fragment only while it has a view. A pending credentials link is handed to the view model once
 * and then discarded.
 */
package com.dortedex.avhs.login;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortedex.avhs.LinkSessionHandler;
import com.dortedex.avhs.R;
import com.dortedex.avhs.URIType;
import com.dortedex.avhs.databinding.FragmentLoginBinding;
import com.dortedex.avhs.navigation.NavigationHelper;
import com.dortedex.avhs.storage.SessionPrefsHelper;
import com.dortedex.lib.ui.fragments.OkDialogFragment;
import com.dortedex.lib.ui.fragments.TwoButtonsDialogFragment;

import java.util.Observable;
import java.util.Observer;

public class LoginFragment extends Fragment {

    public static final String FRAGMENT_TAG = "LOGIN_FRAGMENT";

    private LoginViewModel viewModel;
    private FragmentLoginBinding binding;

    /**
     * One watcher serves all three fields: any edit re-reads every field, trims it and pushes the
     * full set, so the view model never holds a mix of old and new values.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {/* NOP */}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {/* NOP */}

        @Override
        public void afterTextChanged(Editable s) {
            String address = binding.loginAddressEditText.getText().toString().trim();
            String username = binding.loginUserNameEditText.getText().toString().trim();
            String password = binding.loginPasswordEditText.getText().toString().trim();

            viewModel.setInputData(address, username, password);
        }
    };
    private final Observer loginHelperObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            // The helper publishes only HelperEvent values and delivers them on the UI thread, so
            // the cast holds and dialogs can be shown directly.
            LoginHelper.HelperEvent event = (LoginHelper.HelperEvent)  arg;
            handleLoginHelperEvent(event);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean addAccount = getArguments().getBoolean(LoginActivity.EXTRA_ADD_ACCOUNT, false);

        // The view model receives the current link handler, which may be null, before that handler
        // is checked and destroyed below.
        viewModel = new LoginViewModel(addAccount, LinkSessionHandler.currentInstance());

        LinkSessionHandler handler = LinkSessionHandler.currentInstance();
        // Any pending link other than a credentials link is rejected by throwing, which fails
        // fragment creation.
        if (handler != null && handler.getType() != URIType.CREDENTIALS) {
            throw new IllegalStateException("Only valid link type is CREDENTIALS");
        }

        // Unconditionally destroy the link handler
        LinkSessionHandler.destroy(true);

        // Because the instance is retained, onCreate runs once per fragment, so the link handler
        // is consumed once and the view model outlives configuration changes.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_login, container, false);

        // Set LoginViewModel
        binding.setViewModel(viewModel);

        // Setup initial UI elements
        binding.loginAddressEditText.setText(viewModel.getProviderAddress());
        binding.loginUserNameEditText.setText(viewModel.getUsername());
        binding.loginPasswordEditText.setText(viewModel.getPassword());

        // Add TextWatchers
        binding.loginAddressEditText.addTextChangedListener(textWatcher);
        // The watchers are attached only after the fields are filled, so restoring the values does
        // not echo them back through setInputData.
        binding.loginUserNameEditText.addTextChangedListener(textWatcher);
        binding.loginPasswordEditText.addTextChangedListener(textWatcher);

        // Registered per view and removed in onDestroyView, so a rebuilt view does not leave the
        // retained fragment observing through a stale binding.
        viewModel.getLoginHelper().addObserver(loginHelperObserver);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // The retained fragment keeps the watcher and observer objects across view rebuilds, so
        // they must be detached before the old view is released.
        binding.loginAddressEditText.removeTextChangedListener(textWatcher);
        binding.loginUserNameEditText.removeTextChangedListener(textWatcher);
        binding.loginPasswordEditText.removeTextChangedListener(textWatcher);
        viewModel.getLoginHelper().deleteObserver(loginHelperObserver);

        super.onDestroyView();
    }

    public LoginViewModel getViewModel() {
        return viewModel;
    }

    private void handleLoginHelperEvent(LoginHelper.HelperEvent event) {
        switch (event) {
            // Progress events, like CANCELLED below, show nothing from this method.
            case RETRIEVING_VERSION:
            case PERFORMING_LOGIN_PROCEDURE:
                break;
            case VERSION_RETRIEVED:
                // The session is marked dirty before password reset opens;
                // LoginActivity.onBackPressed checks this flag and clears the half-built session
                // if the user backs out.
                SessionPrefsHelper.getInstance().setSessionDirty();
                NavigationHelper.startActivity(getActivity(), viewModel.createResetPasswordNavigationBundle());
                break;
            case LOGIN_PROCEDURE_SUCCESSFUL:
                NavigationHelper.routeFromLogin(getActivity());
                break;
            case INVALID_SCHEME:
                showErrorDialog(R.string.login_d_invalid_scheme);
                break;
            case INVALID_PROVIDER:
                showErrorDialog(R.string.login_d_invalid_address);
                break;
            // A malformed username gets the same message as a rejected login.
            case INVALID_USERNAME:
            case NOT_AUTHENTICATED:
                showErrorDialog(R.string.login_d_incorrect_username_password);
                break;
            case OLD_SERVER_VERSION:
                showErrorDialog(R.string.login_d_old_server);
                break;
            case NEW_SERVER_VERSION:
                showGotoPlayDialog();
                break;
            case USER_ACCOUNT_CLOSED:
                showErrorDialog(R.string.error_user_account_d_closed);
                break;
            case USER_ACCOUNT_LOCKED:
                showErrorDialog(R.string.error_user_account_d_locked);
                break;
            case USER_ACCOUNT_MIGRATING:
                showErrorDialog(R.string.error_user_account_d_migrating);
                break;
            case SSL_ERROR:
                showSSLFallbackDialog();
                break;
            case VERSION_RETRIEVAL_FAILED:
                showErrorDialog(R.string.login_d_connection_problem);
                break;
            case CANCELLED:
                break;
            // This covers MISSING_ACCOUNT_DATA and SERVER_ERROR, which have no case of their own.
            default:
                showErrorDialog(R.string.app_d_communication_problem);
                break;
        }
    }

    private void showGotoPlayDialog() {
        // Dialogs go through the activity's framework fragment manager, not the support one, and
        // are tagged with this class's simple name.
        TwoButtonsDialogFragment.showDialog(getString(R.string.login_d_server_version_too_new_title),
                getString(R.string.login_d_server_version_too_new_message),
                getString(R.string.login_d_server_version_too_new_accept),
                getString(R.string.app_cancel),
                LoginFragment.class.getSimpleName(),
                getActivity().getFragmentManager(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the accept button has a listener; the cancel button gets null.
                        startGooglePlayForGuardian();
                    }
                },
                null);
    }

    private void startGooglePlayForGuardian() {
        try {
            // The store app is tried first through the market scheme; if no activity handles that,
            // the same listing opens as a web page.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + "com.dortedex.guardian")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + "com.dortedex.guardian")));
        }
    }

    private void showErrorDialog(@StringRes int messageResId) {
        OkDialogFragment.showDialog(null,
                getString(messageResId),
                LoginFragment.class.getSimpleName(),
                getActivity().getFragmentManager());
    }

    private void showSSLFallbackDialog() {
        OkDialogFragment.showDialog(null,
                getString(R.string.app_d_insecure_connection),
                LoginFragment.class.getSimpleName(),
                getActivity().getFragmentManager(),
                new DialogInterface.OnClickListener() {
                    // The listener takes no action; the dialog only informs the user about the
                    // insecure connection.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // NOP
                    }
                });
    }
}
