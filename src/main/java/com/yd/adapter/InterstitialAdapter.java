/*
 * Registers under s2s_2 when InterstitialView can be loaded. handle requires both the interstitial
 * listener and the Activity stored by initAdapter. Constructing InterstitialView starts the
 * fixed-size request itself, so no view reference is kept. When an ad view arrives in time, it is
 * detached from any parent, onSuccess and onAdDisplay run, and the view is shown in an AdDialog on
 * the stored Activity.
 */
package com.yd.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.server.widget.InterstitialView;
import com.yd.base.ad.AdContext;
import com.yd.base.ad.InterstitialAdController;
import com.yd.base.adapter.AdNetworkAdapter;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.interfaces.AdViewInterstitialListener;
import com.yd.common.dialog.AdDialog;
import com.yd.common.listener.OnYqAdListener;
import com.yd.common.pojo.AdInfoPoJo;
import com.yd.common.pojo.Ration;
import com.yd.config.util.Logger;
import com.yd.config.exception.YdError;

import java.util.List;

/**
 * 插屏广告adapter
 */
public class InterstitialAdapter extends AdNetworkAdapter {
    /**
     * 回调接口
     */
    private AdViewInterstitialListener interstitialListener;
    private Activity activity;

    private static int adType() {
        return 2;
    }

    public static void load(final AdViewAdRegistry registry) {
        try {
            Class clazz = Class.forName("com.server.widget.InterstitialView");
            if (clazz != null) {
                registry.registerClass("s2s_" + adType(), InterstitialAdapter.class);
            }
        } catch (ClassNotFoundException e) {
            // When the class is missing, the stack trace is printed and no registration happens.
            e.printStackTrace();
        }
    }

    @Override
    public void initAdapter(Context context, AdContext adContext, Ration ration) {
        super.initAdapter(context, adContext, ration);
        this.activity = (Activity) context;
        this.ration = ration;
        this.key = ((InterstitialAdController) this.adContextRef.get()).adKey;
        this.uuid = ((InterstitialAdController) this.adContextRef.get()).uuid;
        // No size is read here, because InterstitialView always requests 600x300.
        this.isResultReturn = ((InterstitialAdController) this.adContextRef.get()).finished;
        // Uses the _interstitial suffix; a null listener makes handle log and return.
        this.interstitialListener = (AdViewInterstitialListener) adContext.getListener(this.key, "_interstitial");
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * 请求广告
     */
    @Override
    public void handle() {
        if (null == interstitialListener) {
            Logger.log("回调监听未初始化");
            return;
        }
        if (null == activity) {
            interstitialListener.onAdFailed(new YdError("未能获取到上下文"));
            return;
        }

        // The constructor itself sends the request, and the instance is not stored, so destroy has
        // nothing of its own to drop.
        new InterstitialView(activity, key, uuid, new OnYqAdListener() {
            @Override
            public void onAdClick() {
                if (interstitialListener == null)
                    return;

                interstitialListener.onAdClick();
            }

            @Override
            public void onAdFailed(YdError error) {
                // The result is recorded before the listener check, so it is set even when no one
                // is notified.
                isResultReturn = true;
                if (interstitialListener == null)
                    return;

                interstitialListener.onAdFailed(error);
            }

            @Override
            public void onNativeAdReceived(List<AdInfoPoJo> list) {

            }

            @Override
            public void onAdViewReceived(View adView) {
                // A view that arrives after the timeout is dropped, as in the banner and icon
                // adapters.
                if (isTimeout)
                    return;

                if (adView == null)
                    return;

                if (interstitialListener == null)
                    return;

                // Android allows a view only one parent, so any current parent is removed before
                // the view is handed to AdDialog.
                if (adView.getParent() != null) {
                    ((ViewGroup)adView.getParent()).removeView(adView);
                }

                onSuccess();
                // The listener hears of the display before the dialog is actually shown.
                interstitialListener.onAdDisplay();
                AdDialog adDialog = new AdDialog(activity, adView);
                adDialog.show();
            }
        });

    }
}
