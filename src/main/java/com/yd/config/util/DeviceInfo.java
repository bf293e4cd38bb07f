/*
 * Gives the SDK device, screen and app facts through static methods over a Context stored once by
 * init. Identity and network fields are looked up by string key in DeviceInfoProvider on each
 * call, so nothing here is cached. Screen sizes and unit conversions read the current
 * DisplayMetrics directly. Every method that touches context throws NullPointerException until
 * init has run.
 */
package com.yd.config.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.a.a.device.DeviceInfoProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Device, screen and app facts for requests and layouts. Holds the application Context and the
 * app id that YdConfig.init hands over through init; device fields are read through
 * DeviceInfoProvider's keys on each call.
 */
public class DeviceInfo {

    /**
     * Only the application Context is kept, so no Activity is held by this static field.
     */
    private static Context context;
    private static String appId;

    /**
     * 由YdConfig.init调用，保存ApplicationContext和媒体的appId
     */
    public static void init(Context ctx, String id) {
        // The application Context outlives any Activity passed in.
        context = ctx.getApplicationContext();
        appId = id;
    }

    /**
     * 初始化时传入的appId
     */
    public static String getAppId() {
        return appId;
    }

    /**
     * 网络类型 0：未知/无网络  1：WIFI  3：2G  4：3G  5：4G
     */
    public static String getNetworkType() {
        // Values follow the codes above, for example "5" on an LTE mobile network.
        return DeviceInfoProvider.getInstance().getValue(context, "network_type");
    }

    /**
     * 屏幕分辨率，形如"1080x2340"
     */
    public static String getScreenSize() {
        return DeviceInfoProvider.getInstance().getValue(context, "resolution");
    }

    /**
     * 屏幕宽度，单位px
     */
    public static int getScreenWidth() {
        // This is read on every call, so it follows rotation and configuration changes.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度，单位px
     */
    public static int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 屏幕宽度，单位dp
     */
    public static int getScreenWidthDp() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // This truncates: 1080 px at density 2.75 is 392.7, giving 392.
        return (int) (dm.widthPixels / dm.density);
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before the cast rounds non-negative results to the nearest pixel; for
        // example, 10.5 dp at density 1.5 gives 15.75 + 0.5, which becomes 16.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDp(float px) {
        // This uses the same half-up rounding as dp2px but divides instead; for example, 100 px at
        // density 3 gives 33.83, which becomes 33.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getImei() {
        // Each device field is a separate provider lookup by key; unknown keys come back as an
        // empty string.
        return DeviceInfoProvider.getInstance().getValue(context, "imei");
    }

    public static String getImsi() {
        return DeviceInfoProvider.getInstance().getValue(context, "imsi");
    }

    public static String getAndroidId() {
        return DeviceInfoProvider.getInstance().getValue(context, "android_id");
    }

    public static String getMac() {
        return DeviceInfoProvider.getInstance().getValue(context, "mac");
    }

    public static String getManufacturer() {
        return DeviceInfoProvider.getInstance().getValue(context, "manufacturer");
    }

    public static String getBrand() {
        return DeviceInfoProvider.getInstance().getValue(context, "brand");
    }

    public static String getDeviceModel() {
        return DeviceInfoProvider.getInstance().getValue(context, "equipment_model");
    }

    /**
     * 系统版本，如"14"
     */
    public static String getOsVersion() {
        return DeviceInfoProvider.getInstance().getValue(context, "device_version");
    }

    public static String getAppName() {
        return DeviceInfoProvider.getInstance().getValue(context, "app_name");
    }

    /**
     * 屏幕尺寸为large及以上时视为平板
     */
    public static boolean isTablet() {
        // The masked size is an ordered code, so large and xlarge both pass and normal, small or
        // undefined fail.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 系统语言，形如"zh-CN"
     */
    public static String getLanguage() {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        // The first locale in the user's list wins; a locale with no country gives a trailing
        // dash, such as "en-".
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    /**
     * 是否安装了包名为pkg的应用
     */
    public static boolean isAppInstalled(String pkg) {
        // Any package the PackageManager knows, including disabled ones, counts as installed.
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * URL编码（UTF-8）
     */
    public static String encode(String value) {
        try {
            // Spaces become "+"; UTF-8 is always supported, so the catch is never reached in
            // practice.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
