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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TemplateAdViewTest extends SdkTestBase {
    private List<View> received;
    private YdError failed;
    private final List<Integer> clicks = new ArrayList<>();

    private void load(String key) throws Exception {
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
        await(() -> received != null || failed != null);
        assertNull(failed);
        assertEquals(2, received.size());
    }

    @Test
    public void gdtTemplateRationGivesTheViewsAndTheirClicks() throws Exception {
        server.put("template", rations(10, 100, "广点通"));
        load("template");

        ((ViewGroup) received.get(1)).getChildAt(0).performClick();
        assertEquals(Collections.singletonList(1), clicks);
        advance(6000);
        assertNull(failed);
    }

    @Test
    public void aGdtTemplateFailureIsTrackedAndTheNextAdvertiserFills() throws Exception {
        JSONObject answer = rations(10, 100, "广点通", "广点通");
        answer.getJSONArray("advertiser").getJSONObject(0).getJSONArray("adplaces").getJSONObject(0).put("appId", "");
        server.put("template", answer);
        load("template");
        await(() -> server.hits("/log/newErrorLog/v3?") == 1);
    }
}
