/*
 * Fills a grid with one fixed-size cell per video source, showing the saved snapshot or an icon
 * for the source's state. Every event from the SnapshotProvider triggers notifyDataSetChanged, so
 * visible cells reload their snapshot files as images are saved. updateVideoSources replaces the
 * contents only when the sorted new list differs from the copy the adapter keeps.
 */
package com.dortedex.avhs.cameraoverview;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortedex.avhs.R;
import com.dortedex.avhs.data.VideoSource;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.util.SnapshotFileHandler;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

class VideoSourceArrayAdapter extends ArrayAdapter<VideoSource> {

    /**
     * Private copy used only to detect changes in updateVideoSources; getView reads items through
     * ArrayAdapter.getItem instead.
     */
    private final List<VideoSource> videoSources = new ArrayList<>();
    private final SnapshotFileHandler snapshotFileHandler;
    private final int cellWidth, cellHeight;

    private static class ViewHolder {
        private final ImageView imageView;
        private final TextView textView;

        ViewHolder(final ImageView imageView, final TextView textView) {
            this.imageView = imageView;
            this.textView = textView;
        }
    }

    /**
     * ArrayAdapter keeps the given list as its backing store, so the later clear() and addAll()
     * change the caller's list as well; the private copy is taken unsorted.
     */
    VideoSourceArrayAdapter(final Context context, final List<VideoSource> videoSources, final SnapshotProvider snapshotProvider, Point gridCellDimens) {
        super(context, R.layout.grid_cell_video_source, videoSources);
        this.videoSources.addAll(videoSources);
        this.snapshotFileHandler = new SnapshotFileHandler(context);

        // Any provider event, including failures, redraws the grid; the provider posts its
        // notifications on the UI thread, where notifyDataSetChanged has to be called.
        snapshotProvider.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                notifyDataSetChanged();
            }
        });

        cellWidth = gridCellDimens.x;
        cellHeight = gridCellDimens.y;
    }

    @Override
    public @NonNull View getView(final int position, View convertView, @NonNull final ViewGroup parent) {
        final VideoSource videoSource = getItem(position);
        final ViewHolder viewHolder;
        // A new cell is inflated only when no recycled view is given; the ViewHolder in the tag
        // avoids repeating the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_video_source, parent, false);

            final ImageView imageView = convertView.findViewById(R.id.video_source_cell_image_view);
            final TextView textView = convertView.findViewById(R.id.video_source_cell_name_text_view);

            viewHolder = new ViewHolder(imageView, textView);
            convertView.setTag(viewHolder);

            // The fixed cell size is applied only when a view is created; recycled views keep the
            // size they already have.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(cellWidth, cellHeight);
            convertView.setLayoutParams(layoutParams);
        } else {
            viewHolder = (VideoSourceArrayAdapter.ViewHolder) convertView.getTag();
        }

        viewHolder.textView.setText(videoSource.getDisplayName());

        // Branches are tested in order: a completely connected source shows its snapshot, or the
        // no-snapshot icon if no file exists. A disabled device shows a dimmed disabled icon. A
        // source and device that are connected but not completely connected show a dimmed loading
        // icon. Anything else shows the disconnected icon. E.g. a disabled device whose source is
        // completely connected with a snapshot still shows the snapshot, because the first branch
        // wins.
        boolean hasSnapshot = snapshotFileHandler.snapshotExists(videoSource.getUniqueId());
        if (videoSource.isCompletelyConnected() && hasSnapshot) {
            Picasso.get()
                    .load(new File(snapshotFileHandler.getAbsolutePathToSnapshot(videoSource.getUniqueId())))
                    .noFade()
                    .noPlaceholder()
                    .resize(cellWidth, cellHeight)
                    .centerInside()
                    .into(viewHolder.imageView);
            viewHolder.imageView.setContentDescription("test_camera_state_connected");
            AxisLog.d("Updated with snapshot: " + videoSource.getDisplayName());
            // Alpha is set in every branch because a recycled view may still carry 0.3 from its
            // earlier use.
            convertView.setAlpha(1.0f);
        } else if (videoSource.isCompletelyConnected() && !hasSnapshot) {
            viewHolder.imageView.setImageResource(R.drawable.ic_no_snapshot);
            viewHolder.imageView.setContentDescription("test_camera_state_connected_no_snapshot");
            convertView.setAlpha(1.0f);
        } else if (!videoSource.getParentDevice().isEnabled()) {
            viewHolder.imageView.setImageResource(R.drawable.ic_disabled);
            viewHolder.imageView.setContentDescription("test_camera_state_disabled");
            convertView.setAlpha(0.3f);
        } else if (videoSource.isConnected() && videoSource.getParentDevice().isConnected()) {    //isCompletelyConnected() is already checked above
            AxisLog.d("Convert view updated with pending status for camera: " + videoSource.getUniqueId());
            viewHolder.imageView.setImageResource(R.drawable.ic_no_snapshot);
            viewHolder.imageView.setContentDescription("test_camera_state_snapshot_loading");
            convertView.setAlpha(0.3f);
        } else {
            viewHolder.imageView.setImageResource(R.drawable.ic_disconnected);
            viewHolder.imageView.setContentDescription("test_camera_state_disconnected");
            convertView.setAlpha(1.0f);
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Cells whose parent device is disabled cannot be selected.
        return getItem(position).getParentDevice().isEnabled();
    }

    /**
     * Sorts the caller's list in place, then rebuilds the contents and redraws only when the
     * sorted list differs from the stored copy; an equal list changes nothing.
     */
    void updateVideoSources(List<VideoSource> newVideoSources) {
        Collections.sort(newVideoSources);
        if (!videoSources.equals(newVideoSources)) {
            videoSources.clear();
            videoSources.addAll(newVideoSources);
            clear();
            addAll(newVideoSources);
            notifyDataSetChanged();
        }
    }
}
