/*
 * Wraps one AdRequest per loadAd call. The four-argument constructor stores the context, placement
 * id, source id and caller listener. loadAd builds a request with the given size and an inner
 * listener that forwards each of the four callbacks to the stored listener when it is non-null.
 * The request is started with loadAd(1), the same number the banner adapter registers under as
 * s2s_1. The view adds no children itself, so an ad view reaches the caller only through
 * onAdViewReceived.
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
 * banner视图
 */
public class BannerView extends FrameLayout {
    private Context mContext;
    private String mediaId;
    private String uuid;
    private OnYqAdListener mListener;

    /**
     * Leaves all four fields null, so a later loadAd passes a null context and null ids to the
     * builder.
     */
    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, String mediaId, String uuid, OnYqAdListener listener) {
        super(context);
        mContext = context;
        this.mediaId = mediaId;
        this.uuid = uuid;
        mListener = listener;
        // Full parent width, with height fitted to content.
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void loadAd(int width, int height) {
        new AdRequest.AdRequestBuilder(mContext)
                .setPlacementId(mediaId)
                .setSourceId(uuid)
                .setWidth(width)
                .setHeight(height)
                .setListener(new OnYqAdListener() {
                    @Override
                    public void onAdClick() {
                        // With a null listener each callback is dropped without any notice.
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
                }).build().loadAd(1);
    }
}
