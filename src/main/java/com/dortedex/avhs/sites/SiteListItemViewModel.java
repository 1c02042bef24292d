/*
 * Adapts one Site to a list row: disconnected-camera text, source count and title. A click records
 * the site as the session's selected site before the shared listener is told.
 */
package com.dortedex.avhs.sites;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.view.View;

import com.dortedex.avhs.AvhsApplication;
import com.dortedex.avhs.R;
import com.dortedex.avhs.data.Site;
import com.dortedex.avhs.storage.SessionPrefsHelper;
import com.dortedex.lib.log.AxisLog;

public class SiteListItemViewModel extends BaseObservable {

    private final Site site;
    private final SiteListRecyclerViewAdapter.OnItemClickListener listener;

    SiteListItemViewModel(Site site, SiteListRecyclerViewAdapter.OnItemClickListener listener) {
        this.site = site;
        this.listener = listener;
    }

    @Bindable
    public int getInfoTextVisibility() {
        // INVISIBLE rather than GONE keeps the row's space reserved when all cameras are
        // connected.
        return site.getNumberOfDisconnectedCameras() > 0 ? View.VISIBLE : View.INVISIBLE;
    }

    @Bindable
    public String getInfoText() {
        int numberOfDisconnectedCameras = site.getNumberOfDisconnectedCameras();
        // The count is passed twice: once to pick the plural form and once as the format argument.
        return AvhsApplication.getContext().getResources().getQuantityString(
                R.plurals.sites_disconnected_devices,
                numberOfDisconnectedCameras,
                numberOfDisconnectedCameras
        );
    }

    @Bindable
    public String getNumberOfVideoSources() {
        return String.valueOf(site.getNumberOfVideoSources());
    }

    @Bindable
    public String getTitle() {
        return site.getName();
    }

    /**
     * The selection is stored and the last streaming method is reset before the listener runs, so
     * whatever the listener opens reads the new site.
     */
    public void onClick(View view) {
        AxisLog.d("Clicked " + site.getName());
        SessionPrefsHelper.getInstance().setSelectedSiteName(site.getName());
        SessionPrefsHelper.getInstance().resetLastSuccessfulStreamingMethod();
        listener.onItemClicked();
    }

    /**
     * Used by the adapter to map each row to its stable id by site name.
     */
    Site getSite() {
        return site;
    }

}
