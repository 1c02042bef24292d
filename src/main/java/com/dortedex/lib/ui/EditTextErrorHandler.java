package com.dortedex.lib.ui;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

/**
 * Handles delay for showing errors in TextInputLayout and with error icon in EditText.
 */
public class EditTextErrorHandler {

    private static final String EMPTY_STRING_VALUE = "";
    /**
     * Delay used when none is passed to the constructor.
     */
    private static final long STANDARD_ERROR_TEXT_DELAY_MILLIS = 500;

    private final TextInputLayout textInputLayout;
    private final EditText editText;
    private final Handler errorTextHandler;
    private final long errorDelay;
    private final Drawable errorIcon;

    private Runnable errorTextRunnable;

    /**
     * Constructor
     *
     * @param textInputLayout The text input layout
     * @param editText The input field
     * @param errorDelay The delay until the error is to be shown
     * @param errorIcon The error icon
     */
    public EditTextErrorHandler(TextInputLayout textInputLayout, EditText editText,
                                long errorDelay, Drawable errorIcon) {
        // Tied to the looper of the calling thread, so construct this on the UI thread.
        errorTextHandler = new Handler();
        // Placeholder, so removeCallbacks always has a runnable to cancel before the first error
        // is shown.
        errorTextRunnable = createErrorTextRunnable(EMPTY_STRING_VALUE);

        this.textInputLayout = textInputLayout;
        this.editText = editText;
        this.errorDelay = errorDelay;
        this.errorIcon = errorIcon;
        // setError with an icon draws nothing unless the icon has bounds.
        this.errorIcon.setBounds(0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight());
    }

    /**
     * Constructor
     *
     * @param textInputLayout The text input layout
     * @param editText The input field
     * @param errorIcon The error icon
     */
    public EditTextErrorHandler(TextInputLayout textInputLayout, EditText editText, Drawable errorIcon) {
        this(textInputLayout, editText, STANDARD_ERROR_TEXT_DELAY_MILLIS, errorIcon);
    }

    /**
     * Shows an error after a set delay of time
     *
     * @param errorText The error text
     * @param delayMillis The delay before the error is shown (in milliseconds)
     */
    public void showErrorTextAfterDelay(String errorText, long delayMillis) {
        // Cancels the pending error first, so only the latest text appears, and repeated calls
        // restart the delay.
        errorTextHandler.removeCallbacks(errorTextRunnable);
        errorTextRunnable = createErrorTextRunnable(errorText);
        errorTextHandler.postDelayed(errorTextRunnable, delayMillis);
    }

    /**
     * Shows an error after a set delay of time
     *
     * @param errorText The error text
     */
    public void showErrorTextAfterDelay(String errorText) {
        showErrorTextAfterDelay(errorText, errorDelay);
    }

    /**
     * Hides the currently shown error text
     */
    public void hideErrorText() {
        // Cancels any pending error first, so a hidden error cannot reappear after the delay.
        errorTextHandler.removeCallbacks(errorTextRunnable);
        textInputLayout.setError(null);
        textInputLayout.setErrorEnabled(false);
        editText.setError(null);
    }

    /**
     * Create the error runnable
     *
     * @param errorText The error text
     *
     * @return The runnable
     */
    private Runnable createErrorTextRunnable(final String errorText) {
        return new Runnable() {
            @Override
            public void run() {
                // Sets the layout's error text and the field's error icon together.
                textInputLayout.setError(errorText);
                editText.setError(errorText, errorIcon);
            }
        };
    }
}
