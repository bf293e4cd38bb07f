/*
 * Supplies the shared setup and callbacks for adapters that deliver template ads as a list of
 * views. initAdapter copies the key, uuid, ad count and ad size from the TemplateAdView behind
 * adContextRef. A subclass sets the listener, calls checkReady before loading to pick the first
 * AdPlace, and then reports results through notifyReceived and notifyAdClick.
 */
package com.yd.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.yd.base.ad.AdContext;
import com.yd.base.ad.TemplateAdView;
import com.yd.base.interfaces.AdViewTemplateListener;
import com.yd.common.pojo.AdPlace;
import com.yd.common.pojo.Ration;
import com.yd.config.util.Logger;
import com.yd.config.exception.YdError;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class TemplateAdAdapter extends AdNetworkAdapter {
    protected AdPlace adPlace;
    protected AdViewTemplateListener listener;
    protected int adWidth;
    protected int adHeight;
    protected int adCount;

    @Override
    protected void initAdapter(Context activity, final AdContext adContext, final Ration ration) {
        super.initAdapter(activity, adContext, ration);
        // The cast requires the Context passed in to be an Activity, otherwise it throws
        // ClassCastException; the weak reference lets the activity be collected while this adapter
        // lives.
        activityRef = new WeakReference<>((Activity) activity);
        this.ration = ration;
        // The context in adContextRef must be a TemplateAdView; these values are copied once here,
        // so later changes to that view are not seen, except adCount, which checkReady reads
        // again.
        key = ((TemplateAdView) adContextRef.get()).adKey;
        uuid = ((TemplateAdView) adContextRef.get()).uuid;
        adCount = ((TemplateAdView) adContextRef.get()).adCount;
        adWidth = ((TemplateAdView) adContextRef.get()).adWidth;
        adHeight = ((TemplateAdView) adContextRef.get()).adHeight;
    }

    public abstract void setListener(AdViewTemplateListener listener);


    /**
     * The listener is checked first because every later failure is reported through it; with no
     * listener the failure is only logged.
     */
    protected boolean checkReady() {
        if (null == listener) {
            Logger.debug("回调监听未初始化");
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
        // Only the first AdPlace is used, even when the ration holds several.
        adPlace = ration.adplaces.get(0);
        adCount = ((TemplateAdView) adContextRef.get()).adCount;
        return true;
    }

    protected abstract void onLoadFailed(YdError error);

    protected void notifyReceived(List<View> list) {
        // The flag is set before the listener check, so the result counts as returned even with no
        // listener, while onSuccess runs only once a listener has the views.
        isResultReturn = true;
        if (listener == null) {
            return;
        }
        listener.onReceived(list);
        onSuccess();
    }


    protected void notifyAdClick(int index) {
        if (listener == null) {
            return;
        }
        listener.onAdClick(index);
    }


}
