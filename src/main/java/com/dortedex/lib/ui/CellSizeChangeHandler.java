package com.dortedex.lib.ui;

import android.app.Application;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Extended system for managing cell size and its change events, depending on grids or
 * any other forms of view that comprises of multiple cells with predefined rows/column sizes.
 */
public class CellSizeChangeHandler {
    /**
     * Portrait lays out a 2 x 4 grid of cells and landscape a 4 x 2 grid.
     */
    private static final int PORTRAIT_COLUMN_COUNT = 2;
    private static final int PORTRAIT_ROW_COUNT = 4;
    private static final int LANDSCAPE_COLUMN_COUNT = 4;
    private static final int LANDSCAPE_ROW_COUNT = 2;

    private static final int COLUMN_PIXEL_MARGIN = 1;
    /**
     * Shared across the process. Zero means not measured yet, and the getters then fall back to
     * the display size.
     */
    private static int layoutWidth;
    private static int layoutHeight;
    private static Application context;

    private static CellSizeChangeListener sizeChangeListener;

    /**
     * Sets application context for CellSizeChangeHandler context access
     *
     * @param applicationContext Application context
     */
    public static void setApplicationContext(Application applicationContext) {
        context = applicationContext;
    }

    /**
     * Updates layout width & height in pixels
     *
     * @param width  New layout width
     * @param height New layout height
     * @return Returns true if the values have been updated, false otherwise
     */
    public static boolean updateLayoutSize(int width, int height) {
        boolean hasChanged = false;

        // Compared before the new values are stored, so passing the same size again returns false
        // and does not notify.
        if (layoutWidth != width || layoutHeight != height) {
            hasChanged = true;
        }

        layoutWidth = width;
        layoutHeight = height;

        // The listener runs synchronously after the new size is stored, so it can read the new
        // cell size.
        if (sizeChangeListener != null && hasChanged) {
            sizeChangeListener.onCellSizeChanged();
        }

        return hasChanged;
    }

    /**
     * Returns retrieved cell width size
     *
     * @return Cell width size (in pixels)
     * @throws ExceptionInInitializerError If class hasn't been initialized with a valid
     *                                     application context
     */
    public static int getCellWidth() throws ExceptionInInitializerError {
        // A zero or negative width is replaced by the full display size. This also notifies the
        // listener, because it goes through updateLayoutSize.
        if (layoutWidth <= 0) {
            setDefaultLayoutSize();
        }

        int margin = calculateTotalMargin(isPortrait() ? PORTRAIT_COLUMN_COUNT :
                LANDSCAPE_COLUMN_COUNT);

        // Integer division, e.g. a 1080 px portrait layout gives (1080 - 3) / 2 = 538.
        return Math.round((layoutWidth - margin) / (isPortrait() ? PORTRAIT_COLUMN_COUNT :
                LANDSCAPE_COLUMN_COUNT));
    }

    /**
     * Returns retrieved cell height size
     *
     * @return Cell height size (in pixels)
     * @throws ExceptionInInitializerError If class hasn't been initialized with a valid
     *                                     application context
     */
    public static int getCellHeight() throws ExceptionInInitializerError {
        if (layoutHeight <= 0) {
            setDefaultLayoutSize();
        }

        int margin = calculateTotalMargin(isPortrait() ? PORTRAIT_ROW_COUNT :
                LANDSCAPE_ROW_COUNT);

        // Integer division, e.g. a 1920 px portrait layout gives (1920 - 5) / 4 = 478.
        return isPortrait() ?
                ((layoutHeight - margin) / PORTRAIT_ROW_COUNT) :
                ((layoutHeight - margin) / LANDSCAPE_ROW_COUNT);
    }

    /**
     * Registers a listener that is invoked when the layout size changes,
     * that may impact cell size
     *
     * @param listener CellSizeChangeListener
     */
    public static void setCellChangeListener(CellSizeChangeListener listener) {
        sizeChangeListener = listener;
    }

    /**
     * Orientation is read on every call. Throws until setApplicationContext has been called with a
     * non-null context.
     */
    private static boolean isPortrait() {
        if (context == null) {
            throw new ExceptionInInitializerError("Application context cannot be null!");
        }

        return context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;
    }

    private static void setDefaultLayoutSize() {
        if (context == null) {
            throw new ExceptionInInitializerError("Application context cannot be null!");
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        updateLayoutSize(width, height);
    }

    /**
     * count + 1 one-pixel gaps, e.g. 4 rows give 5 px.
     */
    private static int calculateTotalMargin(int columnCount) {
        return COLUMN_PIXEL_MARGIN * (columnCount + 1);
    }

    public interface CellSizeChangeListener {
        /**
         * When layout size changes, impacting cell size as well
         */
        void onCellSizeChanged();
    }
}
