/*
 * Extends AlertDialog.Builder but keeps the title, message and custom view in its own fields
 * instead of handing them to the parent. Nothing is built until create(), which inflates a wrapper
 * layout (view_dialog when a view is set, message_dialog otherwise), fills or hides its title,
 * puts in the view or message, and passes the wrapper to the parent as the dialog's content view.
 * Button setters go straight to the parent. The cancel-on-outside-touch flag is applied to each
 * dialog after it is built, so all setters must be called before create() or show().
 */
package com.dortedex.lib.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Helpful extension of the stock Android dialog builder that allows
 * greatly simplified assembly of dialogs.
 */
public class DialogBuilder extends AlertDialog.Builder {
    /**
     * Kept because setTitle(int), setMessage(int) and layout() all need a context after
     * construction.
     */
    private Context ourContext;
    private String ourTitle;
    private String ourMessage;
    private View ourView;
    /**
     * Defaults to false through the one-argument constructor.
     */
    private boolean ourCanceledOnTouchOutside;

    public DialogBuilder(Context context) {
        this(context, false);
    }

    public DialogBuilder(Context context, boolean canceledOnTouchOutside) {
        super(context);
        ourContext = context;
        ourCanceledOnTouchOutside = canceledOnTouchOutside;
    }

    /**
     * Specify a layout for the dialog
     *
     * @param view The view to add as a layout for the dialog
     */
    @SuppressLint("InflateParams")
    public DialogBuilder setView(View view) {
        // Only stored here; a non-null view makes layout() choose view_dialog and ignore any
        // message.
        ourView = view;
        return this;
    }

    @Override
    public DialogBuilder setMessage(int stringId) {
        // The id is resolved through the stored context and sent to the CharSequence overload, so
        // both paths store a String.
        String message = ourContext.getString(stringId);
        return setMessage(message);
    }

    /**
     * Specify a message for a simple dialog
     *
     * @param message string
     */
    @SuppressLint("InflateParams")
    @Override
    public DialogBuilder setMessage(CharSequence message) {
        // A null message clears any earlier one, so layout() leaves the message out.
        ourMessage = (message != null) ? message.toString() : null;
        return this;
    }

    @Override
    public DialogBuilder setPositiveButton(CharSequence text, final DialogInterface.OnClickListener
            listener) {
        // The parent returns this same builder, so the cast only narrows the type and keeps
        // chained calls on DialogBuilder.
        return (DialogBuilder) super.setPositiveButton(text, listener);
    }

    @Override
    public DialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        return (DialogBuilder) super.setPositiveButton(textId, listener);
    }

    public DialogBuilder setNegativeButton(CharSequence text, final DialogInterface.OnClickListener
            listener) {
        return (DialogBuilder) super.setNegativeButton(text, listener);
    }

    @Override
    public DialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return (DialogBuilder) super.setNegativeButton(textId, listener);
    }

    @Override
    public DialogBuilder setTitle(int titleId) {
        // The title is stored instead of passed to the parent, so it appears in the layout's own
        // title TextView.
        ourTitle = ourContext.getString(titleId);
        return this;
    }

    @Override
    public DialogBuilder setTitle(CharSequence title) {
        ourTitle = (title != null) ? title.toString() : null;
        return this;
    }

    @Override
    public AlertDialog create() {
        // Must run before super.create(), because the parent builds the dialog from the view
        // passed to super.setView in layout().
        layout();

        AlertDialog alertDialog = super.create();
        // Set on the dialog, not the builder, so it has to follow creation.
        alertDialog.setCanceledOnTouchOutside(ourCanceledOnTouchOutside);
        return alertDialog;
    }

    public AlertDialog show() {
        // super.show() builds the dialog through create(), which lays it out.
        AlertDialog alertDialog = super.show();
        alertDialog.setCanceledOnTouchOutside(ourCanceledOnTouchOutside);
        return alertDialog;
    }

    private void updateTitleTextView(LinearLayout dialogLayout) {
        TextView titleTextView = (TextView) dialogLayout.findViewById(R.id.dialog_title_text_view);

        if (ourTitle != null) {
            titleTextView.setText(ourTitle);
            titleTextView.setVisibility(View.VISIBLE);
        } else {
            // GONE instead of INVISIBLE, so the missing title takes no space in the wrapper.
            titleTextView.setVisibility(View.GONE);
        }
    }

    private void layout() {
        int dialogLayoutResource =
                ourView != null ? R.layout.view_dialog : R.layout.message_dialog;

        LayoutInflater inflater = LayoutInflater.from(ourContext);
        // Inflated with no parent because the whole layout becomes the dialog's content view.
        LinearLayout dialogLayout = (LinearLayout) inflater.inflate(dialogLayoutResource, null);

        updateTitleTextView(dialogLayout);

        if (ourView != null) {
            dialogLayout.addView(ourView);
            super.setView(dialogLayout);
        } else if (ourMessage != null) {
            TextView messageTextView =
                    (TextView) dialogLayout.findViewById(R.id.message_dialog_message_text_view);
            messageTextView.setText(ourMessage);
            super.setView(dialogLayout);
        }
    }
}
