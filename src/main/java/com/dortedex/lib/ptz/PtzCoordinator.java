package com.dortedex.lib.ptz;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ptz.communication.PtzCommand;
import com.dortedex.lib.ptz.communication.PtzCommunicator;
import com.dortedex.lib.ptz.communication.PtzPoint;
import com.dortedex.lib.ptz.communication.PtzSize;
import com.dortedex.lib.ptz.communication.commands.PtzCenterCommand;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Passes the gestures' commands to the communicator off the UI thread. One worker runs them in
 * the order given, so the center of a pinch reaches the camera before its zoom.
 */
public class PtzCoordinator {
    private static final long IDLE_THREAD_KEEP_ALIVE_SECONDS = 30;

    private final PtzCommunicator ptzCommunicator;
    private final ThreadPoolExecutor executor;

    public PtzCoordinator(PtzCommunicator ptzCommunicator) {
        this.ptzCommunicator = ptzCommunicator;
        executor = new ThreadPoolExecutor(1, 1, IDLE_THREAD_KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        // The worker ends when idle, so a coordinator that is replaced leaves no thread behind.
        executor.allowCoreThreadTimeOut(true);
    }

    public void executeCommand(PtzCommand command) {
        final PtzCommand imageCommand = toImageCommand(command);
        AxisLog.d("PTZ command queued: " + imageCommand);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ptzCommunicator.executePtzCommand(imageCommand);
            }
        });
    }

    /**
     * A pinch's focus can lie outside the shown video when a finger leaves it; the point is then
     * moved to the nearest pixel of the image, so the camera never gets a center outside it.
     */
    private PtzCommand toImageCommand(PtzCommand command) {
        if (!(command instanceof PtzCenterCommand)) {
            return command;
        }
        PtzCenterCommand centerCommand = (PtzCenterCommand) command;
        PtzPoint point = centerCommand.getPoint();
        PtzSize size = centerCommand.getImageSize();
        int x = Math.max(0, Math.min(point.getX(), size.getWidth() - 1));
        int y = Math.max(0, Math.min(point.getY(), size.getHeight() - 1));
        if (x == point.getX() && y == point.getY()) {
            return command;
        }
        return new PtzCenterCommand(new PtzPoint(x, y), size);
    }
}
