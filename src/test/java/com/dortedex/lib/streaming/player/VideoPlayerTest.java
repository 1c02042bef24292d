/*
 * Starts an RTSP stream at a loopback port where nothing listens and checks what a VideoPlayer
 * reports to its state and error listeners. The surface provider records the first thread that
 * asks for a surface, the player's command thread, and the test finally waits for that thread to
 * end. In between, the test pumps the main looper in a polling loop until STOPPED appears or 30
 * seconds pass.
 */
package com.dortedex.lib.streaming.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;

import com.dortedex.lib.data.Resolution;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.StreamingMethod;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod;
import com.dortedex.lib.streaming.ui.SurfaceProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /**
     * A stream that can't be opened runs through the controller and the native client's failure
     * to the player's listeners: starting, then the error, then stopping and stopped. Idle, the
     * player's command thread ends.
     */
    @Test
    public void unreachableStreamIsReportedAsStartingThenErrorAndStopped() throws Exception {
        // Any Surface will do: the stream never opens, so no frame reaches it.
        final Surface surface = new Surface(new SurfaceTexture(0));
        // A one-element array so the anonymous provider can set it; only the first caller is kept.
        final Thread[] worker = new Thread[1];
        VideoPlayer player = new VideoPlayer(new SurfaceProvider() {
            @Override
            public void setMediaSize(int width, int height) {
            }

            @Override
            public Surface getSurface() {
                if (worker[0] == null) {
                    worker[0] = Thread.currentThread(); // the player's command thread starts the stream
                }
                return surface;
            }

            @Override
            public void setSurfaceAvailableRunnable(Runnable surfaceAvailableRunnable) {
            }
        });
        // Copy-on-write lists, because listeners may add to them while the test thread reads them
        // in the loop.
        final List<VideoPlayerState> states = new CopyOnWriteArrayList<>();
        final List<VideoPlayerError> errors = new CopyOnWriteArrayList<>();
        player.addStateChangedListener(new VideoPlayer.StateChangedListener() {
            @Override
            public void onStateChanged(VideoPlayerState newState) {
                states.add(newState);
            }
        });
        player.addErrorListener(new VideoPlayer.ErrorListener() {
            @Override
            public void onError(VideoPlayerError error) {
                errors.add(error);
            }
        });

        // A port that was free a moment ago: nothing answers there.
        int port;
        // Port 0 on loopback yields a free port; the socket closes when the try ends, so nothing
        // listens there and the connect is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        player.startStreamAsync(new StreamRequest.Builder()
                .url("rtsp://127.0.0.1:" + port + "/media")
                .streamingMethod(StreamingMethod.RTSP_OVER_TCP)
                .streamAuthenticationMethod(StreamAuthenticationMethod.RTSP)
                .resolution(new Resolution(640, 360))
                .build());

        // Controller callbacks are posted to the main looper; the open is retried once after 4 s.
        long deadline = System.currentTimeMillis() + 30000;
        // Leaves as soon as STOPPED arrives; 30 s leaves room for the retry after 4 s.
        while (!states.contains(VideoPlayerState.STOPPED) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        // The error is not a state of its own: STARTING is followed directly by STOPPING and
        // STOPPED.
        assertEquals(Arrays.asList(VideoPlayerState.STARTING, VideoPlayerState.STOPPING,
                VideoPlayerState.STOPPED), states);
        // Reported only once, even though the open is tried twice.
        assertEquals(Collections.singletonList(VideoPlayerError.FFMPEG_STREAM_OPEN), errors);
        assertEquals(VideoPlayerError.FFMPEG_STREAM_OPEN, player.getError());
        // Waits up to 5 s; if the thread is still running after that, the next assertion fails.
        worker[0].join(5000);
        assertFalse(worker[0].isAlive());
    }
}
