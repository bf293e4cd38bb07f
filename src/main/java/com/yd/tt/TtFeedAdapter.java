/*
 * Loads a batch of feed ads from the SDK and converts each into a YdNativePojo for the
 * AdViewNativeListener. handle(listener) stores the listener and starts the request, while the
 * no-argument handle does nothing. Each ad is converted by TtPojoTransfer together with this
 * adapter, and reportExposure and reportClick let later exposure and click events be tracked
 * against it. SDK errors and empty results pass through disposeError to onFailed.
 */
package com.yd.tt;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.adapter.NativeAdapter;
import com.yd.base.interfaces.AdViewNativeListener;
import com.yd.base.tracking.AdTracker;
import com.yd.common.pojo.YdNativePojo;
import com.yd.config.util.AppConfig;
import com.yd.config.util.Logger;
import com.yd.config.exception.YdError;
import com.yd.tt.config.TTAdManagerHolder;
import com.yd.tt.config.TtPojoTransfer;

import java.util.ArrayList;
import java.util.List;

public class TtFeedAdapter extends NativeAdapter {
    /**
     * Registers under "头条_3". When a Context is passed and "tt_app_id" is set, the SDK holder is
     * initialised with the first context.
     */
    public static void load(AdViewAdRegistry registry, Context... context) {
        try {
            Class cls = Class.forName("com.bytedance.sdk.openadsdk.TTAdNative");
            if (cls != null) {
                registry.registerClass("头条_" + getRegistryCode(), TtFeedAdapter.class);
                if (null != context && context.length > 0) {
                    String appId = AppConfig.getInstance().getString("tt_app_id");
                    if (!TextUtils.isEmpty(appId))
                        TTAdManagerHolder.init(context[0], appId);
                }
            }
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    public void handle() {
    }

    @Override
    public void destroy() {

    }

    /**
     * Tracks against the uuid argument rather than the adapter's own uuid field.
     */
    public void reportExposure(String uuid) {
        AdTracker.getInstance().trackImprEffect(key, uuid, ration);
    }

    public void reportClick(int index, String uuid) {
        // With no listener, the click is neither forwarded nor tracked.
        if (null == listener) return;
        listener.onAdClick(index);
        AdTracker.getInstance().trackClick(key, uuid, ration);
    }

    @Override
    public void handle(AdViewNativeListener listener) {
        this.listener = listener;
        if (!isConfigDataReady()) return;
        // The request is tracked with adCount, the number of ads asked for.
        AdTracker.getInstance().trackGeneric(key, uuid, ration, adCount);
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        if (ttAdManager == null) {
            if (this.listener == null) return;
            this.listener.onAdFailed(new YdError("no ad fill"));
            return;
        }
        TTAdNative mTTAdNative = ttAdManager.createAdNative(activityRef.get());
        // The accepted image size is fixed at 690 by 388, and adCount ads are requested.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adPlace.adPlaceId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(690, 388)
                .setAdCount(adCount)
                .build();
        mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                disposeError(new YdError(code, message));
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                // Ads that arrive after the timeout are dropped.
                if (isTimeout) return;
                // A null or empty batch is treated as an error with code 0.
                if (null == ads || ads.isEmpty()) {
                    disposeError(new YdError(0, "没有广告返回"));
                    return;
                }
                AdTracker.getInstance().trackImpression(key, uuid, ration);
                // Impression is tracked before the listener check, so with no listener the ads are
                // dropped and onSuccess is not called.
                if (null == TtFeedAdapter.this.listener) return;
                List<YdNativePojo> ydAds = new ArrayList<>();
                for (TTFeedAd feedAd : ads) {
                    // indexOf returns the first matching position, so for distinct ads it equals
                    // the loop position: the third ad gets index 2.
                    int index = ads.indexOf(feedAd);
                    TtPojoTransfer pojoTransfer = new TtPojoTransfer();
                    YdNativePojo ydAd = pojoTransfer.ttToYd(index, feedAd, TtFeedAdapter.this);
                    // Every converted ad carries the request's uuid.
                    ydAd.uuid = uuid;
                    ydAds.add(ydAd);
                }
                // The listener receives the whole list before onSuccess signals the base class.
                TtFeedAdapter.this.listener.onAdDisplay(ydAds);
                onSuccess();
            }
        });
    }

    private static int getRegistryCode() {
        return 3;
    }

    @Override
    protected void disposeError(YdError error) {
        Logger.error("native-error-tt == " + new YdError(error.getCode(), error.getMsg()));
        // The tracked code is "202" plus the error code, so the empty-batch error with code 0
        // becomes "2020".
        AdTracker.getInstance().trackError(key, uuid, ration, "202" + error.getCode(), error.getMsg());
        onFailed();
    }
}
