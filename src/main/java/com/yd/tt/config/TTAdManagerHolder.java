/*
 * Holds a once-only initialization of the ad SDK: init configures TTAdSdk with the given app id
 * and sets sInit, and get returns the SDK's manager only after that, returning null before.
 */
package com.yd.tt.config;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.yd.config.util.DeviceInfo;

public class TTAdManagerHolder {

    /**
     * Stays true for the rest of the process once set; nothing resets it.
     */
    private static boolean sInit;

    public static TTAdManager get() {
        if (!sInit) {
            return null;
        }
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context, String app_id) {
        doInit(context, app_id);
    }

    //在获取到TTAdManager之前，必须先调用init方法进行初始化
    private static void doInit(Context context, String app_id) {
        // Later calls are ignored even when they pass a different app id.
        if (!sInit) {
            TTAdSdk.init(context, buildConfig(app_id));
            sInit = true;
        }
    }

    private static TTAdConfig buildConfig(String app_id) {
        return new TTAdConfig.Builder()
                .appId(app_id)//应用的appid
                .useTextureView(true) //使用TextureView控件播放视频
                .appName(DeviceInfo.getAppName()) //app的名称
                .titleBarTheme(1) //落地页主题
                .allowShowNotify(true) //允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                .debug(true) //开启SDK调试日志
                .directDownloadNetworkType(new int[]{4, 5}) //允许直接下载的网络状态集合
                .supportMultiProcess(false)//不支持多进程
                .build();
    }
}
