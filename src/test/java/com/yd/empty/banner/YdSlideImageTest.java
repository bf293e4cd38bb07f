/*
 * Tests YdSlideImage, which builds a looping Banner of ad images. With two ads it holds four
 * pages: the last image is copied before the first and the first after the last. Clicking each
 * real page reports that ad's click and opens its landing page. Each ad's impression is reported
 * exactly once, however long the banner keeps running.
 */
package com.yd.empty.banner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.yd.empty.R;
import com.yd.ydsdk.SdkTestBase;
import com.youth.banner.Banner;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class YdSlideImageTest extends SdkTestBase {
    private final List<String> loaded = new ArrayList<>();


    @Test
    public void theAdsImagesBecomePagesEachBoundToItsAd() throws Exception {
        server.put("slide-image", direct(imageAd("i1"), imageAd("i2")));
        FrameLayout container = new FrameLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
        new YdSlideImage.Builder(activity).setContainer(container).setKey("slide-image").setAdCount(2)
                .setWidth(640).setHeight(100).build()
                .requestSlideBanner((imageView, url) -> loaded.add(url));
        Banner banner = container.findViewById(R.id.banner);
        // Four children for two ads: pages 0 and 3 are the wrap-around copies, and pages 1 and 2
        // are the real ads.
        await(() -> banner.getChildCount() == 4);
        String i1 = "http://static.example/i1.png", i2 = "http://static.example/i2.png";
        assertEquals(Arrays.asList(i2, i1, i2, i1), loaded); // last, each, first

        // Page 1 maps to i1 and page 2 to i2; each click must hit that ad's click tracker once and
        // start an Activity carrying its landing URL.
        for (int page = 1; page <= 2; page++) {
            String name = "i" + page;
            advance(600);
            banner.getChildAt(page).performClick();
            await(() -> server.hits("track.example/click/" + name) == 1);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals("http://landing.example/" + name, next.getStringExtra("url"));
        }
        await(() -> server.hits("track.example/impr/i1") == 1 && server.hits("track.example/impr/i2") == 1);
        // After another 600 ms the counts are still one, so turning pages never reports an
        // impression twice.
        advance(600);
        assertEquals(1, server.hits("track.example/impr/i1"));
        assertEquals(1, server.hits("track.example/impr/i2"));
    }
}
