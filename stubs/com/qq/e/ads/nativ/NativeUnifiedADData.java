/*
 * Stand-in for the GDT ad SDK's NativeUnifiedADData, not the real SDK: one unified native ad, with
 * its text and image URLs made from the placement id and its position; a plain image ad, no app.
 * Bound to a container, it reports onADExposed on the main looper and onADClicked for a click on one
 * of the click views.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeUnifiedADData {
    /**
     * Extra data of the ad; "clickUrl" is the URL a click opens.
     */
    public final Map<String, String> ext = new HashMap<>();
    private final String posId;
    private final int index;
    private NativeADEventListener eventListener;

    NativeUnifiedADData(String posId, int index) {
        this.posId = posId;
        this.index = index;
        ext.put("clickUrl", "http://static.example/gdt/" + posId + "_click.html");
    }

    /**
     * 1: a plain image and text ad.
     */
    public int getAdPatternType() {
        return 1;
    }

    public String getTitle() {
        return "Ad " + posId + " #" + index;
    }

    public String getDesc() {
        return "Description of ad " + posId + " #" + index;
    }

    public String getIconUrl() {
        return "http://static.example/gdt/" + posId + "_icon.png";
    }

    public String getImgUrl() {
        return "http://static.example/gdt/" + posId + ".png";
    }

    public List<String> getImgList() {
        return Collections.singletonList(getImgUrl());
    }

    public boolean isAppAd() {
        return false;
    }

    public int getAppStatus() {
        return 0;
    }

    public int getProgress() {
        return 0;
    }

    /**
     * Binds the ad to the container and its click views. The ad's mark would go in the container
     * with the given layout params; the stand-in has none. The exposure follows on the main looper,
     * to the event listener set by then.
     */
    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams params, List<View> clickViews) {
        if (clickViews != null) for (View view : clickViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (eventListener != null) eventListener.onADClicked();
                }
            });
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (eventListener != null) eventListener.onADExposed();
            }
        });
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.eventListener = listener;
    }

    /**
     * No event is reported after this.
     */
    public void destroy() {
        eventListener = null;
    }
}
