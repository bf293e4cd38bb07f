/*
 * Replacement for com.youth.banner's ImageLoader (not served in a registry with this API): makes the
 * ImageView of a Banner page and loads the page's image into it.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads the image of each Banner page.
 */
public abstract class ImageLoader {

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
