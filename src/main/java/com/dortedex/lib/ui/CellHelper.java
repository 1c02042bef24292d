package com.dortedex.lib.ui;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Layout helper class that sets correct grid cell dimensions depiting information like
 * live thumbnails, cameras list etc.
 */
public class CellHelper {
    private static final int PORTRAIT_COLUMN_COUNT = 2;
    private static final int LANDSCAPE_COLUMN_COUNT = 3;
    private static final float SNAPSHOT_HEIGHT_WIDTH_RATIO = 0.75f;
    private static final int COLUMN_PIXEL_MARGIN = 1;

    private final Application applicationContext;
    private final int horizontalMargin;

    /**
     * Constructor
     *
     * @param applicationContext The application context
     */
    public CellHelper(Application applicationContext) {
        // Only the one-pixel column margins are subtracted, with no extra horizontal margin.
        this(applicationContext, 0);
    }

    /**
     * Constructor
     *
     * @param applicationContext The application context
     * @param horizontalMargin   The horizontal margin (e.g. CardView) that should be taken into
     *                           account when setting the cell size
     */
    public CellHelper(Application applicationContext, int horizontalMargin) {
        this.applicationContext = applicationContext;
        this.horizontalMargin = horizontalMargin;
    }

    /**
     * Returns retrieved cell width size
     *
     * @return Cell width size (in pixels)
     */
    public int getCellWidth() {
        int columnCount = isPortrait() ? PORTRAIT_COLUMN_COUNT : LANDSCAPE_COLUMN_COUNT;
        // One pixel per gap, both outer edges included; two portrait columns with no horizontal
        // margin give 3 px.
        int margin = horizontalMargin + (COLUMN_PIXEL_MARGIN * (columnCount + 1));

        Point pixelSize = getDisplayPixelSize();

        // The shorter side is used in portrait and the longer in landscape, so the width matches
        // the orientation flag even if the display metrics report the other way round.
        int screenWidth = isPortrait() ?
                Math.min(pixelSize.x, pixelSize.y) :
                Math.max(pixelSize.x, pixelSize.y);

        // Integer division: the remainder is dropped before the value becomes a float, e.g. (1080
        // - 3) / 2 = 538.
        float cellWidth = (screenWidth - margin) / (isPortrait() ? PORTRAIT_COLUMN_COUNT :
                LANDSCAPE_COLUMN_COUNT);

        return Math.round(cellWidth);
    }

    /**
     * Returns retrieved cell height size
     *
     * @return Cell height size (in pixels)
     */
    public int getCellHeight() {
        // Height keeps a 4:3 snapshot shape, e.g. 538 * 0.75 = 403.5, rounded to 404.
        return Math.round(getCellWidth() * SNAPSHOT_HEIGHT_WIDTH_RATIO);
    }

    private Point getDisplayPixelSize() {
        Resources resources = applicationContext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    private boolean isPortrait() {
        int orientation = applicationContext.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
