/*
 * Loads one interaction ad from the SDK and shows it at once over the current activity. handle
 * tracks the request, builds a 600 by 600 slot, and on load attaches the interaction listener and
 * optional download listener before calling showInteractionAd. Display and click are then reported
 * through AdTracker and the base hooks. SDK errors go to disposeError, while a missing manager
 * goes straight to the listener.
 */
package com.yd.tt;


import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.adapter.InterstitialAdapter;
import com.yd.base.tracking.AdTracker;
import com.yd.config.util.Logger;
import com.yd.config.exception.YdError;
import com.yd.tt.config.TTAdManagerHolder;

public class TtInteractionAdapter extends InterstitialAdapter {
    /**
     * Registers under "头条_2" when the SDK class can be loaded, and otherwise prints the exception.
     */
    public static void load(AdViewAdRegistry registry) {
        try {
            Class cls = Class.forName("com.bytedance.sdk.openadsdk.TTAdNative");
            if (cls != null)
                registry.registerClass("头条_" + getRegistryCode(), TtInteractionAdapter.class);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public void handle() {
        if (!isConfigDataReady()) return;
        // The request is tracked with a count of 1.
        AdTracker.getInstance().trackGeneric(key, uuid, ration, 1);
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        // Without a manager, the listener, when present, gets "no ad fill", and onFailed is not
        // called.
        if (ttAdManager == null) {
            if (listener == null) return;
            listener.onAdFailed(new YdError("no ad fill"));
            return;
        }
        TTAdNative mTTAdNative = ttAdManager.createAdNative(activityRef.get());
        // The accepted image size is fixed at 600 by 600, and deep links are allowed.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adPlace.adPlaceId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 600)
                .build();
        mTTAdNative.loadInteractionAd(adSlot, new TTAdNative.InteractionAdListener() {
            @Override
            public void onError(int code, String message) {
                disposeError(new YdError(code, message));
            }

            @Override
            public void onInteractionAdLoad(TTInteractionAd ad) {
                // An ad that arrives after the timeout is not shown. Impression is tracked on load,
                // but display is reported only when onAdShow fires.
                if (isTimeout) return;
                AdTracker.getInstance().trackImpression(key, uuid, ration);
                // Listeners are set before showInteractionAd, so they are in place when the ad is
                // shown.
                ad.setAdInteractionListener(new TTInteractionAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        AdTracker.getInstance().trackClick(key, uuid, ration);
                        onYdAdClick();
                    }

                    @Override
                    public void onAdShow() {
                        AdTracker.getInstance().trackImprEffect(key, uuid, ration);
                        onYdAdDisplay();
                    }

                    @Override
                    public void onAdDismiss() {

                    }
                });
                // Only ads whose interaction type is 4 get a download listener, and all of its
                // callbacks are empty.
                if (ad.getInteractionType() == 4) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {}

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {}

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {}

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {}

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {}

                        @Override
                        public void onInstalled(String fileName, String appName) {}
                    });
                }
                // Shows the ad over the activity held by activityRef.
                ad.showInteractionAd(activityRef.get());
            }
        });
    }

    @Override
    protected void disposeError(YdError error) {
        Logger.error("interstitial-error-tt ==== " + error.toString());
        // The tracked code is "201" plus the error code, so an error code of 20001 becomes
        // "20120001".
        AdTracker.getInstance().trackError(key, uuid, ration, "201" + error.getCode(), error.getMsg());
        onFailed();
    }

    /**
     * Supplies the numeric suffix of the registry key used in load.
     */
    private static int getRegistryCode() {
        return 2;
    }
}
