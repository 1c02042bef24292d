/*
 * Contract for views that provide a rendering Surface, accept the media size and take a
 * surface-available runnable.
 */
package com.dortedex.lib.streaming.ui;

import android.view.Surface;

public interface SurfaceProvider {

    void setMediaSize(int width, int height);

    Surface getSurface();

    void setSurfaceAvailableRunnable(Runnable surfaceAvailableRunnable);

}
