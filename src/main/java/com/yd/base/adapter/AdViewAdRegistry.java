/*
 * Process-wide map from ad type key to adapter class, created on the first getInstance call.
 * handleAd looks up each ration's typeKey here.
 */
package com.yd.base.adapter;

import java.util.HashMap;

public class AdViewAdRegistry {
    private static AdViewAdRegistry mInstance = null;
    private HashMap<String, Class<? extends AdNetworkAdapter>> adapterClasses = null;

    private AdViewAdRegistry() {
        adapterClasses = new HashMap<String, Class<? extends AdNetworkAdapter>>();
    }

    public static AdViewAdRegistry getInstance() {
        if (null == mInstance) {
            mInstance = new AdViewAdRegistry();
        }
        return mInstance;
    }

    /**
     * Registering a key again replaces the earlier class, and an unregistered key makes
     * adapterClassForAdType return null.
     */
    public void registerClass(String typeKey, Class<? extends AdNetworkAdapter> adapterClass) {
        adapterClasses.put(typeKey, adapterClass);
    }

    public Class<? extends AdNetworkAdapter> adapterClassForAdType(String typeKey) {
        return adapterClasses.get(typeKey);
    }
}
