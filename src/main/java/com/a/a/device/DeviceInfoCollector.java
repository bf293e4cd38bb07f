/*
 * Gathers a fixed set of fifteen device and app attributes through DeviceInfoProvider and caches
 * them as one JSON string in PreferenceStore under the key "device_data". It can also read that
 * record back. collect and collectInfo do the gathering and saving. loadCachedInfo parses the
 * cached string into a DeviceInfo, and toJson turns that back into a JSONObject for callers.
 * PreferenceStore must already be initialized with getInstance, because both saving and loading go
 * through its static methods.
 */
package com.a.a.device;

import android.content.Context;
import android.text.TextUtils;

import com.a.a.cache.PreferenceStore;

import org.json.JSONObject;

public class DeviceInfoCollector {

    public static DeviceInfoCollector instance;

    /**
     * Lazily created singleton: the second null check inside the class lock keeps concurrent first
     * calls from constructing two collectors.
     */
    public static DeviceInfoCollector getInstance() {
        if (instance == null) {
            synchronized (DeviceInfoCollector.class) {
                if (instance == null) {
                    instance = new DeviceInfoCollector();
                }
            }
        }
        return instance;
    }

    public void collect(Context context) {
        collectInfo(context);
    }

    /**
     * 返回缓存信息
     */
    public JSONObject toJson() {
        // Returns null when nothing is cached or parsing fails. Otherwise it rebuilds the JSON
        // from the cached DeviceInfo with the same key names saveInfo writes; putOpt leaves out
        // any field that is null.
        DeviceInfo deviceInfo = loadCachedInfo();
        if (deviceInfo == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            String imei = deviceInfo.imei;
            String android_id = deviceInfo.androidId;
            String imsi = deviceInfo.imsi;
            String mac = deviceInfo.mac;
            String manufacturer = deviceInfo.manufacturer;
            String memory = deviceInfo.memory;
            String model = deviceInfo.equipmentModel;
            String resolution = deviceInfo.resolution;
            String brand = deviceInfo.brand;
            String networkType = deviceInfo.networkType;
            String version = deviceInfo.version;
            String level = deviceInfo.level;
            String appName = deviceInfo.appName;
            String appVersion = deviceInfo.appVersion;
            String pkgName = deviceInfo.packageName;
            json.putOpt("manufacturer", manufacturer);
            json.putOpt("memory", memory);
            json.putOpt("equipment_model", model);
            json.putOpt("brand", brand);
            json.putOpt("resolution", resolution);
            json.putOpt("android_id", android_id);
            json.putOpt("imei", imei);
            json.putOpt("imsi", imsi);
            json.putOpt("mac", mac);
            json.putOpt("network_type", networkType);
            json.putOpt("version", version);
            json.putOpt("level", level);
            json.putOpt("app_name", appName);
            json.putOpt("app_version", appVersion);
            json.putOpt("package_name", pkgName);
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    public DeviceInfo loadCachedInfo() {
        try {
            JSONObject json;

            // With no cached entry this yields null, the JSONObject constructor then fails, and
            // the catch returns null. For any key absent from the stored JSON, optString gives an
            // empty string.
            String strInfo = PreferenceStore.getString("device_data", null);
            json = new JSONObject(strInfo);
            String imei = json.optString("imei");
            String android_id = json.optString("android_id");
            String imsi = json.optString("imsi");
            String mac = json.optString("mac");
            String manufacturer = json.optString("manufacturer");
            String memory = json.optString("memory");
            String model = json.optString("equipment_model");
            String resolution = json.optString("resolution");
            String brand = json.optString("brand");
            String networkType = json.optString("network_type");
            String version = json.optString("version");
            String level = json.optString("level");
            String appName = json.optString("app_name");
            String appVersion = json.optString("app_version");
            String pkgName = json.optString("package_name");
            return new DeviceInfo(imei, android_id, imsi, mac, manufacturer, memory, model, resolution, brand, networkType, version, level, appName, appVersion, pkgName);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Serializes the values under fixed JSON keys and stores the text with
     * PreferenceStore.putString, replacing any earlier record. putOpt skips null values. Any
     * exception is swallowed, so a failure before the store leaves the previous record as it was.
     */
    void saveInfo(String imei, String android_id, String imsi, String mac, String manufacturer, String memory, String model, String resolution, String brand, String networkType, String version, String level, String appName, String appVersion, String pkgName) {
        JSONObject json = new JSONObject();

        try {
            json.putOpt("manufacturer", manufacturer);

            json.putOpt("memory", memory);

            json.putOpt("equipment_model", model);

            json.putOpt("brand", brand);

            json.putOpt("resolution", resolution);

            json.putOpt("android_id", android_id);

            json.putOpt("imei", imei);

            json.putOpt("imsi", imsi);

            json.putOpt("mac", mac);

            json.putOpt("network_type", networkType);

            json.putOpt("version", version);

            json.putOpt("level", level);

            json.putOpt("app_name", appName);

            json.putOpt("app_version", appVersion);

            json.putOpt("package_name", pkgName);
            PreferenceStore.putString("device_data", json.toString());
        } catch (Exception e) {

        }
    }

    public void collectInfo(Context context) {
        if (context == null) {
            return;
        }
        Context ctx = context.getApplicationContext();
        // For two fields the provider keys differ from the stored JSON keys: "device_version" is
        // saved as "version" and "android_level" as "level". When a value can't be read, the
        // provider returns an empty string rather than null.
        String imei = DeviceInfoProvider.getInstance().getValue(ctx, "imei");
        String android_id = DeviceInfoProvider.getInstance().getValue(ctx, "android_id");
        String imsi = DeviceInfoProvider.getInstance().getValue(ctx, "imsi");
        String mac = DeviceInfoProvider.getInstance().getValue(ctx, "mac");
        String memory = DeviceInfoProvider.getInstance().getValue(ctx, "memory");
        String manufacturer = DeviceInfoProvider.getInstance().getValue(ctx, "manufacturer");
        String model = DeviceInfoProvider.getInstance().getValue(ctx, "equipment_model");
        String resolution = DeviceInfoProvider.getInstance().getValue(ctx, "resolution");
        String brand = DeviceInfoProvider.getInstance().getValue(ctx, "brand");
        String networkType = DeviceInfoProvider.getInstance().getValue(ctx, "network_type");
        String version = DeviceInfoProvider.getInstance().getValue(ctx, "device_version");
        String level = DeviceInfoProvider.getInstance().getValue(ctx, "android_level");
        String appName = DeviceInfoProvider.getInstance().getValue(ctx, "app_name");
        String appVersion = DeviceInfoProvider.getInstance().getValue(ctx, "app_version");
        String pkgName = DeviceInfoProvider.getInstance().getValue(ctx, "package_name");
        // When the IMEI can't be read, a value previously stored under "IMEI" is used instead. If
        // that is also empty, the literal "CUSTOM_IMEI" is saved, so the cached imei is never
        // empty.
        if (TextUtils.isEmpty(imei)) {
            imei = PreferenceStore.getStringOrEmpty("IMEI");
            if (TextUtils.isEmpty(imei)) {
                imei = "CUSTOM_IMEI";
            }
        }
        saveInfo(imei, android_id, imsi, mac, manufacturer, memory, model, resolution, brand, networkType, version, level, appName, appVersion, pkgName);
    }
}
