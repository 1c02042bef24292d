/*
 * Starts the app: on creation it publishes itself as the static context and sets up the logging
 * context and analytics. It starts two background jobs, one to clear the timeline database and one
 * to load stored preferences, listens for connectivity changes and creates the gallery
 * notification channel. It also keeps a static, sorted list of sites that other code replaces
 * through updateSites and reads through getSites.
 */
package com.dortedex.avhs;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import bolts.Task;

import com.dortedex.avhs.analytics.FirebaseAnalyticsHelper;
import com.dortedex.avhs.data.Site;
import com.dortedex.avhs.storage.AccountsPrefsHelper;
import com.dortedex.avhs.storage.SessionPrefsHelper;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.timeline.ContextInfo;
import com.dortedex.lib.timeline.TimeboxDb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class AvhsApplication extends Application {
    /**
     * One list instance serves the whole process; updateSites empties and refills it in place, so
     * a reference taken from getSites sees later updates.
     */
    private static final List<Site> sites = new ArrayList<>();

    private static final NetworkBroadcastReceiver NETWORK_BROADCAST_RECEIVER = new NetworkBroadcastReceiver();

    public static final String GALLERY_NOTIFICATION_CHANNEL_ID = "notification_channel_gallery";

    /**
     * Null until onCreate runs, so getContext called earlier answers null.
     */
    @SuppressLint("StaticFieldLeak")
    private static Application context;

    @Override
    public void onCreate() {
        super.onCreate();
        AxisLog.d("Application is started.");

        // Assigned first, so any code reached from the calls below already finds it through
        // getContext.
        context = this;
        ContextInfo.setContext(context);
        FirebaseAnalyticsHelper.initialize();

        // Both jobs run on a background thread and are not awaited, so onCreate returns before
        // they finish and their order relative to each other is not fixed.
        cleanTimeBoxDatabaseAsync();

        loadPrefsAsync();

        // Registered on the application itself, so the receiver gets connectivity change
        // broadcasts for as long as the process runs.
        registerReceiver(NETWORK_BROADCAST_RECEIVER, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        createGalleryNotificationChannel();
    }

    public static Application getContext() {
        return context;
    }

    /*
     * Updates the static list of sites to contain the provided list.
     */
    public static void updateSites(List<Site> sites) {
        // If the argument is the static list itself, clear empties it first and addAll copies
        // nothing, leaving no sites.
        AvhsApplication.sites.clear();
        AvhsApplication.sites.addAll(sites);
        // Sorting uses the natural ordering of Site; an empty list only logs the header line.
        Collections.sort(AvhsApplication.sites);
        logSites();
    }

    /*
     * Returns the static list of sites.
     */
    public static List<Site> getSites() {
        return sites;
    }

    /*
     * Logs the current sites.
     */
    private static void logSites() {
        AxisLog.d("Sites for current account: ");
        for (Site site : sites) {
            AxisLog.i("Site: " + site.getSiteId() + ", with display name: "+ site.getName());
        }
    }

    private void cleanTimeBoxDatabaseAsync() {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                TimeboxDb.deleteAll();
                return null;
            }
        });
    }

    private void loadPrefsAsync() {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                AxisLog.d("Loading shared preferences");
                // Only the side effect of the first getInstance calls is wanted here; the returned
                // instances are discarded.
                SessionPrefsHelper.getInstance();
                AccountsPrefsHelper.getInstance();
                return null;
            }
        });
    }

    /**
     * Creates a notification channel for gallery notifications on devices with API 26+.
     * For older devices, no channel is needed for showing them.
     */
    private void createGalleryNotificationChannel() {
        // Running this on every start is allowed, because a second create with the same channel id
        // only updates the name and description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel.
            String notificationTitle = getString(R.string.app_notification_gallery_title);
            String notificationDescription = getString(R.string.app_notification_gallery_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(GALLERY_NOTIFICATION_CHANNEL_ID, notificationTitle, importance);
            channel.setDescription(notificationDescription);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
