/*
 * Exposes the reset-password screen's state to data binding and starts resets through a helper.
 * The helper does the reset and is observed, so each change it reports triggers notifyChange and
 * every bindable getter is read again. setInputData does the same after the host supplies the
 * username and email. Whether resetting is supported is decided from versions stored in the
 * session preferences. The info view is shown exactly when the input layout is hidden.
 */
package com.dortedex.avhs.resetpassword;

import android.content.res.Resources;
import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.text.TextUtils;
import android.view.View;

import com.dortedex.avhs.AvhsApplication;
import com.dortedex.avhs.InfoViewViewModel;
import com.dortedex.avhs.R;
import com.dortedex.avhs.storage.SessionPrefsHelper;
import com.dortedex.lib.data.Version;

import java.util.Observable;
import java.util.Observer;

public class ResetPasswordViewModel extends BaseObservable implements InfoViewViewModel {

    /**
     * Threshold that decides which of the two AVHS minimums applies when no front door version is
     * stored.
     */
    private static final Version AVHS_MAJOR_THREE_VERSION = new Version(3, 0);

    private static final Version MIN_AVHS_VERSION_RESET_PASSWORD_MAJOR_THREE = new Version(3, 2, 0, 3);

    private static final Version MIN_AVHS_VERSION_RESET_PASSWORD_MAJOR_TWO = new Version(2, 24, 8);

    private static final Version MIN_FRONT_DOOR_VERSION_RESET_PASSWORD = new Version(1, 1, 2);

    private final ResetPasswordHelper resetPasswordHelper;
    private final Resources resources;

    private String username;
    private String email;

    ResetPasswordViewModel(Resources resources, ResetPasswordHelper resetPasswordHelper) {
        this.resources = resources;
        this.resetPasswordHelper = resetPasswordHelper;
        // The observer keeps the binding in step with the helper's progress state; without it the
        // button, progress bar and fields would never refresh when a reset starts or ends.
        this.resetPasswordHelper.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                // A full notifyChange is used because several getters depend on
                // isResettingPassword.
                notifyChange();
            }
        });
    }

    @Bindable
    public String getResetPasswordButtonText() {
        // The label is blanked under the same condition that makes the progress bar visible.
        return resetPasswordHelper.isResettingPassword() ? "" : resources.getString(R.string.reset_password_button_text);
    }

    @Bindable
    public int getProgressBarVisibility() {
        return getVisibility(resetPasswordHelper.isResettingPassword());
    }

    @Bindable
    public boolean isInputFieldsEnabled() {
        return !resetPasswordHelper.isResettingPassword();
    }

    @Bindable
    public int getInputLayoutVisibility() {
        return getVisibility(supportsResetPassword());
    }

    @Bindable
    public boolean isResetPasswordButtonEnabled() {
        // TextUtils.isEmpty treats null as empty, so the button stays disabled until setInputData
        // has supplied two non-empty values.
        return !resetPasswordHelper.isResettingPassword() &&
                !TextUtils.isEmpty(username) && !TextUtils.isEmpty(email);
    }

    @Override
    @Bindable
    public int getInfoViewVisibility() {
        return getVisibility(!supportsResetPassword());
    }

    @Override
    @Bindable
    public String getInfoViewText() {
        return AvhsApplication.getContext().getResources().getString(R.string.reset_password_not_supported_message);
    }

    @Override
    @Bindable
    public int getInfoViewTintColor() {
        return AvhsApplication.getContext().getResources().getColor(R.color.theme_background_label);
    }

    @Override
    @Bindable
    public int getInfoViewIconVisibility() {
        return View.VISIBLE;
    }

    @Override
    @Bindable
    public int getInfoViewRetryButtonVisibility() {
        return View.GONE;
    }

    /**
     * The current fields are passed as they are; the binding only enables the button when neither
     * is empty and no reset is running.
     */
    public void onResetPasswordButtonClicked(View view) {
        resetPasswordHelper.resetPassword(username, email);
    }

    public String getUsername() {
        return username;
    }

    /**
     * notifyChange is needed here because the plain fields are not observable, and the button's
     * enabled state depends on them.
     */
    void setInputData(String username, String email) {
        this.username = username;
        this.email = email;
        notifyChange();
    }

    void cancel() {
        resetPasswordHelper.cancel();
    }

    private boolean supportsResetPassword() {
        SessionPrefsHelper sessionPrefsHelper = SessionPrefsHelper.getInstance();
        String frontDoorVersion = sessionPrefsHelper.getFrontDoorVersion();

        final Version requiredVersion;
        final Version currentVersion;
        if (!TextUtils.isEmpty(frontDoorVersion)) {
            requiredVersion = MIN_FRONT_DOOR_VERSION_RESET_PASSWORD;
            currentVersion = Version.fromStringAllowUnknownVersion(frontDoorVersion);
        } else {
            String avhsVersion = sessionPrefsHelper.getAvhsVersion();
            currentVersion = Version.fromStringAllowUnknownVersion(avhsVersion);
            requiredVersion = currentVersion.isGreaterThanOrEqual(AVHS_MAJOR_THREE_VERSION) ?
                    MIN_AVHS_VERSION_RESET_PASSWORD_MAJOR_THREE :
                    MIN_AVHS_VERSION_RESET_PASSWORD_MAJOR_TWO;
        }

        // An unparseable version counts as unsupported whatever the comparison would say, so the
        // info view is shown instead of the form.
        return !currentVersion.equals(Version.UNKNOWN_VERSION) && currentVersion.isGreaterThanOrEqual(requiredVersion);
    }

    private int getVisibility(boolean visible) {
        return visible ? View.VISIBLE : View.GONE;
    }

}
