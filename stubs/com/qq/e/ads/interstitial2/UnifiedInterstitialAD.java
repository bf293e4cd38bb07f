/*
 * Stand-in for the GDT ad SDK's UnifiedInterstitialAD, not the real SDK: loadAD() answers
 * onADReceive on the main looper, or onNoAD where the app id or the placement id is empty; show()
 * puts a plain coloured view in a dialog.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private final Activity activity;
    private final String appId;
    private final String posId;
    private final UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(4001, "app id or placement id is empty"));
                    return;
                }
                listener.onADReceive();
            }
        });
    }

    /**
     * Shows the ad in a dialog; a click on it reports onADClicked, closing it onADClosed.
     */
    public void show() {
        // This stub keeps no loaded state, so it shows even when loadAD was never called or
        // answered onNoAD, unlike the SDK, which has nothing to show before onADReceive;
        // onADOpened and onADExposure follow dialog.show() at once.
        View ad = new View(activity);
        ad.setBackgroundColor(Color.rgb(255, 160, 64));
        ad.setMinimumHeight(300);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked();
            }
        });
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(ad);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onADClosed();
            }
        });
        dialog.show();
        listener.onADOpened();
        listener.onADExposure();
    }
}
