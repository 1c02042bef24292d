package com.dortedex.avhs.cameraoverview;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dortedex.avhs.R;
import com.dortedex.avhs.data.AlarmZone;
import com.dortedex.avhs.data.Site;
import com.dortedex.avhs.databinding.ListElementCameraOverviewBinding;
import com.dortedex.lib.ui.CellHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Shows one row per alarm zone of the site, sorted, plus one trailing row with a null alarm zone
 * when the site has video sources outside any alarm zone.
 */
class CameraOverviewListViewAdapter extends RecyclerView.Adapter<CameraOverviewListViewAdapter.ViewHolder> {

    private static final int VIEW_TYPE_WITH_HEADER = 1;
    private static final int VIEW_TYPE_WITHOUT_HEADER = 2;
    /**
     * Id for the trailing row; ids from alarmZoneIds count up from 0, so this value stays clear of
     * them.
     */
    private static final Long NO_ALARM_ZONE_MODEL_ID = Long.MAX_VALUE;

    private final List<AlarmZoneListItemViewModel> listViewModels = new ArrayList<>();
    private final CellHelper cellHelper;
    private final Site site;
    private final AdapterView.OnItemClickListener onGridItemClickListener;
    private final SnapshotProvider snapshotProvider;
    private final AlarmZonesUpdater alarmZonesUpdater;
    private final SiteProvider siteProvider;
    private final Observer providerObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            updateAlarmZones();
        }
    };
    /**
     * Entries are only ever added, so a zone keeps its item id across updates; with "a"->0 and
     * "b"->1, a new zone gets 2.
     */
    private final Map<String, Long> alarmZoneIds = new HashMap<>();

    CameraOverviewListViewAdapter(Site site, SiteProvider siteProvider, SnapshotProvider snapshotProvider, AlarmZonesUpdater alarmZonesUpdater, AdapterView.OnItemClickListener onGridItemClickListener) {
        this.site = site;
        cellHelper = CellHelperFactory.create();
        // Stable ids depend on getItemId returning the same number for the same alarm zone across
        // updates.
        setHasStableIds(true);
        this.onGridItemClickListener = onGridItemClickListener;
        this.siteProvider = siteProvider;
        this.snapshotProvider = snapshotProvider;
        this.alarmZonesUpdater = alarmZonesUpdater;

        siteProvider.addObserver(providerObserver);

        updateAlarmZones();
    }

    @Override
    public int getItemViewType(int position) {
        // The last item in the list does not have a header, that is why we have to return a specific type here.
        AlarmZoneListItemViewModel alarmZoneListItemViewModel = listViewModels.get(position);
        // Rows without an alarm zone get a separate view type so their header is hidden once, at
        // inflation.
        return alarmZoneListItemViewModel.getAlarmZone() == null ? VIEW_TYPE_WITHOUT_HEADER : VIEW_TYPE_WITH_HEADER;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        ListElementCameraOverviewBinding binding = DataBindingUtil.inflate(layoutInflater, R.layout.list_element_camera_overview, parent, false);
        if (viewType == VIEW_TYPE_WITHOUT_HEADER) {
            binding.cameraOverviewListViewHeaderContainer.setVisibility(View.GONE);
        }
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.getBinding().setViewModel(listViewModels.get(position));
        holder.getBinding().alarmZoneCameraGridView.setAdapter(listViewModels.get(position).getArrayAdapter());
        holder.getBinding().alarmZoneCameraGridView.setOnItemClickListener(onGridItemClickListener);
        holder.getBinding().alarmZoneCameraGridView.setColumnWidth(cellHelper.getCellWidth());
    }

    @Override
    public int getItemCount() {
        return listViewModels.size();
    }

    @Override
    public long getItemId(int position) {
        // The last element does not have an alarm zone, if we try to get its id we got a NullPointerException.
        // That is why have to check if position is an alarm zone or not.
        if (listViewModels.get(position).getAlarmZone() == null) {
            return NO_ALARM_ZONE_MODEL_ID;
        }

        return alarmZoneIds.get(listViewModels.get(position).getAlarmZone().getAlarmZoneId());
    }

    void updateAlarmZones() {
        List<AlarmZone> alarmZones = site.getAlarmZones();
        // Sorts the returned list in place, so row order follows AlarmZone's natural ordering.
        Collections.sort(alarmZones);
        for (int i = 0; i < alarmZones.size(); i++) {
            AlarmZone alarmZone = alarmZones.get(i);

            // We must make sure the id is put in the map before we call getItemId.
            if (!alarmZoneIds.containsKey(alarmZone.getAlarmZoneId())) {
                alarmZoneIds.put(alarmZone.getAlarmZoneId(), (long) alarmZoneIds.size());
            }

            // If the adapter does not contain any view models then create a new one, else update the existing view model.
            if (listViewModels.size() > i) {
                // View models are reused by position, so after a reorder a view model can hold a
                // different zone than before.
                listViewModels.get(i).setAlarmZone(alarmZone);
            } else {
                listViewModels.add(new AlarmZoneListItemViewModel(alarmZone, site, siteProvider, snapshotProvider, alarmZonesUpdater));
            }
        }

        // If the alarm zone list view model it self is bigger than the list of alarm zones, clear it down to correct size.
        if (listViewModels.size() > alarmZones.size()) {
            // This also drops the trailing row from the previous update, so the row below is never
            // added twice.
            listViewModels.subList(alarmZones.size(), listViewModels.size()).clear();
        }

        if (site.hasVideoSourcesWithoutAlarmZones()) {
            listViewModels.add(new AlarmZoneListItemViewModel(null, site, siteProvider, snapshotProvider, alarmZonesUpdater));
        }

        // Full refresh; with stable ids the RecyclerView can still match rows to their previous
        // views.
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final ListElementCameraOverviewBinding binding;

        private ViewHolder(ListElementCameraOverviewBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            binding.executePendingBindings();
        }

        private ListElementCameraOverviewBinding getBinding() {
            return binding;
        }
    }
}
