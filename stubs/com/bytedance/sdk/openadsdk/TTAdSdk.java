/*
 * Stand-in for the TT ad SDK's TTAdSdk, not the real SDK: written from this project's callers only.
 * init keeps the config's app id; a load through a manager without one fails.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * The SDK's entry: one manager for the process.
 */
public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    public static void init(Context context, TTAdConfig config) {
        MANAGER.appId = config.appId;
    }

    /**
     * Before init the manager has no app id, and every load through it ends in onError.
     */
    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
