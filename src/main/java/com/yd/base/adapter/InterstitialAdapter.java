/*
 * Base class for interstitial adapters configured from an InterstitialAdController. initAdapter
 * copies the key, uuid and finished state, and looks up the listener registered under
 * "_interstitial". isConfigDataReady rejects a missing listener, context or ad place before any
 * request. onYdAdDisplay and onYdAdClick pass results to that listener, and a display also
 * notifies the context.
 */
package com.yd.base.adapter;

import android.app.Activity;
import android.content.Context;

import com.yd.base.ad.AdContext;
import com.yd.base.ad.InterstitialAdController;
import com.yd.base.interfaces.AdViewInterstitialListener;
import com.yd.common.pojo.AdPlace;
import com.yd.common.pojo.Ration;
import com.yd.config.util.Logger;
import com.yd.config.exception.YdError;

import java.lang.ref.WeakReference;

public abstract class InterstitialAdapter extends AdNetworkAdapter {
    protected AdPlace adPlace;
    protected AdViewInterstitialListener listener;

    @Override
    protected void initAdapter(Context context, AdContext adContext, Ration ration) {
        super.initAdapter(context, adContext, ration);
        // The context must be an Activity, or the cast throws ClassCastException. The reads below
        // need adContextRef to still hold an InterstitialAdController.
        activityRef = new WeakReference<Activity>((Activity) context);
        this.ration = ration;
        key = ((InterstitialAdController) adContextRef.get()).adKey;
        uuid = ((InterstitialAdController) adContextRef.get()).uuid;
        isResultReturn = ((InterstitialAdController) adContextRef.get()).finished;
        listener = (AdViewInterstitialListener) adContext.getListener(key, "_interstitial");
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
        // Missing or empty ad places are reported to the listener. Only the first one is used.
        if (ration == null || ration.adplaces == null || ration.adplaces.size() == 0) {
            listener.onAdFailed(new YdError("未能获取到广告主信息"));
            return false;
        }
        adPlace = ration.adplaces.get(0);
        return true;
    }

    protected abstract void disposeError(YdError error);

    /**
     * isResultReturn is set before the listener check, but the context is notified through
     * onSuccess only when a listener exists.
     */
    protected void onYdAdDisplay() {
        isResultReturn = true;
        if (listener == null) return;
        listener.onAdDisplay();
        onSuccess();
    }

    protected void onYdAdClick() {
        if (listener == null) return;
        listener.onAdClick();
    }
}
