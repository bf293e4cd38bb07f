/*
 * Requests one banner ad from the SDK through TTAdManagerHolder and hands its view to the base
 * class. load registers the class and, when given a Context and a non-empty "tt_app_id" setting,
 * initialises the holder. handle depends on that, and reports "no ad fill" when the holder has no
 * manager. Once a banner loads, its view goes to onYdAdSuccess, then interaction, download and
 * dislike listeners are attached. SDK errors pass through disposeError to onFailed.
 */
package com.yd.tt;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.adapter.BannerAdapter;
import com.yd.base.tracking.AdTracker;
import com.yd.config.util.AppConfig;
import com.yd.config.util.Logger;
import com.yd.config.exception.YdError;
import com.yd.tt.config.TTAdManagerHolder;

public class TtBannerAdapter extends BannerAdapter {
    /**
     * Registers under "头条_1" when the SDK class can be loaded. The SDK is initialised only when at
     * least one Context is passed, and only the first is used.
     */
    public static void load(AdViewAdRegistry registry, Context... context) {
        try {
            Class cls = Class.forName("com.bytedance.sdk.openadsdk.TTAdNative");
            if (cls != null) {
                registry.registerClass("头条_" + getRegistryCode(), TtBannerAdapter.class);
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
    protected void disposeError(YdError error) {
        // Logs the error and calls onFailed. No error event is sent to AdTracker here.
        Logger.error("ms_banner-error-tt == " + new YdError(error.getCode(), error.getMsg()));
        onFailed();
    }

    @Override
    public void handle() {
        if (!isConfigDataReady()) return;
        // The request is tracked with a count of 1.
        AdTracker.getInstance().trackGeneric(key, uuid, ration, 1);
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        // Without a manager no request starts. The listener, when present, gets "no ad fill", and
        // onFailed is not called on this path.
        if (ttAdManager == null) {
            if (listener == null) return;
            listener.onAdFailed(new YdError("no ad fill"));
            return;
        }
        TTAdNative mTTAdNative = ttAdManager.createAdNative(activityRef.get());
        // The accepted image size comes from the width and height fields, and deep links are
        // allowed.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adPlace.adPlaceId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(width, height)
                .build();
        mTTAdNative.loadBannerAd(adSlot, new TTAdNative.BannerAdListener() {

            @Override
            public void onError(int code, String message) {
                disposeError(new YdError(code, message));
            }

            @Override
            public void onBannerAdLoad(final TTBannerAd ad) {
                // A null ad, or one that arrives after the timeout, returns with nothing tracked or
                // reported.
                if (ad == null || isTimeout) return;
                // Impression is tracked before the view check, so an ad with no banner view is
                // counted but never handed over.
                AdTracker.getInstance().trackImpression(key, uuid, ration);
                View bannerView = ad.getBannerView();
                if (bannerView == null) {
                    return;
                }
                // The view is handed to the base class before the listeners are attached.
                onYdAdSuccess(bannerView);
                ad.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        AdTracker.getInstance().trackClick(key, uuid, ration);
                        onYdAdClick();
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        // Show events send only the impression-effect event, because success was
                        // already reported on load.
                        AdTracker.getInstance().trackImprEffect(key, uuid, ration);
                    }
                });
                bindDownloadListener(ad);
                // Dislike selections and cancels are ignored by this adapter.
                ad.setShowDislikeIcon(new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value) {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
    }

    @Override
    public void destroy() {

    }

    /**
     * Set by the first onDownloadActive so the in-progress message is logged once. It is never
     * reset, so later downloads on the same adapter do not log it again.
     */
    private boolean downloadStarted = false;

    /**
     * Download callbacks only log state changes and do not affect tracking.
     */
    private void bindDownloadListener(TTBannerAd ttBannerAd) {
        ttBannerAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                Logger.info("点击图片开始下载");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!downloadStarted) {
                    downloadStarted = true;
                    Logger.info("下载中，点击图片暂停");
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                Logger.info("下载暂停，点击图片继续");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                Logger.info("下载失败，点击图片重新下载");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                Logger.info("安装完成，点击图片打开");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                Logger.info("点击图片安装");
            }
        });
    }

    /**
     * Supplies the numeric suffix of the registry key used in load.
     */
    private static int getRegistryCode() {
        return 1;
    }
}
