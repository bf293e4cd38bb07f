/*
 * Stand-in for the GDT ad SDK's NativeExpressADView, not the real SDK: an express ad as a
 * FrameLayout; render() puts a plain coloured view of the asked size in it and reports
 * onRenderSuccess and onADExposure on the main looper; a click reports onADClicked.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {
    private final ADSize size;
    private final NativeExpressAD.NativeExpressADListener listener;
    private NativeExpressMediaListener mediaListener;
    private boolean destroyed;

    NativeExpressADView(Context context, ADSize size, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.size = size;
        this.listener = listener;
    }

    /**
     * The data behind the view: a plain image ad (pattern type 1), no video.
     */
    public BoundData getBoundData() {
        return new BoundData();
    }

    /**
     * Kept; the stand-in's ads hold no video, so it is never called.
     */
    public void setMediaListener(NativeExpressMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void render() {
        float density = getResources().getDisplayMetrics().density;
        View ad = new View(getContext());
        ad.setBackgroundColor(Color.rgb(96, 192, 96));
        removeAllViews();
        addView(ad, new LayoutParams((int) (size.width * density), (int) (size.height * density)));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!destroyed) listener.onADClicked(NativeExpressADView.this);
            }
        });
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                listener.onRenderSuccess(NativeExpressADView.this);
                listener.onADExposure(NativeExpressADView.this);
            }
        });
    }

    /**
     * No event is reported after this.
     */
    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    public static class BoundData {
        public int getAdPatternType() {
            return 1;
        }
    }
}
