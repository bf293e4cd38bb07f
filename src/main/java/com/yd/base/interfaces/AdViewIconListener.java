/*
 * Icon ad callbacks: passes the displayed ad view and reports clicks.
 */
package com.yd.base.interfaces;

import android.view.View;

public interface AdViewIconListener extends AdViewListener {

    /** 广告展示*/
    void onAdDisplay(View adView);

    /** 广告点击*/
    void onAdClick();

}
