/*
 * Starts an interstitial ad load through InterstitialAdController once its inputs pass checks,
 * with setup through the nested Builder. requestInterstitial needs the weakly held context to
 * still be an Activity, then a non-empty key and a listener. Failed checks end in a toast, not a
 * listener callback, and no network check is made here.
 */
package com.yd.ydsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.yd.base.ad.InterstitialAdController;
import com.yd.base.interfaces.AdViewInterstitialListener;

import java.lang.ref.WeakReference;

public class YdInterstitial {
    private InterstitialAdController mInterstitialManager;
    private WeakReference<Context> mContextRef;
    private String mKey;
    private AdViewInterstitialListener mAdViewInterstitialListener;

    public YdInterstitial(WeakReference<Context> context, String key, AdViewInterstitialListener listener) {
        this.mContextRef = context;
        this.mKey = key;
        this.mAdViewInterstitialListener = listener;
    }

    public void requestInterstitial() {
        Context context = this.mContextRef.get();
        // Only an Activity context passes; an application or service context ends the request here
        // with a toast.
        if (!(context instanceof Activity)) {
            // A cleared reference is rejected without the toast, which needs a context.
            if (context != null) {
                Toast.makeText(context, "请传入持有Activity引用的Context", Toast.LENGTH_SHORT).show();
            }
            return;
        } else if (!TextUtils.isEmpty(this.mKey) && null != this.mAdViewInterstitialListener) {
            try {
                // Each call makes a new controller without resetting the last; any exception from
                // creating or loading is swallowed.
                this.mInterstitialManager = new InterstitialAdController();
                this.mInterstitialManager.loadInterstitial(this.mContextRef, this.mKey, this.mAdViewInterstitialListener);
            } catch (Exception ignored) {
            }
        } else {
            // The local variable still holds the Activity strongly, so this second get returns the
            // same non-null object.
            Toast.makeText(this.mContextRef.get(), "参数不齐全", Toast.LENGTH_SHORT).show();
        }
    }


    public void destroy() {
        if (null != mInterstitialManager) {
            mInterstitialManager.reset();
        }
    }

    public static class Builder {
        private WeakReference<Context> contextRef;
        private String key;
        private AdViewInterstitialListener interstitialListener;

        public Builder(Context context) {
            contextRef = new WeakReference<>(context);
        }

        public Builder setKey(String mKey) {
            this.key = mKey;
            return this;
        }

        public Builder setInterstitialListener(AdViewInterstitialListener mAdViewInterstitialListener) {
            this.interstitialListener = mAdViewInterstitialListener;
            return this;
        }

        public YdInterstitial build() {
            return new YdInterstitial(contextRef, key, interstitialListener);
        }
    }
}
