/*
 * Spread ad callbacks reporting when the ad is shown, closed and clicked.
 */
package com.yd.base.interfaces;

public interface AdViewSpreadListener extends AdViewListener {

    /** 广告显示*/
    void onAdDisplay();

    /** 广告关闭*/
    void onAdClose();

    /** 广告点击*/
    void onAdClick();

}
