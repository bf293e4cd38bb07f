/*
 * Shows a screen ad inside a caller-supplied container for at least five seconds. The constructor
 * is private, so instances come only from Builder.build. requestScreen checks that the weak
 * context is still an Activity and that key, container and listener are all present. It then
 * raises the limit to 5 if lower, makes the container visible, and either reports no network to
 * the listener or starts a ScreenAdView with the limit as its countdown. destroy drops the context
 * and container, then resets and releases the ad view.
 */
package com.yd.ydsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.yd.base.ad.ScreenAdView;
import com.yd.base.interfaces.AdViewScreenListener;
import com.yd.config.util.DeviceInfo;
import com.yd.config.exception.YdError;

import java.lang.ref.WeakReference;

public class YdScreen {
    private WeakReference<Context> mContextRef;
    private String mKey;
    private ViewGroup mContainer;
    private View mSkipView;
    private int mLimitSeconds;
    private AdViewScreenListener mAdViewScreenListener;
    private ScreenAdView mScreenManager;

    private YdScreen(WeakReference<Context> context, String key, ViewGroup container, int limitSeconds, View skipView, AdViewScreenListener screenListener) {
        this.mContextRef = context;
        this.mKey = key;
        this.mContainer = container;
        this.mLimitSeconds = limitSeconds;
        this.mSkipView = skipView;
        this.mAdViewScreenListener = screenListener;
    }

    public void requestScreen() {
        Context context = this.mContextRef.get();
        if (!(context instanceof Activity)) {
            // A cleared reference is rejected without the toast, which needs a context.
            if (context != null) {
                Toast.makeText(context, "请传入持有Activity引用的Context", Toast.LENGTH_SHORT).show();
            }
            return;
        } else if (!TextUtils.isEmpty(this.mKey) && null != this.mContainer && null != this.mAdViewScreenListener) {
            // Example: a limit of 0 (never set) or 3 becomes 5, while 8 stays 8; the raised value
            // is written back, so later calls see it too.
            if (this.mLimitSeconds < 5) {
                this.mLimitSeconds = 5;
            }

            // The container is shown before the network check, so it stays visible even when the
            // request then fails for lack of network.
            this.mContainer.setVisibility(View.VISIBLE);

            try {
                boolean noNetwork = "0".equals(DeviceInfo.getNetworkType());
                if (noNetwork) {
                    this.mAdViewScreenListener.onAdFailed(new YdError(0, "无网络连接"));
                } else {
                    this.mScreenManager = new ScreenAdView();

                    // show takes no limit argument, so this field is how the limit reaches the ad
                    // view, and it must be set before show runs.
                    this.mScreenManager.countdown = this.mLimitSeconds;
                    this.mScreenManager.show(this.mContextRef, this.mKey, this.mContainer, this.mSkipView, this.mAdViewScreenListener);
                }
            } catch (Exception ignored) {

            }

        } else {
            Toast.makeText(this.mContextRef.get(), "参数不齐全", Toast.LENGTH_SHORT).show();
        }
    }

    public void destroy() {
        // After destroy the context reference is null, so requestScreen must not be called again
        // on this instance.
        this.mContextRef = null;
        this.mContainer = null;
        if (null != mScreenManager) {
            mScreenManager.reset();
            mScreenManager = null;
        }
    }

    public static class Builder {
        private WeakReference<Context> contextRef;
        private String key;
        private ViewGroup container;
        private View skipView;
        private int limitSeconds;
        private AdViewScreenListener screenListener;

        public Builder(Context context) {
            contextRef = new WeakReference<>(context);
        }

        public Builder setKey(String mKey) {
            this.key = mKey;
            return this;
        }

        public Builder setContainer(ViewGroup mContainer) {
            this.container = mContainer;
            return this;
        }

        public Builder setLimitSeconds(int mLimitSeconds) {
            this.limitSeconds = mLimitSeconds;
            return this;
        }

        public Builder setSkipView(View mSkipView) {
            this.skipView = mSkipView;
            return this;
        }

        public Builder setScreenListener(AdViewScreenListener mAdViewScreenListener) {
            this.screenListener = mAdViewScreenListener;
            return this;
        }

        public YdScreen build() {
            return new YdScreen(contextRef, key, container, limitSeconds, skipView, screenListener);
        }
    }
}
