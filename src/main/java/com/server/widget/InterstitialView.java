/*
 * Starts an interstitial request as soon as it is constructed with the four-argument constructor,
 * so the caller does not call a load method. The request always uses a fixed 600 by 300 size and
 * type number 2, matching the s2s_2 registration key. Each callback is forwarded to the stored
 * listener only when that listener is non-null. The one-argument constructor stores nothing and
 * starts no request.
 */
package com.server.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.server.AdRequest;
import com.yd.common.listener.OnYqAdListener;
import com.yd.common.pojo.AdInfoPoJo;
import com.yd.config.exception.YdError;

import java.util.List;

/**
 * 插屏视图
 */
public class InterstitialView extends FrameLayout {
    private Context mContext;
    private String mediaId;
    private String uuid;
    private OnYqAdListener mListener;

    public InterstitialView(Context context) {
        super(context);
    }

    /**
     * The fields are assigned before loadAd runs, because the request reads mContext, mediaId,
     * uuid and mListener.
     */
    public InterstitialView(Context context, String mediaId, String uuid, OnYqAdListener listener) {
        super(context);
        mContext = context;
        this.mediaId = mediaId;
        this.uuid = uuid;
        mListener = listener;
        loadAd();
    }

    /**
     * Private, so the constructor is the only caller and each instance requests once.
     */
    private void loadAd() {
        new AdRequest.AdRequestBuilder(mContext)
                .setPlacementId(mediaId)
                .setSourceId(uuid)
                .setWidth(600)//默认值
                .setHeight(300)//默认值
                .setListener(new OnYqAdListener() {
                    @Override
                    public void onAdClick() {
                        // A null listener drops the callback.
                        if (mListener != null) {
                            mListener.onAdClick();
                        }
                    }

                    @Override
                    public void onAdFailed(YdError error) {
                        if (mListener != null) {
                            mListener.onAdFailed(error);
                        }
                    }

                    @Override
                    public void onNativeAdReceived(List<AdInfoPoJo> list) {
                        if (mListener != null) {
                            mListener.onNativeAdReceived(list);
                        }
                    }

                    @Override
                    public void onAdViewReceived(View adView) {
                        if (mListener != null) {
                            mListener.onAdViewReceived(adView);
                        }
                    }
                }).build().loadAd(2);
    }
}
