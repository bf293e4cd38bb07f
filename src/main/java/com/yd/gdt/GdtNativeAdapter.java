/*
 * Adapter that fetches native ads through one of two SDK paths and turns each usable ad into a
 * YdNativePojo for the caller's AdViewNativeListener. handle(listener) chooses the path: a key
 * ending in "2.0" or a place id ending in "_2.0" goes to loadAd2_0, which uses NativeUnifiedAD
 * with this class as its listener. Any other request uses the older NativeAD with an anonymous
 * listener. Both paths keep only ads whose pattern type is 1, convert them through
 * NativePojoConverter and then call onSuccess. The pojos call back into reportExposure and
 * reportClick, and adDataList holds the unified ads so destroy can release them.
 */
package com.yd.gdt;

import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.adapter.NativeAdapter;
import com.yd.base.interfaces.AdViewNativeListener;
import com.yd.base.tracking.AdTracker;
import com.yd.common.pojo.YdNativePojo;
import com.yd.config.util.Logger;
import com.yd.config.exception.YdError;

import java.util.ArrayList;
import java.util.List;

public class GdtNativeAdapter extends NativeAdapter implements NativeADUnifiedListener {
    private NativeAD nativeAD;
    /**
     * Filled only on the unified path; it stays null on the older NativeAD path, and destroy
     * checks for that.
     */
    private List<NativeUnifiedADData> adDataList;
    private NativeUnifiedAD mAdManager;

    private static int networkType() {
        return 3;
    }

    public static void load(AdViewAdRegistry registry) {
        try {
            Class<?> clazz = Class.forName("com.qq.e.ads.nativ.NativeUnifiedAD");
            if (clazz != null) {
                registry.registerClass("广点通_" + networkType(), GdtNativeAdapter.class);
            }
        } catch (ClassNotFoundException e) {
        }
    }

    /**
     * The no-argument handle does nothing; loading needs the listener passed to the overload
     * below.
     */
    @Override
    public void handle() {
    }

    @Override
    public void handle(AdViewNativeListener listener) {
        // The listener is kept even when the config is not ready and nothing is loaded.
        this.listener = listener;
        if (!isConfigDataReady()) return;
        AdTracker.getInstance().trackGeneric(key, uuid, ration, adCount);
        if (key.endsWith("2.0")) {
            loadAd2_0();
        } else {
            String adPlaceId = adPlace.adPlaceId;
            // The suffix is cut off before loading: "1234_2.0" (length 8) becomes substring(0, 4),
            // which is "1234". The stripped id is written back into adPlace, so it stays changed
            // for later calls.
            if (adPlaceId.endsWith("_2.0")) {
                int length = adPlaceId.length();
                adPlace.adPlaceId = adPlaceId.substring(0, length - 4);
                loadAd2_0();
            } else {
                nativeAD = new NativeAD(activityRef.get(), adPlace.appId, adPlace.adPlaceId, new NativeAD.NativeAdListener() {

                    @Override
                    public void onNoAD(AdError adError) {
                        disposeError(new YdError(adError.getErrorCode(), adError.getErrorMsg()));
                    }

                    @Override
                    public void onADLoaded(List<NativeADDataRef> list) {
                        if (isTimeout) return;
                        if (null == list || 0 == list.size()) {
                            disposeError(new YdError(110, "未能获取到广告信息"));
                            return;
                        }

                        AdTracker.getInstance().trackImpression(key, uuid, ration);
                        List<YdNativePojo> nativePojos = new ArrayList<>();
                        for (NativeADDataRef nativeADDataRef : list) {
                            // Only pattern type 1 ads become pojos, but the index still comes from
                            // the full list, so for types 1, 2, 1 the pojos carry indexes 0 and 2.
                            if (nativeADDataRef.getAdPatternType() != 1) continue;
                            int index = list.indexOf(nativeADDataRef);
                            YdNativePojo ydNative = new NativePojoConverter().refToPojo(index, nativeADDataRef, GdtNativeAdapter.this);
                            ydNative.uuid = uuid;
                            nativePojos.add(ydNative);
                        }

                        // onSuccess runs even when no ad passed the filter, and in that case the
                        // listener receives an empty list.
                        if (null != listener) listener.onAdDisplay(nativePojos);
                        GdtNativeAdapter.this.onSuccess();
                    }

                    @Override
                    public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
                        disposeError(new YdError(adError.getErrorCode(), adError.getErrorMsg()));
                    }

                    @Override
                    public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
                    }
                });
                nativeAD.loadAD(adCount);
            }
        }
    }

    public void loadAd2_0() {
        // Each unified load starts with a fresh list, and onADLoaded copies its results into it.
        adDataList = new ArrayList<>();
        mAdManager = new NativeUnifiedAD(activityRef.get(), adPlace.appId, adPlace.adPlaceId, this);
        mAdManager.loadData(adCount);
        mAdManager.setBrowserType(BrowserType.Inner);
    }

    void reportExposure(String uuid) {
        AdTracker.getInstance().trackImprEffect(key, uuid, ration);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (adDataList != null) {
            for (NativeUnifiedADData ad : adDataList) {
                ad.destroy();
            }
        }
    }

    /**
     * When no listener is set the click is dropped entirely, including its tracking.
     */
    void reportClick(int index, String uuid) {
        if (null == listener) return;
        listener.onAdClick(index);
        AdTracker.getInstance().trackClick(key, uuid, ration);
    }

    @Override
    protected void disposeError(YdError error) {
        Logger.error("native-error-gdt == " + new YdError(error.getCode(), error.getMsg()));
        AdTracker.getInstance().trackError(key, uuid, ration, "201" + error.getCode(), error.getMsg());
        // Failure is reported only to the listener; this adapter does not call onFailed.
        if (null != listener) this.listener.onAdFailed(error);
    }

    @Override
    public void onNoAD(AdError adError) {
        disposeError(new YdError(adError.getErrorCode(), adError.getErrorMsg()));
    }

    @Override
    public void requestTimeout() {
        super.requestTimeout();
        // The timeout is tracked with a fixed error code unless ration is null.
        if (null != ration)
            AdTracker.getInstance().trackError(key, uuid, ration, "2017423", "拉取广告时间超时");
    }

    @Override
    public void onADLoaded(List<NativeUnifiedADData> list) {
        if (isTimeout) return;
        if (null == list || 0 == list.size()) {
            disposeError(new YdError(110, "未能获取到广告信息"));
            return;
        }

        AdTracker.getInstance().trackImpression(key, uuid, ration);
        // The list is replaced, not appended to, so destroy frees only the latest batch.
        if (adDataList != null) {
            adDataList.clear();
            adDataList.addAll(list);
        }

        List<YdNativePojo> nativePojos = new ArrayList<>();
        for (NativeUnifiedADData unifiedData : list) {
            if (unifiedData.getAdPatternType() != 1) continue;
            int index = list.indexOf(unifiedData);
            YdNativePojo ydNative = new NativePojoConverter().toPojo(index, unifiedData, GdtNativeAdapter.this);
            ydNative.uuid = uuid;
            nativePojos.add(ydNative);
        }

        if (null != listener) listener.onAdDisplay(nativePojos);
        GdtNativeAdapter.this.onSuccess();
    }
}
