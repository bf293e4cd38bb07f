/*
 * Base class for banner adapters configured from a BannerAdController. initAdapter copies the key,
 * uuid, size and finished state, and looks up the listener registered under "_banner".
 * isConfigDataReady checks the listener, the context and the first ad place. onYdAdSuccess hands
 * the view to the listener before notifying the context.
 */
package com.yd.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.yd.base.ad.AdContext;
import com.yd.base.ad.BannerAdController;
import com.yd.base.interfaces.AdViewBannerListener;
import com.yd.common.pojo.AdPlace;
import com.yd.common.pojo.Ration;
import com.yd.config.util.Logger;
import com.yd.config.exception.YdError;

import java.lang.ref.WeakReference;

public abstract class BannerAdapter extends AdNetworkAdapter {
    protected AdPlace adPlace;
    protected AdViewBannerListener listener;
    protected int width, height;

    @Override
    protected void initAdapter(Context context, AdContext adContext, Ration ration) {
        super.initAdapter(context, adContext, ration);
        // The context must be an Activity, or the cast throws ClassCastException. The reads below
        // need adContextRef to still hold a BannerAdController.
        activityRef = new WeakReference<Activity>((Activity) context);
        this.ration = ration;
        key = ((BannerAdController) adContextRef.get()).adKey;
        uuid = ((BannerAdController) adContextRef.get()).uuid;
        width = ((BannerAdController) adContextRef.get()).adWidth;
        height = ((BannerAdController) adContextRef.get()).adHeight;
        isResultReturn = ((BannerAdController) adContextRef.get()).finished;
        listener = (AdViewBannerListener) adContext.getListener(key, "_banner");
    }

    protected boolean isConfigDataReady() {
        if (null == listener) {
            Logger.warn("回调监听未初始化");
            return false;
        }

        if (null == activityRef) {
            listener.onAdFailed(new YdError("未能获取到上下文"));
            return false;
        }

        // Unlike the other adapters, missing or empty ad places return false without telling the
        // listener.
        if (ration == null || ration.adplaces == null) return false;

        if (ration.adplaces.size() == 0) return false;

        adPlace = ration.adplaces.get(0);

        return true;
    }

    protected abstract void disposeError(YdError error);

    /**
     * With no listener the view is dropped and onSuccess is never called, so the context is not
     * notified.
     */
    protected void onYdAdSuccess(View adView) {
        if (listener == null) return;

        listener.onReceived(adView);

        onSuccess();
    }

    protected void onYdAdClick() {
        if (listener == null) return;

        listener.onAdClick();
    }
}
