/*
 * Adapter that loads an interstitial through the SDK's UnifiedInterstitialAD and shows it straight
 * from the receive callback. load registers the class only when the SDK class resolves, and prints
 * the stack trace otherwise. handle sends a generic track, builds the ad with a listener and
 * starts loading. A no-ad callback ends in disposeError, which logs, tracks and calls onFailed
 * whether or not the request timed out.
 */
package com.yd.gdt;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.tracking.AdTracker;
import com.yd.config.util.Logger;
import com.yd.config.exception.YdError;

public class GdtInterstitialAdapter extends com.yd.base.adapter.InterstitialAdapter {
    private static int networkType() {
        return 2;
    }

    public static void load(AdViewAdRegistry registry) {
        try {
            Class<?> clazz = Class.forName("com.qq.e.ads.interstitial2.UnifiedInterstitialAD");
            if (clazz != null)
                registry.registerClass("广点通_" + networkType(), GdtInterstitialAdapter.class);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    private UnifiedInterstitialAD interstitialAD;

    @Override
    public void handle() {
        // Nothing is tracked or requested until the base class reports its configuration ready.
        if (!isConfigDataReady()) return;
        // The final argument is the requested count, one here, where the native adapter passes
        // adCount.
        AdTracker.getInstance().trackGeneric(key, uuid, ration, 1);
        interstitialAD = new UnifiedInterstitialAD(activityRef.get(), adPlace.appId, adPlace.adPlaceId, new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                // The ad is shown as soon as it arrives, unless the request has timed out.
                // Impression and display are reported at receipt, not at exposure.
                if (isTimeout) return;
                AdTracker.getInstance().trackImpression(key, uuid, ration);
                onYdAdDisplay();
                interstitialAD.show();
            }

            @Override
            public void onNoAD(AdError error) {
                disposeError(new YdError(error.getErrorCode(), error.getErrorMsg()));
            }

            @Override
            public void onADOpened() {
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADClicked() {
                // The click is tracked before onYdAdClick notifies the base class.
                AdTracker.getInstance().trackClick(key, uuid, ration);
                onYdAdClick();
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADClosed() {
            }
        });
        interstitialAD.loadAD();
    }

    @Override
    protected void disposeError(YdError error) {
        Logger.error("interstitial-error-gdt ==== " + error.toString());
        // The tracked code is "201" followed by the SDK error code, the same scheme the other
        // adapters use.
        AdTracker.getInstance().trackError(key, uuid, ration, "201" + error.getCode(), error.getMsg());
        onFailed();
    }
}
