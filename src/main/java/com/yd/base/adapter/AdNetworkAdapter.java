/*
 * Base class for the per-network ad adapters. handleAd maps a ration's typeKey to a registered
 * adapter class, builds it through its public no-argument constructor, and calls setParameters and
 * then initAdapter so subclasses can copy state from the ad context. Subclasses report back
 * through onSuccess, which notifies the context, or through onFailed. onFailed asks the context
 * for its next remaining ration and loads it with the suffix of the context's type, or reports
 * failure when none is left. requestTimeout sets isTimeout so a failure after the caller's timeout
 * starts no further attempts.
 */
package com.yd.base.adapter;

import android.app.Activity;
import android.content.Context;

import com.yd.base.ad.AdContext;
import com.yd.base.ad.BannerAdController;
import com.yd.base.ad.IconAdController;
import com.yd.base.ad.InterstitialAdController;
import com.yd.base.ad.NativeAdView;
import com.yd.base.ad.ScreenAdView;
import com.yd.base.ad.SpreadAdView;
import com.yd.base.ad.VideoAdManager;
import com.yd.common.pojo.Ration;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;

public abstract class AdNetworkAdapter {
    protected WeakReference<Activity> activityRef;
    /**
     * A soft reference, so the context can be collected and get() can return null. onFailed and
     * onSuccess check for that, while subclass initAdapter methods cast get() directly.
     */
    protected SoftReference<AdContext> adContextRef;
    protected Ration ration;

    /**
     * isTimeout stops the onFailed fallback chain. isResultReturn is set by onSuccess, and by
     * subclasses once a result has been delivered.
     */
    protected boolean isTimeout, isResultReturn;

    /**
     * Copied from the ad context by subclasses in initAdapter.
     */
    protected String key, uuid;

    /**
     * Returns null when no class is registered for the ration's typeKey, so callers must handle a
     * null adapter.
     */
    private static AdNetworkAdapter getAdapter(Context context, AdContext adContext, Ration ration) {
        Class<? extends AdNetworkAdapter> adapterClass = AdViewAdRegistry.getInstance().adapterClassForAdType(ration.typeKey);

        if (null != adapterClass) {
            return AdNetworkAdapter.getNetworkAdapter(context, adapterClass, adContext, ration);
        } else {
            return null;
        }
    }

    /**
     * All four caught exceptions come from the reflective construction, so on any of them adapter
     * stays null and null is returned. Unchecked exceptions from setParameters or initAdapter are
     * not caught and reach the caller. The class needs a public no-argument constructor, and an
     * abstract class fails with InstantiationException.
     */
    private static AdNetworkAdapter getNetworkAdapter(Context context, Class<? extends AdNetworkAdapter> adapterClass, AdContext adContext, Ration ration) {
        AdNetworkAdapter adapter = null;
        try {
            adapter = adapterClass.getConstructor().newInstance();
            // setParameters must come first, because subclasses read adContextRef.get()
            // inside initAdapter.
            adapter.setParameters(adContext, ration);
            adapter.initAdapter(context, adContext, ration);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return adapter;
    }

    /**
     * Empty hook. Overrides run after setParameters, so adContextRef and ration are already set.
     */
    protected void initAdapter(Context context, AdContext adContext, Ration ration) {

    }

    protected void setParameters(AdContext adContext, Ration ration) {
        adContextRef = new SoftReference<AdContext>(adContext);
        this.ration = ration;
    }

    public abstract void handle();

    /**
     * Entry point for the contexts: returns a constructed and initialized adapter, or null.
     */
    public static AdNetworkAdapter handleAd(Context context, AdContext adContext, Ration ration) {
        return getAdapter(context, adContext, ration);
    }

    /**
     * If the context still has a ration, it retries with that ration. Otherwise it reports
     * failure. The suffix matches the context's type and must equal the suffix its listener was
     * registered under. Once the context has been collected there is nobody left to tell, and
     * after the timeout the caller has had its failure, so nothing happens.
     */
    public void onFailed() {
        AdContext adContext = adContextRef.get();
        if (null == adContext || isTimeout) return;
        // A null result from nextRemainingRation ends the fallback chain with notifyFailed instead
        // of another loadAd.
        Ration ration = adContext.nextRemainingRation();
        if (null != ration) {
            // The first matching instanceof branch decides the suffix. A context of any other type
            // neither retries nor reports.
            if (adContext instanceof SpreadAdView) {
                adContext.loadAd(ration, "_spread");
            } else if (adContext instanceof ScreenAdView) {
                adContext.loadAd(ration, "_screen");
            } else if (adContext instanceof BannerAdController) {
                adContext.loadAd(ration, "_banner");
            } else if (adContext instanceof IconAdController) {
                adContext.loadAd(ration, "_icon");
            } else if (adContext instanceof InterstitialAdController) {
                adContext.loadAd(ration, "_interstitial");
            } else if (adContext instanceof NativeAdView) {
                adContext.loadAd(ration, "_native");
            } else if (adContext instanceof VideoAdManager) {
                adContext.loadAd(ration, "_video");
            }
        } else {
            if (adContext instanceof SpreadAdView) {
                adContext.notifyFailed("_spread");
            } else if (adContext instanceof ScreenAdView) {
                adContext.notifyFailed("_screen");
            } else if (adContext instanceof BannerAdController) {
                adContext.notifyFailed("_banner");
            } else if (adContext instanceof IconAdController) {
                adContext.notifyFailed("_icon");
            } else if (adContext instanceof InterstitialAdController) {
                adContext.notifyFailed("_interstitial");
            } else if (adContext instanceof NativeAdView) {
                adContext.notifyFailed("_native");
            } else if (adContext instanceof VideoAdManager) {
                adContext.notifyFailed("_video");
            }
        }
    }

    /**
     * isResultReturn is set even when the context has been collected, so the adapter still records
     * that it produced a result.
     */
    protected void onSuccess() {
        isResultReturn = true;
        if (null != adContextRef) {
            if (null != adContextRef.get()) {
                adContextRef.get().notifySuccess();
            }
        }
    }

    public void destroy() {
        isTimeout = false;
    }

    /**
     * Called by a context's timeout, as VideoAdManager does. After it, onFailed does nothing.
     */
    public void requestTimeout() {
        isTimeout = true;
    }
}
