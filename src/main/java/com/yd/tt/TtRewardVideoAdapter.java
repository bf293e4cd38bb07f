/*
 * Adapts the SDK's reward video ad to the VideoAdapter base. load registers the adapter only when
 * the SDK class is present, handle requests one ad through the manager held by TTAdManagerHolder,
 * and show plays the ad once it has loaded. The load callback stores the ad, reports it prepared,
 * and attaches interaction and download listeners that forward show, click, close and
 * verified-reward events to videoListener and AdTracker. Load errors and playback errors both go
 * through onLoadFailed to onFailed. The stored ad is dropped after one show or on destroy, so each
 * show needs a fresh handle.
 */
package com.yd.tt;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.adapter.VideoAdapter;
import com.yd.base.tracking.AdTracker;
import com.yd.config.util.Logger;
import com.yd.config.exception.YdError;
import com.yd.tt.config.TTAdManagerHolder;

/**
 * Reward video adapter, registered as "头条_5". The loaded ad is kept in rewardVideoAd until show
 * or destroy.
 */
public class TtRewardVideoAdapter extends VideoAdapter {
    private TTRewardVideoAd rewardVideoAd;

    /**
     * Set to false when the download goes idle and to true on the first active-progress callback;
     * nothing else in this class changes it.
     */
    private boolean isDownloading = false;

    /**
     * Suffix of the registry key built in load.
     */
    private static int getAdTypeCode() {
        return 5;
    }

    /**
     * Registers only when the reward-video class resolves; on ClassNotFoundException it returns
     * without registering. Class.forName never returns null, so the null check below passes
     * whenever it is reached.
     */
    public static void load(AdViewAdRegistry registry) {
        Class cls;
        try {
            cls = Class.forName("com.bytedance.sdk.openadsdk.TTRewardVideoAd");
        } catch (ClassNotFoundException e) {
            return;
        }
        if (cls != null) {
            registry.registerClass("头条_" + getAdTypeCode(), TtRewardVideoAdapter.class);
        }
    }


    @Override
    protected void onLoadFailed(YdError error) {
        // Logs a new YdError built from the code and message, then reports failure through
        // onFailed.
        Logger.error("video-error-tt == "+new YdError(error.getCode(),error.getMsg()));
        onFailed();
    }

    @Override
    public void handle() {
        // Nothing is requested or tracked unless checkReady passes; the generic track call with 1
        // is sent before the request starts.
        if (checkReady()) {
            AdTracker.getInstance().trackGeneric(key, uuid, ration, 1);
        } else {
            return;
        }
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        // The holder returns null until TTAdManagerHolder.init has run, so the request fails at
        // once with an error instead of calling the SDK.
        if (ttAdManager == null) {
            onLoadFailed(new YdError("tt_ad is not initialize"));
            return;
        }
        TTAdNative mTTAdNative = ttAdManager.createAdNative(activityRef.get());
        // adCount and orientation are passed unchanged from the base fields.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adPlace.adPlaceId)
                .setSupportDeepLink(true)
                .setAdCount(adCount)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(orientation)
                .build();

        // Results arrive asynchronously through this listener; handle itself returns right after
        // the request is issued.
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {//失败
                onLoadFailed(new YdError(code, message));
            }

            @Override
            public void onRewardVideoCached() {//缓存成功
            }

            // On success the impression is tracked, the ad is stored and notifyVideoPrepared is
            // called before the listeners are attached, so readiness is signaled first.
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {//请求成功
                Logger.debug("TtVideoAdapter", "onRewardVideoAdLoad");
                AdTracker.getInstance().trackImpression(key, uuid, ration);
                rewardVideoAd = ad;
                notifyVideoPrepared();
                rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {//视频交互回调
                    @Override
                    public void onAdShow() {
                        Logger.debug("TtVideoAdapter", "onAdShow");
                        // With no videoListener the show is neither forwarded nor tracked as an
                        // impression effect.
                        if (videoListener == null) {
                            return;
                        }
                        videoListener.onAdShow();
                        AdTracker.getInstance().trackImprEffect(key, uuid, ration);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Logger.debug("TtVideoAdapter", "onAdVideoBarClick");
                        notifyAdClick();
                        AdTracker.getInstance().trackClick(key, uuid, ration);
                    }

                    @Override
                    public void onAdClose() {
                        Logger.debug("TtVideoAdapter", "onAdClose");
                        if (videoListener == null) {
                            return;
                        }
                        videoListener.onAdClose();
                    }

                    @Override
                    public void onVideoComplete() {
                        Logger.debug("TtVideoAdapter", "onVideoComplete");
                    }

                    @Override
                    public void onVideoError() {
                        Logger.debug("TtVideoAdapter", "onVideoError");
                        // A playback error is reported through the same failure path as a load
                        // error.
                        onLoadFailed(new YdError("获取广告失败-TT"));
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        Logger.debug("TtVideoAdapter", "onRewardVerify");
                        // The reward is granted only when the SDK verified it.
                        if (videoListener == null || !rewardVerify) {
                            return;
                        }
                        videoListener.onVideoReward();
                    }

                    @Override
                    public void onSkippedVideo() {
                        Logger.debug("TtVideoAdapter", "onSkippedVideo");
                    }
                });
                rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        Logger.debug("TtVideoAdapter", "onIdle");
                        isDownloading = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        Logger.debug("TtVideoAdapter", "onDownloadActive");
                        if (!isDownloading) {
                            isDownloading = true;
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        Logger.debug("TtVideoAdapter", "onDownloadPaused");
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        Logger.debug("TtVideoAdapter", "onDownloadFailed");
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        Logger.debug("TtVideoAdapter", "onDownloadFinished");
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        Logger.debug("TtVideoAdapter", "onInstalled");
                    }
                });
            }
        });
    }


    /**
     * Calls super.show first; when an ad is stored it is shown on the current activity,
     * videoPrepared is cleared and the reference dropped, so a second show without a new handle
     * does nothing past super.show.
     */
    @Override
    public void show() {
        super.show();
        if (rewardVideoAd != null) {
            rewardVideoAd.showRewardVideoAd(activityRef.get());
            videoPrepared = false;
            rewardVideoAd = null;
        }
    }

    @Override
    public void destroy() {
        // Only drops the stored ad; listeners already attached to it are not removed here.
        rewardVideoAd = null;
    }
}
