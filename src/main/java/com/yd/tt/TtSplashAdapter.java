/*
 * Adapts the SDK's splash ad to the SpreadAdapter base. registerAdapter registers the class under
 * the 头条_7 key and, given a context and a configured tt_app_id, initializes the SDK through
 * TTAdManagerHolder, whose manager the reward video adapter also reads. handle requests one splash
 * with a 2000 timeout, puts the returned view into viewGroup with the SDK countdown off, and maps
 * click, show, skip and countdown-end events onto tracking and the base callbacks. Load errors
 * pass through disposeError, which tracks them before calling onFailed.
 */
package com.yd.tt;

import android.content.Context;
import android.support.annotation.MainThread;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.adapter.SpreadAdapter;
import com.yd.base.tracking.AdTracker;
import com.yd.config.util.AppConfig;
import com.yd.config.util.Logger;
import com.yd.config.exception.YdError;
import com.yd.tt.config.TTAdManagerHolder;

public class TtSplashAdapter extends SpreadAdapter {

    /**
     * Suffix of the registry key built in registerAdapter.
     */
    private static int getAdTypeId() {
        return 7;
    }

    /**
     * Only the first context is used, and the SDK is initialized only when tt_app_id is non-empty;
     * repeated calls reach TTAdManagerHolder.init, which ignores all but the first.
     */
    public static void registerAdapter(AdViewAdRegistry registry, Context... context) {
        Class cls;
        try {
            cls = Class.forName("com.bytedance.sdk.openadsdk.TTAdNative");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }
        if (cls != null) {
            registry.registerClass("头条_" + getAdTypeId(), TtSplashAdapter.class);
            if (context != null && context.length > 0) {
                String app_id = AppConfig.getInstance().getString("tt_app_id");
                if (!TextUtils.isEmpty(app_id)) {
                    TTAdManagerHolder.init(context[0], app_id);
                }
            }
        }
    }


    @Override
    public void handle() {
        // Without ready config data nothing is tracked or requested.
        if (!isConfigDataReady())
            return;
        AdTracker.getInstance().trackGeneric(key, uuid, ration, 1);
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        if (ttAdManager != null) {//创建TTAdNative对象,用于调用TT广告
            TTAdNative ttAdNative = ttAdManager.createAdNative(activityRef.get());
            //创建广告请求参数AdSlot
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(adPlace.adPlaceId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .build();
            // The 2000 passed after the listener is the SDK's load timeout for this request.
            ttAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {

                @MainThread
                @Override
                public void onError(int code, String message) {
                    disposeError(new YdError(code, message));
                }

                // An SDK timeout reports nothing here; timeout tracking is done in requestTimeout.
                @MainThread
                @Override
                public void onTimeout() {

                }

                @MainThread
                @Override
                public void onSplashAdLoad(TTSplashAd splashAd) {
                    // A null ad returns without any callback, so the listener hears neither
                    // success nor failure. An ad that arrives after the timeout is not shown.
                    if (splashAd == null || isTimeout) {
                        return;
                    }
                    // Once past the checks, the impression is tracked and the container is cleared
                    // before the splash view is added, leaving that view as its only child.
                    AdTracker.getInstance().trackImpression(key, uuid, ration);
                    //获取SplashView
                    View view = splashAd.getSplashView();
                    //把SplashView 添加到ViewGroup中
                    viewGroup.removeAllViews();

                    //添加开屏广告实现视图结构
                    viewGroup.addView(view);
                    //不开启SDK的开屏广告倒计时
                    splashAd.setNotAllowSdkCountdown();
                    splashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                            AdTracker.getInstance().trackClick(key, uuid, ration);
                            onYdAdClick();
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            AdTracker.getInstance().trackImprEffect(key, uuid, ration);
                            // Success is reported when the ad is actually shown, not when it
                            // loads.
                            onYdAdSuccess();
                        }

                        @Override
                        public void onAdSkip() {
                            // Skip is forwarded as a click on skipView only when both the view and
                            // its listener are set; otherwise it is dropped.
                            if (skipView != null && skipClickListener != null) {
                                skipClickListener.onClick(skipView);
                            }
                        }

                        @Override
                        public void onAdTimeOver() {
                            if (listener != null) {
                                listener.onAdClose();
                            }
                        }
                    });
                }
            }, 2000);
        } else {
            // Without an initialized manager the failure goes straight to the listener, skipping
            // disposeError, so no error is tracked.
            if (listener == null) {
                return;
            }
            listener.onAdFailed(new YdError("no ad fill"));
        }
    }

    @Override
    protected void disposeError(YdError error) {
        Logger.error("splash-error-tt === " + error.toString());
        // The tracked code is the text 202 followed by the SDK code, for example code 40001 gives
        // 20240001.
        AdTracker.getInstance().trackError(key,uuid,ration,"202"+ error.getCode(), error.getMsg());
        onFailed();
    }

    @Override
    public void requestTimeout() {
        super.requestTimeout();
        // The timeout error is tracked only when ration is set.
        if(ration != null) {
            AdTracker.getInstance().trackError(key, uuid, ration, "2027423", "拉取广告时间超时");
        }
    }
}
