/*
 * Backs the sites screen: one adapter built from the application's sites, with an info view shown
 * in place of the list when there are none. A click on any row sets navigation data to the camera
 * overview route.
 */
package com.dortedex.avhs.sites;

import android.databinding.Bindable;
import android.view.View;

import com.dortedex.avhs.AvhsApplication;
import com.dortedex.avhs.InfoViewViewModel;
import com.dortedex.avhs.R;
import com.dortedex.avhs.navigation.NavigationHelper;
import com.dortedex.avhs.navigation.NavigationViewModel;

public class SitesViewModel extends NavigationViewModel implements InfoViewViewModel {

    /**
     * The observer of navigationData does the actual navigation.
     */
    private final SiteListRecyclerViewAdapter.OnItemClickListener onItemClickListener = new SiteListRecyclerViewAdapter.OnItemClickListener() {
        @Override
        public void onItemClicked() {
            navigationData.setValue(NavigationHelper.ROUTE_CAMERA_OVERVIEW);
        }
    };

    /**
     * Field initializers run in textual order, so the listener above is assigned before this
     * adapter receives it; moving it below would pass null.
     */
    private final SiteListRecyclerViewAdapter siteAdapter = new SiteListRecyclerViewAdapter(AvhsApplication.getSites(), onItemClickListener);

    SitesViewModel() {
        // Refresh all bindings once on creation
        notifyChange();
    }

    @Bindable
    public int getListVisibility() {
        // Exactly one of the list and the info view is visible, since both test the same
        // emptiness.
        return !siteAdapter.isEmpty() ? View.VISIBLE : View.GONE;
    }

    @Bindable
    public SiteListRecyclerViewAdapter getSiteAdapter() {
        return siteAdapter;
    }

    @Override
    @Bindable
    public int getInfoViewVisibility() {
        // The site list is read only when the adapter is built, so this stays fixed for the
        // model's life.
        return siteAdapter.isEmpty() ? View.VISIBLE : View.GONE;
    }

    @Override
    @Bindable
    public String getInfoViewText() {
        return AvhsApplication.getContext().getResources().getString(R.string.sites_no_sites_info_message);
    }

    @Override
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

}
