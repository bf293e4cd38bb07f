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
import com.yd.base.interfaces.AdViewBannerListener;
import com.yd.config.exception.YdError;

import org.json.JSONObject;
import org.junit.Test;

public class YdBannerTest extends SdkTestBase {
    private View received;
    private YdError failed;

    private void request(String key) throws Exception {
        send(key);
        await(() -> received != null || failed != null);
    }

    private void send(String key) {
        received = null;
        failed = null;
        new YdBanner.Builder(activity).setKey(key).setWidth(640).setHeight(100).setMaxTimeoutSeconds(3)
                .setBannerListener(new AdViewBannerListener() {
                    @Override
                    public void onReceived(View view) {
                        received = view;
                    }

                    @Override
                    public void onAdClick() {
                    }

                    @Override
                    public void onAdFailed(YdError error) {
                        failed = error;
                    }
                }).build().requestBanner();
    }

    /** Sets one field of the n-th ration's ad place, or of the ration itself. */
    private static JSONObject set(JSONObject config, int n, String field, Object value) throws Exception {
        JSONObject ration = config.getJSONArray("advertiser").getJSONObject(n);
        (field.equals("weight") ? ration : ration.getJSONArray("adplaces").getJSONObject(0)).put(field, value);
        return config;
    }

    @Test
    public void directAdIsReceivedAndItsImpressionReported() throws Exception {
        server.put("banner", direct(imageAd("b1")));
        request("banner");
        assertNotNull(received);
        await(() -> server.hits("track.example/impr/b1") == 1);
    }

    @Test
    public void gdtTtAndS2sGiveTheBanner() throws Exception {
        server.put("gdt", rations(1, 100, "广点通"));
        request("gdt");
        assertTrue(received instanceof UnifiedBannerView);

        restartWithStoredTtAppId();
        server.put("tt", rations(1, 100, "头条"));
        request("tt");
        assertNull(failed);
        assertTrue(received.getClass() == View.class);

        server.put("s2s", new JSONObject().put("ret", 0).put("uuid", "u-s2s"));
        server.putS2s("s2s", direct(imageAd("s1")));
        request("s2s");
        assertTrue(((RelativeLayout) received).getChildAt(0) instanceof ImageView);
        assertEquals(1, server.hits("/s2s/v/3"));
    }

    @Test
    public void rationChosenByWeightThenNextAdvertiserThenFailure() throws Exception {
        restartWithStoredTtAppId();
        // weight 0 is never drawn: TT (weight 100) is picked though listed second
        server.put("w", set(rations(1, 100, "广点通", "头条"), 0, "weight", 0));
        request("w");
        assertTrue(received.getClass() == View.class);

        // TT fails on its empty code id: GDT, the other advertiser, is tried next
        server.put("f", set(set(rations(1, 100, "广点通", "头条"), 0, "weight", 0), 1, "adPlaceId", ""));
        request("f");
        assertTrue(received instanceof UnifiedBannerView);

        // GDT fails on its empty app id too: none left, the listener is told
        server.put("n", set(set(set(rations(1, 100, "广点通", "头条"), 0, "weight", 0), 1, "adPlaceId", ""), 0, "appId", ""));
        request("n");
        assertNull(received);
        assertNotNull(failed);
    }

    @Test
    public void timeoutReports7423OnlyWhenNothingCame() throws Exception {
        // the image never loads: nothing comes back but the timeout
        server.put("slow", direct(imageAd("t1").put("img_url", "no-url")));
        send("slow");
        advance(2999);
        assertNull(failed);
        advance(1);
        assertEquals(7423, failed.getCode());

        server.put("fast", direct(imageAd("t2")));
        request("fast");
        advance(10000);
        assertNotNull(received);
        assertNull(failed);
    }

    @Test
    public void offlineAndRefusedConfigFail() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        request("banner");
        assertEquals(0, failed.getCode());
        assertEquals(0, server.hits("mediaconfig"));

        shadowOf(cm).setActiveNetworkInfo(online);
        request("unknown"); // the server answers ret -1
        advance(10000); // and the timeout stays silent
        assertEquals("ret==-1", failed.getMsg());
        assertNull(received);
    }
}
