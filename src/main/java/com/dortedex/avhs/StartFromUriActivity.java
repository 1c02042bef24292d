/*
 * Receives a URI intent, logs it without its query and opens the app through the restart route.
 * For the hostedvideo scheme it first creates the static LinkSessionHandler instance, which
 * StartActivity later reads through currentInstance.
 */
package com.dortedex.avhs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dortedex.avhs.navigation.NavigationHelper;
import com.dortedex.lib.log.AxisLog;

public class StartFromUriActivity extends BaseActivity {

    private static final String AVHS_SCHEME = "hostedvideo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Handle URI.
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // Query holds the credentials, keep it out of the log.
        AxisLog.d("Starting from uri=" + (uri != null ? uri.buildUpon().clearQuery().build() : null));
        // Any other scheme leaves an existing link instance as it was, but the app still opens.
        if (uri != null && uri.getScheme().equals(AVHS_SCHEME)) {
            LinkSessionHandler.newInstance(uri);
        }

        // Open the app.
        NavigationHelper.startActivity(this, NavigationHelper.ROUTE_RESTART_NEW_TASK);
    }
}
