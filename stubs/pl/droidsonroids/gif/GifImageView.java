/*
 * Replacement for pl.droidsonroids.gif's GifImageView (its decoder is native, with no build for this
 * host): a plain ImageView that shows a GifDrawable.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.widget.ImageView;

/**
 * The view a GifDrawable is shown in.
 */
public class GifImageView extends ImageView {

    /**
     * The library's GifImageView also has AttributeSet constructors for layout XML; this stub
     * lacks them, so it cannot be inflated from XML.
     */
    public GifImageView(Context context) {
        super(context);
    }
}
