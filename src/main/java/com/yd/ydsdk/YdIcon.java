/*
 * Wraps one icon ad request. The nested Builder collects a weakly held context, key, width,
 * height, timeout and listener for the constructor. requestIcon sends a no-network failure
 * straight to the listener, and otherwise creates an IconAdController and passes it every value.
 * destroy resets that controller if a request has created one.
 */
package com.yd.ydsdk;

import android.content.Context;

import com.yd.base.ad.IconAdController;
import com.yd.base.interfaces.AdViewIconListener;
import com.yd.config.util.DeviceInfo;
import com.yd.config.exception.YdError;

import java.lang.ref.WeakReference;

public class YdIcon {
    private IconAdController mIconManager;
    private WeakReference<Context> mContextRef;
    private String mKey;
    private int mWidth;
    private int mHeight;
    private int mMaxTimeoutSeconds;
    private AdViewIconListener mAdViewIconListener;

    public YdIcon(WeakReference<Context> context, String key, int width, int height, int maxTimeoutSeconds, AdViewIconListener iconListener) {
        this.mContextRef = context;
        this.mKey = key;
        this.mWidth = width;
        this.mHeight = height;
        this.mMaxTimeoutSeconds = maxTimeoutSeconds;
        this.mAdViewIconListener = iconListener;
    }

    public void requestIcon() {
        // Anything thrown by the network check, a null listener or the load is caught and dropped,
        // so the caller hears nothing in that case.
        try {
            boolean noNetwork = "0".equals(DeviceInfo.getNetworkType());
            if (noNetwork) {
                this.mAdViewIconListener.onAdFailed(new YdError(0, "无网络连接"));
            } else {
                // A fresh controller replaces the field on every call; an earlier one is not
                // reset, and destroy acts only on the newest.
                this.mIconManager = new IconAdController();

                this.mIconManager.loadIcon(this.mContextRef, this.mKey, this.mWidth, this.mHeight, this.mMaxTimeoutSeconds, this.mAdViewIconListener);
            }
        } catch (Exception ignored) {

        }

    }

    public void destroy() {
        if (null != mIconManager) {
            mIconManager.reset();
        }
    }

    public static class Builder {
        private WeakReference<Context> contextRef;
        private String key;
        private int width;
        private int height;
        private int maxTimeoutSeconds;
        private AdViewIconListener iconListener;

        /**
         * The context is held weakly, so the builder and icon do not keep it from being collected.
         */
        public Builder(Context context) {
            contextRef = new WeakReference<>(context);
        }

        public Builder setKey(String mKey) {
            this.key = mKey;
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

        public Builder setIconListener(AdViewIconListener mAdViewIconListener) {
            this.iconListener = mAdViewIconListener;
            return this;
        }

        public YdIcon build() {
            return new YdIcon(contextRef, key, width, height, maxTimeoutSeconds, iconListener);
        }
    }
}
