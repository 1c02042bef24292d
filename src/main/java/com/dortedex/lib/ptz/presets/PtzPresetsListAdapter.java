/*
 * Adapts the presets to ListView rows, each showing one preset's name. Rows are read from this
 * class's own list instead of ArrayAdapter's internal storage, so getItem and getCount are
 * overridden to use it. setPresets swaps in a new list and tells the ListView to redraw.
 */
package com.dortedex.lib.ptz.presets;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dortedex.lib.ptz.R;
import com.dortedex.lib.ptz.communication.PtzPreset;

import java.util.Collections;
import java.util.List;

class PtzPresetsListAdapter extends ArrayAdapter<PtzPreset> {

    private List<PtzPreset> presets;

    /**
     * Starts with an empty list, so the ListView shows no rows until setPresets is called.
     */
    PtzPresetsListAdapter(@NonNull Context context, @LayoutRes int resource) {
        super(context, resource);
        presets = Collections.emptyList();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Reuses a recycled row when the ListView offers one and inflates a new row only when it
        // doesn't.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.ptz_preset_list_item, parent, false);
        }

        ((TextView) convertView.findViewById(R.id.ptz_preset_list_item_text)).setText(getItem(position).getName());
        return convertView;
    }

    @Nullable
    @Override
    public PtzPreset getItem(int position) {
        return presets.get(position);
    }

    @Override
    public int getCount() {
        return presets.size();
    }

    /**
     * Keeps the given list itself rather than a copy of it.
     */
    void setPresets(List<PtzPreset> presets) {
        this.presets = presets;
        notifyDataSetChanged();
    }
}
