/*
 * Loads native express template ads from the SDK and returns them to the caller as one wrapper
 * view per ad. Requests start from setListener once checkReady passes, sized to the screen width
 * with a height taken from the adHeight/adWidth ratio, and handle does nothing. onADLoaded renders
 * each ad, puts it in its own FrameLayout, and keeps the ad views in adViews in the same order as
 * the wrappers given to notifyReceived, so a click's index in adViews matches the wrapper's
 * position. SDK errors and empty results both go through onLoadFailed.
 */
package com.yd.gdt;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.util.AdError;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.adapter.TemplateAdAdapter;
import com.yd.base.interfaces.AdViewTemplateListener;
import com.yd.base.tracking.AdTracker;
import com.yd.config.util.DeviceInfo;
import com.yd.config.exception.YdError;

import java.util.ArrayList;
import java.util.List;

public class GdtTemplateAdapter extends TemplateAdAdapter implements NativeExpressAD.NativeExpressADListener {
    /**
     * Registers under "广点通_10" only when the SDK class can be loaded. A missing class is caught
     * and ignored.
     */
    public static void load(AdViewAdRegistry registry) {
        try {
            Class cls = Class.forName("com.qq.e.ads.nativ.NativeExpressADView");
            if (cls != null) registry.registerClass("广点通_" + getRegistryCode(), GdtTemplateAdapter.class);
        } catch (ClassNotFoundException e) {

        }
    }

    @Override
    public void handle() {
    }

    @Override
    public void setListener(AdViewTemplateListener listener) {
        // The listener is stored before the readiness check, so it is kept even when no request is
        // made.
        this.listener = listener;
        if (!checkReady()) return;
        // The screen width in dp is used directly as the ad width.
        int width = DeviceInfo.getScreenWidthDp();
        // Height follows the layout ratio with integer division. For example, width 360, adHeight
        // 9 and adWidth 16 give 202, truncated from 202.5. An adWidth of 0 throws
        // ArithmeticException.
        int height = width * adHeight / adWidth;
        NativeExpressAD nativeExpressAD = new NativeExpressAD(activityRef.get(), new ADSize(width, height), adPlace.appId, adPlace.adPlaceId, this);
        // Video creatives are set to autoplay muted, with auto-play policy 0 passed through.
        nativeExpressAD.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(0)
                .setAutoPlayMuted(true).build());
        // A non-positive adCount falls back to requesting one ad.
        nativeExpressAD.loadAD(adCount > 0 ? adCount : 1);
    }

    @Override
    protected void onLoadFailed(YdError ydError) {
        // The tracked code is "201" plus the error code, so the empty-result error with code 0
        // becomes "2010". The listener is then told, if one is set.
        AdTracker.getInstance().trackError(key, uuid, ration, "201" + ydError.getCode(), ydError.getMsg());
        if (listener != null) listener.onAdFailed(ydError);
    }

    /**
     * Wrapper views handed to notifyReceived, rebuilt as a fresh list on each successful load.
     */
    private List<View> layouts;
    /**
     * Ad views from the latest load, kept in SDK order. Positions in this list are the indices
     * passed to notifyAdClick.
     */
    private List<NativeExpressADView> adViews;

    @Override
    public void onADLoaded(List<NativeExpressADView> nativeExpressADViews) {
        // Results that arrive after the timeout are ignored, and nothing is tracked for them.
        if (isTimeout) return;
        if (null != nativeExpressADViews && nativeExpressADViews.size() != 0) {
            AdTracker.getInstance().trackImpression(key, uuid, ration);
            layouts = new ArrayList<>();
            if (adViews == null) adViews = new ArrayList<>();
            // Views from the previous load are destroyed and cleared before new ones are added, so
            // the list holds only the latest batch.
            for (NativeExpressADView nativeExpressADView : adViews) if (null != nativeExpressADView) nativeExpressADView.destroy();
            adViews.clear();
            for (NativeExpressADView nativeExpressADView : nativeExpressADViews) {
                // Only ads whose bound data reports pattern type 2 get the logging media listener.
                if (nativeExpressADView.getBoundData().getAdPatternType() == 2) {
                    nativeExpressADView.setMediaListener(mediaListener);
                }
                nativeExpressADView.render();
                // Each rendered ad goes into its own FrameLayout, so the caller receives one
                // container per ad.
                FrameLayout layout = new FrameLayout(activityRef.get());
                layout.addView(nativeExpressADView);
                layouts.add(layout);
                adViews.add(nativeExpressADView);
            }
            notifyReceived(layouts);
        } else {
            // A null or empty result goes to onLoadFailed, which tracks it and tells the listener.
            onLoadFailed(new YdError(0, "无模板广告"));
        }
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {
        AdTracker.getInstance().trackImprEffect(key, uuid, ration);
    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {
        AdTracker.getInstance().trackClick(key, uuid, ration);
        // The click index is the view's position in adViews. A view not in the list would give -1.
        notifyAdClick(adViews.indexOf(nativeExpressADView));
    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onNoAD(AdError adError) {
        // SDK failures are wrapped as YdError and take the same tracking and listener path as an
        // empty result.
        onLoadFailed(new YdError(adError.getErrorCode(), adError.getErrorMsg()));
    }

    @Override
    public void destroy() {
        super.destroy();
        // Every held ad view is destroyed and the wrapper list is cleared.
        if (adViews != null) for (NativeExpressADView adView : adViews) {
            adView.destroy();
        }
        if (layouts != null) layouts.clear();
    }

    /**
     * Media listener whose callbacks each write one info log.
     */
    private NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {
        @Override
        public void onVideoInit(NativeExpressADView nativeExpressADView) {
            Log.i("GdtTemplateAdapter", "onVideoInit");
        }

        @Override
        public void onVideoLoading(NativeExpressADView nativeExpressADView) {
            Log.i("GdtTemplateAdapter", "onVideoLoading");
        }

        @Override
        public void onVideoReady(NativeExpressADView nativeExpressADView, long videoDuration) {
            Log.i("GdtTemplateAdapter", "onVideoReady");
        }

        @Override
        public void onVideoStart(NativeExpressADView nativeExpressADView) {
            Log.i("GdtTemplateAdapter", "onVideoStart");
        }

        @Override
        public void onVideoPause(NativeExpressADView nativeExpressADView) {
            Log.i("GdtTemplateAdapter", "onVideoPause:");
        }

        @Override
        public void onVideoComplete(NativeExpressADView nativeExpressADView) {
            Log.i("GdtTemplateAdapter", "onVideoComplete:");
        }

        @Override
        public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {
            Log.i("GdtTemplateAdapter", "onVideoError");
        }

        @Override
        public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {
            Log.i("GdtTemplateAdapter", "onVideoPageOpen");
        }

        @Override
        public void onVideoPageClose(NativeExpressADView nativeExpressADView) {
            Log.i("GdtTemplateAdapter", "onVideoPageClose");
        }
    };

    /**
     * Supplies the numeric suffix of the registry key used in load.
     */
    private static int getRegistryCode() {
        return 10;
    }
}
