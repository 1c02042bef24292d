/*
 * Base for the app's activities: each onCreate moves the name of the last created activity into a
 * static "previous" slot, and a shared observer starts a new activity for every NavigationBundle
 * it receives.
 */
package com.dortedex.avhs;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.dortedex.avhs.navigation.NavigationBundle;
import com.dortedex.avhs.navigation.NavigationHelper;

/**
 * A base class that all Activity classes should inherit from.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private static String previousActivityName;
    private static String currentActivityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before currentActivityName is overwritten. A recreated activity, for example
        // after rotation, also passes here, so "previous" can equal its own class name.
        previousActivityName = currentActivityName;
        currentActivityName = getClass().getSimpleName();
    }

    protected final Observer<NavigationBundle> navigationObserver = new Observer<NavigationBundle>() {
        @Override
        public void onChanged(@Nullable NavigationBundle navigationBundle) {
            NavigationHelper.startActivity(BaseActivity.this, navigationBundle);
        }
    };

    protected String getPreviousActivityName() {
        return previousActivityName;
    }
}
