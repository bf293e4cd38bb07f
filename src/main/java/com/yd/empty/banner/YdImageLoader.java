/*
 * Host code implements this so the SDK can display slide images from URLs.
 */
package com.yd.empty.banner;

import android.widget.ImageView;

/**
 * Given by the host app: loads the image at the url into the view (the SDK loads no slide images
 * itself).
 */
public interface YdImageLoader {
    void load(ImageView imageView, String url);
}
