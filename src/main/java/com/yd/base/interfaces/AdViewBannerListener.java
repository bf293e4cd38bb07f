/*
 * Banner ad callbacks: receives the loaded ad view and reports clicks.
 */
package com.yd.base.interfaces;

import android.view.View;

public interface AdViewBannerListener extends  AdViewListener{
    /** 广告返回*/
    void onReceived(View adView);
    /** 广告点击*/
    void onAdClick();

}
