package com.dortedex.lib.util;

import android.os.Handler;

import com.dortedex.lib.log.AxisLog;

public class DecelerationHandler {

    /**
     * The callback that you need to implement in order to respond to animation events.
     */
    public interface DecelerationCallback {
        /**
         * @param dx Distance scrolled in the x direction
         * @param dy Distance scrolled in the y direction
         */
        public void translate(float dx, float dy);

        /**
         * Called when the animation is done.
         */
        public void stopped();
    }

    private static final String TAG = DecelerationHandler.class.getSimpleName();

    private static final int ANIMATION_DELAY_MILLIS = 20;

    private boolean runDecelerationAnimation;
    private DecelerationCallback callback;
    private Handler handler;
    private VelocityDecelerator velocityDecelerator;

    /**
     * Runs once per frame on the handler's thread, and reposts itself until the decelerator stops
     * moving.
     */
    private Runnable decelerationRunnable = new Runnable() {

        @Override
        public void run() {
            // stopAnimation only clears this flag and does not remove posted callbacks, so an
            // already queued frame ends here. In that case stopped() is not called.
            if (!runDecelerationAnimation) {
                return;
            }

            // Check if decelerator exist and is moving
            if (velocityDecelerator != null && velocityDecelerator.isMoving()) {

                // Calculate the next movement
                velocityDecelerator.calculateFreezeFrameData();

                // Calculate where to move the view
                float dx = velocityDecelerator.getDirectionX() * velocityDecelerator.getDeltaDistanceX();
                // The direction supplies the sign and the delta distance supplies the size of this
                // frame's step.
                float dy = velocityDecelerator.getDirectionY() * velocityDecelerator.getDeltaDistanceY();

                AxisLog.v(TAG, "callback translate: dx=" + dx + ", dy=" + dy);
                callback.translate(dx, dy);

                // Continue animation
                if (handler != null) {
                    // 20 ms between frames gives about 50 translate calls per second.
                    handler.postDelayed(decelerationRunnable, ANIMATION_DELAY_MILLIS);
                } else {
                    AxisLog.w(TAG, "handler is null");
                }
            } else {
                // The deceleration is done. Call stopped on the callback
                AxisLog.v(TAG, "Deceleration animation is done.");
                // The flag is cleared before stopped(), so a callback that starts a new animation
                // from stopped() keeps it running.
                runDecelerationAnimation = false;
                AxisLog.v(TAG, "callback stopped");
                callback.stopped();
            }
        }
    };

    /**
     * When the animation starts it needs a Handler; without one no animation
     * steps are posted. A Handler can be provided with {@link #setHandler(Handler)}.
     *
     * @param callback The callback on which callbacks will be sent.
     */
    public DecelerationHandler(DecelerationCallback callback) {
        this(callback, null);
    }

    /**
     * @param callback The callback on which callbacks will be sent.
     * @param handler  Handler to be assigned to the handler variable.
     */
    public DecelerationHandler(DecelerationCallback callback, Handler handler) {
        this.callback = callback;
        this.handler = handler;
    }

    /**
     * @param handler Handler to be assigned to the handler variable.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Starts a new deceleration animation with the provided velocity.
     */
    public void startAnimation(float xVelocity, float yVelocity) {
        AxisLog.v(TAG, "Start deceleration animation");
        // Create a new decelerator or update the old one with the velocity in x and y
        if (velocityDecelerator == null) {
            // An existing decelerator is reused and restarted with the new velocities.
            velocityDecelerator = new VelocityDecelerator(xVelocity, yVelocity);
        } else {
            velocityDecelerator.start(xVelocity, yVelocity);
        }

        // Turn on animations.
        runDecelerationAnimation = true;

        // Start the animation
        if (handler != null) {
            // Without a handler no frame is ever posted. The flag stays set and neither translate
            // nor stopped is called.
            handler.removeCallbacks(decelerationRunnable);
            handler.postDelayed(decelerationRunnable, ANIMATION_DELAY_MILLIS);
        } else {
            AxisLog.w(TAG, "handler is null");
        }
    }

    /**
     * Stops any deceleration animation currently running.
     */
    public void stopAnimation() {
        AxisLog.v(TAG, "Stop deceleration animation");
        runDecelerationAnimation = false;
        if (velocityDecelerator != null) {
            velocityDecelerator.stop();
        }
    }

    public boolean isMoving() {
        return velocityDecelerator != null && velocityDecelerator.isMoving();
    }
}
