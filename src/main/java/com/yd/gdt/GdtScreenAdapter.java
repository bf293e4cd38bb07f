/*
 * Shows a full-screen ad from the SDK inside the base class's container, with the request path
 * chosen by the key. Keys containing "lock" load one native express ad sized to the container and
 * add its view by hand, while every other key asks SplashAD to fetch and show in the container
 * itself. This one instance listens to both paths, so each callback turns SDK events into
 * AdTracker events and base-class display, click, skip or failure hooks. Results that arrive after
 * the base timeout flag is set are dropped before anything is tracked or shown.
 */
package com.yd.gdt;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.adapter.ScreenAdapter;
import com.yd.base.tracking.AdTracker;
import com.yd.config.util.DeviceInfo;
import com.yd.config.util.Logger;
import com.yd.config.exception.YdError;

import java.util.List;

/**
 * Implements both listener interfaces, so callbacks from whichever request handle started arrive
 * here. Same-named callbacks such as onADClicked and onADExposure are told apart by their
 * parameter lists: the no-argument ones come from the splash path and the ones taking a view come
 * from the express path.
 */
public class GdtScreenAdapter extends ScreenAdapter implements NativeExpressAD.NativeExpressADListener, SplashADListener {
    /**
     * Registers under "广点通_" plus networkType(), giving "广点通_99", only when the SDK's
     * NativeExpressADView class can be loaded. If the class is absent, the ClassNotFoundException
     * is printed and nothing is registered.
     */
    public static void load(AdViewAdRegistry registry) {
        try {
            Class cls = Class.forName("com.qq.e.ads.nativ.NativeExpressADView");
            if (cls != null) registry.registerClass("广点通_" + networkType(), GdtScreenAdapter.class);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Express view currently held by the lock path. Each onADLoaded destroys and replaces it, and
     * destroy releases it.
     */
    private NativeExpressADView expressView;

    @Override
    public void handle() {
        // When the base class reports its config as not ready, the method returns before any
        // tracking or request.
        if (!isConfigDataReady()) return;
        // The request is tracked with a count of 1 before either branch starts.
        AdTracker.getInstance().trackGeneric(key, uuid, ration, 1);
        // The 10dp placeholder is built once and reused. The splash branch hands it to SplashAD,
        // and the lock branch turns a click on it into a skip that also ends the countdown.
        if (null == skipView) {
            skipView = new View(activityRef.get());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(DeviceInfo.dp2px(10), DeviceInfo.dp2px(10));
            skipView.setLayoutParams(lp);
        }
        if(key.contains("lock")) {
            // The ad size is the container's current pixel width and height converted to dp, so it
            // depends on the container already having been measured. This adapter is the load
            // listener.
            NativeExpressAD nativeExpressAD = new NativeExpressAD(activityRef.get(), new ADSize(
                    DeviceInfo.pxToDp(container.getWidth()), DeviceInfo.pxToDp(container.getHeight())),
                    adPlace.appId,
                    adPlace.adPlaceId,
                    GdtScreenAdapter.this);
            // Video creatives are set to autoplay muted, with auto-play policy 0 passed through as
            // is.
            nativeExpressAD.setVideoOption(new VideoOption.Builder()
                    .setAutoPlayPolicy(0)
                    .setAutoPlayMuted(true).build());
            // Requests a single ad, whose result arrives in onADLoaded or onNoAD.
            nativeExpressAD.loadAD(1);
            if (null != skipView) skipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSkip();
                }
            });
        } else {
            // Passes skipView as the splash skip view and lets fetchAndShowIn load and display in
            // the container. Progress then comes back through onADPresent, onADTick, onADDismissed
            // and onNoAD.
            SplashAD splashAD = new SplashAD(activityRef.get(), skipView, adPlace.appId, adPlace.adPlaceId, GdtScreenAdapter.this, 0);
            splashAD.fetchAndShowIn(container);
        }
    }

    /**
     * Holds the last value passed to onADTick. It starts at 0, so a dismissal before any tick
     * never counts as a skip.
     */
    private long tickMillis;

    /**
     * For example, a last tick of 3000 followed by dismissal calls onSkip, while a last tick of
     * 400 does not.
     */
    @Override
    public void onADDismissed() {
        //剩余时间超过500ms时关闭视为跳过
        if (tickMillis > 500) this.onSkip();
    }

    @Override
    public void onNoAD(AdError adError) {
        Log.d("GdtScreenAdapter", "ScreenAD error");
        // The SDK error code and message become a YdError, which disposeError tracks before
        // calling onFailed.
        disposeError(new YdError(adError.getErrorCode(), adError.getErrorMsg()));
    }

    @Override
    public void onADPresent() {
        // A splash shown after the timeout is neither tracked nor reported as displayed.
        if (isTimeout) return;
        AdTracker.getInstance().trackImpression(key, uuid, ration);
        onYdAdDisplay();
    }

    @Override
    public void onADClicked() {
        AdTracker.getInstance().trackClick(key, uuid, ration);
        onYdAdClick();
    }

    @Override
    public void onADTick(long tick) {
        tickMillis = tick;
    }

    @Override
    public void onADExposure() {
        // Splash exposure sends only the impression-effect event, because display was already
        // reported in onADPresent.
        AdTracker.getInstance().trackImprEffect(key, uuid, ration);
    }

    /**
     * 处理错误
     */
    @Override
    protected void disposeError(YdError error) {
        Logger.error("screen-error-gdt === " + error.toString());
        // The tracked code is "201" followed by the error's code, so an error code of 4011 becomes
        // "2014011".
        AdTracker.getInstance().trackError(key, uuid, ration, "201" + error.getCode(), error.getMsg());
        onFailed();
    }

    @Override
    public void destroy() {
        // Base cleanup runs first, and then the express view held by the lock path is released.
        super.destroy();
        if (expressView != null) expressView.destroy();
    }

    @Override
    public void requestTimeout() {
        super.requestTimeout();
        // The timeout is tracked under its fixed code only when ration is set.
        if (ration != null)
            AdTracker.getInstance().trackError(key, uuid, ration, "2017423", "拉取广告时间超时");
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> nativeExpressADViews) {
        Logger.debug("GdtScreenAdapter", "ScreenAD load");
        // Express ads loaded after the timeout are dropped. For the rest, display is reported as
        // soon as the ad loads, before it renders.
        if (isTimeout) return;
        AdTracker.getInstance().trackImpression(key, uuid, ration);
        onYdAdDisplay();
        // Any earlier express view is destroyed before the first entry of the new list replaces
        // it. The list must hold at least one view, since get(0) throws on an empty list.
        if (null != expressView) expressView.destroy();
        expressView = nativeExpressADViews.get(0);
        // Only ads whose bound data reports pattern type 2 get the media listener.
        if (expressView.getBoundData().getAdPatternType() == 2) {
            expressView.setMediaListener(mediaListener);
        }
        expressView.render();
        // The container is emptied first, so the new express view becomes its only child.
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        container.addView(expressView);
    }

    /**
     * Render results only log and do not undo the display already reported in onADLoaded.
     */
    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {
        Logger.debug("GdtScreenAdapter", "ScreenAD onRenderFail");
    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
        Logger.debug("GdtScreenAdapter", "ScreenAD onRenderSuccess");
    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {
        Logger.debug("GdtScreenAdapter", "ScreenAD exposure");
        AdTracker.getInstance().trackImprEffect(key, uuid, ration);
    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {
        Logger.debug("GdtScreenAdapter", "ScreenAD click");
        AdTracker.getInstance().trackClick(key, uuid, ration);
        onYdAdClick();
    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        Logger.debug("GdtScreenAdapter", "ScreenAD close");
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
        Logger.debug("GdtScreenAdapter", "ScreenAD leftApplication");
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
        Log.d("GdtScreenAdapter", "ScreenAD openOverlay");
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
        Log.d("GdtScreenAdapter", "ScreenAD closeOverlay");
    }

    /**
     * Media listener attached in onADLoaded, whose callbacks each write an info log and nothing
     * else.
     */
    private NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {
        @Override
        public void onVideoInit(NativeExpressADView nativeExpressADView) {
            Log.i("GdtScreenAdapter", "onVideoInit");
        }

        @Override
        public void onVideoLoading(NativeExpressADView nativeExpressADView) {
            Log.i("GdtScreenAdapter", "onVideoLoading");
        }

        @Override
        public void onVideoReady(NativeExpressADView nativeExpressADView, long videoDuration) {
            Log.i("GdtScreenAdapter", "onVideoReady");
        }

        @Override
        public void onVideoStart(NativeExpressADView nativeExpressADView) {
            Log.i("GdtScreenAdapter", "onVideoStart");
        }

        @Override
        public void onVideoPause(NativeExpressADView nativeExpressADView) {
            Log.i("GdtScreenAdapter", "onVideoPause:");
        }

        @Override
        public void onVideoComplete(NativeExpressADView nativeExpressADView) {
            Log.i("GdtScreenAdapter", "onVideoComplete:");
        }

        @Override
        public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {
            Log.i("GdtScreenAdapter", "onVideoError");
        }

        @Override
        public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {
            Log.i("GdtScreenAdapter", "onVideoPageOpen");
        }

        @Override
        public void onVideoPageClose(NativeExpressADView nativeExpressADView) {
            Log.i("GdtScreenAdapter", "onVideoPageClose");
        }

    };

    /**
     * Supplies the numeric suffix of the registry key used in load.
     */
    private static int networkType() {
        return 99;
    }
}
