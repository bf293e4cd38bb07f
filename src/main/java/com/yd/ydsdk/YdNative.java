/*
 * Loads native ads through NativeAdView after a fixed chain of checks, with the Builder supplying
 * a weak context, key, ad count, size, timeout and listener. requestNative stops at the first
 * failing check: null reference, context not an Activity, empty key, no network, or missing
 * listener. Only the no-network case reaches the listener; the others return silently or show a
 * toast. When all pass, a new NativeAdView gets every value, and destroy later resets it.
 */
package com.yd.ydsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.yd.base.ad.NativeAdView;
import com.yd.base.interfaces.AdViewNativeListener;
import com.yd.config.util.DeviceInfo;
import com.yd.config.exception.YdError;

import java.lang.ref.WeakReference;

public class YdNative {
    private NativeAdView mAdViewNativeManager;
    private WeakReference<Context> mContextRef;
    private String mKey;
    private int mWidth;
    private int mHeight;
    private int mAdCount;
    private int mMaxTimeoutSeconds;
    private AdViewNativeListener mAdViewNativeListener;

    public YdNative(WeakReference<Context> context, String key, int adCount, int width, int height, int maxTimeoutSeconds, AdViewNativeListener nativeListener) {
        this.mContextRef = context;
        this.mKey = key;
        this.mAdCount = adCount;
        this.mWidth = width;
        this.mHeight = height;
        this.mMaxTimeoutSeconds = maxTimeoutSeconds;
        this.mAdViewNativeListener = nativeListener;
    }

    public void requestNative() {
        // The field is null only when null was passed to the public constructor; the Builder
        // always supplies a reference.
        if (null == mContextRef) {
            return;
        }

        Context context = this.mContextRef.get();
        if (!(context instanceof Activity)) {
            // A cleared reference is rejected without the toast, which needs a context.
            if (context != null) {
                Toast.makeText(context, "请传入持有Activity引用的Context", Toast.LENGTH_SHORT).show();
            }
            return;
        } else if (TextUtils.isEmpty(this.mKey)) {
            Toast.makeText(this.mContextRef.get(), "缺少key", Toast.LENGTH_SHORT).show();
            return;
        } else if ("0".equals(DeviceInfo.getNetworkType()) && null != this.mAdViewNativeListener) {
            this.mAdViewNativeListener.onAdFailed(new YdError(0, "无网络连接"));
            return;
        } else if (null == this.mAdViewNativeListener) {
            Toast.makeText(this.mContextRef.get(), "参数不齐全", Toast.LENGTH_SHORT).show();
            return;
        }

        // Only controller creation and loading sit inside this try, so an exception from
        // DeviceInfo in the checks above is not caught here.
        try {
            // Each call replaces the controller without resetting the previous one.
            this.mAdViewNativeManager = new NativeAdView();
            this.mAdViewNativeManager.loadNative(this.mContextRef, this.mKey, this.mAdCount, this.mWidth, this.mHeight, this.mMaxTimeoutSeconds, this.mAdViewNativeListener);
        } catch (Exception ignored) {

        }

    }

    public void destroy() {
        if (null != mAdViewNativeManager) {
            mAdViewNativeManager.reset();
        }
    }

    public static class Builder {
        private WeakReference<Context> contextRef;
        private String key;
        private int adCount;
        private int width;
        private int height;
        private int maxTimeoutSeconds;
        private AdViewNativeListener nativeListener;

        public Builder(Context context) {
            contextRef = new WeakReference<>(context);
        }

        public Builder setKey(String mKey) {
            this.key = mKey;
            return this;
        }

        /**
         * An ad count never set stays 0 and is passed on unchecked.
         */
        public Builder setAdCount(int mAdCount) {
            this.adCount = mAdCount;
            return this;
        }

        public Builder setWidth(int mWidth) {
            this.width = mWidth;
            return this;
        }

        public Builder setHeight(int mHeight) {
            this.height = mHeight;
            return this;
        }

        public Builder setMaxTimeoutSeconds(int mMaxTimeoutSeconds) {
            this.maxTimeoutSeconds = mMaxTimeoutSeconds;
            return this;
        }

        public Builder setNativeListener(AdViewNativeListener mAdViewNativeListener) {
            this.nativeListener = mAdViewNativeListener;
            return this;
        }

        public YdNative build() {
            return new YdNative(contextRef, key, adCount, width, height, maxTimeoutSeconds, nativeListener);
        }
    }
}
