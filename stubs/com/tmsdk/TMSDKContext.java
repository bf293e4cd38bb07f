/*
 * Stand-in for the TMS ad SDK's TMSDKContext, not the real SDK: written from this project's callers
 * only. The stand-in's video needs no set-up, so init keeps nothing and always succeeds.
 */
package com.tmsdk;

import android.content.Context;

/**
 * The SDK's entry.
 */
public class TMSDKContext {

    /**
     * Returns whether the SDK is ready to play its reward video.
     */
    public static boolean init(Context context, AbsTMSConfig config) {
        return true;
    }
}
