/*
 * Shows a server-fetched ad through the screen base class. load registers it under "s2s_99" when
 * the splash widget class resolves. handle sends an AdRequest with the placement key, the uuid,
 * zero width and height, and loadAd(7). A received view is wrapped with a logo by
 * createOverlayView, reported through onYdAdDisplay and added to the inherited container, and
 * skipView then triggers onSkip. Clicks map to onYdAdClick and failures to disposeError.
 */
package com.yd.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.server.AdRequest;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.adapter.ScreenAdapter;
import com.yd.common.net.HttpClient;
import com.yd.common.listener.OnYqAdListener;
import com.yd.common.pojo.AdInfoPoJo;
import com.yd.config.util.Logger;
import com.yd.config.exception.YdError;
import com.yd.config.http.HttpCallbackBytesListener;

import java.io.ByteArrayInputStream;
import java.util.List;

public class SplashBannerAdapter extends ScreenAdapter {

    public static void load(AdViewAdRegistry registry) {
        try {
            // Registration depends on the splash widget class, although the request itself goes
            // through AdRequest.
            if (Class.forName("com.server.widget.SplashAd") != null)
                registry.registerClass("s2s_" + SplashBannerAdapter.getSdkType(), SplashBannerAdapter.class);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 99 gives the registry key "s2s_99".
     */
    private static int getSdkType() {
        return 99;
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void handle() {
        if (null == listener) {
            Logger.log("回调监听未初始化");
            return;
        }
        if (null == activityRef) {
            listener.onAdFailed(new YdError("未能获取到上下文"));
            return;
        }
        new AdRequest.AdRequestBuilder(activityRef.get())
                .setPlacementId(key)
                .setSourceId(uuid)
                .setWidth(0)
                .setHeight(0)
                .setListener(new OnYqAdListener() {
                    @Override
                    public void onAdClick() {
                        onYdAdClick();
                    }

                    @Override
                    public void onAdFailed(YdError ydError) {
                        disposeError(ydError);
                    }

                    @Override
                    public void onNativeAdReceived(List<AdInfoPoJo> list) {

                    }

                    @Override
                    public void onAdViewReceived(View adView) {
                    // isTimeout is inherited. Once it is set, a late view is neither reported nor
                    // added to the container.
                    if(isTimeout) {
                        return;
                    }
                    View overlayView = createOverlayView(activityRef.get(), adView);
                    // Display is reported before the overlay is attached to container.
                    onYdAdDisplay();
                    container.addView(overlayView);
                    // The skip handler is attached only when the inherited skipView is non-null.
                    if(null!=skipView){
                        skipView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onSkip();
                            }
                        });
                    }
                    }
                }).build().loadAd(7);
    }

    @Override
    protected void disposeError(YdError ydError) {
        // isResultReturn is set before the listener check, so an error marks the result as
        // returned even with no listener.
        isResultReturn = true;
        if (listener == null) {
            return;
        }
        listener.onAdFailed(ydError);
    }


    /**
     * 创建广告视图，包括广告视图和logo
     */
    private View createOverlayView(Context context, View adView) {
        // The ad view is added first and the logo second, so the logo draws on top of the ad.
        RelativeLayout overlay = new RelativeLayout(context);
        overlay.addView(adView);
        final ImageView logo = new ImageView(context);
        // WRAP_CONTENT sizes the logo to its bitmap. The bottom-right rules are added after
        // setLayoutParams and still apply, because the same params object is changed before the
        // logo joins the overlay.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        logo.setLayoutParams(layoutParams);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The logo loads asynchronously. The overlay is returned at once with an empty logo that
        // fills in on success, and a failed fetch leaves it empty.
        HttpClient.getInstance().doGet("http://static.adlogo.example/ad.png", new HttpCallbackBytesListener() {
            @Override
            public void onSuccess(byte[] result) {
                // decodeStream returns null for bytes it cannot decode, which leaves the image
                // blank.
                Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(result));
                logo.setImageBitmap(bitmap);
            }

            @Override
            public void onError(Exception exception) {

            }
        });
        overlay.addView(logo);
        return overlay;
    }


}
