/*
 * Backs a two-group expandable list. Group 0 has a session header with the logged-in accounts as
 * children, and group 1 holds the fixed options. The account list is a snapshot copied from the
 * view model's getLoggedInAccounts, and callers refresh it through updateAccounts. getChild
 * returns either an Account or an Option, and the view model casts it by group when a child is
 * clicked. The two groups inflate different layouts, so a recycled view is reused only when its
 * tag holds the same group position.
 */
package com.dortedex.avhs.accountdetails;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortedex.avhs.R;
import com.dortedex.avhs.Theme;
import com.dortedex.avhs.storage.Account;

import java.util.ArrayList;
import java.util.List;

class AccountDetailsAdapter extends BaseExpandableListAdapter {

    /**
     * These ids are matched in the view model's click switch and are independent of the option's
     * index in OPTIONS.
     */
    static final int OPTION_ID_MANAGE_ACCOUNTS = 0;
    static final int OPTION_ID_LOG_OUT = 1;

    /**
     * Array order sets child positions: manage accounts is child 0 of group 1 and log out is child
     * 1.
     */
    private static final Option[] OPTIONS = new Option[] {
            new Option(OPTION_ID_MANAGE_ACCOUNTS, R.drawable.ic_settings, R.string.manage_accounts),
            new Option(OPTION_ID_LOG_OUT, R.drawable.ic_logout, R.string.log_out),
    };
    /**
     * Changed only by updateAccounts, which replaces the whole contents.
     */
    private final List<Account> accounts = new ArrayList<>();
    private final AccountDetailsViewModel parent;

    AccountDetailsAdapter(final AccountDetailsViewModel parent) {
        this.parent = parent;
        // Filled at construction so that child counts are correct before the first refresh on
        // resume.
        updateAccounts();
    }

    @Override
    public int getGroupCount() {
        // Fixed at two: accounts at position 0 and options at position 1, matching isAccount.
        return 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return isAccount(groupPosition) ? accounts.size() : OPTIONS.length;
    }

    @Override
    public Object getGroup(final int groupPosition) {
        // No group object is provided; the accounts header reads its username and provider from
        // the view model instead.
        return null;
    }

    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        return isAccount(groupPosition) ? accounts.get(childPosition) : OPTIONS[childPosition];
    }

    @Override
    public long getGroupId(final int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        // A child id is just its index within its group, so the same ids appear in both groups.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        if (isConvertViewInvalid(convertView, groupPosition)) {
            int layoutResId = groupPosition == 0 ? R.layout.account_details_accounts_parent : R.layout.account_details_options_parent;
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
            // The group position stored here is what isConvertViewInvalid compares against when a
            // view is recycled.
            convertView.setTag(groupPosition);
        }

        // Only the accounts header has data to bind; the options header layout is used exactly as
        // inflated.
        if (isAccount(groupPosition)) {
            TextView usernameLabel = convertView.findViewById(R.id.account_details_accounts_parent_username_label);
            TextView providerLabel = convertView.findViewById(R.id.account_details_accounts_parent_provider_label);
            usernameLabel.setText(this.parent.getUsername());
            providerLabel.setText(this.parent.getProvider());

            ImageView indicator = convertView.findViewById(R.id.account_details_accounts_parent_indicator);
            // The selected state tracks expansion, so the indicator's drawable state follows
            // whether the group is open.
            indicator.setSelected(isExpanded);
        }

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, final ViewGroup parent) {
        Object object = getChild(groupPosition, childPosition);

        // Child layouts also differ by group, so an option cell is never rebound as an account
        // cell or the other way round.
        if (isConvertViewInvalid(convertView, groupPosition)) {
            int layoutResId = isAccount(groupPosition) ? R.layout.account_details_account_cell : R.layout.account_details_option_cell;
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
            convertView.setTag(groupPosition);
        }

        if (isAccount(groupPosition)) {
            Account account = (Account) object;
            TextView usernameLabel = convertView.findViewById(R.id.account_details_account_cell_username_label);
            TextView providerLabel = convertView.findViewById(R.id.account_details_account_cell_provider_label);

            usernameLabel.setText(account.getUsername());
            // Follows the same hide rule as the view model's getProvider, showing the app name
            // instead of the provider address.
            providerLabel.setText(Theme.shouldHideProvider() ? Theme.getAppName() : account.getProviderAddress());

        } else {
            Option option = (Option) object;
            ImageView icon = convertView.findViewById(R.id.account_details_option_cell_icon);
            TextView label = convertView.findViewById(R.id.account_details_option_cell_label);

            icon.setImageResource(option.iconResId);
            label.setText(option.labelResId);
        }

        return convertView;
    }

    void updateAccounts() {
        // Clearing before adding drops accounts that are no longer logged in, and the notify call
        // redraws both groups.
        accounts.clear();
        accounts.addAll(parent.getLoggedInAccounts());

        notifyDataSetChanged();
    }

    boolean isAccount(final int groupPosition) {
        return groupPosition == 0;
    }

    private boolean isConvertViewInvalid(final View convertView, final int groupPosition) {
        // The int is boxed so that equals compares it with the Integer set by setTag. For example,
        // a view tagged 1 offered to group 0 is invalid and is inflated again, as is a view with
        // no tag.
        return convertView == null || !Integer.valueOf(groupPosition).equals(convertView.getTag());
    }

    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        return true;
    }

    /**
     * Holds static resource ids plus the id used for dispatch.
     */
    static class Option {
        final int id;
        final int iconResId;
        final int labelResId;

        private Option(final int id, final int iconResId, final int labelResId) {
            this.id = id;
            this.iconResId = iconResId;
            this.labelResId = labelResId;
        }
    }
}
