/*
 * Wraps one app-private SharedPreferences file behind static methods, so callers can read and
 * write without holding the instance. getInstance must run first: it captures the application
 * context and opens the file, and every other method reaches that file through the shared static
 * fields. Writes go through a single lazily created editor and are applied asynchronously. Reads
 * return the caller's default when a key is missing.
 */
package com.a.a.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class PreferenceStore {

    /**
     * All of this state is static, so every instance and static method shares the same file,
     * editor and context, and constructing a new instance replaces them.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;
    private static Context appContext;
    private static PreferenceStore instance;
    private static final Set<String> keys = new HashSet<>(0);
    /**
     * Holds the name of the file the constructor last opened; getInstance compares it with the
     * default name to decide whether to rebuild.
     */
    private static String prefsName = "H4Uwgz7j";

    /**
     * 使用默认Preference文件
     */
    private PreferenceStore(Context context) {
        this(context, "H4Uwgz7j");
    }

    /**
     * 取preference文件
     *
     * @param name    存储的Preference文件名称
     */
    private PreferenceStore(Context context, String name) {
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        prefsName = name;
    }

    /**
     * 取preference工具实例，当前文件不是默认文件时重新创建
     *
     * @param context ApplicationContext
     */
    public static PreferenceStore getInstance(Context context) {
        // The only constructor path passes the default name, so after the first call prefsName
        // matches and the same instance is returned.
        if (instance == null || !prefsName.equals("H4Uwgz7j")) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }

    /**
     * 一般存储键值对，其他类型以toString()存储
     *
     * @return 未初始化时返回null
     */
    public static PreferenceStore putValue(String key, Object value) {
        // Returns null without writing when no file has been opened, which is the case before
        // getInstance has run.
        if (getEditor() == null || instance == null) {
            return null;
        }
        if (value instanceof String) {
            getEditor().putString(key, (String) value);
        } else if (value instanceof Integer) {
            getEditor().putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            getEditor().putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            getEditor().putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            getEditor().putLong(key, (Long) value);
        } else {
            getEditor().putString(key, value.toString());
        }
        getEditor().apply();
        return instance;
    }

    /**
     * 存储int值
     */
    public static PreferenceStore putInt(String key, int value) {
        getEditor().putInt(key, value).apply();
        return instance;
    }

    /**
     * 读取int值，默认为0
     */
    public static int getIntOrZero(String key) {
        return getInt(key, 0);
    }

    /**
     * 读取int值
     */
    public static int getInt(String key, int defaultValue) {
        return getPrefs().getInt(key, defaultValue);
    }

    /**
     * 存储String值
     */
    public static PreferenceStore putString(String key, String value) {
        getEditor().putString(key, value).apply();
        return instance;
    }

    /**
     * 读取String值，默认为空字符串
     */
    public static String getStringOrEmpty(String key) {
        return getString(key, "");
    }

    /**
     * 读取String值
     */
    public static String getString(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    private static SharedPreferences getPrefs() {
        // Reopens the default file when only the context is known.
        if (prefs == null && appContext != null) {
            prefs = appContext.getSharedPreferences("H4Uwgz7j", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    private static SharedPreferences.Editor getEditor() {
        // The editor is created once and reused for every later write; each put method commits it
        // with apply.
        if (editor == null && getPrefs() != null) {
            editor = getPrefs().edit();
        }
        return editor;
    }

}
