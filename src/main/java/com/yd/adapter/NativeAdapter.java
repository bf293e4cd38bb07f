/*
 * Registers under s2s_3 when NativeReq can be loaded, and delivers native ads as YdNativePojo
 * objects instead of views. handle(listener) stores the listener, fills in default sizes, and
 * builds a NativeReq. When a result list arrives, each AdInfoPoJo is turned into a pojo by
 * buildPojo together with its index. Every pojo tracks exposure through one shared
 * VisibilityTracker. On click, a pojo records the tap position into its AdInfoPoJo, reports the
 * click, then opens a mini program, a deep link or the H5 page depending on ac_type. destroy
 * releases the shared tracker.
 */
package com.yd.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.server.widget.NativeReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.interfaces.AdViewNativeListener;
import com.yd.common.ad.AdReporter;
import com.yd.common.ad.VisibilityTracker;
import com.yd.common.net.HttpClient;
import com.yd.common.util.ClickGuard;
import com.yd.common.h5.YdH5Activity;
import com.yd.common.listener.OnYqAdListener;
import com.yd.common.listener.VisibilityListener;
import com.yd.common.pojo.AdInfoPoJo;
import com.yd.common.pojo.YdNativePojo;
import com.yd.config.util.DeviceInfo;
import com.yd.config.util.Logger;
import com.yd.config.exception.YdError;
import com.yd.config.http.HttpCallbackStringListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 原生广告adapter
 */
public class NativeAdapter extends com.yd.base.adapter.NativeAdapter {
    private NativeReq nativeRequest;
    private VisibilityTracker exposureTracker;

    private static int adType() {
        return 3;
    }

    public static void load(final AdViewAdRegistry registry) {
        try {
            Class clazz = Class.forName("com.server.widget.NativeReq");
            if (clazz != null) {
                registry.registerClass("s2s_" + adType(), NativeAdapter.class);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求广告
     */
    @Override
    public void handle(final AdViewNativeListener nativeListener) {

        // Stored before the null check, so a null argument also clears any earlier listener.
        this.listener = nativeListener;
        // 回调监听未初始化
        if (null == this.listener) {
            Logger.log("回调监听未初始化");
            return;
        }
        // 未能获取到上下文
        if (null == activityRef) {
            this.listener.onAdFailed(new YdError("未能获取到上下文"));
            return;
        }
        // Values below 1 fall back per axis: width 0 and height 200 become 690x200.
        if (width < 1) {
            width = 690;
        }
        if (height < 1) {
            height = 388;
        }
        // The NativeReq is kept only so destroy can drop it; nothing in this file calls a load
        // method on it.
        nativeRequest = new NativeReq(activityRef.get(), key, uuid, adCount, width, height, new OnYqAdListener() {
            @Override
            public void onAdClick() {

            }

            @Override
            public void onAdFailed(YdError error) {
                isResultReturn = true;
                if (listener != null) {
                    listener.onAdFailed(error);
                }
            }

            @Override
            public void onNativeAdReceived(List<AdInfoPoJo> list) {
                // Late results are dropped. This path never calls onSuccess, unlike the view-based
                // adapters.
                if (isTimeout) {
                    return;
                }

                List<YdNativePojo> ydNativePojos = new ArrayList<YdNativePojo>();
                for (final AdInfoPoJo adInfo : list) {
                    // indexOf returns the first equal element, so two equal entries share one
                    // index, and that index is what onAdClick reports.
                    ydNativePojos.add(buildPojo(adInfo, list.indexOf(adInfo)));
                }
                if (listener != null) {
                    listener.onAdDisplay(ydNativePojos);
                }
            }

            @Override
            public void onAdViewReceived(View adView) {

            }
        });

    }


    @Override
    protected void disposeError(YdError error) {

    }

    @Override
    public void destroy() {
        super.destroy();
        if (nativeRequest != null) {
            nativeRequest = null;
        }

        if (exposureTracker != null) {
            // Releases the single tracker shared by every pojo this adapter built.
            exposureTracker.release();
        }
    }

    /**
     * Does nothing; requests start only through handle(AdViewNativeListener).
     */
    @Override
    public void handle() {

    }

    /**
     * Each pojo's callbacks close over adInfo and index, and the click code writes tap positions
     * into that same adInfo before reporting it.
     */
    private YdNativePojo buildPojo(final AdInfoPoJo adInfo, final int index) {
        YdNativePojo pojo = new YdNativePojo() {

            @Override
            public void bindViewGroup(ViewGroup viewGroup) {
                // Created lazily on the first bind and shared by all pojos of this adapter, so
                // every track call goes to the same tracker.
                if (exposureTracker == null) {
                    exposureTracker = new VisibilityTracker();
                }
                exposureTracker.track(viewGroup, new VisibilityListener() {
                    @Override
                    public void exposure() {
                        // reportDisplay checks isReportExposure, so repeated exposure events
                        // report only once while that flag stays true.
                        reportDisplay();
                    }
                });
            }

            @Override
            public void bindClickViews(List<View> clickViews) {
                // setOnClickListener replaces any earlier listener, so a view bound twice keeps
                // only the last binding.
                for (View v : clickViews) {
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // ClickGuard can veto the click before any callback, report or
                            // navigation happens.
                            if (!ClickGuard.isAllowed())
                                return;
                            if (listener != null) {
                                listener.onAdClick(index);
                            }
                            // The position relative to the parent and on screen are written into
                            // adInfo before reportClick is called with it.
                            adInfo.r_pos_x = view.getX();
                            adInfo.r_pos_y = view.getY();

                            int[] location = new int[2];
                            // Fills location with the view's screen x at index 0 and y at index 1.
                            view.getLocationOnScreen(location);

                            adInfo.a_pos_x = location[0];
                            adInfo.a_pos_y = location[1];

                            //上报点击数据
                            AdReporter.getInstance().reportClick(adInfo);

                            //7 拉起小程序，6 deeplink，其余走h5
                            if ("7".equals(adInfo.ac_type)) {
                                launchMiniProgram(activityRef.get(), adInfo);
                            } else if ("6".equals(adInfo.ac_type)) {
                                openDeepLink(activityRef.get(), adInfo);
                            } else {
                                YdH5Activity.launch(activityRef.get(), adInfo.click_url);
                            }
                        }
                    });
                }

            }

            @Override
            public void render() {

            }

            // The flag is set before the report call, so a report that throws will not be retried.
            @Override
            public void reportDisplay() {
                //上报展示数据
                if (!isReportExposure) {
                    isReportExposure = true;
                    AdReporter.getInstance().reportExposure(adInfo);
                }
            }

            // Runs the same steps as the bound click listeners, for callers that forward a click
            // themselves; a change to one path should be mirrored in the other.
            @Override
            public void clickAD(View view) {
                if (!ClickGuard.isAllowed())
                    return;
                if (listener != null) {
                    listener.onAdClick(index);
                }
                adInfo.r_pos_x = view.getX();
                adInfo.r_pos_y = view.getY();

                int[] location = new int[2];
                view.getLocationOnScreen(location);

                adInfo.a_pos_x = location[0];
                adInfo.a_pos_y = location[1];

                //上报点击数据
                AdReporter.getInstance().reportClick(adInfo);

                //7 拉起小程序，6 deeplink，其余走h5
                if ("7".equals(adInfo.ac_type)) {
                    launchMiniProgram(activityRef.get(), adInfo);
                } else if ("6".equals(adInfo.ac_type)) {
                    openDeepLink(activityRef.get(), adInfo);
                } else {
                    YdH5Activity.launch(activityRef.get(), adInfo.click_url);
                }
            }
        };


        pojo.title = adInfo.title;
        pojo.desc = adInfo.description;
        pojo.iconUrl = adInfo.logo_icon;
        pojo.imgUrl = adInfo.img_url;
        pojo.uuid = uuid;
        pojo.appPage = adInfo.click_url;
        // Only ac_type 1 gets the download label; any other value, including null, gets the
        // details label.
        if ("1".equals(adInfo.ac_type)) {
            pojo.btnText = "开始下载";
        } else {
            pojo.btnText = "查看详情";
        }
        return pojo;
    }

    private void openDeepLink(Context context, AdInfoPoJo adInfo) {
        try {
            // Outcome codes passed to reportDeepLink: 1 after the deep link is started, 3 when
            // falling back to H5 because there is no deep link or the app is not installed, and 2
            // when an exception forces the H5 fallback.
            if (!TextUtils.isEmpty(adInfo.deep_url)) {

                // This checks the package named in app_package, not whichever app the deep link
                // URI would resolve to.
                if (DeviceInfo.isAppInstalled(adInfo.app_package)) {

                    Toast.makeText(context, "正在启动", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is not
                    // an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(adInfo.deep_url));
                    context.startActivity(intent);
                    //回调合作方
                    AdReporter.getInstance().reportDeepLink(adInfo.deeplink_notice_urls, 1);
                } else {
                    YdH5Activity.launch(context, adInfo.click_url);
                    AdReporter.getInstance().reportDeepLink(adInfo.deeplink_notice_urls, 3);
                }
            } else {
                //如果没填写deep_url 就用默认h5唤起
                YdH5Activity.launch(context, adInfo.click_url);
                AdReporter.getInstance().reportDeepLink(adInfo.deeplink_notice_urls, 3);
            }
        } catch (Exception e) {
            e.printStackTrace();
            YdH5Activity.launch(context, adInfo.click_url);
            AdReporter.getInstance().reportDeepLink(adInfo.deeplink_notice_urls, 2);
        }
    }

    private void launchMiniProgram(Context context, AdInfoPoJo adInfo) {
        try {
            IWXAPI api = WXAPIFactory.createWXAPI(context, adInfo.wxAppId);
            //拉起微信小程序
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = adInfo.miniProgramOriginId; // 填小程序原始id
            // isEmpty already covers null; the trim check also rejects whitespace-only paths,
            // which leaves path unset.
            if (!TextUtils.isEmpty(adInfo.miniPath) && adInfo.miniPath.trim().length() > 0)
                req.path = adInfo.miniPath;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
            // The return value of sendReq is ignored, so the click_url request below is sent
            // whether or not the launch was accepted.
            api.sendReq(req);//微信启动小程序

            //回调合作方
            HttpClient.getInstance().doGet(adInfo.click_url, new HttpCallbackStringListener() {
                @Override
                public void onSuccess(String response) {

                }

                @Override
                public void onError(Exception e) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
