/*
 * Requests icon ads through YdIcon's builder and checks the view handed to onAdDisplay. The helper
 * waits for either callback, then takes the ImageView out of the RelativeLayout the SDK displays.
 * One test walks three configs in turn: a GIF creative, a still image, and a config with only a
 * uuid that makes the SDK send an s2s request. Each ends in one impression hit for its creative on
 * the test server.
 */
package com.yd.ydsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.yd.base.interfaces.AdViewIconListener;
import com.yd.config.exception.YdError;

import org.json.JSONObject;
import org.junit.Test;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class YdIconTest extends SdkTestBase {
    private View displayed;
    private YdError failed;

    /** Requests an icon and returns the image view inside the displayed one. */
    private ImageView request(String key) throws Exception {
        // Both results are cleared so a value left by the previous request in the same test cannot
        // end the await below.
        displayed = null;
        failed = null;
        new YdIcon.Builder(activity).setKey(key).setWidth(128).setHeight(128).setMaxTimeoutSeconds(5)
                .setIconListener(new AdViewIconListener() {
                    @Override
                    public void onAdDisplay(View adView) {
                        displayed = adView;
                    }

                    @Override
                    public void onAdClick() {
                    }

                    @Override
                    public void onAdFailed(YdError error) {
                        failed = error;
                    }
                }).build().requestIcon();
        // A failure also ends the wait, and the assertNotNull after it then fails the test with
        // the error unseen.
        await(() -> displayed != null || failed != null);
        assertNotNull(displayed);
        // The displayed view must be a RelativeLayout whose first child is the image. Another
        // layout makes these casts throw.
        ImageView image = (ImageView) ((RelativeLayout) displayed).getChildAt(0);
        assertNotNull(image.getDrawable());
        return image;
    }

    @Test
    public void gifStillAndS2sIconsAreDisplayed() throws Exception {
        // an image creative whose file is a GIF is shown by the GIF view
        server.put("gif", direct(imageAd("i1").put("img_url", "http://static.example/i1.gif")));
        ImageView gif = request("gif");
        // Both the view and its drawable must be the GIF library's classes, not a plain ImageView
        // holding a still frame.
        assertTrue(gif instanceof GifImageView);
        assertTrue(gif.getDrawable() instanceof GifDrawable);
        await(() -> server.hits("track.example/impr/i1") == 1);

        // a still image falls back to a plain image view
        server.put("png", direct(imageAd("i2")));
        ImageView still = request("png");
        assertFalse(still instanceof GifImageView);
        await(() -> server.hits("track.example/impr/i2") == 1);

        // neither ads nor advertisers: the server is asked again for its own icon
        server.put("s2s", new JSONObject().put("ret", 0).put("uuid", "u-s2s"));
        server.putS2s("s2s", direct(imageAd("i3")));
        // The returned view is not needed here; request() has already checked that it holds a
        // drawable.
        request("s2s");
        // This is checked right after the display, so the single s2s call has been made before
        // onAdDisplay fired.
        assertEquals(1, server.hits("/s2s/v/3"));
        await(() -> server.hits("track.example/impr/i3") == 1);
    }
}
