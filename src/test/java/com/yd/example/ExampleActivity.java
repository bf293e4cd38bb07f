/*
 * Shows a host Activity using the SDK. It sets a vertical LinearLayout as its content, initialises
 * YdConfig with an app key, and then requests one banner and two native ads. The banner's view is
 * appended to the layout when it arrives. Each native ad gets its own 640 by 360 LinearLayout,
 * which is added to the layout and then bound to the ad. Every callback prints to standard output,
 * which is what ExampleMain shows when it runs this Activity.
 */
package com.yd.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.yd.base.interfaces.AdViewBannerListener;
import com.yd.base.interfaces.AdViewNativeListener;
import com.yd.common.pojo.YdNativePojo;
import com.yd.config.exception.YdError;
import com.yd.ydsdk.YdBanner;
import com.yd.ydsdk.YdConfig;
import com.yd.ydsdk.YdNative;

import java.util.List;

/**
 * A host app's Activity: starts the SDK, shows a banner and native ads, and prints the callbacks.
 */
public class ExampleActivity extends Activity {
    private LinearLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        setContentView(root);
        // init comes before both requests, the same order SdkTestBase keeps.
        YdConfig.getInstance().init(this, "example-app");

        // setMaxTimeoutSeconds(5) bounds the wait; YdBannerTest shows that a banner with nothing
        // back by its timeout reports through onAdFailed.
        new YdBanner.Builder(this).setKey("example_banner").setWidth(640).setHeight(100).setMaxTimeoutSeconds(5)
                .setBannerListener(new AdViewBannerListener() {
                    @Override
                    public void onReceived(View view) {
                        System.out.println("banner onReceived: " + view.getClass().getSimpleName());
                        root.addView(view);
                    }

                    @Override
                    public void onAdClick() {
                        System.out.println("banner onAdClick");
                    }

                    @Override
                    public void onAdFailed(YdError error) {
                        System.out.println("banner onAdFailed: " + error);
                    }
                }).build().requestBanner();

        new YdNative.Builder(this).setKey("example_native").setAdCount(2).setWidth(640).setHeight(360)
                .setMaxTimeoutSeconds(5).setNativeListener(new AdViewNativeListener() {
                    @Override
                    public void onAdDisplay(List<YdNativePojo> list) {
                        for (YdNativePojo ad : list) {
                            System.out.println("native onAdDisplay: " + ad.title + " " + ad.imgUrl);
                            LinearLayout item = new LinearLayout(ExampleActivity.this);
                            // The item goes into root at its full size before bindViewGroup, so
                            // each ad is bound to a view already in the layout.
                            root.addView(item, 640, 360);
                            ad.bindViewGroup(item);
                        }
                    }

                    @Override
                    public void onAdClick(int pos) {
                        System.out.println("native onAdClick: " + pos);
                    }

                    @Override
                    public void onAdFailed(YdError error) {
                        System.out.println("native onAdFailed: " + error);
                    }
                }).build().requestNative();
    }
}
