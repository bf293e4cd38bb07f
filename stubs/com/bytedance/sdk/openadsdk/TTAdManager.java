/*
 * Stand-in for the TT ad SDK's TTAdManager, not the real SDK: written from this project's callers
 * only. It hands the app id given to TTAdSdk.init to the loaders it creates.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Creates the loaders; its app id is the one TTAdSdk.init kept.
 */
public class TTAdManager {
    String appId;

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context, appId);
    }
}
