/*
 * Shows the reset form for username and email or phone, forwards every edit to
 * ResetPasswordViewModel, and turns ResetPasswordHelper events into dialogs. onCreate builds the
 * helper and view model once, seeded with the username argument, and retains the instance so both
 * survive configuration changes. Each onCreateView binds a new layout and attaches the text
 * watcher and helper observer. onDestroyView detaches them, so the retained fragment holds no
 * references to old views. Confirming the success dialog finishes the activity.
 */
package com.dortedex.avhs.resetpassword;

import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortedex.avhs.R;
import com.dortedex.avhs.databinding.FragmentResetPasswordBinding;
import com.dortedex.lib.ui.fragments.OkDialogFragment;

import java.util.Observable;
import java.util.Observer;

public class ResetPasswordFragment extends Fragment {

    public static final String FRAGMENT_TAG = "RESET_PASSWORD_FRAGMENT";
    public static final String USERNAME_ARG = "username";

    private static final String DIALOG_TAG = "DIALOG_TAG";

    private ResetPasswordViewModel viewModel;
    private FragmentResetPasswordBinding binding;
    private ResetPasswordHelper resetPasswordHelper;

    /**
     * One watcher serves both fields. Any change re-reads both trimmed values and pushes them
     * together, so the view model always gets the current pair.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //Not used
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //Not used
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimming turns " bob " into "bob".
            String username = binding.resetUserNameEditText.getText().toString().trim();
            String email = binding.resetEmailEditText.getText().toString().trim();

            viewModel.setInputData(username, email);
        }
    };

    private final Observer helperObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            ResetPasswordHelper.HelperEvent event = (ResetPasswordHelper.HelperEvent) arg;
            handleHelperEvent(event);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resetPasswordHelper = new ResetPasswordHelper();
        viewModel = new ResetPasswordViewModel(getResources(), resetPasswordHelper);
        // Falls back to "" when the key is absent. The arguments Bundle itself is set by
        // ResetPasswordActivity.createFragment.
        String username = getArguments().getString(USERNAME_ARG, "");
        // The email starts empty.
        viewModel.setInputData(username, "");

        // Keeps this instance, with its helper and view model, across activity recreation.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        binding = (FragmentResetPasswordBinding)
                DataBindingUtil.inflate(inflater,
                        R.layout.fragment_reset_password, container, false);
        binding.setViewModel(viewModel);

        //Set the username that has been passed in as argument
        binding.resetUserNameEditText.setText(viewModel.getUsername());

        addTextListeners();
        // Registered once per view and removed in onDestroyView, because the helper outlives the
        // views.
        resetPasswordHelper.addObserver(helperObserver);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        removeTextListeners();
        resetPasswordHelper.deleteObserver(helperObserver);

        super.onDestroyView();
    }

    ResetPasswordViewModel getViewModel() {
        return viewModel;
    }

    private void addTextListeners() {
        binding.resetUserNameEditText.addTextChangedListener(textWatcher);
        binding.resetEmailEditText.addTextChangedListener(textWatcher);
    }

    private void removeTextListeners() {
        binding.resetUserNameEditText.removeTextChangedListener(textWatcher);
        binding.resetEmailEditText.removeTextChangedListener(textWatcher);
    }

    private void handleHelperEvent(ResetPasswordHelper.HelperEvent event) {
        // RESETTING_PASSWORD and CANCELLED show no dialog.
        switch (event) {
            case RESET_PASSWORD_SUCCESS:
                showSuccessDialog();
                break;
            case RESET_PASSWORD_FAILED:
                showErrorDialog(R.string.reset_password_d_incorrect_username_email);
                break;
            case INVALID_USERNAME:
                // An invalid username reuses the login screen's incorrect username/password
                // message.
                showErrorDialog(R.string.login_d_incorrect_username_password);
                break;
            case RESETTING_PASSWORD:
            case CANCELLED:
            default:
                break;
        }
    }

    private void showErrorDialog(int errorMessage) {
        // Uses the activity's framework FragmentManager, a null title, and the same tag as the
        // success dialog.
        OkDialogFragment.showDialog(null, getString(errorMessage), DIALOG_TAG, getActivity().getFragmentManager());
    }

    private void showSuccessDialog() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Pressing OK on success closes the whole reset screen.
                getActivity().finish();
            }
        };

        OkDialogFragment.showDialog(
                getString(R.string.app_d_reset_password_success),
                getString(R.string.app_d_reset_password_success_message),
                DIALOG_TAG,
                getActivity().getFragmentManager(),
                listener);
    }
}
