/*
 * Native ad callbacks: delivers the list of native ad items and reports clicks by item position.
 */
package com.yd.base.interfaces;

import com.yd.common.pojo.YdNativePojo;

import java.util.List;

public interface AdViewNativeListener extends AdViewListener {

    /** 广告展示*/
    void onAdDisplay(List<YdNativePojo> list);

    /** 广告点击*/
    void onAdClick(int pos);

}
