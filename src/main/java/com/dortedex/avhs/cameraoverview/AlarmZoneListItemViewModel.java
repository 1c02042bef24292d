/*
 * Data-binding view model for one alarm zone row in a site's camera overview. It backs the zone's
 * video source adapter, exposes icons and visibilities derived from the zone's arm state and the
 * session's rights, and sends arm setting changes through AlarmZonesUpdater. The updater observer
 * re-reads the zone from the site by id and calls notifyChange, so every bound getter is
 * re-evaluated whenever the updater reports.
 */
package com.dortedex.avhs.cameraoverview;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.graphics.Point;
import android.view.View;

import com.dortedex.avhs.AvhsApplication;
import com.dortedex.avhs.R;
import com.dortedex.avhs.data.AlarmZone;
import com.dortedex.avhs.data.ArmSetting;
import com.dortedex.avhs.data.Site;
import com.dortedex.avhs.storage.SessionPrefsHelper;
import com.dortedex.lib.ui.CellHelper;

import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class AlarmZoneListItemViewModel extends BaseObservable {

    /**
     * Local UI state only, toggled by the expand icon; it decides whether the arm and disarm
     * controls are shown.
     */
    private boolean isExpanded;
    private final VideoSourceArrayAdapter arrayAdapter;
    private AlarmZone alarmZone;
    private final Site site;
    private final SiteProvider siteProvider;
    private final AlarmZonesUpdater alarmZonesUpdater;
    private final SessionPrefsHelper prefsHelper = SessionPrefsHelper.getInstance();
    /**
     * If the site no longer returns the zone, alarmZone becomes null, and later updates are
     * ignored; the row then shows an empty title and unknown status.
     */
    private final Observer updaterObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            if (alarmZone != null) {
                alarmZone = site.getAlarmZone(alarmZone.getAlarmZoneId());
                notifyChange();
            }
        }
    };

    AlarmZoneListItemViewModel(AlarmZone alarmZone, Site site, SiteProvider siteProvider, SnapshotProvider snapshotProvider, AlarmZonesUpdater alarmZonesUpdater) {
        this.alarmZone = alarmZone;
        this.site = site;
        this.siteProvider = siteProvider;
        this.alarmZonesUpdater = alarmZonesUpdater;
        // The cell helper's width and height set the thumbnail size passed to the adapter.
        CellHelper cellHelper = CellHelperFactory.create();
        List videoSourcesForAlarmZone = site.getVideoSourcesForAlarmZone(alarmZone);
        // Sorts the list the site returned before handing it to the adapter.
        Collections.sort(videoSourcesForAlarmZone);
        arrayAdapter = new VideoSourceArrayAdapter(
                AvhsApplication.getContext(),
                videoSourcesForAlarmZone,
                snapshotProvider,
                new Point(
                        cellHelper.getCellWidth(),
                        cellHelper.getCellHeight()
                )
        );
        alarmZonesUpdater.addObserver(updaterObserver);
        notifyChange();
    }

    AlarmZone getAlarmZone() {
        return alarmZone;
    }

    /**
     * Replaces the zone and refreshes the adapter's sources in one step, so the title, status and
     * thumbnails all change together.
     */
    void setAlarmZone(AlarmZone alarmZone) {
        this.alarmZone = alarmZone;
        arrayAdapter.updateVideoSources(site.getVideoSourcesForAlarmZone(alarmZone));
        notifyChange();
    }

    VideoSourceArrayAdapter getArrayAdapter() {
        return arrayAdapter;
    }

    @Bindable
    public int getExpandIconVisibility() {
        // Shows the expand arrow only to users allowed to update alarm zones; isHeaderExpandable
        // applies the same rule.
        return prefsHelper.userHasUpdateAlarmZoneRights() ? View.VISIBLE : View.GONE;
    }

    @Bindable
    public boolean isHeaderExpandable() {
        return prefsHelper.userHasUpdateAlarmZoneRights();
    }

    @Bindable
    public String getTitle() {
        return alarmZone != null ? alarmZone.getName() : "";
    }

    @Bindable
    public int getExpandIconResource() {
        return isExpanded ? R.drawable.ic_uparrow : R.drawable.ic_downarrow;
    }

    @Bindable
    public int getArmDisarmContainerVisibility() {
        return isExpanded ? View.VISIBLE : View.GONE;
    }

    @Bindable
    public int getStatusBarResource() {
        // Unknown covers a missing zone, a pending or failed update, a null armed flag and an
        // UNKNOWN setting.
        if (!isArmedStatusKnown()) {
            return R.drawable.status_bar_unknown;
        }

        return alarmZone.getArmed() ? R.drawable.status_bar_armed : R.drawable.status_bar_disarmed;
    }

    @Bindable
    public int getStatusIconResource() {
        if (!isArmedStatusKnown()) {
            return R.drawable.ic_arm_status_unknown;
        }

        // For ARMED and DISARMED the manual setting alone picks the icon; SCHEDULE also needs the
        // current armed flag. isArmedStatusKnown has already checked that flag for null before it
        // is unboxed.
        switch (alarmZone.getArmSetting()) {
            case ARMED:
                return R.drawable.ic_manual_armed;

            case DISARMED:
                return R.drawable.ic_manual_disarmed;

            case SCHEDULE:
                return alarmZone.getArmed() ? R.drawable.ic_schedule_armed : R.drawable.ic_schedule_disarmed;

            default:
                return R.drawable.ic_arm_status_unknown;
        }
    }

    @Bindable
    public int getStatusVisibility() {
        return prefsHelper.userHasRetrieveAlarmZoneRights() ? View.VISIBLE : View.GONE;
    }

    @Bindable
    public int getStatusIconVisibility() {
        if (!prefsHelper.userHasRetrieveAlarmZoneRights()) {
            return View.GONE;
        }

        // INVISIBLE rather than GONE keeps the icon's layout space while the progress bar shows
        // during an update.
        return !isAlarmZoneUpdating() ? View.VISIBLE : View.INVISIBLE;
    }

    @Bindable
    public int getProgressBarVisibility() {
        return isAlarmZoneUpdating() && prefsHelper.userHasRetrieveAlarmZoneRights() ? View.VISIBLE : View.GONE;
    }

    public void onExpandIconClicked(View view) {
        isExpanded = !isExpanded;
        notifyChange();
    }

    @Bindable
    public boolean isArmDisarmContainerEnabled() {
        // Controls are disabled while this zone is updating or the site is refreshing, and drawn
        // at half opacity by getArmDisarmContainerAlpha.
        return !isAlarmZoneUpdating() && !siteProvider.isRefreshing();
    }

    @Bindable
    public float getArmDisarmContainerAlpha() {
        return isArmDisarmContainerEnabled() ? 1f : 0.5f;
    }

    /**
     * These click handlers only send the request; the displayed state changes when the updater
     * notifies the observer.
     */
    public void onAutoClicked(View view) {
        if (alarmZone == null) {
            return;
        }
        alarmZonesUpdater.updateArmSettingAsync(
                site,
                alarmZone.getAlarmZoneId(),
                ArmSetting.SCHEDULE);
    }

    public void onArmClicked(View view) {
        if (alarmZone == null) {
            return;
        }
        alarmZonesUpdater.updateArmSettingAsync(
                site,
                alarmZone.getAlarmZoneId(),
                ArmSetting.ARMED);
    }

    public void onDisarmClicked(View view) {
        if (alarmZone == null) {
            return;
        }
        alarmZonesUpdater.updateArmSettingAsync(
                site,
                alarmZone.getAlarmZoneId(),
                ArmSetting.DISARMED);
    }

    /**
     * A zone whose last update failed counts as unknown even if it still holds earlier armed
     * values.
     */
    private boolean isArmedStatusKnown() {
        return alarmZone != null &&
                !isAlarmZoneUpdating() &&
                !alarmZonesUpdater.hasAlarmZoneFailedToUpdate(alarmZone.getAlarmZoneId()) &&
                alarmZone.getArmed() != null &&
                alarmZone.getArmSetting() != ArmSetting.UNKNOWN;
    }

    private boolean isAlarmZoneUpdating() {
        return alarmZone != null && alarmZonesUpdater.isAlarmZoneUpdating(alarmZone.getAlarmZoneId());
    }
}
