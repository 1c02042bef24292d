package com.dortedex.lib.timeline;

import com.dortedex.lib.log.AxisLog;

/**
 * Mechanism for handling situations when data is not available in time!
 */
class PlayAnimationState {

    /**
     * A timestamp above 20 times the previous one is ignored; after 500, anything above 10000 is
     * rejected.
     */
    private static final int TO_BIG_TIMESTAMP_FACTOR = 20;
    private volatile long lastTimestamp;
    private volatile long accumulatedMillis;
    private MovingAverage deltaAverage = new MovingAverage();
    private float speedFactor = 1.0f;
    private boolean addInitialMargin;

    private boolean stopped;

    /**
     * It's called every time an animation frame is drawn, to calculate
     * how many millis that should be consumed for the specific "frame".
     */
    synchronized public long getDelta(float step) {
        if (accumulatedMillis > deltaAverage.get() * 2L) {
            AxisLog.v("playAnimation catching up.");
        } else if (accumulatedMillis > deltaAverage.get()) {
            AxisLog.v("playAnimation in current frame.");
        } else {
            AxisLog.v("playAnimation in margin frame.");
        }

        long availableMillis;
        // When more than one average delta is buffered, one average is held back as margin.
        // Otherwise everything is spent at normal speed.
        if (accumulatedMillis > deltaAverage.get()) {
            availableMillis = accumulatedMillis - deltaAverage.get();
        } else {
            availableMillis = accumulatedMillis;
            speedFactor = 1.0f;
        }

        long realTimeMillis = 0;
        // Step forward until the frame delay is reached or the available millis are used up.
        while (getDelay(realTimeMillis) < 25 && realTimeMillis < availableMillis) {
            // A speedFactor below 1 packs more media time into the 25 ms frame delay. With factor
            // 0.5 and step 5, stepping stops at 50 ms because getDelay(50) is 25.
            float next = realTimeMillis + step;
            if (next < availableMillis) {
                realTimeMillis = (long) next;
            } else {
                realTimeMillis = availableMillis;
            }
        }

        accumulatedMillis = accumulatedMillis - realTimeMillis;
        return realTimeMillis;
    }

    /**
     * It's called every time an animation frame is drawn, to calculate
     * how long we should sleep until the next refresh.
     */
    synchronized public long getDelay(long delta) {
        return Math.round(speedFactor * delta);
    }

    /**
     * Checks whether there are accumulated millis left; marks the animation as stopped otherwise.
     */
    synchronized public boolean hasMillis() {
        boolean hasMillis = accumulatedMillis > 0;
        // shouldStart can only return true after this has seen no millis left.
        stopped = !hasMillis;
        return hasMillis;
    }

    public boolean shouldStart() {
        // Restart needs two average deltas buffered. Not synchronized; it reads the volatile
        // accumulatedMillis.
        return accumulatedMillis >= (2L * deltaAverage.get()) && stopped;
    }

    /**
     * Updates the state when we have final timestamp and added millis to visual timeline
     */
    synchronized public void update(long timestamp) {
        // Zero resets the state. The next positive timestamp skips the factor check and counts in
        // full as a delta, because lastTimestamp is 0.
        if (timestamp == 0) {
            accumulatedMillis = 0;
            lastTimestamp = 0;
            deltaAverage.clear();
            addInitialMargin = true;
            stopped = true;
            return;
        } else if (timestamp < 0) {
            AxisLog.w("Ignoring negativ timestamp. timestampMillis=" + timestamp);
            return;
        } else if ((lastTimestamp != 0 && (lastTimestamp * TO_BIG_TIMESTAMP_FACTOR) < timestamp)) {
            AxisLog.w("Ignoring timestamp that is bigger than excpected. timestampMillis=" + timestamp);
            return;
        }

        long deltaMillis = timestamp - lastTimestamp;

        lastTimestamp = timestamp;

        deltaAverage.add(deltaMillis);
        // Added even when MovingAverage rejected the delta.
        accumulatedMillis += deltaMillis;

        // The average stays 0 until a delta is accepted, so no animation starts before then.
        if (deltaAverage.get() == 0) {
            AxisLog.i("No valid moving average. Can't start animation yet.");
            return;
        }

        if (addInitialMargin) {
            // The margin is added once after each reset.
            addInitialMargin = false;
            // Give us some extra room to speed up if needed.
            accumulatedMillis += deltaAverage.get();
        }

        if (accumulatedMillis > deltaAverage.get() * 2L) {
            // With average 40 and 200 accumulated, the factor is 40/160 = 0.25, so each frame
            // plays four times its delay.
            speedFactor = (float) deltaAverage.get() / (float) (accumulatedMillis - deltaAverage.get());
        } else {
            speedFactor = 1.0f;
        }
        AxisLog.v("playAnimationState: speedFactor=" + speedFactor + ", delta=" + deltaMillis + ", averageDelta="
                + deltaAverage.get() + ", accumulatedMillis=" + accumulatedMillis);
    }
}
