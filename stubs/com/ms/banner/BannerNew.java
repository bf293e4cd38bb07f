/*
 * Replacement for com.ms.banner's BannerNew (not served in a registry with this API): a FrameLayout
 * that shows one page at a time and, with auto play, moves to the next page every 2 seconds.
 */
package com.ms.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ms.banner.holder.BannerViewHolder;

import java.util.List;

/**
 * A banner of pages, each made by the holder from one item of the list.
 */
public class BannerNew extends FrameLayout {
    private static final int DELAY_TIME = 2000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean autoPlay;
    private boolean started;
    private int current;

    private final Runnable playTask = new Runnable() {
        @Override
        public void run() {
            if (getChildCount() > 1) {
                getChildAt(current).setVisibility(View.GONE);
                current = (current + 1) % getChildCount();
                getChildAt(current).setVisibility(View.VISIBLE);
                handler.postDelayed(this, DELAY_TIME);
            }
        }
    };

    public BannerNew(Context context) {
        super(context);
    }

    public BannerNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerNew setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    /**
     * Replaces the pages: one per item, made by holder.createView and bound by holder.onBind.
     */
    public <T> BannerNew setPages(List<T> datas, BannerViewHolder<T> holder) {
        handler.removeCallbacks(playTask);
        removeAllViews();
        current = 0;
        for (int i = 0; i < datas.size(); i++) {
            View page = holder.createView(getContext());
            holder.onBind(getContext(), i, datas.get(i));
            page.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
            addView(page);
        }
        return this;
    }

    /**
     * Shows the first page and, with auto play, starts moving through the pages.
     */
    public BannerNew start() {
        started = true;
        handler.removeCallbacks(playTask);
        if (autoPlay) {
            handler.postDelayed(playTask, DELAY_TIME);
        }
        return this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (started) {
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(playTask);
        super.onDetachedFromWindow();
    }
}
