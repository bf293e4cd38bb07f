/*
 * Tests YdSlideBanner, which fills a container with a BannerNew of native-ad pages, or with a
 * default view when no ads come. request() builds the banner for a key with two ads at 640 by 100.
 * It also records, in order, every image URL the SDK hands to the loader callback. Answers come
 * from the server that SdkTestBase starts, and await drives the main looper until the views
 * appear.
 */
package com.yd.empty.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ms.banner.BannerNew;
import com.yd.empty.R;
import com.yd.ydsdk.SdkTestBase;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class YdSlideBannerTest extends SdkTestBase {
    /**
     * Filled by the image loader passed to requestSlideBanner; never cleared, so each test sees
     * only its own requests.
     */
    private final List<String> loaded = new ArrayList<>();

    private FrameLayout request(String key) {
        FrameLayout container = new FrameLayout(activity);
        new YdSlideBanner.Builder(activity).setContainer(container).setKey(key).setAdCount(2)
                .setWidth(640).setHeight(100).build()
                .requestSlideBanner((imageView, url) -> loaded.add(url));
        return container;
    }

    @Test
    public void nativeAdsBecomeBannerPages() throws Exception {
        server.put("slide", direct(imageAd("s1"), imageAd("s2")));
        FrameLayout container = request("slide");
        BannerNew banner = container.findViewById(R.id.banner);
        // Two direct ads give two pages, and the loader is called once per ad in the order the
        // server listed them.
        await(() -> banner.getChildCount() == 2);
        assertEquals(Arrays.asList("http://static.example/s1.png", "http://static.example/s2.png"), loaded);
        assertEquals("s1", ((TextView) banner.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("s2", ((TextView) banner.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aFailureOrAnEmptyAnswerShowsTheDefaultView() throws Exception {
        FrameLayout refused = request("refused"); // the server knows no such key: ret -1
        server.put("empty", new JSONObject().put("ret", 0).put("uuid", "u-empty")); // nothing direct, nothing from s2s
        FrameLayout empty = request("empty");
        for (FrameLayout container : Arrays.asList(refused, empty)) {
            // On a failure or an empty answer, the banner is removed and a single default view
            // takes the container.
            await(() -> container.findViewById(R.id.banner) == null);
            assertEquals(1, container.getChildCount());
            View defaultView = container.getChildAt(0);
            assertFalse(defaultView instanceof BannerNew);
            assertTrue(defaultView.getLayoutParams().width > 0);
            // The default view keeps the requested 640:100 ratio in integer arithmetic; a width of
            // 1080, for example, gives a height of 1080 * 100 / 640 = 168.
            assertEquals(defaultView.getLayoutParams().width * 100 / 640, defaultView.getLayoutParams().height);
        }
        assertTrue(loaded.isEmpty());
    }

    @Test
    public void aMarkedAdOpensItsPageWhenNoListenerIsSet() throws Exception {
        // The click URL carries a marker in its query string; with it and no click listener set, a
        // click starts an Activity whose url extra is exactly this page.
        String page = "http://landing.example/s1?lanigirOaideMsi";
        server.put("marked", direct(imageAd("s1").put("click_url", page)));
        BannerNew banner = request("marked").findViewById(R.id.banner);
        await(() -> banner.getChildCount() == 1);
        // The looper clock is run on before the click, as in the other click tests.
        advance(600);
        banner.getChildAt(0).findViewById(R.id.ll_container).performClick();
        assertEquals(page, shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }
}
