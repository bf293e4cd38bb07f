/*
 * Stand-in for the GDT ad SDK's UnifiedBannerView, not the real SDK: loadAD() answers on the
 * main looper with a plain coloured view inside this FrameLayout, or onNoAD where the app id or the
 * placement id is empty.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    private final String appId;
    private final String posId;
    private final UnifiedBannerADListener listener;
    private int refresh;
    private boolean exposed;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Seconds between refreshes; 0 shows one ad. The stand-in never refreshes.
     */
    public void setRefresh(int refresh) {
        this.refresh = refresh;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(4001, "app id or placement id is empty"));
                    return;
                }
                View ad = new View(getContext());
                ad.setBackgroundColor(Color.rgb(64, 128, 255));
                ad.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onADClicked();
                    }
                });
                removeAllViews();
                addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                listener.onADReceive();
            }
        });
    }

    /**
     * The banner counts as seen once it is on a window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Exposure comes only when the view is attached after onADReceive has filled it, so a
        // banner already on a window when the ad arrives never gets onADExposure in this stub,
        // unlike the SDK, which reports the exposure of a banner that is on screen.
        if (getChildCount() > 0 && !exposed) {
            exposed = true;
            listener.onADExposure();
        }
    }

    public void destroy() {
        removeAllViews();
    }
}
