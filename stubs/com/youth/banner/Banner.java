/*
 * Replacement for com.youth.banner's Banner (not served in a registry with this API): a FrameLayout
 * that shows one image page at a time and moves to the next one every 2 seconds.
 */
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A looping image banner. For n images it makes n + 2 pages: the last image, each image, then the
 * first image, so the loader's call k shows image k - 1. Pages 1 to n are played in turn.
 */
public class Banner extends FrameLayout {
    private static final int DELAY_TIME = 2000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageLoader imageLoader;
    private List<?> imageUrls = new ArrayList<>();
    private boolean started;
    private int current;

    /**
     * The library's Banner pages a ViewPager that can be swiped and draws an indicator; this stub
     * only hides one child page and shows the next, with no swiping and no indicator.
     */
    private final Runnable playTask = new Runnable() {
        @Override
        public void run() {
            int count = imageUrls.size();
            if (count > 1) {
                getChildAt(current).setVisibility(View.GONE);
                current = current % count + 1;
                getChildAt(current).setVisibility(View.VISIBLE);
                handler.postDelayed(this, DELAY_TIME);
            }
        }
    };

    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setImages(List<?> imageUrls) {
        this.imageUrls = imageUrls;
        return this;
    }

    /**
     * Makes the pages with the loader, shows the first image and starts playing.
     */
    public Banner start() {
        handler.removeCallbacks(playTask);
        removeAllViews();
        int count = imageUrls.size();
        if (count == 0) {
            return this;
        }
        for (int i = 0; i <= count + 1; i++) {
            Object url = i == 0 ? imageUrls.get(count - 1) : i == count + 1 ? imageUrls.get(0) : imageUrls.get(i - 1);
            ImageView imageView = imageLoader.createImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageLoader.displayImage(getContext(), url, imageView);
            imageView.setVisibility(i == 1 ? View.VISIBLE : View.GONE);
            addView(imageView);
        }
        current = 1;
        started = true;
        handler.postDelayed(playTask, DELAY_TIME);
        return this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (started) {
            handler.removeCallbacks(playTask);
            handler.postDelayed(playTask, DELAY_TIME);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(playTask);
        super.onDetachedFromWindow();
    }
}
