/*
 * Requests native ads through YdNative, then binds the YdNativePojo list from onAdDisplay to views
 * the test builds. The tests cover exposure and click tracking of direct ads, and the fallback
 * from GDT's unified or older API to TT feeds and the s2s endpoint. They also cover partial fills,
 * timeouts and argument checks. The listener records the shown list, the last error and every
 * click position. request() waits on the first two, and clicks keeps growing through a test, so
 * each expected click list counts from that test's start.
 */
package com.yd.ydsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.yd.base.interfaces.AdViewNativeListener;
import com.yd.common.h5.YdH5Activity;
import com.yd.common.pojo.YdNativePojo;
import com.yd.config.exception.YdError;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class YdNativeTest extends SdkTestBase {
    private List<YdNativePojo> shown;
    private YdError failed;
    private final List<Integer> clicks = new ArrayList<>();
    private final AdViewNativeListener listener = new AdViewNativeListener() {
        @Override
        public void onAdDisplay(List<YdNativePojo> list) {
            shown = list;
        }

        @Override
        public void onAdClick(int pos) {
            clicks.add(pos);
        }

        @Override
        public void onAdFailed(YdError error) {
            failed = error;
        }
    };


    /**
     * Clears both results, asks for count ads with a five-second cap and waits for either
     * callback. A failure fails the test here, so callers only ever get a shown list.
     */
    private List<YdNativePojo> request(String key, int count) throws Exception {
        shown = null;
        failed = null;
        new YdNative.Builder(activity).setKey(key).setAdCount(count).setMaxTimeoutSeconds(5)
                .setNativeListener(listener).build().requestNative();
        await(() -> shown != null || failed != null);
        assertNull(failed);
        return shown;
    }

    /** An ad view with a click view in it. */
    private FrameLayout adView() {
        FrameLayout view = new FrameLayout(activity);
        // The 100x50 child is the click view that tests bind and tap. The frame stays detached
        // until show() adds it.
        view.addView(new View(activity), new FrameLayout.LayoutParams(100, 50));
        return view;
    }

    private FrameLayout show(FrameLayout view) {
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, new FrameLayout.LayoutParams(300, 200));
        return view;
    }

    /**
     * Builds one advertiser with a single type-3 ad place named place-<id>. An empty appId or a
     * weight of 0 lets a test steer which advertiser ends up filling.
     */
    private static JSONObject ration(int id, String name, String appId, double weight) throws Exception {
        JSONObject place = new JSONObject().put("appId", appId).put("adPlaceId", "place-" + id).put("type", 3);
        return new JSONObject().put("advertiserId", id).put("name", name).put("weight", weight)
                .put("adplaces", new JSONArray().put(place));
    }

    private void assertLanding(String url) {
        // Takes the next started activity Robolectric recorded, so each call consumes one start.
        // The activity must be YdH5Activity with the ad's landing URL in the url extra.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(YdH5Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra("url"));
    }

    @Test
    public void directAdsShowReportTheirExposureOnceAndClicksOpenTheLandingPage() throws Exception {
        server.put("native", direct(imageAd("n1"), imageAd("n2")));
        List<YdNativePojo> ads = request("native", 2);
        assertEquals(Arrays.asList("n1", "n2"), Arrays.asList(ads.get(0).title, ads.get(1).title));

        FrameLayout view = adView();
        // The view is bound and tapped while still detached, so click tracking and the landing
        // page do not wait for exposure.
        ads.get(1).bindViewGroup(view);
        ads.get(1).bindClickViews(Collections.singletonList(view.getChildAt(0)));
        advance(300);
        view.getChildAt(0).performClick();
        await(() -> server.hits("track.example/click/n2") == 1);
        assertLanding("http://landing.example/n2");
        // 300 ms passed after binding, yet no impression was sent because the view is not on
        // screen.
        assertEquals(0, server.hits("track.example/impr/n2")); // not shown yet

        show(view);
        // Once the view is attached, 300 ms of clock leads to n2's impression being reported.
        advance(300);
        await(() -> server.hits("track.example/impr/n2") == 1);
        ads.get(1).bindViewGroup(view); // bound again, as a recycled list item is
        // The rebinding plus another 600 ms must not send n2's impression again; the count is
        // checked to stay at 1 below.
        advance(600);
        // clickAD on an ad never bound to a view still reports n1's click and opens its page.
        ads.get(0).clickAD(view);
        await(() -> server.hits("track.example/click/n1") == 1);
        assertLanding("http://landing.example/n1");
        // onAdClick gets list positions in the order of the clicks: 1 for the tap on n2, then 0
        // for n1.
        assertEquals(Arrays.asList(1, 0), clicks);
        assertEquals(1, server.hits("track.example/impr/n2"));
        assertEquals(0, server.hits("track.example/impr/n1"));
    }

    @Test
    public void rationsFillFromGdtUnifiedOrOlderApiThenTtFeedThenS2s() throws Exception {
        server.put("native2.0", rations(3, 100, "广点通")); // a key ending in "2.0" takes the unified API
        List<YdNativePojo> unified = request("native2.0", 2);
        // Two ads are asked for and both come from the same place-1 load, in index order.
        assertEquals(Arrays.asList("Ad place-1 #0", "Ad place-1 #1"), Arrays.asList(unified.get(0).title, unified.get(1).title));
        FrameLayout view = show(adView());
        // Kept before render, because render moves the view into a new parent.
        ViewGroup content = (ViewGroup) view.getParent();
        show(adView()); // a sibling below it
        unified.get(1).bindViewGroup(view);
        unified.get(1).bindClickViews(Collections.singletonList(view.getChildAt(0)));
        // render wraps the bound view in a NativeAdContainer placed at the view's old index. The
        // sibling added after it stays below.
        unified.get(1).render();
        assertTrue(view.getParent() instanceof NativeAdContainer);
        assertEquals(0, content.indexOfChild((View) view.getParent())); // in its old place
        view.getChildAt(0).performClick();
        // The tap on the wrapped view's click view still reaches onAdClick with position 1.
        assertEquals(Collections.singletonList(1), clicks);

        server.put("native-gdt", rations(3, 100, "广点通")); // else the older NativeAD
        YdNativePojo older = request("native-gdt", 1).get(0);
        FrameLayout other = show(adView());
        older.bindViewGroup(other);
        // With the older API the bound view keeps its parent; no container is put around it.
        assertFalse(other.getParent() instanceof NativeAdContainer);
        assertEquals("Ad place-1 #0", older.title);

        // GDT without app id fails, the other advertiser's TT feed fills (its app id stored before the start)
        restartWithStoredTtAppId();
        server.put("native-tt", new JSONObject().put("ret", 0).put("uuid", "u-tt")
                .put("advertiser", new JSONArray().put(ration(1, "广点通", "", 100)).put(ration(2, "头条", "app-2", 0))));
        assertEquals("Ad 1 of place-2", request("native-tt", 1).get(0).title);

        server.put("native-s2s", new JSONObject().put("ret", 0).put("uuid", "u-s2s"));
        server.putS2s("native-s2s", direct(imageAd("s1")));
        // With only a uuid in the config, the ad comes from the s2s request.
        assertEquals("s1", request("native-s2s", 1).get(0).title);
    }

    @Test
    public void aPartialFillIsShownAndTheTimeoutStaysSilent() throws Exception {
        server.put("partial", direct(imageAd("p1")));
        server.putS2s("partial", direct(imageAd("p2")));
        // Three ads are wanted. The direct config gives p1 and the s2s request p2, and the two are
        // shown instead of a failure.
        List<YdNativePojo> ads = request("partial", 3);
        assertEquals(Arrays.asList("p1", "p2"), Arrays.asList(ads.get(0).title, ads.get(1).title));

        server.put("short", direct(imageAd("q1"))); // the s2s request finds nothing
        assertEquals(1, request("short", 3).size());
        // Six seconds is past the five-second cap. No onAdFailed follows once a partial list has
        // been shown.
        advance(6000);
        assertNull(failed);
    }

    @Test
    public void aShortAdvertiserFillAsksAgainAndAConfigAfterTheTimeoutIsDropped() throws Exception {
        // weight 0 leaves the ration to s2s, which gives one of the two still wanted
        server.put("short", direct(imageAd("d1")).put("advertiser", new JSONArray().put(ration(1, "广点通", "app-1", 0))));
        server.putS2s("short", direct(imageAd("s1")));
        // All three ads arrive but the s2s endpoint is hit twice. A fill still short of the count
        // makes the SDK ask s2s again.
        assertEquals(3, request("short", 3).size());
        assertEquals(2, server.hits("/s2s/v/3"));

        CountDownLatch late = new CountDownLatch(1);
        // The config for "late" is held on the latch, so the five-second timeout passes with no
        // answer.
        server.put("late", held(direct(imageAd("l1")), late));
        // Cleared by hand because request() is bypassed here; it would wait for the display and
        // assert no failure.
        shown = null;
        new YdNative.Builder(activity).setKey("late").setAdCount(1).setMaxTimeoutSeconds(5)
                .setNativeListener(listener).build().requestNative();
        advance(5000);
        assertEquals(7423, failed.getCode());
        answerHeld(late);
        // The config released after the timeout must not lead to a display.
        assertNull(shown);
    }

    @Test
    public void aMissingKeyListenerOrActivityIsToldByAToast() throws Exception {
        // A missing key gets its own toast here, while YdInterstitial reports the same case with
        // its incomplete-parameters text.
        new YdNative.Builder(activity).setNativeListener(listener).build().requestNative();
        assertEquals("缺少key", ShadowToast.getTextOfLatestToast());
        new YdNative.Builder(activity).setKey("native").build().requestNative();
        assertEquals("参数不齐全", ShadowToast.getTextOfLatestToast());
        new YdNative.Builder(activity.getApplicationContext()).setKey("native").setNativeListener(listener).build().requestNative();
        assertEquals("请传入持有Activity引用的Context", ShadowToast.getTextOfLatestToast());
        // Six seconds on, no request has reached the server and neither callback has run, so these
        // checks report only through toasts.
        advance(6000);
        assertTrue(server.requests().isEmpty());
        assertNull(shown);
        assertNull(failed);
    }
}
