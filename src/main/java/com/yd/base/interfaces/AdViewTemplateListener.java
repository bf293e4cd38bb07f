/*
 * Template ad callbacks: delivers the list of rendered ad views and reports clicks by position in
 * that list.
 */
package com.yd.base.interfaces;

import android.view.View;

import java.util.List;

public interface AdViewTemplateListener extends AdViewListener{

    /**
     * 广告返回信息
     * @param views
     */
    void onReceived(List<View> views);

    //广告被点击
    void onAdClick(int pos);

}
