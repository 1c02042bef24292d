package com.dortedex.lib.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * Handles refresh action view animation for e.g. menu item refresh icon (spinning wheel)
 */
public class RefreshAnimator {
    /**
     * Zero disables the automatic reset, and then no Handler is created.
     */
    private static final int NO_ENABLE_MENU_ITEM_TIMEOUT = 0;

    private View refreshActionView;
    private ProgressWheel progressWheel;
    private MenuItem refreshMenuItem;
    private Handler handler;
    private int enableMenuItemTimeout;
    private boolean isRefreshing;
    private Runnable enableMenuItemRunnable;

    /**
     * Constructor
     *
     * @param context The context
     * @param refreshMenuItem The refresh menu item that is to be animated
     */
    public RefreshAnimator(Context context, MenuItem refreshMenuItem) {
        this(context, refreshMenuItem, NO_ENABLE_MENU_ITEM_TIMEOUT);
    }

    /**
     * Constructor
     *
     * @param context The context
     * @param refreshMenuItem The refresh menu item that is to be animated
     * @param menuItemEnabledTimeout The timeout for showing an animation of spinning wheel icon
     *                               before reverting back to a regular clickable
     *                               icon without animation (when refreshing animation isn't
     *                               being hidden manually)
     */
    @SuppressLint("InflateParams")
    public RefreshAnimator(Context context, MenuItem refreshMenuItem, int menuItemEnabledTimeout) {
        this.refreshMenuItem = refreshMenuItem;
        this.enableMenuItemTimeout = menuItemEnabledTimeout;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        refreshActionView = inflater.inflate(R.layout.action_view_refresh, null);
        // Inflated once and reused for every refresh.
        progressWheel = (ProgressWheel) refreshActionView.findViewById(R.id.login_progress_wheel);

        if (isUsingTimeoutToEnableMenuItem()) {
            // Created only when a timeout is used. The timer methods run only in that case.
            handler = new Handler(context.getMainLooper());
        }
    }

    /**
     * Shows refresh animation
     */
    public void showRefreshAnimation() {
        // With a null menu item nothing is animated. Repeated calls while spinning do nothing.
        if (refreshMenuItem == null || isRefreshing) {
            return;
        }

        refreshMenuItem.setActionView(refreshActionView);
        // Disabled while spinning, so the item cannot start another refresh.
        refreshMenuItem.setEnabled(false);
        progressWheel.spin();
        isRefreshing = true;

        if (isUsingTimeoutToEnableMenuItem()) {
            // Each new refresh restarts the full timeout.
            startEnableMenuItemTimer();
        }
    }

    /**
     * Hide refresh animation
     */
    public void hideRefreshAnimation() {
        if (refreshMenuItem == null || !isRefreshing) {
            return;
        }

        refreshMenuItem.setActionView(null);
        refreshMenuItem.setEnabled(true);
        progressWheel.stopSpinning();
        isRefreshing = false;

        if (isUsingTimeoutToEnableMenuItem()) {
            stopEnableMenuItemTimer();
        }
    }

    /**
     * Returns wheel refresh indicator status
     *
     * @return Wheel status of refresh indicator
     */
    public boolean isRefreshing() {
        return isRefreshing;
    }

    private void startEnableMenuItemTimer() {
        // Cancels an earlier runnable, so at most one reset is pending.
        stopEnableMenuItemTimer();
        enableMenuItemRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs on the main looper, and reverts the item as if hidden manually.
                hideRefreshAnimation();
            }
        };

        // Timeout is in milliseconds, e.g. 5000 reverts the icon after 5 seconds.
        handler.postDelayed(enableMenuItemRunnable, enableMenuItemTimeout);
    }

    private void stopEnableMenuItemTimer() {
        if (enableMenuItemRunnable != null) {
            handler.removeCallbacks(enableMenuItemRunnable);
        }
    }

    private boolean isUsingTimeoutToEnableMenuItem() {
        return enableMenuItemTimeout != NO_ENABLE_MENU_ITEM_TIMEOUT;
    }
}
