/*
 * Supplies the shared setup and callbacks for video ad adapters, driven by a VideoAdManager.
 * initAdapter copies the key, uuid, count, orientation and finished flag from the manager and
 * looks up the listener from the ad context. checkReady picks the first AdPlace before loading.
 * notifyVideoPrepared records readiness that isVideoPrepared reports, and show is left for
 * subclasses to fill.
 */
package com.yd.base.adapter;

import android.app.Activity;
import android.content.Context;

import com.yd.base.ad.AdContext;
import com.yd.base.ad.VideoAdManager;
import com.yd.base.interfaces.AdViewVideoListener;
import com.yd.common.pojo.AdPlace;
import com.yd.common.pojo.Ration;
import com.yd.config.util.Logger;
import com.yd.config.exception.YdError;

import java.lang.ref.WeakReference;

public abstract class VideoAdapter extends AdNetworkAdapter {
    protected boolean videoPrepared;
    protected AdPlace adPlace;
    protected AdViewVideoListener videoListener;

    protected int orientation;
    protected int adCount;
    @Override
    protected void initAdapter(Context activity, final AdContext adContext, final Ration ration) {
        super.initAdapter(activity, adContext, ration);
        activityRef = new WeakReference<>((Activity) activity);
        this.ration = ration;
        key = ((VideoAdManager) adContextRef.get()).adKey;
        uuid = ((VideoAdManager) adContextRef.get()).uuid;
        adCount = ((VideoAdManager) adContextRef.get()).adCount;
        orientation = ((VideoAdManager) adContextRef.get()).orientation;
        // isResultReturn starts from the manager's finished flag rather than false.
        isResultReturn = ((VideoAdManager) adContextRef.get()).finished;
        // The listener is fetched from the ad context under the key with a "_video" suffix; this
        // class has no setter for it.
        videoListener = (AdViewVideoListener) adContext.getListener(key, "_video");
    }


    /**
     * Unlike the template adapter, a missing or empty adplaces list returns false without calling
     * onAdFailed, so the listener hears nothing in that case.
     */
    protected boolean checkReady() {
        if (null == videoListener) {
            Logger.error("回调监听未初始化");
            return false;
        }
        if (null == activityRef) {
            videoListener.onAdFailed(new YdError("未能获取到上下文"));
            return false;
        }

        if (ration != null && ration.adplaces != null) {
            if (ration.adplaces.size() == 0) {
                return false;
            }
            adPlace = ration.adplaces.get(0);
            return true;
        }
        return false;
    }


    protected abstract void onLoadFailed(YdError error);

    protected void notifyVideoPrepared() {
        // Set before the listener check, so isVideoPrepared returns true even when nobody was
        // notified; onSuccess runs only after the listener is told.
        videoPrepared = true;
        if (videoListener==null){
            return;
        }
        videoListener.onVideoPrepared();
        onSuccess();
    }

    protected void notifyAdClick() {
        if (videoListener==null){
            return;
        }
        videoListener.onAdClick();
    }

    /**
     * Does nothing by default; subclasses override it to play the prepared video.
     */
    public void show() {}

    public boolean isVideoPrepared(){
        return videoPrepared;
    }


}
