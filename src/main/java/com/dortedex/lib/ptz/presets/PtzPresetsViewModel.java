/*
 * Connects the model to the bound layout by filling the adapter, setting two observable flags and
 * turning list taps into go-to-preset commands. Model callbacks arrive on the worker thread, so
 * the adapter and the flags are updated only after a post to the main looper.
 */
package com.dortedex.lib.ptz.presets;

import android.databinding.ObservableBoolean;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class PtzPresetsViewModel implements PtzPresetsModel.PtzPresetsModelListener {

    /**
     * Becomes true once a fetch has finished, even if that fetch returned no presets.
     */
    public final ObservableBoolean hasPresets = new ObservableBoolean(false);
    public final ObservableBoolean hasFailedToFetchPresets = new ObservableBoolean(false);
    private final PtzPresetsListAdapter adapter;
    private final PtzPresetsModel ptzPresetsModel;

    /**
     * Registers before copying the model's current state, so a fetch that finished before this
     * view existed still shows, and one that finishes in between still calls back.
     */
    public PtzPresetsViewModel(final PtzPresetsModel ptzPresetsModel, final PtzPresetsListAdapter adapter, ListView listView) {
        this.adapter = adapter;
        this.ptzPresetsModel = ptzPresetsModel;
        this.ptzPresetsModel.setPtzPresetsModelListener(this);
        this.adapter.setPresets(ptzPresetsModel.getPresets());
        updateUI();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row position indexes the adapter's current list, which is the list shown on
                // screen.
                ptzPresetsModel.goToPresetAsync(adapter.getItem(i));
            }
        });
    }

    @Override
    public void onPresetsFetched() {
        // Posting moves the adapter change onto the main thread, where the ListView must be
        // changed.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adapter.setPresets(ptzPresetsModel.getPresets());
                updateUI();
            }
        });
    }

    private void updateUI() {
        hasPresets.set(ptzPresetsModel.hasFetchedPresets());
        // True only when a fetch has finished and returned an empty list, so it stays false while
        // the fetch is still running.
        hasFailedToFetchPresets.set(ptzPresetsModel.hasFetchedPresets() && ptzPresetsModel.getPresets().isEmpty());
    }
}
