/*
 * Requests a splash ad (type 7) at construction, with width and height 0. The caller's listener is
 * wrapped so that a delivered ad view first replaces whatever the container holds. Failure, click
 * and native-list callbacks pass through unchanged, and a null listener is tolerated throughout.
 */
package com.server.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.server.AdRequest;
import com.yd.common.listener.OnYqAdListener;
import com.yd.common.pojo.AdInfoPoJo;
import com.yd.config.exception.YdError;

import java.util.List;

/**
 * 开屏广告：构造时即发送请求（类型 7），收到的视图放入容器后再通知监听。
 */
public class SplashAd {
    /**
     * Held strongly for the life of this object; a null container just skips placing the view.
     */
    private ViewGroup container;
    private OnYqAdListener mListener;

    /**
     * The Activity goes in as the request's Context, which AdRequest keeps only weakly.
     */
    public SplashAd(Activity activity, String mediaId, String uuid, ViewGroup container, OnYqAdListener listener) {
        this.container = container;
        mListener = listener;
        new AdRequest.AdRequestBuilder(activity)
                .setPlacementId(mediaId)
                .setSourceId(uuid)
                .setWidth(0)
                .setHeight(0)
                .setListener(new OnYqAdListener() {
                    @Override
                    public void onAdClick() {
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
                        if (SplashAd.this.container != null) {
                            // Earlier children are cleared so a repeated callback leaves one ad
                            // view in the container, not a stack of them.
                            SplashAd.this.container.removeAllViews();
                            SplashAd.this.container.addView(adView);
                        }
                        if (mListener != null) {
                            mListener.onAdViewReceived(adView);
                        }
                    }
                }).build().loadAd(7);
    }
}
