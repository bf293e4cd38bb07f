/*
 * Registers itself under s2s_1 when the BannerView class can be loaded. It then serves one banner
 * request per handle call. initAdapter must run first: it copies the key, uuid, size and finished
 * flag from the BannerAdController and looks up the banner listener. handle builds a BannerView
 * whose callbacks update isResultReturn, respect isTimeout and call onSuccess before passing the
 * view to bannerListener. Zero sizes from the controller are replaced with defaults before
 * loading.
 */
package com.yd.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.server.widget.BannerView;
import com.yd.base.ad.AdContext;
import com.yd.base.ad.BannerAdController;
import com.yd.base.adapter.AdNetworkAdapter;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.interfaces.AdViewBannerListener;
import com.yd.common.listener.OnYqAdListener;
import com.yd.common.pojo.AdInfoPoJo;
import com.yd.common.pojo.Ration;
import com.yd.config.util.Logger;
import com.yd.config.exception.YdError;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 横幅广告adapter
 */
public class BannerAdapter extends AdNetworkAdapter {
    /**
     * 回调接口
     */
    protected AdViewBannerListener bannerListener;
    protected int adWidth, adHeight;
    private BannerView bannerView = null;

    private static int adType() {
        return 1;
    }

    public static void load(final AdViewAdRegistry registry) {
        try {
            // If BannerView is absent, Class.forName throws and the empty catch skips registration
            // without any log.
            Class clazz = Class.forName("com.server.widget.BannerView");
            if (clazz != null) {
                registry.registerClass("s2s_" + adType(), BannerAdapter.class);
            }
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    protected void initAdapter(Context context, AdContext adContext, Ration ration) {
        // Runs first, because the lines below read the controller through adContextRef.
        // The context must be an Activity and the controller a BannerAdController, or the casts
        // throw ClassCastException.
        super.initAdapter(context, adContext, ration);
        // 广告平台标识 s2s_1
        this.activityRef = new WeakReference<>((Activity) context);
        this.ration = ration;
        this.key = ((BannerAdController) this.adContextRef.get()).adKey;
        this.uuid = ((BannerAdController) this.adContextRef.get()).uuid;
        this.adWidth = ((BannerAdController) this.adContextRef.get()).adWidth;
        this.adHeight = ((BannerAdController) this.adContextRef.get()).adHeight;
        // Starts from the controller's finished flag; a failure callback later forces it to true.
        this.isResultReturn = ((BannerAdController) this.adContextRef.get()).finished;
        // The listener is looked up by ad key plus the _banner suffix; a null result makes handle
        // log and return without loading.
        this.bannerListener = (AdViewBannerListener) adContext.getListener(this.key, "_banner");
    }

    protected void notifyFailed(YdError error) {
        if (null == this.bannerListener) {
            return;
        }
        this.bannerListener.onAdFailed(error);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Only the reference is dropped; these lines do nothing to a request that is already
        // running.
        if (bannerView != null) {
            bannerView = null;
        }
    }

    /**
     * 请求广告
     */
    @Override
    public void handle() {
        // 回调监听未初始化
        if (null == this.bannerListener) {
            Logger.log("回调监听未初始化");
            return;
        }
        // 未能获取到上下文
        if (null == activityRef) {
            this.bannerListener.onAdFailed(new YdError("未能获取到上下文"));
            return;
        }
        bannerView = new BannerView(activityRef.get(), key, uuid, new OnYqAdListener() {
            @Override
            public void onAdClick() {
                if (BannerAdapter.this.bannerListener == null) {
                    return;
                }
                BannerAdapter.this.bannerListener.onAdClick();
            }

            @Override
            public void onAdFailed(YdError error) {
                // The flag is set before notifying, so it is updated even when bannerListener is
                // null and notifyFailed returns early.
                BannerAdapter.this.isResultReturn = true;
                BannerAdapter.this.notifyFailed(error);
            }

            @Override
            public void onNativeAdReceived(List<AdInfoPoJo> list) {

            }

            @Override
            public void onAdViewReceived(View adView) {
                // A view that arrives after the timeout is ignored, and onSuccess is not called
                // for it.
                if (BannerAdapter.this.isTimeout)
                    return;

                if (adView == null)
                    return;

                if (BannerAdapter.this.bannerListener == null)
                    return;

                // onSuccess runs only after all three checks pass, and before the view is handed
                // over.
                onSuccess();
                BannerAdapter.this.bannerListener.onReceived(adView);
            }
        });

        // Each axis falls back on its own: a controller width of 0 and height of 90 requests
        // 640x90.
        if (adWidth == 0) {
            adWidth = 640;
        }
        if (adHeight == 0) {
            adHeight = 100;
        }
        bannerView.loadAd(adWidth, adHeight);

    }
}
