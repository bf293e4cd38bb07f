/*
 * Stand-in for the GDT ad SDK's NativeADDataRef, not the real SDK: one ad of the older native
 * API, with its text and image URLs made from the placement id and its position; a plain image ad,
 * no app.
 */
package com.qq.e.ads.nativ;

import android.view.View;

import java.util.Collections;
import java.util.List;

public class NativeADDataRef {
    private final String posId;
    private final int index;

    NativeADDataRef(String posId, int index) {
        this.posId = posId;
        this.index = index;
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

    public boolean isAPP() {
        return false;
    }

    public int getAPPStatus() {
        return 0;
    }

    public int getProgress() {
        return 0;
    }

    /**
     * The host tells the SDK that the ad's view shows; the stand-in has nothing to report.
     */
    public void onExposured(View view) {
    }

    /**
     * The host tells the SDK that the ad's view was clicked; the stand-in opens nothing.
     */
    public void onClicked(View view) {
    }
}
