/*
 * Stand-in for the TT ad SDK's TTRewardVideoAd, not the real SDK: written from this project's
 * callers only. It plays nothing: showRewardVideoAd reports a watched video (shown, rewarded,
 * closed) on the main looper.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * A loaded reward video.
 */
public class TTRewardVideoAd {
    private RewardAdInteractionListener listener;

    TTRewardVideoAd() {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The video downloads nothing, so the listener is not kept.
     */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    /**
     * Posts onAdShow, onRewardVerify(true, 1, "reward") and onAdClose, in that order, to the
     * listener set by then.
     */
    public void showRewardVideoAd(Activity activity) {
        // The activity is not used and onVideoComplete is never called in this stub, unlike the
        // SDK, which plays the video in its own screen and reports onVideoComplete when it has
        // played to its end.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            listener.onAdShow();
            listener.onRewardVerify(true, 1, "reward");
            listener.onAdClose();
        });
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }
}
