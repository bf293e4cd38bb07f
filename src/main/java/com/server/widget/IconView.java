/*
 * Wraps one AdRequest per loadAd call for the icon slot. The four-argument constructor stores the
 * context, ids and caller listener, and sets wrap-content size on both axes through initParam.
 * loadAd builds a request with the caller's size and a listener that forwards every callback to
 * the stored listener only when it is non-null. It then starts the request with loadAd(8), which
 * matches the s2s_8 key the icon adapter registers under.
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
 * icon
 */
public class IconView extends FrameLayout {
    private Context mContext;
    private String mediaId;
    private String uuid;
    private OnYqAdListener mListener;

    /**
     * Leaves every field null; loadAd would then hand nulls to the builder.
     */
    public IconView(Context context) {
        super(context);
    }

    public IconView(Context context, String mediaId, String uuid, OnYqAdListener listener) {
        super(context);
        mContext = context;
        this.mediaId = mediaId;
        this.uuid = uuid;
        mListener = listener;
        initParam();
    }

    private void initParam() {
        // Wrap-content on both axes, unlike the banner's full width.
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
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
                        // A null listener makes every forwarded callback a no-op.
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
                }).build().loadAd(8);
    }
}
