/*
 * Loads native ads as a side effect of construction: it builds an AdRequest of type 3 and keeps no
 * reference to it, so the ad list reaches only the listener's onNativeAdReceived.
 */
package com.server.widget;

import android.content.Context;

import com.server.AdRequest;
import com.yd.common.listener.OnYqAdListener;

/**
 * 原生广告请求：构造时即发送请求（类型 3），广告列表经 onNativeAdReceived 回调。
 */
public class NativeReq {

    public NativeReq(Context context, String mediaId, String uuid, int adCount, int width, int height, OnYqAdListener listener) {
        new AdRequest.AdRequestBuilder(context)
                .setPlacementId(mediaId)
                .setSourceId(uuid)
                .setAdCount(adCount)
                .setWidth(width)
                .setHeight(height)
                .setListener(listener)
                .build().loadAd(3);
    }
}
