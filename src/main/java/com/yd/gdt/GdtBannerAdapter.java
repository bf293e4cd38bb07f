/*
 * Adapter that loads a single banner through the ad SDK's UnifiedBannerView and reports its life
 * cycle to AdTracker and the BannerAdapter base class. load registers the class only when the SDK
 * banner class can be found. handle builds the banner with an anonymous listener. Receipt leads to
 * onYdAdSuccess, clicks lead to onYdAdClick, and a no-ad callback goes through disposeError. The
 * base class's isTimeout flag makes callbacks that arrive after a timeout drop out.
 */
package com.yd.gdt;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.adapter.BannerAdapter;
import com.yd.base.tracking.AdTracker;
import com.yd.config.util.Logger;
import com.yd.config.exception.YdError;

public class GdtBannerAdapter extends BannerAdapter {
    private static int networkType() {
        return 1;
    }

    public static void load(AdViewAdRegistry registry) {
        try {
            Class<?> clazz = Class.forName("com.qq.e.ads.banner2.UnifiedBannerView");
            if (clazz != null) {
                // The key joins the fixed prefix with networkType(), so each adapter in this
                // package registers under its own suffix.
                registry.registerClass("广点通_" + networkType(), GdtBannerAdapter.class);
            }
        } catch (ClassNotFoundException e) {
        }
    }

    private UnifiedBannerView banner;

    @Override
    protected void disposeError(YdError error) {
        Logger.error("ms_banner-error-gdt == " + new YdError(error.getCode(), error.getMsg()));
        // The tracked code is "201" followed by the SDK code as text, so code 5004 is tracked as
        // "2015004".
        AdTracker.getInstance().trackError(key, uuid, ration, "201" + error.getCode(), error.getMsg());
        // A timed-out request still has its error tracked, but onFailed is skipped.
        if (isTimeout) return;
        onFailed();
    }

    @Override
    public void handle() {
        if (!isConfigDataReady()) return;
        AdTracker.getInstance().trackGeneric(key, uuid, ration, 1);
        banner = new UnifiedBannerView(activityRef.get(), adPlace.appId, adPlace.adPlaceId, new UnifiedBannerADListener() {
            @Override
            public void onADReceive() {
                if (isTimeout) return;
                AdTracker.getInstance().trackImpression(key, uuid, ration);
                if (null != banner)
                    onYdAdSuccess(banner);
            }

            @Override
            public void onADExposure() {
                AdTracker.getInstance().trackImprEffect(key, uuid, ration);
            }

            @Override
            public void onADClosed() {

            }

            @Override
            public void onADClicked() {
                AdTracker.getInstance().trackClick(key, uuid, ration);
                onYdAdClick();
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADOpenOverlay() {
            }

            @Override
            public void onADCloseOverlay() {
            }

            @Override
            public void onNoAD(AdError error) {
                disposeError(new YdError(error.getErrorCode(), error.getErrorMsg()));
            }
        });

        banner.setRefresh(0);
        banner.loadAD();
    }

    @Override
    public void destroy() {
        super.destroy();
        if (null != banner) banner.destroy();
    }
}
