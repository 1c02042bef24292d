/*
 * Adapts a TextureView into a SurfaceProvider. The constructor registers this object as the view's
 * surface-texture listener. From then on the listener callbacks create the Surface that getSurface
 * returns when a texture appears, and release it when the texture is destroyed. A runnable set
 * beforehand runs once, as soon as a texture becomes available.
 */
package com.dortedex.lib.streaming.ui;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.dortedex.lib.log.AxisLog;

import java.util.concurrent.atomic.AtomicReference;

public class TextureViewSurfaceProvider implements SurfaceProvider, TextureView.SurfaceTextureListener {

    /**
     * Held in an AtomicReference so that a reader on another thread sees the latest Surface, or
     * null once it has been released.
     */
    private AtomicReference<Surface> surface = new AtomicReference<>();
    /**
     * Cleared after it runs, so each runnable fires at most once. One set while a texture already
     * exists waits for the next onSurfaceTextureAvailable.
     */
    private Runnable surfaceAvailableRunnable;

    /**
     * Constructor
     */
    public TextureViewSurfaceProvider(TextureView textureView) {
        textureView.setSurfaceTextureListener(this);
    }

    /**
     * Get the surface from the providing TextureView.
     */
    public Surface getSurface() {
        return surface.get();
    }

    /**
     * Set a {@link java.lang.Runnable} to be fired when the surface becomes available in the providing TextureView.
     */
    public void setSurfaceAvailableRunnable(Runnable surfaceAvailableRunnable) {
        this.surfaceAvailableRunnable = surfaceAvailableRunnable;
    }

    /**
     * The media size is not used by this provider.
     */
    public synchronized void setMediaSize(int width, int height) {

    }

    /*-----TextureView.SurfaceTextureListener-----*/

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        AxisLog.d("onSurfaceTextureAvailable, width=" + width + ", height=" + height);

        // Wraps the new SurfaceTexture so consumers get a plain Surface.
        this.surface.set(new Surface(surfaceTexture));

        if (surfaceAvailableRunnable != null) {
            surfaceAvailableRunnable.run();
            surfaceAvailableRunnable = null;
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        AxisLog.d("onSurfaceTextureSizeChanged, width=" + width + ", height=" + height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        AxisLog.d("onSurfaceTextureDestroyed");

        // With no Surface created there is nothing to release.
        if (surface.get() == null) {
            return false;
        }

        // Released before the reference is cleared, so any later getSurface call returns null
        // instead of a dead Surface.
        surface.get().release();
        surface.set(null);

        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        AxisLog.v("onSurfaceTextureUpdated");
    }
}
