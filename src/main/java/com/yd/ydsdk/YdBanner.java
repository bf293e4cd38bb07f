/*
 * Wraps one banner ad request. The nested Builder gathers a weakly held context, key, size,
 * timeout and listener, and build passes them to the constructor unchecked. requestBanner either
 * reports a missing network to the listener or hands every value to a new BannerAdController.
 * destroy then resets the controller the latest request made, and does nothing before any request.
 */
package com.yd.ydsdk;

import android.content.Context;

import com.yd.base.ad.BannerAdController;
import com.yd.base.interfaces.AdViewBannerListener;
import com.yd.config.util.DeviceInfo;
import com.yd.config.exception.YdError;

import java.lang.ref.WeakReference;

public class YdBanner {
    private BannerAdController mBannerManager;
    private WeakReference<Context> mContextRef;
    private String mKey;
    private int mWidth;
    private int mHeight;
    private int mMaxTimeoutSeconds;
    private AdViewBannerListener mAdViewBannerListener;

    public YdBanner(WeakReference<Context> context, String key, int width, int height, int maxTimeoutSeconds, AdViewBannerListener bannerListener) {
       this.mContextRef = context;
       this.mKey = key;
       this.mWidth = width;
       this.mHeight = height;
       this.mMaxTimeoutSeconds = maxTimeoutSeconds;
       this.mAdViewBannerListener = bannerListener;
    }

    public void requestBanner() {
        // Exceptions from the network check, the listener or the load are all swallowed, so such a
        // failure ends with no callback at all.
        try {
            // A network type of "0" counts as no connection; the failure goes to the listener with
            // code 0 and no controller is made.
            boolean noNetwork = "0".equals(DeviceInfo.getNetworkType());
            if (noNetwork) {
                this.mAdViewBannerListener.onAdFailed(new YdError(0, "无网络连接"));
            } else {
                // Each call builds a new controller and drops the previous one without resetting
                // it, so destroy reaches only the latest.
                this.mBannerManager = new BannerAdController();

                this.mBannerManager.loadBanner(this.mContextRef, this.mKey, this.mWidth, this.mHeight, this.mMaxTimeoutSeconds, this.mAdViewBannerListener);
            }
        } catch (Exception ignored) {

        }

    }

    public void destroy() {
        if (null != mBannerManager) {
            mBannerManager.reset();
        }
    }

    /**
     * Fields never set stay 0 or null, and build passes them on as they are.
     */
    public static class Builder {
        private WeakReference<Context> contextRef;
        private String key;
        private int width;
        private int height;
        private int maxTimeoutSeconds;
        private AdViewBannerListener bannerListener;

        public Builder(Context context) {
            contextRef = new WeakReference<>(context);
        }

        public Builder setKey(String mKey) {
            this.key = mKey;
            return this;
        }

        public Builder setBannerListener(AdViewBannerListener mAdViewBannerListener) {
            this.bannerListener = mAdViewBannerListener;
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

        public YdBanner build() {
            return new YdBanner(contextRef, key, width, height, maxTimeoutSeconds, bannerListener);
        }
    }
}
