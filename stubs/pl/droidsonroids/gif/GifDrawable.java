/*
 * Replacement for pl.droidsonroids.gif's GifDrawable (its decoder is native, with no build for this
 * host): shows the first frame, decoded in Java by BitmapFactory; no animation.
 */
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

/**
 * A GIF image made from its bytes.
 */
public class GifDrawable extends BitmapDrawable {

    /**
     * @throws IOException when the bytes are no GIF or cannot be decoded
     */
    public GifDrawable(byte[] bytes) throws IOException {
        // The library's GifDrawable is an Animatable Drawable; this stub is a BitmapDrawable, with
        // no start or stop.
        super(null, decode(bytes));
    }

    private static Bitmap decode(byte[] bytes) throws IOException {
        if (bytes == null || bytes.length < 6 || bytes[0] != 'G' || bytes[1] != 'I' || bytes[2] != 'F'
                || bytes[3] != '8') {
            throw new IOException("not a GIF");
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            throw new IOException("GIF cannot be decoded");
        }
        return bitmap;
    }
}
