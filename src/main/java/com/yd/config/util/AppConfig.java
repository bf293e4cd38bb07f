/*
 * Singleton that forwards writes and string reads to PreferenceStore's static methods. It holds no
 * state of its own, so every AppConfig call reads or writes straight through to PreferenceStore.
 */
package com.yd.config.util;

import com.a.a.cache.PreferenceStore;

/**
 * SDK settings kept in PreferenceStore, so a value such as "tt_app_id" outlives the process.
 * PreferenceStore must have been opened first (YdConfig.init does it).
 */
public class AppConfig {

    private static AppConfig instance;

    /**
     * Synchronized lazy creation, so concurrent first callers share one instance.
     */
    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * 存储配置值，String以外的类型按PreferenceStore.putValue的规则存储
     */
    public void put(String key, Object value) {
        PreferenceStore.putValue(key, value);
    }

    /**
     * 读取配置值，未存储时返回空字符串
     */
    public String getString(String key) {
        // A missing key comes back as an empty string rather than null, so callers cannot tell an
        // unset key from an empty value.
        return PreferenceStore.getStringOrEmpty(key);
    }
}
