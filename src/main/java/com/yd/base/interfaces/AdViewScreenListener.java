/*
 * Screen ad callbacks for display, click, each countdown tick with its time value, and skipping.
 */
package com.yd.base.interfaces;

public interface AdViewScreenListener extends AdViewListener{

    /** 广告开始展示*/
    void onAdDisplay();

    /** 广告点击*/
    void onAdClick();

    /** 广告倒计时*/
    void onAdTick(int time);
    //广告被跳过
    void onAdSkipped();
}
