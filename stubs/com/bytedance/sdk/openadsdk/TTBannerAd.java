/*
 * Stand-in for the TT ad SDK's TTBannerAd, not the real SDK: written from this project's callers
 * only. Its view is a plain solid-colour view; a tap on it is the ad's click.
 */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A loaded banner.
 */
public class TTBannerAd {
    private final View bannerView;

    TTBannerAd(View bannerView) {
        this.bannerView = bannerView;
    }

    public View getBannerView() {
        return bannerView;
    }

    /**
     * The stand-in counts the banner as shown once the listener is set: onAdShow is posted on the
     * main looper.
     */
    public void setBannerInteractionListener(final AdInteractionListener listener) {
        bannerView.setOnClickListener(v -> listener.onAdClicked(v, TTAdNative.INTERACTION_TYPE));
        // The real SDK reports onAdShow when the banner is actually shown; here it fires even for
        // a view never attached.
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdShow(bannerView, TTAdNative.INTERACTION_TYPE));
    }

    /**
     * The banner downloads nothing, so the listener is not kept.
     */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    /**
     * The stand-in shows no dislike icon, so the callback is not kept.
     */
    public void setShowDislikeIcon(TTAdDislike.DislikeInteractionCallback callback) {
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);
    }
}
