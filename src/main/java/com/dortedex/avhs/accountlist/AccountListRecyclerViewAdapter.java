/*
 * Adapts a list of accounts into RecyclerView rows, each backed by an AccountListItemViewModel
 * bound to an inflated list_element_accounts layout. updateAccounts rebuilds the item models from
 * scratch, sorts the given list in place, and notifies a full data change. Stable ids come from a
 * map keyed by each account's unique id. That map only grows, so an id keeps its value for the
 * adapter's lifetime even after its account leaves the list.
 */
package com.dortedex.avhs.accountlist;

import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dortedex.avhs.R;
import com.dortedex.avhs.databinding.ListElementAccountsBinding;
import com.dortedex.avhs.login.LoginHelper;
import com.dortedex.avhs.storage.Account;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@code ListAdapter} that corresponds to a list of {@code AccountListItemViewModel}.
 */
class AccountListRecyclerViewAdapter extends RecyclerView.Adapter<AccountListRecyclerViewAdapter.ViewHolder> {

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ListElementAccountsBinding binding;

        private ViewHolder(ListElementAccountsBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    private final LoginHelper loginHelper;

    /* ID map where entries are never removed (this makes stable ids work) */
    private final Map<String, Integer> stableAccountAdapterIds = new HashMap<>();
    private final List<AccountListItemViewModel> viewModels = new ArrayList<>();

    AccountListRecyclerViewAdapter(AccountsViewModel parent, List<Account> accounts, LoginHelper loginHelper) {
        this.loginHelper = loginHelper;
        // Set in the constructor, before any data is supplied or the adapter is attached, so the
        // RecyclerView can match rows by id across the full refreshes done in updateAccounts.
        setHasStableIds(true);
        updateAccounts(parent, accounts);
    }

    @Override
    @NonNull
    public AccountListRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        final ListElementAccountsBinding binding = DataBindingUtil.inflate(layoutInflater,
                R.layout.list_element_accounts, parent, false);

        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.binding.setViewModel(viewModels.get(position));
    }

    @Override
    public int getItemCount() {
        return viewModels.size();
    }

    @Override
    public long getItemId(int position) {
        // Every listed account has an entry, because updateAccounts adds it in the same loop that
        // creates the row's model; the Integer is unboxed to the long id.
        return stableAccountAdapterIds.get(viewModels.get(position).getAccount().getUniqueId());
    }

    void updateAccounts(AccountsViewModel parent, List<Account> accounts) {
        // Old item models are discarded, and a new model is created for every account, including
        // ones that were already shown.
        viewModels.clear();

        // Sorts the caller's list in place by Account's natural ordering, so row order follows
        // that ordering and not the order of the supplied list.
        Collections.sort(accounts);
        for (Account account : accounts) {
            viewModels.add(new AccountListItemViewModel(parent, account, loginHelper));

            if (!stableAccountAdapterIds.containsKey(account.getUniqueId())) {
                // Add a unique id so that the new account behaves correctly in the adapter (for
                // example if an old account was just removed, and a new one is added within the
                // same call-stack).
                stableAccountAdapterIds.put(account.getUniqueId(), stableAccountAdapterIds.size());
            }
        }

        notifyDataSetChanged();
    }
}
