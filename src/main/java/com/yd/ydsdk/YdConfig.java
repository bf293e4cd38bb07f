/*
 * Starts the SDK: init prepares shared state and then fills AdViewAdRegistry with every adapter
 * the SDK can use. The preference store opens first, then DeviceInfo receives the context and app
 * id, then device data is collected. Only after that are adapters registered, grouped as
 * server-to-server, GDT and TT. Nothing guards against a second init call, which repeats every
 * step.
 */
package com.yd.ydsdk;

import android.content.Context;

import com.a.a.cache.PreferenceStore;
import com.a.a.device.DeviceInfoCollector;
import com.yd.adapter.BannerAdapter;
import com.yd.adapter.IconAdapter;
import com.yd.adapter.InterstitialAdapter;
import com.yd.adapter.NativeAdapter;
import com.yd.adapter.RewardVideoAdapter;
import com.yd.adapter.SplashAdAdapter;
import com.yd.adapter.SplashBannerAdapter;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.config.util.DeviceInfo;
import com.yd.gdt.GdtBannerAdapter;
import com.yd.gdt.GdtInterstitialAdapter;
import com.yd.gdt.GdtNativeAdapter;
import com.yd.gdt.GdtScreenAdapter;
import com.yd.gdt.GdtSpreadAdapter;
import com.yd.gdt.GdtTemplateAdapter;
import com.yd.tt.TtBannerAdapter;
import com.yd.tt.TtFeedAdapter;
import com.yd.tt.TtInteractionAdapter;
import com.yd.tt.TtRewardVideoAdapter;
import com.yd.tt.TtSplashAdapter;

/**
 * The SDK's start. init must run once, before any ad is requested: it opens PreferenceStore, hands
 * the context and app id to DeviceInfo, collects the device info and registers every adapter
 * with AdViewAdRegistry. The TT adapters get the context, so a stored "tt_app_id" starts the TT
 * SDK.
 */
public class YdConfig {

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static YdConfig instance;

    public static synchronized YdConfig getInstance() {
        if (instance == null) {
            instance = new YdConfig();
        }
        return instance;
    }

    /**
     * 初始化SDK
     *
     * @param context 上下文，保存其ApplicationContext
     * @param appId   媒体的appId
     */
    public void init(Context context, String appId) {
        // This comes first because device collection reads stored values, such as a saved IMEI,
        // from this store.
        PreferenceStore.getInstance(context);
        // DeviceInfo's getters throw until this runs, so it must come before anything that reads
        // device facts.
        DeviceInfo.init(context, appId);
        // Collection stores the device data that later requests send.
        DeviceInfoCollector.getInstance().collect(context);

        // Every load call below adds to this one shared registry.
        AdViewAdRegistry registry = AdViewAdRegistry.getInstance();
        // s2s adapters, the fallback when no advertiser ration is left
        BannerAdapter.load(registry);
        IconAdapter.load(registry);
        InterstitialAdapter.load(registry);
        NativeAdapter.load(registry);
        RewardVideoAdapter.load(registry);
        SplashAdAdapter.load(registry);
        SplashBannerAdapter.load(registry);
        // 广点通
        GdtBannerAdapter.load(registry);
        GdtInterstitialAdapter.load(registry);
        GdtNativeAdapter.load(registry);
        GdtScreenAdapter.load(registry);
        GdtSpreadAdapter.load(registry);
        GdtTemplateAdapter.load(registry);
        // 头条
        TtBannerAdapter.load(registry, context);
        TtFeedAdapter.load(registry, context);
        TtInteractionAdapter.load(registry);
        TtRewardVideoAdapter.load(registry);
        // TtSplashAdapter is registered through its own registerAdapter method rather than a load
        // method, and it also receives the context.
        TtSplashAdapter.registerAdapter(registry, context);
    }
}
