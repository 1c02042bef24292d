package com.dortedex.lib.util;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class tries to minimize the number of image readouts/allocation. By not
 * re-reading the file from disk and just re-using a previously allocated Bitmap
 * the same image can be shown again without loading it into memory anew.
 */
public class BitmapCache {
    private static final int MAX_NBR_OF_BITMAPS = 16;
    /**
     * Created on the first addBitmap. Until then, lookups report nothing cached.
     */
    private static MaxSizeHashMap<String, Bitmap> loadedBitmaps = null;

    // Will put the Bitmap in the cache, having an upper bound on the number of
    // loadedBitmaps that can be cached, if MAX_NBR_OF_BITMAPS objects has been
    // added thereafter the first added Bitmap (in time) will automatically be
    // removed
    public static void addBitmap(String key, Bitmap bitmap) {
        if (loadedBitmaps == null) {
            loadedBitmaps = new MaxSizeHashMap<>(MAX_NBR_OF_BITMAPS);
        }
        // Putting a key that already exists replaces its bitmap but keeps its original place in
        // the eviction order.
        loadedBitmaps.put(key, bitmap);
    }

    public static boolean containsCamera(String key) {
        return (loadedBitmaps == null) ? false : loadedBitmaps.containsKey(key);
    }

    public static Bitmap getBitmap(String key) {
        // Returns null both for a missing key and for a key stored with a null bitmap.
        return (loadedBitmaps == null) ? null : loadedBitmaps.get(key);
    }

    public static void clearAllBitmaps() {
        // Only drops the references. The bitmaps themselves are not recycled here.
        if (loadedBitmaps != null)
            loadedBitmaps.clear();
    }

    // Evicts the oldest inserted entry once the maximum size is exceeded
    static class MaxSizeHashMap<K, V> extends LinkedHashMap<K, V> {
        private static final long serialVersionUID = 3496482257210033133L;
        private final int maxSize;

        public MaxSizeHashMap(int maxSize) {
            super();
            this.maxSize = maxSize;
        }

        /**
         * Called after each put. Once a 17th distinct key is inserted, the earliest inserted one
         * is removed, so at most 16 entries remain. Reads do not affect the order.
         */
        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> entry) {
            return size() > maxSize;
        }
    }
}
