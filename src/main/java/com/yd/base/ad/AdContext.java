/*
 * Holds the per-ad state that the loaders in this package share: a listener for each ad type
 * (keyed by ad key plus type suffix), the ration lists of the current load, and the adapter that
 * is running. Listeners go in through putListener. A ration is picked by weight with selectRation
 * and handed to loadAd, loadNative or loadTemplate, which build an adapter with
 * AdNetworkAdapter.handleAd. When no adapter can be built, the loaders step through
 * remainingRations with nextRemainingRation and end in an s2s fallback ration. reset empties this
 * state and destroys the running adapter.
 */
package com.yd.base.ad;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.yd.base.adapter.AdNetworkAdapter;
import com.yd.base.adapter.NativeAdapter;
import com.yd.base.adapter.TemplateAdAdapter;
import com.yd.base.interfaces.AdViewBannerListener;
import com.yd.base.interfaces.AdViewIconListener;
import com.yd.base.interfaces.AdViewInterstitialListener;
import com.yd.base.interfaces.AdViewListener;
import com.yd.base.interfaces.AdViewNativeListener;
import com.yd.base.interfaces.AdViewScreenListener;
import com.yd.base.interfaces.AdViewSpreadListener;
import com.yd.base.interfaces.AdViewTemplateListener;
import com.yd.base.interfaces.AdViewVideoListener;
import com.yd.common.ad.AdViewController;
import com.yd.common.pojo.AdPlace;
import com.yd.common.pojo.Ration;
import com.yd.config.util.Logger;
import com.yd.config.exception.YdError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * 广告基类
 */
public abstract class AdContext {
    /**
     * Held weakly so this object does not keep the Context alive; each loader passes
     * contextRef.get(), which may be null, straight to handleAd.
     */
    protected WeakReference<Context> contextRef;
    /**
     * Key that loadAd uses to find its listener; the type suffix is appended unless the key
     * already ends in one of the known suffixes.
     */
    public String adKey;
    /**
     * Set by subclasses from the config answer; NativeAdView copies adRation.uuid here and into
     * every pojo it builds afterwards.
     */
    public String uuid;
    /**
     * Each instance has its own maps and rations: its adapters look their listener up on it, so
     * reset() on one ad leaves the listeners and fallbacks of the others alone.
     */
    private HashMap<String, AdViewBannerListener> bannerListeners;
    private HashMap<String, AdViewSpreadListener> spreadListeners;
    private HashMap<String, AdViewScreenListener> screenListeners;
    private HashMap<String, AdViewIconListener> iconListeners;
    private HashMap<String, AdViewNativeListener> nativeListeners;
    private HashMap<String, AdViewTemplateListener> templateListeners;
    private HashMap<String, AdViewVideoListener> videoListeners;
    private HashMap<String, AdViewInterstitialListener> interstitialListeners;
    protected AdViewController controller;
    protected List<Ration> allRations;
    /**
     * Rations still to try after a failure. selectRation fills it with every ration whose
     * advertiserId differs from the chosen one, and nextRemainingRation empties it from the front.
     */
    protected List<Ration> remainingRations;
    protected Handler handler;
    /**
     * Request timeout in milliseconds; NativeAdView overwrites it from its timeOut argument, which
     * is given in seconds.
     */
    protected int timeoutMs = 5000;
    protected Runnable timeoutTask;
    /**
     * Adapter of the latest load step. Every loader and fallback overwrites it, the native timeout
     * calls requestTimeout on it, and reset destroys it.
     */
    AdNetworkAdapter currentAdapter;
    /**
     * True once the current load has delivered a result or failure. NativeAdView sets it back to
     * false at the start of each load, and its timeout and config callbacks test it.
     */
    public boolean finished = false;

    protected AdContext() {
    }

    /**
     * Clears this ad's listener maps and remaining rations, then destroys the current adapter.
     * Exceptions are only printed.
     */
    public void reset() {
        // allRations is not cleared, so a later restoreRations refills remainingRations with the
        // last load's list.
        try {
            if (null != bannerListeners)
                bannerListeners.clear();
            if (null != spreadListeners)
                spreadListeners.clear();
            if (null != screenListeners)
                screenListeners.clear();
            if (null != iconListeners)
                iconListeners.clear();
            if (null != nativeListeners)
                nativeListeners.clear();
            if (null != interstitialListeners)
                interstitialListeners.clear();
            if (null != templateListeners)
                templateListeners.clear();
            if (null != videoListeners)
                videoListeners.clear();
            if (null != remainingRations)
                remainingRations.clear();

            // The adapter is dropped after destroy, so a second reset or a later timeout finds
            // nothing to act on.
            if (currentAdapter != null) {
                currentAdapter.destroy();
                currentAdapter = null;
            }
        } catch (Exception e) {
            // An exception while clearing or destroying skips the remaining steps and never
            // reaches the caller.
            e.printStackTrace();
        }
    }

    /**
     * Key rule shared with getListener: the type suffix is appended only when adType is non-empty
     * and adKey does not already end in one of the listed suffixes. For example, ("abc",
     * "_banner") is stored under "abc_banner", and ("abc_banner", "_banner") is also stored under
     * "abc_banner".
     */
    protected void putListener(String adKey, String adType, Object listener) {
        if (TextUtils.isEmpty(adType) || adKey.endsWith("_banner") || adKey.endsWith("_spread")
                || adKey.endsWith("_screen") || adKey.endsWith("_native")
                || adKey.endsWith("_content") || adKey.endsWith("_interstitial")
                || adKey.endsWith("_template") || adKey.endsWith("_video")
                || adKey.endsWith("_icon")) {

        } else
            adKey += adType;
        // Each map is created on first use, so a type that was never stored keeps a null map. The
        // listener is cast to that type's interface, so an object of the wrong kind throws
        // ClassCastException.
        if (adType.equals("_banner")) {
            if (null == bannerListeners)
                bannerListeners = new HashMap<>();
            bannerListeners.put(adKey, (AdViewBannerListener) listener);
        } else if (adType.equals("_spread")) {
            if (null == spreadListeners)
                spreadListeners = new HashMap<>();
            spreadListeners.put(adKey, (AdViewSpreadListener) listener);
        } else if (adType.equals("_screen")) {
            if (null == screenListeners)
                screenListeners = new HashMap<>();
            screenListeners.put(adKey, (AdViewScreenListener) listener);
        } else if (adType.equals("_icon")) {
            if (null == iconListeners)
                iconListeners = new HashMap<>();
            iconListeners.put(adKey, (AdViewIconListener) listener);
        } else if (adType.equals("_native")) {
            if (null == nativeListeners)
                nativeListeners = new HashMap<>();
            nativeListeners.put(adKey, (AdViewNativeListener) listener);
        } else if (adType.equals("_template")) {
            if (null == templateListeners)
                templateListeners = new HashMap<>();
            templateListeners.put(adKey, (AdViewTemplateListener) listener);
        } else if (adType.equals("_interstitial")) {
            if (null == interstitialListeners)
                interstitialListeners = new HashMap<>();
            interstitialListeners.put(adKey, (AdViewInterstitialListener) listener);
        } else if (adType.equals("_video")) {
            if (null == videoListeners)
                videoListeners = new HashMap<>();
            videoListeners.put(adKey, (AdViewVideoListener) listener);
        } else
            Logger.warn("error suffix");
    }

    /**
     * 获取广告监听器
     */
    public Object getListener(String adKey, String adType) {
        // Builds the key exactly as putListener does; both methods must keep the same suffix list,
        // or lookups miss.
        if (TextUtils.isEmpty(adType) || adKey.endsWith("_banner") || adKey.endsWith("_spread")
                || adKey.endsWith("_screen") || adKey.endsWith("_native")
                || adKey.endsWith("_content") || adKey.endsWith("_interstitial")
                || adKey.endsWith("_template") || adKey.endsWith("_video")
                || adKey.endsWith("_icon")) {

        } else
            adKey += adType;
        if (adType.equals("_banner")) {
            return bannerListeners.get(adKey);

        } else if (adType.equals("_spread")) {
            return spreadListeners.get(adKey);

        } else if (adType.equals("_screen")) {
            return screenListeners.get(adKey);

        } else if (adType.equals("_icon")) {
            return iconListeners.get(adKey);

        } else if (adType.equals("_native")) {
            return nativeListeners.get(adKey);

        } else if (adType.equals("_template")) {
            return templateListeners.get(adKey);

        } else if (adType.equals("_interstitial")) {
            return interstitialListeners.get(adKey);

        } else if (adType.equals("_video")) {
            return videoListeners.get(adKey);

        } else
            Logger.warn("error suffix");
        // Reached only for an adType outside the eight known suffixes, after the warning.
        return null;
    }

    /**
     * 轮询渠道
     */
    synchronized Ration selectRation(List<Ration> rations) {
        // Weighted pick: point is uniform in [0, 100), and the first ration whose running weight
        // sum reaches it wins. For example, with weights 30 and 50 and point 65, the sums are 30
        // and then 80, so the second ration is chosen.
        Random random = new Random();
        double point = random.nextDouble() * 100; //0-100

        double sumWeight = 0;
        Iterator<Ration> it = rations.iterator();
        boolean found = false;
        Ration ration = new Ration();
        while (it.hasNext()) {
            ration = it.next();

            sumWeight += ration.weight;
            if (sumWeight >= point) {
                found = true;
                break;
            }
        }
        // When the weights sum to less than point (for example a total of 80 with point 90), no
        // advertiser is chosen. The s2s ration takes its place type from the first ad place of the
        // last ration iterated, and both ration lists keep their previous contents.
        if (!found) { //广告主有效单没法适用，返回S2S流量
            Ration s2sRation = new Ration();
            s2sRation.name = "s2s";
            s2sRation.type = 1;
            s2sRation.typeKey = "s2s_" + ration.adplaces.get(0).type;

            List<AdPlace> adPlaces = new ArrayList<>();
            AdPlace place = new AdPlace();
            place.type = ration.adplaces.get(0).type;
            adPlaces.add(place);
            s2sRation.adplaces = adPlaces;
            return s2sRation;
        }

        if (allRations == null)
            allRations = new ArrayList<Ration>();
        // allRations keeps the list of this load only, and restoreRations refills from it.
        allRations.clear();
        allRations.addAll(rations);

        if (remainingRations == null) {
            remainingRations = new ArrayList<Ration>();
        }
        remainingRations.clear();

        Ration temp;
        it = rations.iterator();
        while (it.hasNext()) {
            temp = it.next();
            // Every ration that shares the chosen advertiserId, the chosen one included, is left
            // out, so retries after a failure go only to other advertisers.
            if (ration.advertiserId != temp.advertiserId) {
                remainingRations.add(temp);
            }
        }

        return ration;
    }

    /**
     * 轮询下一个渠道
     */
    public synchronized Ration nextRemainingRation() {
        // Takes the first remaining ration and removes it, so repeated calls walk the list front
        // to back and return null once it is empty; this is what ends the recursive retries in the
        // loaders.
        if (remainingRations == null || remainingRations.size() == 0) {
            return null;
        }
        Ration ration = null;
        Iterator<Ration> it = remainingRations.iterator();
        if (it.hasNext()) {
            ration = it.next();
            remainingRations.remove(ration);
        }
        return ration;
    }

    /**
     * 恢复剩余渠道列表
     */
    public synchronized void restoreRations() {
        // Does nothing until a selectRation call has found a ration and created the list; after
        // that it puts back every ration of that call, the chosen one included.
        if (remainingRations != null) {
            remainingRations.clear();
            if (allRations != null) {
                remainingRations.addAll(allRations);
            }
        }
    }

    /**
     * 加载广告
     */
    public void loadAd(Ration ration, String adType) {
        try {
            // The listener is looked up with this object's adKey, so it must have been stored
            // under that key and adType; the cast requires it to be an AdViewListener.
            AdViewListener listener = (AdViewListener) getListener(adKey, adType);
            if (ration == null) {
                if (null != listener)
                    listener.onAdFailed(new YdError("未能获取到渠道"));
                return;
            }
            // When handleAd gives null, the next remaining ration is tried recursively, and once
            // none is left the s2s fallback for adType is used.
            currentAdapter = AdNetworkAdapter.handleAd(contextRef.get(), this, ration);
            if (currentAdapter != null) {
                currentAdapter.handle();
            } else {
                Ration nextRation = nextRemainingRation();
                if (null != nextRation) {
                    loadAd(nextRation, adType);
                } else {
                    fallbackS2s(adType);
                }
            }
        } catch (Throwable t) {
            // Any throwable from building or starting an adapter is only logged; the listener is
            // not told.
            Logger.error("Caught an exception in adapter: " + t.toString());
        }
    }

    /**
     * 渠道已返回结果：标记结果已返回，超时任务不再回调
     */
    public void notifySuccess() {
        finished = true;
    }

    /**
     * 渠道失败且无可用渠道：如 loadAd(null, adType) 一样通知该类型的监听器
     */
    public void notifyFailed(String adType) {
        loadAd(null, adType);
    }

    /**
     * 加载原生广告
     */
    public void loadNative(Ration ration, AdViewNativeListener listener) {
        try {
            if (ration == null) {
                if (null != listener)
                    listener.onAdFailed(new YdError("未能获取到渠道"));
                return;
            }
            currentAdapter = AdNetworkAdapter.handleAd(contextRef.get(), this, ration);
            if (currentAdapter != null) {
                // A NativeAdapter receives the caller's listener through handle(listener); any
                // other adapter gets plain handle() without it.
                if (currentAdapter instanceof NativeAdapter) {
                    ((NativeAdapter) currentAdapter).handle(listener);
                } else {
                    currentAdapter.handle();
                }
            } else {
                Ration nextRation = nextRemainingRation();
                if (null != nextRation) {
                    loadNative(nextRation, listener);
                } else {
                    // When the rations run out, the native s2s fallback is used with the same
                    // listener.
                    fallbackNative(listener);
                }
            }
        } catch (Throwable t) {
            Logger.error("Caught an exception in adapter: " + t.toString());
        }
    }

    public void loadTemplate(Ration ration, AdViewTemplateListener listener) {
        try {
            if (ration == null) {
                if (null != listener)
                    listener.onAdFailed(new YdError("未能获取到渠道"));
                return;
            }
            currentAdapter = AdNetworkAdapter.handleAd(contextRef.get(), this, ration);
            if (currentAdapter != null) {
                // A TemplateAdAdapter is only given the listener and handle() is not called on it
                // here; any other adapter gets handle().
                if (currentAdapter instanceof TemplateAdAdapter) {
                    ((TemplateAdAdapter) currentAdapter).setListener(listener);
                } else {
                    currentAdapter.handle();
                }
            } else {
                Ration nextRation = nextRemainingRation();
                if (null != nextRation) {
                    loadTemplate(nextRation, listener);
                } else {
                    fallbackTemplate(listener);
                }
            }
        } catch (Throwable t) {
            Logger.error("Caught an exception in adapter: " + t.toString());
        }
    }

    /**
     * 没有广告主渠道则采用s2s
     */
    public void fallbackS2s(String adType) {
        // Maps the ad type to a fixed s2s type key; an adType outside these cases leaves typeKey
        // at the new Ration's default.
        Ration s2sRation = new Ration();
        switch (adType) {
            case "_spread":
                s2sRation.typeKey = "s2s_7";
                break;
            case "_screen":
                s2sRation.typeKey = "s2s_99";
                break;
            case "_banner":
                s2sRation.typeKey = "s2s_1";
                break;
            case "_icon":
                s2sRation.typeKey = "s2s_8";
                break;
            case "_native":
                s2sRation.typeKey = "s2s_3";
                break;
            case "_interstitial":
                s2sRation.typeKey = "s2s_2";
                break;
            case "_template":
                s2sRation.typeKey = "s2s_3";
                break;
            case "_video":
                s2sRation.typeKey = "s2s_5";
                break;
        }

        // If handleAd gives null, the fallback ends here and no listener is called.
        currentAdapter = AdNetworkAdapter.handleAd(contextRef.get(), this, s2sRation);
        if (currentAdapter != null)
            currentAdapter.handle();
    }

    /**
     * Always uses the native s2s key. handle(listener) is called only when the built adapter is a
     * NativeAdapter; when no adapter is built, this method tells the listener nothing.
     */
    void fallbackNative(AdViewNativeListener listener) {
        Ration s2sRation = new Ration();
        s2sRation.typeKey = "s2s_3";
        currentAdapter = AdNetworkAdapter.handleAd(contextRef.get(), this, s2sRation);
        if (currentAdapter != null) {
            if (currentAdapter instanceof NativeAdapter)
                ((NativeAdapter) currentAdapter).handle(listener);
        }
    }

    void fallbackTemplate(AdViewTemplateListener listener) {
        Ration s2sRation = new Ration();
        // Uses its own s2s key, not the one that fallbackS2s gives "_template".
        s2sRation.typeKey = "s2s_10";
        currentAdapter = AdNetworkAdapter.handleAd(contextRef.get(), this, s2sRation);
        if (currentAdapter != null) {
            if (currentAdapter instanceof TemplateAdAdapter)
                ((TemplateAdAdapter) currentAdapter).setListener(listener);
        } else if (null != listener) {
            // No s2s template adapter: the listener is told, as loadTemplate tells it of no ration.
            listener.onAdFailed(new YdError("未能获取到渠道"));
        }
    }
}
