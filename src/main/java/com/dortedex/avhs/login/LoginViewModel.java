/*
 * Backs the login screen through data binding. It holds the provider address, username and
 * password, and derives the button text, enabled states and visibilities from them and from
 * whether the LoginHelper has a request running. Clicks are passed on to that helper. The
 * constructor fills the fields from the pending stored account (unless in add-account mode), then
 * from a link session, and subscribes to the helper so that each helper notification calls
 * notifyChange and every bindable getter is read again. The owning screen pushes edited text back
 * through setInputData.
 */
package com.dortedex.avhs.login;

import android.content.res.Resources;
import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;

import com.dortedex.avhs.AvhsApplication;
import com.dortedex.avhs.LinkSessionHandler;
import com.dortedex.avhs.R;
import com.dortedex.avhs.Theme;
import com.dortedex.avhs.navigation.NavigationBundle;
import com.dortedex.avhs.resetpassword.ResetPasswordActivity;
import com.dortedex.avhs.storage.Account;
import com.dortedex.avhs.storage.PendingSessionPrefsHelper;

import java.util.Observable;
import java.util.Observer;

public class LoginViewModel extends BaseObservable {

    /**
     * Starts true, so the password field is masked until onHideButtonClicked flips it.
     */
    private boolean isPasswordHidden = true;

    private final LoginHelper loginHelper;
    private final boolean addAccountMode;

    private String providerAddress;
    private String username;
    private String password;
    /**
     * True when a non-empty password came from the pending stored account and not from a link.
     * While it is true, the show/hide toggle stays hidden.
     */
    private boolean hasPartialStoredPassword;

    LoginViewModel(final boolean addAccountMode, @Nullable LinkSessionHandler linkSessionHandler, LoginHelper loginHelper) {
        this.loginHelper = loginHelper;
        // Each helper notification, such as a request starting or ending, makes the bound views
        // re-read all bindable getters, so button text, enabled states and progress follow
        // isPerformingRequest.
        this.loginHelper.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                notifyChange();
            }
        });
        this.addAccountMode = addAccountMode;
        initInputData(addAccountMode, linkSessionHandler);
    }

    LoginViewModel(boolean addAccountMode, @Nullable LinkSessionHandler linkSessionHandler) {
        this(addAccountMode, linkSessionHandler, new LoginHelper());
    }

    @SuppressWarnings("unused")
    public void onLoginButtonClicked(View view) {
        // Sends the current field values. The outcome is not returned here; it reaches the view
        // only through the helper observer registered in the constructor.
        loginHelper.performLoginProcedureAsync(providerAddress, username, password);
    }

    @SuppressWarnings("unused")
    public void onResetPasswordClicked(View view) {
        // Asks the helper only for the provider's version. The navigation bundle for the reset
        // screen comes from createResetPasswordNavigationBundle.
        loginHelper.retrieveVersionAsync(providerAddress);
    }

    @SuppressWarnings("unused")
    @Bindable
    public String getLoginButtonText() {
        Resources resources = AvhsApplication.getContext().getResources();
        // While a request runs, the label is empty. Otherwise add-account mode chooses between the
        // two strings.
        return loginHelper.isPerformingRequest() ? "" : addAccountMode ?
                resources.getString(R.string.login_button_add_account_text) : resources.getString(R.string.login_button_text);
    }

    @SuppressWarnings("unused")
    @Bindable
    public boolean isInputFieldsEnabled() {
        return !loginHelper.isPerformingRequest();
    }

    @SuppressWarnings("unused")
    @Bindable
    public boolean isResetPasswordLabelEnabled() {
        return !loginHelper.isPerformingRequest();
    }

    @SuppressWarnings("unused")
    @Bindable
    public boolean isLoginButtonEnabled() {
        // Enabled only when idle and all three fields are non-empty. For example, provider "x",
        // username "u" and password "" keeps it disabled.
        return !loginHelper.isPerformingRequest()
                && !TextUtils.isEmpty(providerAddress)
                && !TextUtils.isEmpty(username)
                && !TextUtils.isEmpty(password);
    }

    @Bindable
    public int getProgressBarVisibility() {
        return loginHelper.isPerformingRequest() ? View.VISIBLE : View.GONE;
    }

    @SuppressWarnings("unused")
    @Bindable
    public int getHidePasswordIconVisibility() {
        // Shown only for a non-empty password that is not the stored one. A stored password keeps
        // the toggle hidden, so it cannot be unmasked.
        return !TextUtils.isEmpty(password) && !hasPartialStoredPassword ? View.VISIBLE : View.GONE;
    }

    @SuppressWarnings("unused")
    @Bindable
    public int getHidePasswordIcon() {
        // The icon shows the action available: the "show" icon while the password is masked.
        return isPasswordHidden ? R.drawable.ic_login_password_show : R.drawable.ic_login_password_hide;
    }

    @SuppressWarnings("unused")
    @Bindable
    public int getProviderVisibility() {
        return Theme.shouldHideProvider() ? View.GONE : View.VISIBLE;
    }

    @SuppressWarnings("unused")
    public void onHideButtonClicked(View v) {
        // notifyChange makes the bound icon and transformation method refresh after the flip.
        isPasswordHidden = !isPasswordHidden;
        notifyChange();
    }

    public TransformationMethod getPasswordTransformationMethod() {
        // HideReturnsTransformationMethod displays the characters in plain text.
        return isPasswordHidden ? PasswordTransformationMethod.getInstance()
                : HideReturnsTransformationMethod.getInstance();
    }

    void setInputData(String providerAddress, String username, String password) {
        // When the theme hides the provider, the theme address set in initInputData is kept and
        // the incoming value is ignored.
        if(!Theme.shouldHideProvider()) {
            this.providerAddress = providerAddress;
        }
        this.username = username;
        this.password = password;
        // Uses &= so the flag can only drop. With stored "abc" the flag is true; after editing to
        // "" it becomes false, and typing "xyz" keeps it false, so the toggle appears. The
        // password must be non-null here.
        hasPartialStoredPassword &= !password.isEmpty();
        notifyChange();
    }

    LoginHelper getLoginHelper() {
        return loginHelper;
    }

    String getProviderAddress() {
        return providerAddress;
    }

    String getUsername() {
        return username;
    }

    String getPassword() {
        return password;
    }

    void cancelAllTasks() {
        loginHelper.cancel();
    }

    NavigationBundle createResetPasswordNavigationBundle() {
        // Carries only the username, which ResetPasswordActivity reads back under EXTRA_USERNAME.
        return new NavigationBundle.Builder()
                .setClass(ResetPasswordActivity.class)
                .addStringExtra(ResetPasswordActivity.EXTRA_USERNAME, username)
                .build();
    }

    private void initInputData(boolean addAccountMode, @Nullable LinkSessionHandler linkSessionHandler) {
        // Outside add-account mode, the pending account is read once and the pending prefs are
        // cleared asynchronously.
        if (!addAccountMode) {
            Account pendingAccount = PendingSessionPrefsHelper.getInstance().getPendingAccount();
            providerAddress = pendingAccount.getProviderAddress();
            username = pendingAccount.getUsername();
            password = pendingAccount.getPassword();
            PendingSessionPrefsHelper.getInstance().clearAsync();
        }
        // Link values overwrite the pending account's values, including nulls, which the next
        // lines turn into "".
        if (linkSessionHandler != null) {
            providerAddress = linkSessionHandler.getProviderUrl();
            username = linkSessionHandler.getUsername();
            password = linkSessionHandler.getPassword();
        }

        providerAddress = providerAddress != null ? providerAddress : "";
        username = username != null ? username : "";
        password = password != null ? password : "";

        // Computed after normalisation, so null and "" both count as no password. Any link session
        // makes the password viewable.
        hasPartialStoredPassword = !password.isEmpty() && linkSessionHandler == null;

        // The theme provider overrides both sources.
        if (Theme.shouldHideProvider()) {
            providerAddress = Theme.getProvider();
        }

        notifyChange();
    }

}
