/*
 * Registers under s2s_8 when IconView can be loaded, and requests one icon per handle call.
 * initAdapter must run first: it keeps a strong reference to the Activity and copies the key,
 * uuid, size and finished flag from the IconAdController. handle builds an IconView with the
 * controller's size unchanged. Its callbacks set isResultReturn on failure, drop views after a
 * timeout, and otherwise call onSuccess and pass the view to the icon listener's onAdDisplay.
 */
package com.yd.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.server.widget.IconView;
import com.yd.base.ad.AdContext;
import com.yd.base.ad.IconAdController;
import com.yd.base.adapter.AdNetworkAdapter;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.interfaces.AdViewIconListener;
import com.yd.common.listener.OnYqAdListener;
import com.yd.common.pojo.AdInfoPoJo;
import com.yd.common.pojo.Ration;
import com.yd.config.exception.YdError;

import java.util.List;

/**
 * 图标广告adapter
 */
public class IconAdapter extends AdNetworkAdapter {
    /**
     * 回调接口
     */
    private AdViewIconListener iconListener;
    private Activity activity;
    private int adWidth, adHeight;
    private IconView iconView = null;

    private static int adType() {
        return 8;
    }

    public static void load(final AdViewAdRegistry registry) {
        try {
            Class clazz = Class.forName("com.server.widget.IconView");
            if (clazz != null) {
                registry.registerClass("s2s_" + adType(), IconAdapter.class);
            }
        } catch (ClassNotFoundException e) {
            // When the widget class is missing, only a stack trace is printed and nothing is
            // registered.
            e.printStackTrace();
        }
    }

    @Override
    public void initAdapter(Context context, AdContext adContext, Ration ration) {
        super.initAdapter(context, adContext, ration);
        // A context that is not an Activity makes this cast throw ClassCastException.
        this.activity = (Activity) context;
        this.ration = ration;
        this.key = ((IconAdController) this.adContextRef.get()).adKey;
        this.uuid = ((IconAdController) this.adContextRef.get()).uuid;
        this.adWidth = ((IconAdController) this.adContextRef.get()).adWidth;
        this.adHeight = ((IconAdController) this.adContextRef.get()).adHeight;
        this.isResultReturn = ((IconAdController) this.adContextRef.get()).finished;
        // Uses the _icon suffix; if the listener is null the request still runs, but its callbacks
        // are dropped.
        this.iconListener = (AdViewIconListener) adContext.getListener(this.key, "_icon");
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
        AdContext adContext = this.adContextRef.get();
        // This early return notifies no listener, unlike the banner adapter, which reports a
        // missing context.
        if (adContext == null || activity == null) {
            return;
        }

        iconView = new IconView(activity, key, uuid, new OnYqAdListener() {
            @Override
            public void onAdClick() {
                if (iconListener == null)
                    return;

                iconListener.onAdClick();
            }

            @Override
            public void onAdFailed(YdError error) {
                // Set before the null check, so a failure is recorded even with no listener.
                isResultReturn = true;
                if (iconListener == null)
                    return;

                iconListener.onAdFailed(error);
            }

            @Override
            public void onNativeAdReceived(List<AdInfoPoJo> list) {

            }

            @Override
            public void onAdViewReceived(View adView) {
                if (isTimeout) {
                    return;
                }

                // onSuccess runs even when iconListener is null, and the view itself is not
                // checked for null.
                onSuccess();
                if (iconListener == null)
                    return;

                iconListener.onAdDisplay(adView);
            }
        });

        // No defaults apply here, so a width or height of 0 from the controller is sent as 0.
        iconView.loadAd(adWidth, adHeight);
    }

}
