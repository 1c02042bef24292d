package com.dortedex.lib.util;

/**
 * Watchdog: runs the task on its own thread when {@link #start()} was called and neither
 * {@link #reset()} nor {@link #stop()} was called within the timeout. reset() is cheap and meant
 * to be called for every sign of progress.
 */
public class TimeoutTask {

    private final Runnable task;
    private final long timeoutNanos;
    private volatile String name;
    private volatile long deadlineNanos;
    private Thread thread;

    public TimeoutTask(String name, Runnable task, int timeoutMillis) {
        this.name = name;
        this.task = task;
        this.timeoutNanos = timeoutMillis * 1000000L;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Starts the countdown; a countdown already running is stopped first.
     */
    public synchronized void start() {
        stop();
        reset();
        thread = new Thread(name) {
            @Override
            public void run() {
                try {
                    long left;
                    while ((left = deadlineNanos - System.nanoTime()) > 0) {
                        Thread.sleep(left / 1000000L + 1);
                    }
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (TimeoutTask.this) {
                    if (thread != this) {
                        return;
                    }
                    thread = null;
                }
                task.run();
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stop() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    /**
     * Pushes the deadline to a full timeout from now.
     */
    public void reset() {
        deadlineNanos = System.nanoTime() + timeoutNanos;
    }
}
