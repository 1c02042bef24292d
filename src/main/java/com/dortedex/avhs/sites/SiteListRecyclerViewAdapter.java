/*
 * Shows sites as data-bound rows in a RecyclerView with stable ids. The constructor sorts the
 * given sites, wraps each in an item view model sharing one click listener, and gives each site
 * name an id. Binding hands the row's view model to the inflated layout.
 */
package com.dortedex.avhs.sites;

import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dortedex.avhs.R;
import com.dortedex.avhs.data.Site;
import com.dortedex.avhs.databinding.ListElementSitesBinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SiteListRecyclerViewAdapter extends RecyclerView.Adapter<SiteListRecyclerViewAdapter.ViewHolder> {

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ListElementSitesBinding binding;

        private ViewHolder(ListElementSitesBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    interface OnItemClickListener {
        void onItemClicked();
    }

    /**
     * Maps site name to id; an entry is added only for an unseen name and never removed.
     */
    private final Map<String, Integer> stableSiteAdapterIds = new HashMap<>();
    private final OnItemClickListener listener;
    private final List<SiteListItemViewModel> viewModels = new ArrayList<>();

    SiteListRecyclerViewAdapter(List<Site> sites, OnItemClickListener listener) {
        this.listener = listener;
        // Stable ids must be declared before the adapter is attached, so this runs in the
        // constructor.
        setHasStableIds(true);
        updateSites(sites);
    }

    @Override
    public @NonNull ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final ListElementSitesBinding binding = DataBindingUtil.inflate(inflater, R.layout.list_element_sites, parent, false);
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
        // The id comes from the site name, so a row keeps its id even if its position changes.
        return stableSiteAdapterIds.get(viewModels.get(position).getSite().getName());
    }

    boolean isEmpty() {
        return viewModels.isEmpty();
    }

    private void updateSites(List<Site> sites) {
        viewModels.clear();
        // The caller's list is sorted in place by Site's natural order.
        Collections.sort(sites);
        for (Site site : sites) {
            viewModels.add(new SiteListItemViewModel(site, listener));
            if (!stableSiteAdapterIds.containsKey(site.getName())) {
                // The id is the map size at insertion: sites "B", "A" sort to "A", "B" and get 0
                // and 1.
                stableSiteAdapterIds.put(site.getName(), stableSiteAdapterIds.size());
            }
        }
    }

}
