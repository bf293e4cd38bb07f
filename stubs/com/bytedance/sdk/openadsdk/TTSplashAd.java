/*
 * Stand-in for the TT ad SDK's TTSplashAd, not the real SDK: written from this project's callers
 * only. Its view is a plain solid-colour view; a tap on it is the ad's click. It has no skip button
 * and no countdown of its own, so onAdSkip and onAdTimeOver never come.
 */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A loaded splash ad.
 */
public class TTSplashAd {
    private final View splashView;

    TTSplashAd(View splashView) {
        this.splashView = splashView;
    }

    public View getSplashView() {
        return splashView;
    }

    /**
     * The stand-in has no countdown to turn off.
     */
    public void setNotAllowSdkCountdown() {
    }

    /**
     * The stand-in counts the splash as shown once the listener is set: onAdShow is posted on the
     * main looper.
     */
    public void setSplashInteractionListener(final AdInteractionListener listener) {
        splashView.setOnClickListener(v -> listener.onAdClicked(v, TTAdNative.INTERACTION_TYPE));
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdShow(splashView, TTAdNative.INTERACTION_TYPE));
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
