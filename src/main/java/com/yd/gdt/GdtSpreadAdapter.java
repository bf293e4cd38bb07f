/*
 * Adapter that shows a splash ad. handle creates a SplashAD with the skip view and this class as
 * its SplashADListener, and fetches it straight into viewGroup. load registers the class only when
 * the SDK splash class resolves. Presentation reports an impression and calls onYdAdSuccess unless
 * the request timed out. Exposure and clicks are tracked, a no-ad callback goes through
 * disposeError to onFailed, and requestTimeout adds a tracked timeout error.
 */
package com.yd.gdt;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.adapter.SpreadAdapter;
import com.yd.base.tracking.AdTracker;
import com.yd.config.util.Logger;
import com.yd.config.exception.YdError;

public class GdtSpreadAdapter extends SpreadAdapter implements SplashADListener {
    private static int networkType() {
        return 7;
    }

    public static void load(AdViewAdRegistry registry) {
        try {
            Class<?> clazz = Class.forName("com.qq.e.ads.splash.SplashAD");
            if (clazz != null)
                registry.registerClass("广点通_" + networkType(), GdtSpreadAdapter.class);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handle() {
        if (!isConfigDataReady()) return;
        AdTracker.getInstance().trackGeneric(key, uuid, ration, 1);
        // The SplashAD is not kept in a field; the SDK drives the rest of the flow through this
        // listener.
        new SplashAD(activityRef.get(), skipView, adPlace.appId, adPlace.adPlaceId, this, 0).fetchAndShowIn(viewGroup);
    }

    @Override
    public void onADDismissed() {

    }

    public void onNoAD(AdError error) {
        disposeError(new YdError(error.getErrorCode(), error.getErrorMsg()));
    }

    @Override
    protected void disposeError(YdError error) {
        Logger.error("splash-error-gdt === " + error.toString());
        // The tracked code is "201" followed by the SDK code.
        AdTracker.getInstance().trackError(key, uuid, ration, "201" + error.getCode(), error.getMsg());
        onFailed();
    }

    @Override
    public void onADPresent() {
        if (isTimeout) return;
        AdTracker.getInstance().trackImpression(key, uuid, ration);
        onYdAdSuccess();
    }

    @Override
    public void onADClicked() {
        AdTracker.getInstance().trackClick(key, uuid, ration);
        onYdAdClick();
    }

    @Override
    public void onADTick(long millisUntilFinished) {

    }

    @Override
    public void onADExposure() {
        AdTracker.getInstance().trackImprEffect(key, uuid, ration);
    }

    @Override
    public void requestTimeout() {
        // The base timeout handling runs before the error is tracked, and nothing is tracked when
        // ration is null.
        super.requestTimeout();
        if (null != ration)
            AdTracker.getInstance().trackError(key, uuid, ration, "2017423", "拉取广告时间超时");
    }
}
