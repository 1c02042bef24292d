/*
 * Pans and zooms a child view inside its parent by rewriting the child's margin layout params:
 * left and top margins hold the offset x, y, and width and height hold the media size times
 * scaleFactor. Pinch gestures, double taps, one-finger drags and post-release flings (through
 * DecelerationHandler) all change x, y or scaleFactor and then call update(), which clamps the
 * offset before applying it. scaleFactor is kept between minScaleFactor, the factor that fits the
 * whole media in the parent, and MAX_SCALE_FACTOR. While zoomed in, the parent is told not to
 * intercept touches so drags move the video instead of scrolling the parent.
 */
package com.dortedex.lib.streaming.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.util.DecelerationHandler;

public class ScaleAndTranslationHandler implements View.OnTouchListener {

    private static String TAG = "ScaleAndTranslationHandler";

    /**
     * Velocities are computed per 1 ms, so the fling animation receives pixels per millisecond.
     */
    private static final int TIME_UNIT_MILLIS = 1;
    /**
     * Pinch steps are cubed, e.g. a detector factor of 1.1 becomes 1.331.
     */
    private static final int ZOOM_SPEED_FACTOR = 3;
    private static final float MAX_SCALE_FACTOR = 10.0f;

    private static final int INVALID_POINTER_ID = -1;
    private int activePointerId = INVALID_POINTER_ID;

    private int mediaWidth, mediaHeight;
    private VelocityTracker velocityTracker;

    private View parent;
    private View child;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    private float scaledWidth, scaledHeight, oldScaledWidth, oldScaledHeight;
    private float scaleFactor = 1.0f, minScaleFactor = 1.0f;
    /**
     * Initial aspect ratio, replaced on the first setMediaSize call.
     */
    private float mediaRatio = 1.7777778f;
    private float x, y;
    private float lastTouchX, lastTouchY;
    /**
     * Set only while setDisplaySize runs, to refit to the new minimum when the view was at minimum
     * zoom.
     */
    private boolean keepMinumumScaleFactorWhenRotating;

    private ZoomListener zoomListener;
    private DecelerationHandler decelerationHandler;

    /**
     * Each fling step moves the offset and reapplies layout, so bounds clamping also stops a fling
     * at the edge.
     */
    DecelerationHandler.DecelerationCallback decelerationCallbacks = new DecelerationHandler.DecelerationCallback() {
        @Override
        public void translate(float deltaX, float deltaY) {
            ScaleAndTranslationHandler.this.translate(deltaX, deltaY);
            ScaleAndTranslationHandler.this.update();
        }

        @Override
        public void stopped() {
        }
    };

    public ScaleAndTranslationHandler(Context context, View parent, View child) {
        this.parent = parent;
        this.child = child;

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new GestureListener());

        decelerationHandler = new DecelerationHandler(decelerationCallbacks);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Both detectors see every event before the pan logic so pinches and double taps are
        // recognised in parallel.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = event.getPointerId(0);

                float x, y;

                // If a pinch is already running, drag tracking starts from its focus point rather
                // than the raw touch.
                if (scaleDetector.isInProgress()) {
                    x = scaleDetector.getFocusX();
                    y = scaleDetector.getFocusY();
                } else {
                    x = event.getX();
                    y = event.getY();
                }
                lastTouchX = x;
                lastTouchY = y;
                decelerationHandler.stopAnimation();

                // A fresh tracker per gesture; it is recycled on ACTION_UP or ACTION_CANCEL.
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);

                // Claims the gesture from the parent only when zoomed in, so an unzoomed view
                // still lets the parent scroll.
                if (isScaled()) {
                    stopParentInterceptTouch();
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                int pointerIndex = event.findPointerIndex(activePointerId);
                float x = event.getX(pointerIndex);
                float y = event.getY(pointerIndex);

                // Offset moves by the finger's change since the previous event; update() then
                // clamps it to the allowed range.
                float dX = x - lastTouchX;
                float dY = y - lastTouchY;

                translate(dX, dY);
                update();

                lastTouchX = x;
                lastTouchY = y;

                velocityTracker.addMovement(event);

                if (isScaled()) {
                    stopParentInterceptTouch();
                } else {
                    letParentInterceptTouch();
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                activePointerId = INVALID_POINTER_ID;
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(TIME_UNIT_MILLIS);

                // The release velocity starts the fling, whose steps come back through
                // decelerationCallbacks.
                decelerationHandler.startAnimation(velocityTracker.getXVelocity(), velocityTracker.getYVelocity());
                velocityTracker.recycle();

                letParentInterceptTouch();

                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // The index of the lifted pointer is packed into the action bits and extracted
                // with the mask and shift.
                final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerIndex);

                // When the tracked finger lifts, tracking moves to the other finger and the last
                // touch point is re-based to it so the next move does not jump.
                if (pointerId == activePointerId) {
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    lastTouchX = event.getX(newPointerIndex);
                    lastTouchY = event.getY(newPointerIndex);
                    activePointerId = event.getPointerId(newPointerIndex);
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
                activePointerId = INVALID_POINTER_ID;
                velocityTracker.recycle();
        }
        // Returning false leaves the event unconsumed by this listener.
        return false;
    }

    private void translate(float deltaX, float deltaY) {
        x += deltaX;
        y += deltaY;
    }

    /**
     * Keeps the content point under the focus fixed. Example: x = 0, focus 500, old width 1000,
     * new width 2000 gives x -= 500 / 1000 * 1000, so x = -500 and the content point now at 1000
     * sits at 500 again.
     */
    private void scale(float scale, float focusX, float focusY) {
        // setScaleFactor clamps the factor and records the old scaled size used in the deltas
        // below.
        setScaleFactor(scaleFactor * scale);

        float deltaWidth = scaledWidth - oldScaledWidth;
        float deltaHeight = scaledHeight - oldScaledHeight;

        x -= (-x + focusX) / oldScaledWidth * deltaWidth;
        y -= (-y + focusY) / oldScaledHeight * deltaHeight;
    }

    public void setMediaSize(int newMediaWidth, int newMediaHeight) {
        AxisLog.d(TAG, "newMediaWidth=" + newMediaWidth + ", newMediaHeight=" + newMediaHeight);

        // A change in either dimension updates the size, ratio and minimum scale.
        if (mediaWidth != newMediaWidth || mediaHeight != newMediaHeight) {
            // Float division keeps the fractional ratio, e.g. 1920 / 1080 gives about 1.78.
            mediaRatio = (float) newMediaWidth / newMediaHeight;
            mediaWidth = newMediaWidth;
            mediaHeight = newMediaHeight;
            adjustMinScaleFactor();
            // A new media size restarts at minimum zoom, fitted to the parent.
            reset();
            update();
        }
    }

    public void setDisplaySize(int width, int height, int oldWidth, int oldHeight) {
        AxisLog.d(TAG, "width=" + width + ", height=" + height + ", oldWidth=" + oldWidth + ", oldHeight=" + oldHeight);

        // The fling animation uses the parent's handler, which exists once the parent is attached,
        // so it is refreshed on every size change.
        decelerationHandler.setHandler(parent.getHandler());

        // Without both parent and media sizes no fit can be computed, so layout is left as it is.
        if (parent.getWidth() == 0 || parent.getHeight() == 0 || mediaWidth == 0 || mediaHeight == 0) {
            return;
        }

        // Exact float comparison; true only when the factor was last set to the minimum or clamped
        // to it.
        boolean isMinZoomLevel = scaleFactor == minScaleFactor;
        if (isMinZoomLevel) { // converted the current scale to a new aspect ratio
            keepMinumumScaleFactorWhenRotating = true;
        } else {
            // When zoomed, the offset shifts by half the size change to keep the view roughly
            // centred, e.g. width 1080 to 2400 adds 660 to x.
            x += (width - oldWidth) / 2;
            y += (height - oldHeight) / 2;
        }

        // Recomputes the fit for the new parent size; the following reset only happens if the view
        // was at minimum zoom.
        adjustMinScaleFactor();

        if (keepMinumumScaleFactorWhenRotating) { // converted the current scale to a new aspect ratio
            keepMinumumScaleFactorWhenRotating = false;
            reset();
        }

        update();
    }

    public int getMediaWidth() {
        return mediaWidth;
    }

    public int getMediaHeight() {
        return mediaHeight;
    }

    public void setZoomListener(ZoomListener zoomListener) {
        this.zoomListener = zoomListener;
    }

    public float getMinScaleFactor() {
        return minScaleFactor;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public void resetZoomLevel() {
        reset();
        update();
    }

    private void reset() {
        setScaleFactor(this.minScaleFactor);
    }

    /**
     * The old scaled size must be captured before scaleFactor changes, since scale() uses it to
     * keep the focus point fixed.
     */
    private void setScaleFactor(float scale) {
        oldScaledWidth = mediaWidth * scaleFactor;
        oldScaledHeight = mediaHeight * scaleFactor;

        scaleFactor = scale;
        adjustScaleFactor();

        if (zoomListener != null) {
            // Listeners receive the clamped value, not the requested one.
            zoomListener.onZoom(scaleFactor, minScaleFactor);
        }

        scaledWidth = mediaWidth * scaleFactor;
        scaledHeight = mediaHeight * scaleFactor;
    }

    /**
     * Fits the whole media in the parent. Example: parent 1080x1920 (ratio 0.5625) with 1920x1080
     * media gives 1080 / 1920 = 0.5625 (fit width); parent 2400x1080 (ratio 2.22) gives 1080 /
     * 1080 = 1.0 (fit height).
     */
    private void adjustMinScaleFactor() {
        if ((float) parent.getWidth() / parent.getHeight() < mediaRatio) {
            minScaleFactor = (float) parent.getWidth() / mediaWidth;
        } else {
            minScaleFactor = (float) parent.getHeight() / mediaHeight;
        }
        AxisLog.d(TAG, "minScaleFactor=" + minScaleFactor);
        // Re-applies the current factor so it is clamped to the new minimum and the scaled size is
        // recomputed.
        setScaleFactor(scaleFactor);
    }

    private void update() {
        // Position is clamped against the current scaled size before the layout params are
        // written.
        adjustY();
        adjustX();

        // The child's layout params must be MarginLayoutParams, or this cast fails.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        layoutParams.leftMargin = (int) x;
        layoutParams.topMargin = (int) y;
        layoutParams.width = (int) scaledWidth;
        layoutParams.height = (int) scaledHeight;
        child.setLayoutParams(layoutParams);
    }

    private void adjustScaleFactor() {
        scaleFactor = Math.max(minScaleFactor, Math.min(scaleFactor, MAX_SCALE_FACTOR));
    }

    private void adjustY() {
        // A child shorter than the parent is centred; a taller one may only slide between 0 and
        // -(scaledHeight - parentHeight), so no gap shows at top or bottom.
        if (scaledHeight < parent.getHeight()) {
            y = (parent.getHeight() - scaledHeight) / 2;
        } else {
            float maxTransY = scaledHeight - parent.getHeight();
            y = Math.max(Math.min(y, 0), -maxTransY);
        }
    }

    private void adjustX() {
        // Example: scaled width 2000 in a 1080 wide parent lets x range from -920 to 0.
        if (scaledWidth < parent.getWidth()) {
            x = (parent.getWidth() - scaledWidth) / 2;
        } else {
            float maxTransX = scaledWidth - parent.getWidth();
            x = Math.max(Math.min(x, 0), -maxTransX);
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (isScaled()) {
                reset();
            } else {
                // Dividing by minScaleFactor makes the result land at half the maximum: with min
                // 0.5625, scale is about 8.89 and the new factor 0.5625 * 8.89 = 5.0.
                float scale = MAX_SCALE_FACTOR / (minScaleFactor * 2);
                AxisLog.d(TAG, "double tap, scale=" + scale + ", minScaleFactor=" + minScaleFactor + ", MAX_SCALE_FACTOR=" + MAX_SCALE_FACTOR);
                scale(scale, e.getX(), e.getY());
            }
            update();
            return super.onDoubleTap(e);
        }

    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Cubing the detector factor makes pinch zoom three times as sensitive in log terms.
            float scale = (float) Math.pow(detector.getScaleFactor(), ZOOM_SPEED_FACTOR);
            scale(scale, detector.getFocusX(), detector.getFocusY());
            update();
            return true;
        }

    }

    /**
     * True whenever the factor is above the fitted minimum, i.e. part of the media is off screen
     * or enlarged.
     */
    private boolean isScaled() {
        return minScaleFactor < scaleFactor;
    }

    private void stopParentInterceptTouch() {
        child.getParent().requestDisallowInterceptTouchEvent(true);
    }

    private void letParentInterceptTouch() {
        child.getParent().requestDisallowInterceptTouchEvent(false);
    }

}
