/*
 * Shows a bottom sheet with a single remove-account entry whose click runs a listener supplied by
 * the caller. show stores the listener in a field before displaying the sheet. setupDialog reads
 * that field while building the content view and passes it through createWrapperOnClickListener.
 */
package com.dortedex.avhs.accountlist;

import android.app.Dialog;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.dortedex.avhs.BottomMenuFragment;
import com.dortedex.avhs.R;

/**
 * Bottom menu fragment.
 */
public class AccountsBottomMenuFragment extends BottomMenuFragment {
    private View.OnClickListener removeAccountCallback;

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.bottom_menu_accounts, null);
        dialog.setContentView(contentView);

        View removeAccountView = contentView.findViewById(R.id.remove_account_bottom_menu_item);
        removeAccountView.setOnClickListener(createWrapperOnClickListener(removeAccountCallback));

        setUpLayoutListener(contentView, dialog);
    }

    /** Shows the dialog with the {@code removeAccountCallback} attached. */
    public static void show(FragmentManager fragmentManager, View.OnClickListener removeAccountCallback) {
        AccountsBottomMenuFragment updateAccountBottomMenu = new AccountsBottomMenuFragment();
        // Assigned before show, because setupDialog reads this field when the dialog is built.
        updateAccountBottomMenu.removeAccountCallback = removeAccountCallback;
        updateAccountBottomMenu.show(fragmentManager);
    }
}
