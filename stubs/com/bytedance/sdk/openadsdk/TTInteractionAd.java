/*
 * Stand-in for the TT ad SDK's TTInteractionAd, not the real SDK: written from this project's
 * callers only. showInteractionAd opens a dialog with a plain solid-colour view; a tap on the view
 * is the ad's click, closing the dialog its dismissal.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;

/**
 * A loaded interstitial.
 */
public class TTInteractionAd {
    private AdInteractionListener listener;

    TTInteractionAd() {
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public int getInteractionType() {
        return TTAdNative.INTERACTION_TYPE;
    }

    /**
     * The ad downloads nothing, so the listener is not kept.
     */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void showInteractionAd(Activity activity) {
        Dialog dialog = new Dialog(activity);
        View view = new View(activity);
        view.setBackgroundColor(Color.LTGRAY);
        dialog.setContentView(view);
        if (listener != null) {
            view.setOnClickListener(v -> listener.onAdClicked());
            dialog.setOnShowListener(d -> listener.onAdShow());
            dialog.setOnDismissListener(d -> listener.onAdDismiss());
        }
        dialog.show();
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onAdDismiss();
    }
}
