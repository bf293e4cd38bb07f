/*
 * Interstitial ad callbacks reporting when the ad is shown and when it is clicked.
 */
package com.yd.base.interfaces;

public interface AdViewInterstitialListener extends AdViewListener {

    /** 广告展示*/
    void onAdDisplay();

    /** 广告点击*/
    void onAdClick();

}
