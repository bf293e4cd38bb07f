/*
 * Fetches native ads through YdNative and shows them as an auto-playing sliding banner in a
 * caller-supplied container, at full screen width with the height scaled by the configured
 * width/height ratio. A caller builds an instance with Builder, then calls requestSlideBanner with
 * an image loader. That call puts the banner layout in the container and starts the asynchronous
 * request. When ads arrive, YdSlideBannerViewHolder draws each page. An empty result or a failed
 * request swaps in a same-sized placeholder view. destroy releases the YdNative created by the
 * latest request.
 */
package com.yd.empty.banner;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ms.banner.BannerNew;
import com.yd.base.interfaces.AdViewNativeListener;
import com.yd.common.pojo.YdNativePojo;
import com.yd.config.exception.YdError;
import com.yd.empty.R;
import com.yd.ydsdk.YdNative;

import java.util.List;

public class YdSlideBanner {
    private Context context;
    private ViewGroup container;
    private String key;
    private int adCount;
    private int width;
    private int height;
    private boolean onlyImage;
    private YdSlideBannerListener listener;
    private YdNative ydNative;
    private BannerNew banner;

    public YdSlideBanner(Context context,
                         ViewGroup container,
                         String key,
                         int adCount,
                         int width,
                         int height,
                         boolean onlyImage,
                         YdSlideBannerListener listener) {
        this.context = context;
        this.container = container;
        this.key = key;
        this.adCount = adCount;
        this.width = width;
        this.height = height;
        this.onlyImage = onlyImage;
        this.listener = listener;
    }

    /**
     * Each call inflates a fresh layout, replaces the container's contents and builds a new
     * YdNative, so the ydNative field refers only to the latest request.
     */
    public void requestSlideBanner(final YdImageLoader ydImageLoader) {
        View view = View.inflate(context, R.layout.view_slide_banner, null);
        View defaultView = View.inflate(context, R.layout.item_slide_default, null);
        banner = view.findViewById(R.id.banner);
        // The banner's params are edited in place before the view is attached, so its first layout
        // already uses the computed size.
        ViewGroup.LayoutParams params = banner.getLayoutParams();
        final int mobileWidth = getMobileWidth();
        // Keeps the configured aspect ratio at screen width using integer division: a 1080 px
        // screen with width 640 and height 100 gives 1080 * 100 / 640 = 168. A zero width throws
        // ArithmeticException here.
        final int mobileHeight = mobileWidth * height / width;
        params.height = mobileHeight;
        params.width = mobileWidth;
        defaultView.setLayoutParams(new ViewGroup.LayoutParams(mobileWidth, mobileHeight));
        container.removeAllViews();
        container.addView(view);
        ydNative = new YdNative.Builder(context).setKey(key).setAdCount(adCount).
                setNativeListener(new AdViewNativeListener() {
                    @Override
                    public void onAdDisplay(List<YdNativePojo> ydNativePojoList) {
                        // A null or empty list is handled like onAdFailed, with the placeholder
                        // replacing the banner layout.
                        if (ydNativePojoList == null || ydNativePojoList.size() <= 0) {
                            container.removeAllViews();
                            container.addView(defaultView);
                        } else {
                            // Each page is built by one holder that carries the scaled height,
                            // onlyImage, the loader and the listener.
                            banner.setAutoPlay(true).setPages(ydNativePojoList, new YdSlideBannerViewHolder(banner, mobileHeight, onlyImage, ydImageLoader, listener)).start();
                        }
                    }

                    @Override
                    public void onAdClick(int position) {
                        if (listener != null) {
                            // This SDK click path reports only the position, with an empty page
                            // string, unlike the holder's handler, which passes data.appPage.
                            listener.onViewClicked(position, "");
                        }
                    }

                    @Override
                    public void onAdFailed(YdError ydError) {
                        container.removeAllViews();
                        container.addView(defaultView);
                    }
                }).build();
        ydNative.requestNative();
    }

    /**
     * If no WindowManager is available, the metrics keep their defaults, so widthPixels is 0 and
     * the banner height also becomes 0.
     */
    private int getMobileWidth() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(dm);
        }
        return dm.widthPixels;
    }

    /**
     * Does nothing if requestSlideBanner has never run, since ydNative is still null.
     */
    public void destroy() {
        if (ydNative != null) {
            ydNative.destroy();
        }
    }


    /**
     * Unset fields keep Java defaults (null, 0, false), so setWidth needs a non-zero value before
     * requestSlideBanner divides by it.
     */
    public static class Builder {
        private Context context;
        private ViewGroup container;
        private String key;
        private int adCount;
        private int width;
        private int height;
        private boolean onlyImage;
        private YdSlideBannerListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setContainer(ViewGroup container) {
            this.container = container;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setOnlyImage(boolean onlyImage) {
            this.onlyImage = onlyImage;
            return this;
        }


        public Builder setSlideBannerListener(YdSlideBannerListener listener) {
            this.listener = listener;
            return this;
        }

        public YdSlideBanner build() {
            return new YdSlideBanner(context, container, key, adCount, width, height, onlyImage, listener);
        }
    }
}
