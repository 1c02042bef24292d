package com.dortedex.avhs.databinding;

import android.databinding.BindingAdapter;
import android.widget.ImageView;

/**
 * Binding adapters for ImageView attributes that take a drawable resource id.
 */
public class ImageViewBindingAdapters {

    /**
     * Id 0, what a binding passes while it has no view model, clears the image.
     */
    @BindingAdapter("android:src")
    public static void setImageResource(ImageView imageView, int resource) {
        imageView.setImageResource(resource);
    }
}
