/*
 * Stand-in for the TT ad SDK's TTFeedAd, not the real SDK: written from this project's callers
 * only. Its texts and image urls are made from the code id and the ad's index, e.g. the image
 * "http://static.example/tt/<codeId>.png".
 */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

/**
 * One ad of a feed load.
 */
public class TTFeedAd implements TTNativeAd {
    private final String codeId;
    private final int index;

    TTFeedAd(String codeId, int index) {
        this.codeId = codeId;
        this.index = index;
    }

    public String getTitle() {
        return "Ad " + (index + 1) + " of " + codeId;
    }

    public String getDescription() {
        return "Stand-in feed ad for code id " + codeId;
    }

    public String getSource() {
        return "stand-in";
    }

    public TTImage getIcon() {
        return new TTImage("http://static.example/tt/" + codeId + "_icon.png");
    }

    public List<TTImage> getImageList() {
        return Collections.singletonList(new TTImage("http://static.example/tt/" + codeId + ".png"));
    }

    public int getInteractionType() {
        return TTAdNative.INTERACTION_TYPE;
    }

    /**
     * A tap on a creative view gives onAdCreativeClick, on another click view onAdClicked. The
     * stand-in counts the container as shown once registered: onAdShow is posted on the main
     * looper.
     */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           final TTNativeAd.AdInteractionListener listener) {
        if (clickViews != null) {
            for (View view : clickViews) {
                view.setOnClickListener(v -> listener.onAdClicked(v, this));
            }
        }
        if (creativeViews != null) {
            for (View view : creativeViews) {
                view.setOnClickListener(v -> listener.onAdCreativeClick(v, this));
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdShow(this));
    }
}
