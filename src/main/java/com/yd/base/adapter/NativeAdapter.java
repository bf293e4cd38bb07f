/*
 * Base class for native adapters configured from a NativeAdView. initAdapter copies the key, uuid,
 * requested ad count and size. isConfigDataReady checks the listener, context and first ad place,
 * reporting the last two to the listener. Requests go through handle(listener), which receives the
 * listener as an argument.
 */
package com.yd.base.adapter;

import android.app.Activity;
import android.content.Context;

import com.yd.base.ad.AdContext;
import com.yd.base.ad.NativeAdView;
import com.yd.base.interfaces.AdViewNativeListener;
import com.yd.common.pojo.AdPlace;
import com.yd.common.pojo.Ration;
import com.yd.config.util.Logger;
import com.yd.config.exception.YdError;

import java.lang.ref.WeakReference;

public abstract class NativeAdapter extends AdNetworkAdapter {
    protected AdPlace adPlace;
    protected AdViewNativeListener listener;
    protected int adCount, width, height;

    @Override
    protected void initAdapter(Context context, AdContext adContext, Ration ration) {
        super.initAdapter(context, adContext, ration);
        // The context must be an Activity, or the cast throws ClassCastException. The reads below
        // need adContextRef to still hold a NativeAdView.
        activityRef = new WeakReference<Activity>((Activity) context);
        this.ration = ration;
        key = ((NativeAdView) adContextRef.get()).adKey;
        uuid = ((NativeAdView) adContextRef.get()).uuid;
        adCount = ((NativeAdView) adContextRef.get()).adCount;
        width = ((NativeAdView) adContextRef.get()).adWidth;
        height = ((NativeAdView) adContextRef.get()).adHeight;
    }

    /**
     * initAdapter does not assign the listener field, so this returns false with a warning until a
     * subclass assigns it.
     */
    protected boolean isConfigDataReady() {
        if (null == listener) {
            Logger.warn("回调监听未初始化");
            return false;
        }

        if (null == activityRef) {
            listener.onAdFailed(new YdError("未能获取到上下文"));
            return false;
        }

        if (ration == null || ration.adplaces == null || ration.adplaces.size() == 0) {
            listener.onAdFailed(new YdError("未能获取到广告主信息"));
            return false;
        }

        adPlace = ration.adplaces.get(0);
        return true;
    }

    public abstract void handle(final AdViewNativeListener listener);

    protected abstract void disposeError(YdError error);

    protected void onYdAdClick() {
        if (listener == null) return;
    }
}
