/*
 * Tests two broadcast receivers in the same process. The first turns file logging on and off when
 * it gets a debug action with the right key, and the test checks this by reading logs/log.txt
 * under the app's files directory. The second sets a network-changed flag on a connectivity
 * broadcast, and a later live stream set-up clears that flag. Each broadcast is followed by a
 * short pump of the host, so the receivers run before the checks.
 */
package com.dortedex.avhs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import bolts.Task;

import com.dortedex.avhs.cameraoverview.CameraOverviewActivity;
import com.dortedex.avhs.helpers.SettingsPrefsHelper;
import com.dortedex.avhs.video.clients.VideoClient;
import com.dortedex.lib.log.AxisLog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Job 8, debug logging by broadcast, and job 10, the network-changed flag. */
public class ReceiverJobsTest extends JobTestBase {
    private static final String DEBUG_ON = "com.dortedex.avhs.action.DEBUG_ON";
    private static final String DEBUG_OFF = "com.dortedex.avhs.action.DEBUG_OFF";
    /**
     * Sent as the debug_key extra; any other value must leave file logging unchanged.
     */
    private static final String DEBUG_KEY = "DEBUG_PASSWORD_PLACEHOLDER";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void debugBroadcastWithTheKeyTurnsFileLoggingOnAndOff() throws Exception {
        File log = new File(app.getFilesDir(), "logs/log.txt");
        debug(DEBUG_ON, "not-the-key");
        AxisLog.d("line 0, wrong key");
        debug(DEBUG_ON, DEBUG_KEY);
        AxisLog.d("line 1, on");
        // Polls rather than reading once, because the line may reach the file after AxisLog.d
        // returns.
        JobSteps.await(host, () -> read(log).contains("line 1, on"), 5000);
        debug(DEBUG_OFF, DEBUG_KEY);
        AxisLog.d("line 2, off");
        debug(DEBUG_ON, DEBUG_KEY);
        AxisLog.d("line 3, on again");
        JobSteps.await(host, () -> read(log).contains("line 3, on again"), 5000);
        // Leaves file logging off for the later tests in the same process.
        debug(DEBUG_OFF, DEBUG_KEY);
        assertFalse(read(log).contains("line 0"));
        assertFalse(read(log).contains("line 2"));
    }

    @Test
    public void connectivityChangeMarksTheFlagThatTheVideoClientActsOn() throws Exception {
        JobSteps.launchAndLogIn(host, address, "bert", "bert-pass-2");
        host.waitFor(CameraOverviewActivity.class, 15000);
        // The site must be fully populated before the device and its source 1 can be looked up.
        VideoClient client = new VideoClient(JobSteps.awaitPopulatedSite(host, "Cabin", 15000)
                .getDevice("CAM000000006").getVideoSource(1));
        SettingsPrefsHelper settings = SettingsPrefsHelper.getInstance();
        // The flag must start false, so the login itself must not set it.
        assertFalse(settings.hasNetworkChangedSinceIpRenewal());

        // Sent without a package, as a system broadcast would be, unlike the debug intents.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.pump(10);
        assertTrue(settings.hasNetworkChangedSinceIpRenewal());

        // the next stream set-up asks the service for the client's address again, which clears the flag
        Task<Void> liveInfo = client.getLiveStreamingInfoAsync(601, 60);
        // Pumps the host while it waits, so the task's callbacks on the main looper can run.
        JobSteps.await(host, liveInfo::isCompleted, 15000);
        // A null error shows that the set-up finished, so the cleared flag comes from a completed
        // request.
        assertNull(liveInfo.getError());
        assertFalse(settings.hasNetworkChangedSinceIpRenewal());
    }

    private void debug(String action, String key) {
        // setPackage limits delivery to this app's own receivers.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName())
                .putExtra("com.dortedex.avhs.debug_key", key));
        host.pump(10);
    }

    private static String read(File file) {
        try {
            // A missing file reads as empty, so the await conditions keep polling until logging
            // creates it.
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (java.io.IOException e) {
            // BooleanSupplier cannot throw checked exceptions, so the IOException is rethrown
            // unchecked to let read run inside await's condition.
            throw new AssertionError(e);
        }
    }
}
