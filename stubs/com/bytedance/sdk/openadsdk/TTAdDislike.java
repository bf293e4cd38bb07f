/*
 * Stand-in for the TT ad SDK's TTAdDislike, not the real SDK: written from this project's callers
 * only. The stand-in's ads show no dislike choices, so the callback is never called.
 */
package com.bytedance.sdk.openadsdk;

/**
 * The "dislike" choices of an ad.
 */
public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}
