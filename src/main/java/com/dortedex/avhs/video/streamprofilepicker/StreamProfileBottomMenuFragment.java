/*
 * The static show method creates the fragment, fills its three fields with the given profiles,
 * current profile and listener, then shows it. setupDialog runs later, when the sheet's dialog is
 * built, and reads those fields. So the fields must be set through show before the fragment is
 * shown. The list it builds is single-choice, one row per profile in the given order, and it is
 * the dialog's whole content.
 */
package com.dortedex.avhs.video.streamprofilepicker;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dortedex.avhs.BottomMenuFragment;
import com.dortedex.avhs.data.StreamProfile;

import java.util.List;

/**
 * Bottom sheet listing the live stream profiles by resolution, with the current one checked.
 * Picking one calls the listener with the list as parent, so the listener reads the profile from
 * the adapter, and closes the sheet.
 */
public class StreamProfileBottomMenuFragment extends BottomMenuFragment {
    private List<StreamProfile> streamProfiles;
    private StreamProfile selectedStreamProfile;
    private AdapterView.OnItemClickListener onItemClickListener;

    @Override
    public void setupDialog(Dialog dialog, int style) {
        final ListView listView = new ListView(dialog.getContext());
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<StreamProfile>(dialog.getContext(),
                android.R.layout.simple_list_item_single_choice, streamProfiles) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // The single-choice row layout yields a TextView; the adapter's default text, the
                // profile's toString, is replaced here by its resolution string.
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setText(getItem(position).getResolutionString());
                return textView;
            }
        });
        // indexOf finds the current profile by equals, so the checked row is the first profile
        // equal to it.
        listView.setItemChecked(streamProfiles.indexOf(selectedStreamProfile), true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener runs before dismiss, while the sheet is still showing; the position
                // it gets indexes the same streamProfiles list the adapter shows.
                onItemClickListener.onItemClick(parent, view, position, id);
                dismiss();
            }
        });
        dialog.setContentView(listView);

        setUpLayoutListener(listView, dialog);
    }

    public static void show(FragmentManager fragmentManager, List<StreamProfile> streamProfiles,
                            StreamProfile selectedStreamProfile,
                            AdapterView.OnItemClickListener onItemClickListener) {
        final StreamProfileBottomMenuFragment fragment = new StreamProfileBottomMenuFragment();
        fragment.streamProfiles = streamProfiles;
        fragment.selectedStreamProfile = selectedStreamProfile;
        fragment.onItemClickListener = onItemClickListener;

        fragment.show(fragmentManager);
    }
}
