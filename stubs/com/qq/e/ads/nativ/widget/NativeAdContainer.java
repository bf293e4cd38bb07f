/*
 * Stand-in for the GDT ad SDK's NativeAdContainer, not the real SDK: the FrameLayout a unified
 * native ad is bound to.
 */
package com.qq.e.ads.nativ.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The SDK's container also has an AttributeSet constructor for layout XML; this stub has only the
 * Context one, so inflating it from XML fails.
 */
public class NativeAdContainer extends FrameLayout {
    public NativeAdContainer(Context context) {
        super(context);
    }
}
