/*
 * Loads template ads through the TemplateAdView singleton and keeps the last views, last failure
 * and click positions in fields that the listener writes. The cases cover: a GDT ration that
 * returns two views with clicks reported by index; a failing first GDT advertiser that is logged
 * while the next one fills; and a load with no source that fails at once. They also cover a load
 * whose request is never answered, which fails with 7423 after the timeout.
 */
package com.yd.base.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.yd.base.interfaces.AdViewTemplateListener;
import com.yd.config.exception.YdError;
import com.yd.ydsdk.SdkTestBase;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TemplateAdViewTest extends SdkTestBase {
    private List<View> received;
    private YdError failed;
    private final List<Integer> clicks = new ArrayList<>();

    /**
     * Every load shares one listener's fields, so a test resets them before reusing them.
     */
    private void load(String key) {
        // The test asks for 2 views, matching the size checks below.
        TemplateAdView.getInstance().load(new WeakReference<Context>(activity), key, 2, 640, 360,
                new AdViewTemplateListener() {
                    @Override
                    public void onReceived(List<View> views) {
                        received = new ArrayList<>(views);
                    }

                    @Override
                    public void onAdClick(int pos) {
                        clicks.add(pos);
                    }

                    @Override
                    public void onAdFailed(YdError error) {
                        failed = error;
                    }
                });
    }

    @Test
    public void gdtTemplateRationGivesTheViewsAndTheirClicks() throws Exception {
        server.put("template", rations(10, 100, "广点通"));
        load("template");
        await(() -> received != null || failed != null);
        assertNull(failed);
        assertEquals(2, received.size());

        ((ViewGroup) received.get(1)).getChildAt(0).performClick();
        assertEquals(Collections.singletonList(1), clicks);
        // Advancing past any timeout shows that no failure arrives once views have been delivered.
        advance(6000);
        assertNull(failed);
    }

    @Test
    public void aGdtTemplateFailureIsTrackedAndTheNextAdvertiserFills() throws Exception {
        JSONObject answer = rations(10, 100, "广点通", "广点通");
        // An empty appId makes the first GDT advertiser fail, so the second one must fill.
        answer.getJSONArray("advertiser").getJSONObject(0).getJSONArray("adplaces").getJSONObject(0).put("appId", "");
        server.put("template", answer);
        load("template");
        await(() -> received != null || failed != null);
        assertNull(failed);
        assertEquals(2, received.size());
        // The first advertiser's failure is sent as exactly one error log.
        await(() -> server.hits("/log/newErrorLog/v3?") == 1);
    }

    @Test
    public void withNoSourceTheFailureComesAtOnceAndTheNextLoadStillTimesOut() throws Exception {
        // no ration, and no s2s template here
        server.put("none", new JSONObject().put("ret", 0).put("uuid", "u-none"));
        load("none");
        await(() -> failed != null);

        // the server takes the request but never answers: nothing comes
        failed = null;
        // The silent socket accepts the connection but never answers, so only the timeout can end
        // the load.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            load("nothing");
            // 5000 ms of fake time is enough for the timeout to fire with 7423.
            advance(5000);
        }
        assertEquals(7423, failed.getCode());
        assertNull(received);
    }
}
