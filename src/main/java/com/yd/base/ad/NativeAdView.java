/*
 * Loads a batch of native ads for one ad key and hands the caller a list of YdNativePojo items.
 * The config answer from AdConfigManager supplies direct ads, which buildPojo wraps with exposure
 * and click handling. If they fall short of adCount, the shortfall goes first to a weighted
 * advertiser ration, then to other advertisers' rations, then to the native s2s fallback, each
 * step adding to the shared nativePojos list. A timeout posted on a Handler reports failure unless
 * the finished flag was set first, and the callbacks set or test that flag. reset cancels the
 * timeout and drops the collected ads.
 */
package com.yd.base.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yd.base.interfaces.AdViewNativeListener;
import com.yd.base.tracking.AdConfigManager;
import com.yd.common.ad.AdDownloader;
import com.yd.common.ad.AdReporter;
import com.yd.common.ad.VisibilityTracker;
import com.yd.common.net.HttpClient;
import com.yd.common.util.ClickGuard;
import com.yd.common.h5.YdH5Activity;
import com.yd.common.listener.ApiListener;
import com.yd.common.listener.VisibilityListener;
import com.yd.common.pojo.AdInfoPoJo;
import com.yd.common.pojo.AdPlace;
import com.yd.common.pojo.AdRation;
import com.yd.common.pojo.Ration;
import com.yd.common.pojo.YdNativePojo;
import com.yd.config.util.AppConfig;
import com.yd.config.util.DeviceInfo;
import com.yd.config.exception.YdError;
import com.yd.config.http.HttpCallbackStringListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NativeAdView extends AdContext {
    private VisibilityTracker visibilityTracker;
    /**
     * Ads gathered so far in the current load, direct ones first. A new list is made for each
     * load, and the whole list is passed to the caller's onAdDisplay.
     */
    private List<YdNativePojo> nativePojos;
    /**
     * Number of ads still missing, that is adCount minus what has arrived. It can go below zero
     * when more direct ads arrive than were asked for, which counts as done.
     */
    private int remainingCount;
    public int adCount;    //单次请求的广告数量
    public int adWidth;
    public int adHeight;

    /**
     * cancelTimeout nulls both fields, which is how a later call knows there is nothing left to
     * remove.
     */
    private Handler timeoutHandler;
    private Runnable timeoutRunnable;   //超时

    /**
     * 请求原生广告，超时未返回则回调失败
     */
    public void loadNative(final WeakReference<Context> contextRef, String adKey, int adCount, int adWidth, int adHeight, int timeOut, final AdViewNativeListener listener) {
        this.contextRef = contextRef;
        this.adKey = adKey;
        this.adCount = adCount;
        this.adWidth = adWidth;
        this.adHeight = adHeight;
        // A fresh list and finished set to false start this load; the timeout and config callbacks
        // below depend on both.
        nativePojos = new ArrayList<>();
        finished = false;
        // timeOut is in seconds and values below 3 become 5, so 2 gives 5000 ms and 10 gives 10000
        // ms.
        if (timeOut < 3) {
            timeOut = 5;
        }
        timeoutMs = timeOut * 1000;

        // Removes a timeout still pending from an earlier load before the new one is posted.
        cancelTimeout();

        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, and the timeout runs on that thread.
        timeoutHandler = new Handler();
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Fires only while no result has arrived; it reports error 7423 and tells the
                // current adapter that the request timed out. It sets finished, so a config
                // arriving later is dropped.
                if (!finished) {
                    finished = true;
                    if (null != listener)
                        listener.onAdFailed(new YdError(7423, "拉取原生广告时间超时"));
                    // The running adapter, if any, is told of the timeout after the caller has
                    // been told of the failure.
                    if (currentAdapter != null) {
                        currentAdapter.requestTimeout();
                    }
                } else {
                    // A successful load does not remove the timeout; it still fires, finds
                    // finished set, and clears itself here.
                    cancelTimeout();
                }
            }
        };
        timeoutHandler.postDelayed(timeoutRunnable, timeoutMs);

        // Wraps the caller's listener for the fallback path. Arriving ads are added to nativePojos
        // and the whole list is reported, an empty arrival reports nothing, and a failure when ads
        // are already collected is reported as a display of those ads.
        final AdViewNativeListener displayListener = new AdViewNativeListener() {
            @Override
            public void onAdDisplay(List<YdNativePojo> pojos) {
                finished = true;
                if (pojos != null && pojos.size() > 0) {
                    if (null == listener)
                        return;
                    nativePojos.addAll(pojos);
                    listener.onAdDisplay(nativePojos);
                }
            }

            @Override
            public void onAdFailed(YdError error) {
                finished = true;
                if (null == listener)
                    return;
                if (nativePojos != null && nativePojos.size() > 0)
                    listener.onAdDisplay(nativePojos);
                else
                    listener.onAdFailed(error);
            }

            @Override
            public void onAdClick(int position) {
                if (null == listener)
                    return;
                listener.onAdClick(position);
            }
        };

        // Zero sizes are replaced by 690 x 388 before the config request.
        if (this.adWidth == 0)
            this.adWidth = 690;
        if (this.adHeight == 0)
            this.adHeight = 388;

        AdConfigManager.getInstance().requestConfig(this.adKey, this.adWidth, this.adHeight, this.adCount, new ApiListener() {
            @Override
            public void onSuccess(AdRation adRation) {
                // A null adRation produces no callback, so only the timeout reports failure in
                // that case. After the timeout the answer is dropped.
                if (null != adRation && !finished) {
                    uuid = adRation.uuid;

                    // A requested count below 1 takes its value from the config answer.
                    if (NativeAdView.this.adCount < 1)
                        NativeAdView.this.adCount = adRation.adCount;
                    remainingCount = NativeAdView.this.adCount;
                    if (null != adRation.adInfos && adRation.adInfos.size() > 0) {
                        for (AdInfoPoJo adInfoPoJo : adRation.adInfos) {
                            // position is the ad's index in adInfos; it is passed back to the
                            // caller through onAdClick.
                            int position = adRation.adInfos.indexOf(adInfoPoJo);
                            nativePojos.add(buildPojo(adInfoPoJo, position, listener));
                        }
                    }
                    // For example, 3 requested and 1 direct ad leave 2, which becomes adCount for
                    // the advertiser or fallback step; 3 or more direct ads end the load at once.
                    remainingCount = remainingCount - nativePojos.size();
                    if (remainingCount > 0) {
                        NativeAdView.this.adCount = remainingCount;
                        if (null != adRation.advertiser && adRation.advertiser.size() > 0) {
                            //选渠道
                            Ration ration = selectRation(adRation.advertiser);
                            // selectRation may return an s2s ration when no weight is reached;
                            // that ration goes through the same advertiser path.
                            loadAdvertiserRation(ration);
                        } else {
                            //fallback
                            fallbackNative(displayListener);
                        }
                    } else {
                        finished = true;
                        if (null == listener)
                            return;
                        listener.onAdDisplay(nativePojos);
                    }
                }
            }

            // A ration with that exact name first stores its first ad place's appId under the
            // tt_app_id key in AppConfig, before its adapter is built.
            private void loadAdvertiserRation(Ration ration) {
                if ("头条".equals(ration.name) && ration.adplaces != null && ration.adplaces.size() > 0) {
                    AdPlace adPlace = ration.adplaces.get(0);
                    if (adPlace != null) {
                        AppConfig.getInstance().put("tt_app_id", adPlace.appId);
                    }
                }
                // This is the inherited loadNative(Ration, listener). If no adapter can be built,
                // it walks the remaining rations itself and ends in fallbackNative with the
                // listener below.
                loadNative(ration, new AdViewNativeListener() {
                    @Override
                    public void onAdDisplay(List<YdNativePojo> pojos) {
                        finished = true;
                        if (pojos != null && pojos.size() > 0)
                            nativePojos.addAll(pojos);
                        // Only this advertiser's ads count here; the direct ones are already off.
                        remainingCount = remainingCount - (pojos != null ? pojos.size() : 0);
                        // For example, 2 missing and 1 received leave 1, and the native s2s
                        // fallback is asked for that one.
                        if (remainingCount > 0) {
                            NativeAdView.this.adCount = remainingCount;
                            fallbackNative(displayListener);
                        } else {
                            if (null == listener)
                                return;
                            listener.onAdDisplay(nativePojos);
                        }
                    }

                    @Override
                    public void onAdFailed(YdError error) {
                        // A failure moves to the next remaining ration, which selectRation limited
                        // to other advertisers. Each call removes one, so the recursion ends, and
                        // the shortfall then goes to the s2s fallback.
                        Ration ration = nextRemainingRation();
                        if (null != ration) {
                            loadAdvertiserRation(ration);
                        } else {
                            NativeAdView.this.adCount = remainingCount;
                            fallbackNative(displayListener);
                        }
                    }

                    @Override
                    public void onAdClick(int position) {
                        if (null == listener)
                            return;
                        listener.onAdClick(position);
                    }
                });
            }

            @Override
            public void onFailed(String msg) {
                // A failed config request ends the load with the message as the error, and no
                // ration is tried. After the timeout it is dropped.
                if (finished)
                    return;
                finished = true;
                if (null == listener)
                    return;
                listener.onAdFailed(new YdError(msg));
            }
        });
    }

    @Override
    public void reset() {
        super.reset();
        // Beyond the base reset, cancels a pending timeout, drops the collected ads and releases
        // the exposure tracker. The tracker object itself is kept, so bindViewGroup reuses it.
        cancelTimeout();
        if (nativePojos != null) {
            nativePojos.clear();
        }
        if (visibilityTracker != null)
            visibilityTracker.release();
    }

    private void cancelTimeout() {
        if (null != timeoutRunnable) {
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacks(timeoutRunnable);
                timeoutHandler = null;
            }
            timeoutRunnable = null;
        }
    }

    /**
     * Each pojo closes over its ad info, its position and the caller's listener. Clicks and
     * exposure are reported on info, so the click position fields written below travel with
     * reportClick.
     */
    private YdNativePojo buildPojo(final AdInfoPoJo info, final int position, final AdViewNativeListener listener) {
        YdNativePojo pojo = new YdNativePojo() {
            @Override
            public void bindViewGroup(ViewGroup viewGroup) {
                // One tracker is created lazily and shared by all pojos of this view; an exposure
                // calls reportDisplay, which reports once per pojo.
                if (null == visibilityTracker)
                    visibilityTracker = new VisibilityTracker();
                visibilityTracker.track(viewGroup, new VisibilityListener() {
                    @Override
                    public void exposure() {
                        reportDisplay();
                    }
                });
            }

            @Override
            public void bindClickViews(List<View> list) {
                for (View view : list) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ClickGuard can drop a click; a dropped click or a null listener
                            // skips both the report and the action.
                            if (!ClickGuard.isAllowed())
                                return;
                            if (null == listener)
                                return;

                            listener.onAdClick(position);

                            //上报点击位置
                            info.r_pos_x = v.getX();
                            info.r_pos_y = v.getY();
                            int[] locations = new int[2];
                            v.getLocationOnScreen(locations);
                            info.a_pos_x = locations[0];
                            info.a_pos_y = locations[1];
                            AdReporter.getInstance().reportClick(info);

                            // As in clickAD, ac_type "1" starts the download its button names.
                            if (info.ac_type.equals("7")) {
                                openMiniProgram(contextRef.get(), info);
                            } else if (info.ac_type.equals("6")) {
                                openDeepLink(contextRef.get(), info);
                            } else if (info.ac_type.equals("1")) {
                                Toast.makeText(contextRef.get(), "开始下载...", Toast.LENGTH_SHORT).show();
                                AdDownloader.getInstance().download(contextRef.get(), info, info.click_url);
                            } else {
                                YdH5Activity.launch(contextRef.get(), info.click_url);
                            }
                        }
                    });
                }
            }

            @Override
            public void render() {
            }

            @Override
            public void reportDisplay() {
                // isReportExposure starts false in buildPojo, so only the first exposure or manual
                // call sends a report.
                if (!isReportExposure) {
                    isReportExposure = true;
                    AdReporter.getInstance().reportExposure(info);
                }
            }

            @Override
            public void clickAD(View v) {
                // Same flow as the handler bound in bindClickViews, for a view whose click the
                // caller passes in.
                if (!ClickGuard.isAllowed())
                    return;
                if (null == listener)
                    return;
                listener.onAdClick(position);

                //上报点击位置
                info.r_pos_x = v.getX();
                info.r_pos_y = v.getY();
                int[] locations = new int[2];
                v.getLocationOnScreen(locations);
                info.a_pos_x = locations[0];
                info.a_pos_y = locations[1];
                AdReporter.getInstance().reportClick(info);

                // ac_type picks the action: "7" opens a mini program, "6" tries a deep link, "1"
                // starts a download with a toast, and any other value opens click_url in
                // YdH5Activity.
                if (info.ac_type.equals("7")) {
                    openMiniProgram(contextRef.get(), info);
                } else if (info.ac_type.equals("6")) {
                    openDeepLink(contextRef.get(), info);
                } else if (info.ac_type.equals("1")) {
                    Toast.makeText(contextRef.get(), "开始下载...", Toast.LENGTH_SHORT).show();
                    AdDownloader.getInstance().download(contextRef.get(), info, info.click_url);
                } else {
                    YdH5Activity.launch(contextRef.get(), info.click_url);
                }
            }
        };

        pojo.title = info.title;
        pojo.desc = info.description;
        pojo.iconUrl = info.logo_icon;
        pojo.imgUrl = info.img_url;
        // uuid is the value set from the config answer just before the pojos were built.
        pojo.uuid = uuid;
        pojo.isReportExposure = false;
        pojo.appPage = info.click_url;
        // The button text follows the same ac_type "1" rule that starts a download on click.
        if ("1".equals(info.ac_type)) {
            pojo.btnText = "开始下载";
        } else {
            pojo.btnText = "查看详情";
        }

        return pojo;
    }

    /**
     * Deep链接调起第三方App
     */
    private void openDeepLink(Context context, AdInfoPoJo info) {
        try {
            // Reports 1 after starting the app. Reports 3 when the page opens instead, because
            // there is no deep_url or the package is not installed. Reports 2 when starting threw
            // and the page was opened after all.
            if (!TextUtils.isEmpty(info.deep_url)) {
                if (DeviceInfo.isAppInstalled(info.app_package)) {  //存在该包名,说明安装了App
                    Toast.makeText(context, "正在启动", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK lets the activity start from a Context that may not be an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(info.deep_url));
                    context.startActivity(intent);
                    AdReporter.getInstance().reportDeepLink(info.deeplink_notice_urls, 1);
                } else {
                    YdH5Activity.launch(context, info.click_url);
                    AdReporter.getInstance().reportDeepLink(info.deeplink_notice_urls, 3);
                }
            } else {
                YdH5Activity.launch(context, info.click_url);
                AdReporter.getInstance().reportDeepLink(info.deeplink_notice_urls, 3);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            YdH5Activity.launch(context, info.click_url);
            AdReporter.getInstance().reportDeepLink(info.deeplink_notice_urls, 2);
        }
    }

    private void openMiniProgram(Context context, AdInfoPoJo info) {
        try {
            // The app id and original id come from the ad info; a blank or whitespace-only
            // miniPath leaves path unset, so the default page opens.
            IWXAPI api = WXAPIFactory.createWXAPI(context, info.wxAppId);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = info.miniProgramOriginId; // 填小程序原始id
            if (!TextUtils.isEmpty(info.miniPath) && info.miniPath.trim().length() > 0) {
                req.path = info.miniPath;/// 拉起小程序页面的可带参路径，不填默认拉起小程序首页
            }
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
            api.sendReq(req);

            //监测
            HttpClient.getInstance().doGet(info.click_url, new HttpCallbackStringListener() {
                @Override
                public void onSuccess(String result) {
                }

                @Override
                public void onError(Exception e) {
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
