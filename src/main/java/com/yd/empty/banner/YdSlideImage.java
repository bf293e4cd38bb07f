/*
 * Shows native ads fetched by YdNative as an image carousel in a Banner widget, at screen width
 * with the height scaled by width/height. requestSlideBanner puts the banner layout in the
 * container and requests ads. On success, it copies the ads into ydNativeList, collects their
 * image URLs and starts the banner with a HostImageLoader. That loader loads each image through
 * the caller's YdImageLoader and binds an ad from ydNativeList to the image view. It maps its n-th
 * displayImage call to ad n-1, so the list's order must match the URL order. Empty results and
 * failures leave the empty banner layout in place, and onAdClick does nothing.
 */
package com.yd.empty.banner;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.yd.base.interfaces.AdViewNativeListener;
import com.yd.common.pojo.YdNativePojo;
import com.yd.config.exception.YdError;
import com.yd.empty.R;
import com.yd.ydsdk.YdNative;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class YdSlideImage {
    private Context context;
    private ViewGroup container;
    private String key;
    private int adCount;
    private int width;
    private int height;
    private boolean onlyImage;
    private YdSlideBannerListener listener;
    private YdNative ydNative;
    private Banner banner;
    /**
     * Cleared and refilled on each successful callback, so its order matches the image URL list
     * handed to the banner; HostImageLoader reads it by index.
     */
    private List<YdNativePojo> ydNativeList;

    public YdSlideImage(Context context,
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

    public void requestSlideBanner(final YdImageLoader ydImageLoader) {
        View view = View.inflate(context, R.layout.view_slide_image, null);
        banner = view.findViewById(R.id.banner);
        ViewGroup.LayoutParams params = banner.getLayoutParams();
        final int mobileWidth = getMobileWidth();
        // Uses the same integer scaling as the sliding banner, so a zero width throws
        // ArithmeticException.
        final int mobileHeight = mobileWidth * height / width;
        params.height = mobileHeight;
        params.width = mobileWidth;
        container.removeAllViews();
        container.addView(view);
        ydNativeList = new ArrayList<>();
        ydNative = new YdNative.Builder(context).setKey(key).setAdCount(adCount).
                setNativeListener(new AdViewNativeListener() {
                    @Override
                    public void onAdDisplay(List<YdNativePojo> ydNativePojoList) {
                        // A null or empty result leaves the banner layout in place with no images.
                        if (ydNativePojoList != null && ydNativePojoList.size() > 0) {
                            // Clearing first stops a repeated callback from appending the same ads
                            // twice.
                            ydNativeList.clear();
                            ydNativeList.addAll(ydNativePojoList);
                            List<String> imgList = new ArrayList<>();
                            for (YdNativePojo pojo : ydNativeList) {
                                imgList.add(pojo.imgUrl);
                            }
                            // A new loader per successful callback restarts its index at 0, so the
                            // call-to-ad mapping starts over with the new list.
                            banner.setImageLoader(new HostImageLoader(ydImageLoader));
                            banner.setImages(imgList);
                            banner.start();
                        }
                    }

                    // Clicks are reported only by the marker-based listener in HostImageLoader.
                    @Override
                    public void onAdClick(int position) {
                    }

                    @Override
                    public void onAdFailed(YdError ydError) {
                    }
                }).build();
        ydNative.requestNative();
    }

    /**
     * widthPixels is 0 when no WindowManager is available, which makes the banner height 0 too.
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
     * Being an inner class, it reads the enclosing instance's ydNativeList, banner and listener
     * directly.
     */
    public class HostImageLoader extends ImageLoader {

        YdImageLoader ydImageLoader;

        /**
         * Counts displayImage calls; call n (n ≥ 1) binds ad n-1. With 3 ads, calls 1, 2 and 3
         * bind ads 0, 1 and 2, while call 0 and calls 4 and later only load an image.
         */
        int index = 0;

        public HostImageLoader(YdImageLoader ydImageLoader) {
            this.ydImageLoader = ydImageLoader;
        }

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            if (ydImageLoader != null) {
                // The cast holds because the banner was given imgList, a list of Strings.
                ydImageLoader.load(imageView, (String) path);
            }
            if (index > 0 && index - 1 < ydNativeList.size()) {
                final int realPos = index - 1;
                final YdNativePojo pojo = ydNativeList.get(realPos);
                pojo.bindViewGroup(banner);
                List<View> clickViewGroups = new ArrayList<>();
                clickViewGroups.add(imageView);
                pojo.bindClickViews(clickViewGroups);
                pojo.render();

                // Follows the same rule as the view holder: the extra handler is set only when
                // there is a listener and appPage contains the marker.
                if (listener != null && !TextUtils.isEmpty(pojo.appPage) && pojo.appPage.contains("lanigirOaideMsi")) {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // realPos is the ad's index in ydNativeList, not the banner page
                            // number.
                            listener.onViewClicked(realPos, pojo.appPage);

                        }
                    });
                }
            }
            // Incremented on every call, including calls that bound no ad, so the mapping to ads
            // depends on call order.
            index++;
        }
    }

    /**
     * Same defaults and rules as YdSlideBanner.Builder; width must be non-zero before
     * requestSlideBanner.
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

        public YdSlideImage build() {
            return new YdSlideImage(context, container, key, adCount, width, height, onlyImage, listener);
        }
    }

    /**
     * Does nothing if no request has been made, since ydNative is still null.
     */
    public void destroy() {
        if (ydNative != null) {
            ydNative.destroy();
        }
    }
}
