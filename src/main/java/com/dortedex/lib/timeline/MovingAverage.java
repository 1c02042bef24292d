/*
 * Averages up to the last ten accepted frame intervals in a ring buffer; get returns the average
 * computed at the last accepted add.
 */
package com.dortedex.lib.timeline;

import com.dortedex.lib.log.AxisLog;

public class MovingAverage {

    private static final int SIZE = 10;
    private static final long _1_FPS_MILLIS = 1000;
    private static final long _100_FPS_MILLIS = 10;

    private long[] values = new long[SIZE];
    private int index;
    private long average;

    public void add(long value) {
        // Accepts only values strictly between 10 and 1000. After the first ten, a value must also
        // be below twice the current average. Example: average 40 rejects 80.
        if (_100_FPS_MILLIS < value && value < _1_FPS_MILLIS && (index < SIZE || value < (2 * get()))) {
            values[index++ % SIZE] = value;
            updateAverage();
        } else {
            AxisLog.d("value=" + value + " unexpected for moving average of:" + get());
        }
    }

    public long get() {
        return average;
    }

    public void clear() {
        values = new long[SIZE];
        index = 0;
    }

    private void updateAverage() {
        int max = index < SIZE ? index : SIZE;
        long sum = 0;
        for (int i = 0; i < max; i++) {
            sum += values[i];
        }
        average = (sum / max);
        AxisLog.v("Moving average: " + average);
    }
}
