/*
 * Tests YdBanner through SdkTestBase. The server's config decides whether the banner comes from a
 * direct ad, a GDT or TT ration, or the s2s request, and in which order rations are tried. Other
 * tests check the 3-second timeout against a held answer. They also check that another banner's
 * destroy, missing listener or timeout leaves this one alone. Finally, no network, an unknown key
 * and a refused connection must each end in onAdFailed.
 */
package com.yd.ydsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qq.e.ads.banner2.UnifiedBannerView;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.CountDownLatch;

public class YdBannerTest extends SdkTestBase {
    /** Sets one field of the n-th ration's ad place, or of the ration itself. */
    private static JSONObject set(JSONObject config, int n, String field, Object value) throws Exception {
        JSONObject ration = config.getJSONArray("advertiser").getJSONObject(n);
        (field.equals("weight") ? ration : ration.getJSONArray("adplaces").getJSONObject(0)).put(field, value);
        return config;
    }

    @Test
    public void directAdIsReceivedAndItsImpressionReported() throws Exception {
        server.put("banner", direct(imageAd("b1")));
        requestBanner("banner");
        assertNotNull(bannerView);
        await(() -> server.hits("track.example/impr/b1") == 1);
    }

    @Test
    public void gdtTtAndS2sGiveTheBanner() throws Exception {
        server.put("gdt", rations(1, 100, "广点通"));
        requestBanner("gdt");
        // A GDT ration yields a UnifiedBannerView as the banner.
        assertTrue(bannerView instanceof UnifiedBannerView);

        restartWithStoredTtAppId();
        server.put("tt", rations(1, 100, "头条"));
        requestBanner("tt");
        assertNull(bannerError);
        // The TT banner arrives as a plain View, so the exact class is compared rather than tested
        // with instanceof.
        assertTrue(bannerView.getClass() == View.class);

        // ret 0 with neither ads nor advertisers makes the SDK call the s2s endpoint; its direct
        // ad comes back as a RelativeLayout whose first child is an ImageView.
        server.put("s2s", new JSONObject().put("ret", 0).put("uuid", "u-s2s"));
        server.putS2s("s2s", direct(imageAd("s1")));
        requestBanner("s2s");
        assertTrue(((RelativeLayout) bannerView).getChildAt(0) instanceof ImageView);
        assertEquals(1, server.hits("/s2s/v/3"));
    }

    @Test
    public void rationChosenByWeightThenNextAdvertiserThenFailure() throws Exception {
        restartWithStoredTtAppId();
        // weight 0 is never drawn: TT (weight 100) is picked though listed second
        server.put("w", set(rations(1, 100, "广点通", "头条"), 0, "weight", 0));
        requestBanner("w");
        assertTrue(bannerView.getClass() == View.class);

        // TT fails on its empty code id: GDT, the other advertiser, is tried next
        server.put("f", set(set(rations(1, 100, "广点通", "头条"), 0, "weight", 0), 1, "adPlaceId", ""));
        requestBanner("f");
        assertTrue(bannerView instanceof UnifiedBannerView);

        // GDT fails on its empty app id too: none left, the listener is told
        server.put("n", set(set(set(rations(1, 100, "广点通", "头条"), 0, "weight", 0), 1, "adPlaceId", ""), 0, "appId", ""));
        requestBanner("n");
        assertNull(bannerView);
        assertNotNull(bannerError);
    }

    @Test
    public void timeoutReports7423OnlyWhenNothingCame() throws Exception {
        // the config comes only after the timeout: nothing comes back but the timeout
        CountDownLatch slow = new CountDownLatch(1);
        server.put("slow", held(direct(imageAd("t1")), slow));
        sendBanner("slow");
        // The clock is now 1 ms short of the 3-second timeout, so there is no error yet; one more
        // millisecond fires it.
        advance(2999);
        assertNull(bannerError);
        advance(1);
        assertEquals(7423, bannerError.getCode());
        // The late config is let through afterwards and must not produce a view once the timeout
        // has reported.
        answerHeld(slow);
        assertNull(bannerView);

        server.put("fast", direct(imageAd("t2")));
        requestBanner("fast");
        // Once the answer is in, running the clock far past the timeout must add no error.
        advance(10000);
        assertNotNull(bannerView);
        assertNull(bannerError);
    }

    @Test
    public void anotherBannersNullListenerTimeoutAndDestroyLeaveThisOneAlone() throws Exception {
        server.put("gdt", rations(1, 100, "广点通"));
        // A second banner with its own key and no listener; destroying it while the first request
        // is in flight must not cancel the first.
        YdBanner other = new YdBanner.Builder(activity).setKey("other").build();
        other.requestBanner();
        sendBanner("gdt");
        other.destroy();
        await(() -> bannerView != null || bannerError != null);
        assertTrue(bannerView instanceof UnifiedBannerView);

        CountDownLatch slow = new CountDownLatch(1);
        server.put("slow", held(direct(imageAd("t1")), slow));
        new YdBanner.Builder(activity).setKey("slow").build().requestBanner(); // no listener
        advance(3000); // the listener-less banner times out quietly
        answerHeld(slow);
        // Only sendBanner's listener writes bannerError, so this shows the listener-less banner's
        // timeout and late answer reach no other listener and throw nothing.
        assertNull(bannerError);
    }

    @Test
    public void offlineAndRefusedConfigFail() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the request fails at once with code 0, and the server never sees
        // a mediaconfig call.
        shadowOf(cm).setActiveNetworkInfo(null);
        requestBanner("banner");
        assertEquals(0, bannerError.getCode());
        assertEquals(0, server.hits("mediaconfig"));

        shadowOf(cm).setActiveNetworkInfo(online);
        requestBanner("unknown"); // the server answers ret -1
        advance(10000); // and the timeout stays silent
        // A ret -1 answer reaches the listener with the message "ret==-1".
        assertEquals("ret==-1", bannerError.getMsg());
        assertNull(bannerView);

        System.setProperty("http.proxyPort", "1"); // nothing listens there: the config request is refused
        requestBanner("banner");
        assertTrue(bannerError.getMsg().contains("ConnectException"));
    }
}
