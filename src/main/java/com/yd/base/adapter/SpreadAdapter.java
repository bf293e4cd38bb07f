/*
 * Base class for splash adapters configured from a SpreadAdView. initAdapter copies the key, uuid
 * and finished state, and looks up the listener registered under "_spread". isConfigDataReady
 * checks the listener, context, ad place, container visibility and skip button size before a
 * request. onYdAdSuccess reports the display, wires the skip button and notifies the context.
 */
package com.yd.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yd.base.ad.AdContext;
import com.yd.base.ad.SpreadAdView;
import com.yd.base.interfaces.AdViewSpreadListener;
import com.yd.common.pojo.AdPlace;
import com.yd.common.pojo.Ration;
import com.yd.config.util.DeviceInfo;
import com.yd.config.util.Logger;
import com.yd.config.exception.YdError;

import java.lang.ref.WeakReference;

public abstract class SpreadAdapter extends AdNetworkAdapter {
    protected ViewGroup viewGroup;
    protected TextView skipView;
    protected AdPlace adPlace;
    protected AdViewSpreadListener listener;
    protected View.OnClickListener skipClickListener;
    protected boolean isResultReturn;

    @Override
    protected void initAdapter(Context context, AdContext adContext, Ration ration) {
        super.initAdapter(context, adContext, ration);
        // The context must be an Activity, or the cast throws ClassCastException. The reads below
        // need adContextRef to still hold a SpreadAdView.
        activityRef = new WeakReference<Activity>((Activity) context);
        this.ration = ration;
        key = ((SpreadAdView) adContextRef.get()).adKey;
        uuid = ((SpreadAdView) adContextRef.get()).uuid;
        isResultReturn = ((SpreadAdView) adContextRef.get()).finished;
        listener = (AdViewSpreadListener) adContext.getListener(key, "_spread");
    }

    protected boolean isConfigDataReady() {
        if (null == listener) {
            Logger.error("回调监听未初始化");
            return false;
        }

        if (null == activityRef) {
            listener.onAdFailed(new YdError("未能获取到上下文"));
            return false;
        }

        // Missing or empty ad places are reported to the listener. The container and skip views are
        // read at check time, not in initAdapter.
        if (ration == null || ration.adplaces == null || ration.adplaces.size() == 0) {
            listener.onAdFailed(new YdError("未能获取到广告主信息"));
            return false;
        }
        adPlace = ration.adplaces.get(0);

        viewGroup = ((SpreadAdView) adContextRef.get()).adContainer;
        skipView = ((SpreadAdView) adContextRef.get()).skipButton;
        skipClickListener = ((SpreadAdView) adContextRef.get()).skipListener;

        // A missing container or skip button returns false without a report. An invisible
        // container goes through disposeError.
        if (viewGroup == null) return false;

        if (viewGroup.getVisibility() != View.VISIBLE) {
            disposeError(new YdError(7424, "开屏容器不可见"));
            return false;
        }

        if (skipView == null) return false;

        // Measured sizes are 0 before the view's first layout pass, so an unmeasured skip button
        // fails the check. For example, if dp2px(3.0F) returns 6, a button measured 40 by 5 is
        // rejected because its height is under 6.
        int w = skipView.getMeasuredWidth();
        int h = skipView.getMeasuredHeight();

        if (w < DeviceInfo.dp2px(3.0F) || h < DeviceInfo.dp2px(3.0F)) {
            disposeError(new YdError(7425, "跳过按钮宽高小于3dp"));
            return false;
        }

        return true;
    }

    protected abstract void disposeError(YdError error);

    protected void onYdAdSuccess() {
        isResultReturn = true;
        if (listener == null) return;

        listener.onAdDisplay();

        // The skip click listener is attached here, after display, and only when isConfigDataReady
        // found both the button and the listener.
        if (skipView != null && skipClickListener != null)
            skipView.setOnClickListener(skipClickListener);

        onSuccess();
    }

    protected void onYdAdClick() {
        if (listener == null) return;
        listener.onAdClick();
    }
}
