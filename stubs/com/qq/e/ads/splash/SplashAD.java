/*
 * Stand-in for the GDT ad SDK's SplashAD, not the real SDK: fetchAndShowIn(container) answers on
 * the main looper with a plain coloured view in the container, or onNoAD where the app id or the
 * placement id is empty. It then counts 5 s down with onADTick (5000, 4000, ... 0 ms) and ends with
 * onADDismissed; a click on the skip view ends it at once.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    private final Activity activity;
    private final View skipView;
    private final String appId;
    private final String posId;
    private final SplashADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long left = 5000;
    private boolean dismissed;

    /**
     * fetchDelay: the longest wait for the ad in ms, 0 for the default; the stand-in answers at once.
     */
    public SplashAD(Activity activity, View skipView, String appId, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.skipView = skipView;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(4001, "app id or placement id is empty"));
                    return;
                }
                View ad = new View(activity);
                ad.setBackgroundColor(Color.rgb(255, 96, 96));
                ad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onADClicked();
                    }
                });
                container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (skipView != null) skipView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                listener.onADPresent();
                listener.onADExposure();
                handler.post(tick);
            }
        });
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (dismissed) return;
            listener.onADTick(left);
            if (left <= 0) {
                dismiss();
                return;
            }
            left -= 1000;
            handler.postDelayed(this, 1000);
        }
    };

    private void dismiss() {
        if (dismissed) return;
        dismissed = true;
        handler.removeCallbacks(tick);
        listener.onADDismissed();
    }
}
