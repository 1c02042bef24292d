/*
 * Wraps a FrameLayout around a TextureView that shows video, with a white overlay view that
 * flashes when a snapshot is taken. As a SurfaceProvider it creates a Surface when the texture
 * appears, runs a pending runnable once, and releases the Surface when the texture is destroyed.
 * Touches go to a ScaleAndTranslationHandler for zoom and pan and to a GestureDetector for single
 * taps. Media sizes reach that handler on the main thread. resetTexture swaps in a fresh
 * TextureView and handler, and snapshots are either saved in the background or returned as a
 * downscaled bitmap.
 */
package com.dortedex.lib.streaming.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.R;

public class VideoView extends FrameLayout implements SurfaceProvider {

    protected static final int HANDLER_UPDATE_MEDIA_SIZE = 1;
    /**
     * Applied to both sides of the TextureView before the 512-pixel cap in
     * takeSnapshotFromLastFrame.
     */
    private static final float DOWN_SCALE_VALUE = 0.7f; // Down scale for all dimensions
    /**
     * Cap on the larger side of a bitmap from takeSnapshotFromLastFrame.
     */
    private static final float MAX_DIMENSION_VALUE = 512; // Size of the largest dimension

    private TextureView textureView;
    /**
     * Recreated with every TextureView, so a zoom listener set on the old handler does not carry
     * over after resetTexture.
     */
    private ScaleAndTranslationHandler scaleAndTranslationHandler;
    /**
     * Volatile because it is written in texture callbacks and may be read through getSurface on
     * another thread.
     */
    private volatile Surface surface;
    private OnTapListener onTapListener;
    private Animation snapshotAnimation;
    private final View animationView;
    /**
     * One-shot: cleared after it runs in onSurfaceTextureAvailable.
     */
    private Runnable surfaceAvailableRunnable;
    /**
     * Shared by both children and reused when resetTexture re-adds the TextureView.
     */
    private FrameLayout.LayoutParams params;
    private final GestureDetector gestureDetector;


    public Object tagLock = new Object();
    /**
     * The tap is consumed only when a listener is set. A confirmed single tap excludes the first
     * tap of a double tap.
     */
    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (onTapListener != null) {
                onTapListener.onTap();
                return true;
            }
            return false;
        }
    };

    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            AxisLog.d("onSurfaceTextureAvailable, width=" + width + ", height=" + height);

            surface = new Surface(textureView.getSurfaceTexture());

            if (surfaceAvailableRunnable != null) {
                surfaceAvailableRunnable.run();
                surfaceAvailableRunnable = null;
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            AxisLog.v("onSurfaceTextureSizeChanged, width=" + width + ", height=" + height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            AxisLog.d("onSurfaceTextureDestroyed");

            surface.release();
            surface = null;

            // True hands release of the SurfaceTexture back to the TextureView.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            AxisLog.v("onSurfaceTextureUpdated");

            (TestDebugSupport.getInstance()).updateViewTag(VideoView.this, scaleAndTranslationHandler);
        }
    };

    /**
     * Constructor
     */
    public VideoView(Context context) {
        this(context, null);
    }

    /**
     * Constructor
     */
    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor
     */
    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Must run before addView below and before any size change, because it creates
        // scaleAndTranslationHandler, which onSizeChanged uses.
        createTextureView();

        // Added after the TextureView so FrameLayout draws it on top for the snapshot flash.
        animationView = new View(getContext());
        animationView.setVisibility(View.GONE);
        animationView.setBackgroundColor(getResources().getColor(android.R.color.white));

        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(textureView, params);
        addView(animationView, params);

        gestureDetector = new GestureDetector(context, gestureListener);

        setupSnapshotAnimation();
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    @Override
    public void setSurfaceAvailableRunnable(Runnable surfaceAvailableRunnable) {
        this.surfaceAvailableRunnable = surfaceAvailableRunnable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps the later move and up events of a gesture coming here, which the
        // detector needs before it can confirm a tap.
        super.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // return 'true' to indicate that we have handled the touch,
        // but if set view "Clickable (xml)" to 'true' then this is not necessary.
        return true;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        // The handler receives both the new and old sizes so it can adjust the current zoom and
        // pan.
        scaleAndTranslationHandler.setDisplaySize(width, height, oldw, oldh);
        // Posted so the layout request runs after the current layout pass rather than inside it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                requestLayout(); // causes parent View to check its children for new size, and lay out again
            }
        });
        (TestDebugSupport.getInstance()).updateViewTag(VideoView.this, scaleAndTranslationHandler);
    }

    public void setZoomListener(ZoomListener zoomListener) {
        scaleAndTranslationHandler.setZoomListener(zoomListener);
    }

    public void setZoomEnabled(boolean enabled) {
        // Disabling removes the touch listener entirely, and createTextureView installs it again.
        if (enabled) {
            setOnTouchListener(scaleAndTranslationHandler);
        } else {
            setOnTouchListener(null);
        }
    }

    public void resetZoomLevel() {
        scaleAndTranslationHandler.resetZoomLevel();
    }

    @Override
    public synchronized void setMediaSize(final int width, final int height) {
        Runnable updateMediaSizeRunnable = new Runnable() {
            @Override
            public void run() {
                scaleAndTranslationHandler.setMediaSize(width, height);
            }
        };
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            updateMediaSizeRunnable.run();
        } else {
            if (getHandler() != null) {
                getHandler().post(updateMediaSizeRunnable);
            }
        }

    }

    public void setOnTapListener(OnTapListener onTapListener) {
        this.onTapListener = onTapListener;
    }

    public void takeSnapshot(String privatePath, String filename) {
        // Starts the flash, then saves the frame on the shared thread pool.
        animationView.startAnimation(snapshotAnimation);
        SaveVideoSnapshotTask saveVideoSnapshotTask = new SaveVideoSnapshotTask(getContext(), getHandler(), privatePath, filename, textureView, scaleAndTranslationHandler);
        saveVideoSnapshotTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Layout listeners track the inner TextureView, whose size can exceed this view when zoomed.
     */
    @Override
    public void addOnLayoutChangeListener(OnLayoutChangeListener listener) {
        textureView.addOnLayoutChangeListener(listener);
    }

    @Override
    public void removeOnLayoutChangeListener(OnLayoutChangeListener listener) {
        textureView.removeOnLayoutChangeListener(listener);
    }

    private void setupSnapshotAnimation() {
        snapshotAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.video_snapshot);
        snapshotAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The overlay is visible only while the flash animation runs.
                animationView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationView.setVisibility(GONE);
            }
        });
    }

    /**
     * Removes the current TextureView and replaces it with a new one
     */
    public void resetTexture() {
        removeView(textureView);

        // Replaces both the TextureView and its zoom handler.
        createTextureView();

        addView(textureView, params);
    }

    private void createTextureView() {
        // Detaches the old view's listener so its callbacks can no longer overwrite surface.
        if (textureView != null) {
            textureView.setSurfaceTextureListener(null);
        }

        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(surfaceTextureListener);

        scaleAndTranslationHandler = new ScaleAndTranslationHandler(getContext(), this, textureView);
        // Reinstalls zoom touch handling, even if it had been disabled.
        setOnTouchListener(scaleAndTranslationHandler);
    }

    public Bitmap takeSnapshotFromLastFrame()  {
        // Example: a 1920x1080 TextureView zoomed inside a 1280x720 view gives 1344x756. The
        // resize factor of 1.5 turns that into 896x504, and the 512 cap scales it by 512/896 to
        // 512x288.
        float width = textureView.getWidth() * DOWN_SCALE_VALUE;
        float height = textureView.getHeight() * DOWN_SCALE_VALUE;

        // View is zoomed
        if (textureView.getWidth() > getWidth() || textureView.getHeight() > getHeight()) {
            float resizeFactor = calculateResizeFactor();

            width /= resizeFactor;
            height /= resizeFactor;
        }

        float dimensionScale = getDimensionScaleValue(Math.max(width, height));

        width *= dimensionScale;
        height *= dimensionScale;

        Bitmap bitmap = textureView.getBitmap((int) width, (int) height);

        if (bitmap != null) {
            // The copy is immutable, RGB_565, two bytes per pixel, with no alpha.
            bitmap = bitmap.copy(Bitmap.Config.RGB_565, false);
        }

        AxisLog.v("Snapshot taken with Width: " + width + " Height: " + height);
        return bitmap;
    }

    private float calculateResizeFactor() {
        float widthRatio = textureView.getWidth() / (float) getWidth();
        float heightRatio = textureView.getHeight() / (float) getHeight();
        // The larger ratio undoes the zoom on both axes.
        float resizeFactor = Math.max(widthRatio, heightRatio);

        // Clamped at 1 so dividing by it never enlarges the snapshot.
        return Math.max(1f, resizeFactor);
    }

    private float getDimensionScaleValue(float maxDimension) {
        // Sizes already within the cap are kept, and larger ones are scaled so their longest side
        // becomes 512.
        if (MAX_DIMENSION_VALUE >= maxDimension) {
            return 1f;
        } else {
            return MAX_DIMENSION_VALUE / maxDimension;
        }
    }
}
