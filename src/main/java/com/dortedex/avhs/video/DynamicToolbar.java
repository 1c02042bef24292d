package com.dortedex.avhs.video;

import android.content.Context;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * A {@link android.support.v7.widget.Toolbar} without content insets whose action menu fills the
 * whole width of the toolbar.
 *
 * Calling {@link #show(int)} forces up to a given number of the menu items that request an action
 * button to always be shown as actions.
 */

public class DynamicToolbar extends Toolbar {

    /**
     * Zero insets let the action menu start and end at the toolbar edges; each constructor repeats
     * this.
     */
    public DynamicToolbar(Context context) {
        super(context);
        setContentInsetsAbsolute(0, 0);
    }

    public DynamicToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContentInsetsAbsolute(0, 0);
    }

    public DynamicToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContentInsetsAbsolute(0, 0);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        // Widening the menu view here makes it fill the toolbar instead of wrapping its items. The
        // caller's params object is changed in place.
        if (child instanceof ActionMenuView) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        super.addView(child, params);
    }

    /**
     * Shows at most maxCount of the items that request an action button as actions.
     * When not all items fit, one slot is left for the overflow button.
     * @param maxCount max count of the items to show.
     */
    public void show(int maxCount) {
        Menu menu = getMenu();
        int count = menu.size();
        // The check counts every item, including those that don't request an action button. For
        // example, 6 items and maxCount 4 leave at most 3 items forced as actions.
        if (count > maxCount) {
            /* there is an overflow button, leave one slot for it. */
            maxCount--;
        }
        /* Keep track of how many items have been shown as actions */
        int showCount = 0;
        for (int i = 0; i < count; i++) {
            MenuItem item = menu.getItem(i);
            /* Check if item requests to be shown as action. */
            if (((MenuItemImpl)item).requestsActionButton() && showCount < maxCount) {
                showCount++;
                /* Force the item to always be shown as action. */
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
    }
}
