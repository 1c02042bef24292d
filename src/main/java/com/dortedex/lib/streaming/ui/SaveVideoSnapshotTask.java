/*
 * Writes a still image of the video as a PNG file in mediaDir and registers it with the media
 * scanner. One constructor grabs the frame from a TextureView at the media resolution reported by
 * ScaleAndTranslationHandler; the other takes a ready Bitmap. The capture happens in onPreExecute
 * on the UI thread, the file write in doInBackground. Failures show a toast through the supplied
 * Handler, and the bitmap is recycled in every case once the write ends.
 */
package com.dortedex.lib.streaming.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.TextureView;
import android.widget.Toast;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.R;
import com.dortedex.lib.util.MediaHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveVideoSnapshotTask extends AsyncTask<Void, Void, Void> {

    private String mediaDir;
    private String fileName;
    private int mediaWidth, mediaHeight;
    private TextureView textureView;
    private Bitmap bitmap;
    private Context context;
    private Handler handler;

    private static final String IMAGE_EXTENSION = ".png";

    public SaveVideoSnapshotTask(Context context, Handler handler, String mediaDir, String fileName, TextureView textureView, ScaleAndTranslationHandler scaleAndTranslationHandler) {
        this.context = context;
        this.handler = handler;
        this.mediaDir = mediaDir;
        this.fileName = fileName;
        this.textureView = textureView;
        // The media size is read here so the snapshot has the stream's resolution rather than the
        // view's on-screen size.
        mediaWidth = scaleAndTranslationHandler.getMediaWidth();
        mediaHeight = scaleAndTranslationHandler.getMediaHeight();
    }

    public SaveVideoSnapshotTask(Context context, Handler handler, String mediaDir, String fileName, Bitmap bitmap) {
        this.context = context;
        this.handler = handler;
        this.mediaDir = mediaDir;
        this.fileName = fileName;
        this.bitmap = bitmap;
        mediaWidth = bitmap.getWidth();
        mediaHeight = bitmap.getHeight();
    }

    @Override
    protected void onPreExecute() {
        // Only the TextureView constructor leaves bitmap null, and the grab runs on the UI thread
        // because onPreExecute does.
        if (bitmap == null) {
            try {
                bitmap = textureView.getBitmap(mediaWidth, mediaHeight);
            } catch (OutOfMemoryError e) {
                AxisLog.e("OutOfMemoryError");
                // cancel(false) makes doInBackground return at once without writing.
                cancel(false);
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (isCancelled()) {
            return null;
        }
        FileOutputStream fos = null;
        File file = new File(mediaDir, fileName + IMAGE_EXTENSION);
        try {
            // Either branch continues; an existing file is overwritten by the stream below.
            if(file.createNewFile()) {
                AxisLog.d("File " + file.getAbsolutePath() + " created.");
            } else {
                AxisLog.d("File " + file.getAbsolutePath() + " already exists.");
            }

            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
        } catch (Exception e) {
            AxisLog.exception(e);
            // The Handler posts the toast from this background thread to the thread it belongs to.
            showMessageOnMain(context.getString(R.string.live_view_snapshot_save_error));
            return null;
        } finally {
            // A bitmap passed to the second constructor is recycled too, so the caller must not
            // use it after the task runs.
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmap = null;
            System.gc();
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                // Do nothing
            }
        }

        // Only reached when the write succeeded; the error path returns above.
        MediaHelper.scanMediaFile(context, file);
        return null;
    }

    private void showMessageOnMain(final String message) {
        Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
        };
        handler.post(runnable);
    }

}
