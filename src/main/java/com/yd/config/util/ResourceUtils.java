/*
 * Loads bitmaps packaged in the app's assets folder, returning null on failure instead of
 * throwing.
 */
package com.yd.config.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads images shipped in the assets.
 */
public class ResourceUtils {

    /**
     * 读取assets中的图片，读取失败返回null
     *
     * @param name assets中的文件名，如"icn_back.png"
     */
    public static Bitmap getBitmap(Context context, String name) {
        // The stream is closed on every path; a file that is not an image decodes to null.
        try (InputStream in = context.getAssets().open(name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
