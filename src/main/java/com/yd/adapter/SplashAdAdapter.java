/*
 * Adapts a splash widget to the spread-ad base class. load registers it under "s2s_7" when the
 * widget class resolves. handle builds the widget with the placement key, the uuid and the
 * container of the spread view in adContextRef, with this adapter as the widget's listener. Clicks
 * and received views go to the base hooks, and failures go through disposeError.
 */
package com.yd.adapter;

import android.view.View;

import com.server.widget.SplashAd;
import com.yd.base.ad.SpreadAdView;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.adapter.SpreadAdapter;
import com.yd.common.listener.OnYqAdListener;
import com.yd.common.pojo.AdInfoPoJo;
import com.yd.config.util.Logger;
import com.yd.config.exception.YdError;

import java.util.List;

public class SplashAdAdapter extends SpreadAdapter implements OnYqAdListener {

    public static void load(AdViewAdRegistry registry) {
        try {
            if (Class.forName("com.server.widget.SplashAd") != null)
                registry.registerClass("s2s_" + getSdkType(), SplashAdAdapter.class);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static int getSdkType() {
        return 7;
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void handle() {
        if (null == listener) {
            Logger.log("回调监听未初始化");
            return;
        }
        if (null == activityRef) {
            listener.onAdFailed(new YdError("未能获取到上下文"));
            return;
        }
        // The widget is not stored; passing this as its listener ties its results back to the
        // adapter. adContextRef must hold a SpreadAdView, or the cast throws ClassCastException.
        new SplashAd(activityRef.get(), key, uuid, ((SpreadAdView) adContextRef.get()).adContainer, this);
    }

    @Override
    protected void disposeError(YdError ydError) {
        // isResultReturn is set before the listener check, so the result counts as returned even
        // when no listener exists.
        isResultReturn = true;
        if (listener == null) {
            return;
        }
        listener.onAdFailed(ydError);
    }

    @Override
    public void onAdClick() {
        onYdAdClick();
    }

    @Override
    public void onAdViewReceived(View view) {
        // A view arriving after the timeout is ignored, so success is never reported late.
        if(isTimeout) {
            return;
        }
        onYdAdSuccess();
    }

    @Override
    public void onAdFailed(YdError ydError) {
        disposeError(ydError);
    }

    @Override
    public void onNativeAdReceived(List<AdInfoPoJo> list) {

    }
}
