/*
 * Stand-in for the TT ad SDK's TTNativeAd, not the real SDK: written from this project's callers
 * only. It names a native ad to its interaction listener; TTFeedAd is the one kind loaded.
 */
package com.bytedance.sdk.openadsdk;

import android.view.View;

/**
 * A native ad.
 */
public interface TTNativeAd {

    interface AdInteractionListener {
        void onAdShow(TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdClicked(View view, TTNativeAd ad);
    }
}
