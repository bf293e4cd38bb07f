package com.yd.ydsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.yd.base.interfaces.AdViewBannerListener;
import com.yd.config.exception.YdError;

import org.junit.Test;

public class YdBannerTest extends SdkTestBase {
    private View received;
    private YdError failed;

    private void request(String key) {
        new YdBanner.Builder(activity).setKey(key).setWidth(640).setHeight(100).setMaxTimeoutSeconds(5)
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

    @Test
    public void directAdIsReceivedAndItsImpressionReported() throws Exception {
        server.put("banner", direct(imageAd("b1")));
        request("banner");
        await(() -> received != null || failed != null);
        assertNotNull(received);
        await(() -> server.hits("track.example/impr/b1") == 1);
    }
}
