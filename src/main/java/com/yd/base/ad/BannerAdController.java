package com.yd.base.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.yd.base.interfaces.AdViewBannerListener;
import com.yd.base.tracking.AdConfigManager;
import com.yd.common.ad.AdViewController;
import com.yd.common.listener.ApiListener;
import com.yd.common.listener.OnYqAdListener;
import com.yd.common.pojo.AdInfoPoJo;
import com.yd.common.pojo.AdPlace;
import com.yd.common.pojo.AdRation;
import com.yd.common.pojo.Ration;
import com.yd.config.util.AppConfig;
import com.yd.config.exception.YdError;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * @program: 横幅广告控制视图
 */
public class BannerAdController extends AdContext {

    private AdViewBannerListener bannerListener;

    public int adWidth;
    public int adHeight;

    private Handler timeoutHandler;
    private Runnable timeoutRunnable;
    private Runnable loadRunnable;

    public BannerAdController() {
    }

    /**
     * 横幅广告位
     *
     * @param contextRef       上下文
     * @param key              广告位ID
     * @param adWidth          广告位宽
     * @param adHeight         广告位高
     * @param timeout          超时时间（秒）
     * @param bannerAdListener 回调监听
     */
    public void loadBanner(WeakReference<Context> contextRef, String key, int adWidth, int adHeight, int timeout,
                           AdViewBannerListener bannerAdListener) {
        this.contextRef = contextRef;
        this.adKey = key;
        this.adWidth = adWidth;
        this.adHeight = adHeight;
        // Timeouts below 3 seconds are raised to 3. For example, 1 becomes 3 and timeoutMs
        // becomes 3000.
        if (timeout < 3) {
            timeout = 3;
        }
        timeoutMs = timeout * 1000;
        finished = false;
        // This also calls putListener, so the listener is registered before the previous load is
        // cancelled below.
        setBannerListener(bannerAdListener);
        // Drops the previous timeout and pending post, so reusing the controller leaves no old
        // callbacks to fire.
        cancelLoad();
        // new Handler() binds to the calling thread's looper, so this must be called on a thread
        // that has one.
        timeoutHandler = new Handler();
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // finished is set by any wrapped success or failure. The timeout reports only
                // when neither has arrived.
                if (!finished) {
                    // The timeout reports through the wrapper, which tolerates a null listener and
                    // sets finished, so a config or view arriving later is dropped.
                    bannerListener.onAdFailed(new YdError(7423, "拉取Banner广告时间超时"));

                    // 通知传出请求超时
                    if (currentAdapter != null) {
                        currentAdapter.requestTimeout();
                    }
                } else {
                    cancelTimeout();
                }
            }
        };
        timeoutHandler.postDelayed(timeoutRunnable, timeoutMs);
        // Zero sizes default to 640x100. This happens before the config request, which reads the
        // fields when it runs.
        if (this.adWidth == 0) {
            this.adWidth = 640;
        }
        if (this.adHeight == 0) {
            this.adHeight = 100;
        }
        handler = new Handler(Looper.getMainLooper());
        loadRunnable = new Runnable() {

            @Override
            public void run() {
                AdConfigManager.getInstance().requestConfig(key, BannerAdController.this.adWidth, BannerAdController.this.adHeight, 1, new ApiListener() {
                    @Override
                    public void onSuccess(AdRation ration) {
                        if (ration != null && !finished) {
                            uuid = ration.uuid;
                            // Order of preference is direct ad infos, then the advertiser list,
                            // then the fallback. A null ration gives no callback, so only the
                            // timeout reports; after the timeout the answer is dropped.
                            if (ration.adInfos != null && ration.adInfos.size() > 0) {
                                controller = new AdViewController();
                                controller.showAd(contextRef, ration.adInfos, 1, BannerAdController.this.adWidth, BannerAdController.this.adHeight, new OnYqAdListener() {

                                    @Override
                                    public void onAdClick() {
                                        if (bannerListener == null) {
                                            return;
                                        }
                                        bannerListener.onAdClick();
                                    }

                                    @Override
                                    public void onAdFailed(YdError ydError) {
                                        if (bannerListener == null) {
                                            return;
                                        }
                                        bannerListener.onAdFailed(ydError);
                                    }

                                    @Override
                                    public void onAdViewReceived(View view) {
                                        // A view after the timeout is dropped. finished is set
                                        // before the null-listener check, so the timeout is
                                        // stopped even if nobody is notified.
                                        if (finished) {
                                            return;
                                        }
                                        finished = true;
                                        if (bannerListener == null) {
                                            return;
                                        }
                                        // A null view is reported as a failure, not as a received
                                        // ad.
                                        if (view == null) {
                                            bannerListener.onAdFailed(new YdError("view is null"));
                                        } else {
                                            bannerListener.onReceived(view);
                                        }
                                    }

                                    @Override
                                    public void onNativeAdReceived(List<AdInfoPoJo> list) {

                                    }
                                });
                            } else {
                                if (ration.advertiser != null && ration.advertiser.size() > 0) {
                                    handleAdvertiser(selectRation(ration.advertiser));
                                } else {
                                    fallbackS2s("_banner");
                                }
                            }
                        }
                    }

                    private void handleAdvertiser(Ration ration) {
                        // For a ration whose name matches this literal, the first ad place's app
                        // id is stored in AppConfig before the ration is shown.
                        if ("头条".equals(ration.name) && ration.adplaces != null && ration.adplaces.size() > 0) {
                            AdPlace adPlace = ration.adplaces.get(0);
                            if (adPlace != null) {
                                AppConfig.getInstance().put("tt_app_id", adPlace.appId);
                            }
                        }
                        loadAd(ration, "_banner");
                    }

                    @Override
                    public void onFailed(String msg) {
                        // A failed config request counts as a response, so the timeout will not
                        // report a second failure; after the timeout it is dropped.
                        if (finished) {
                            return;
                        }
                        finished = true;
                        if (bannerListener == null) {
                            return;
                        }
                        bannerListener.onAdFailed(new YdError(msg));
                    }
                });
            }

        };
        handler.post(loadRunnable);
    }

    /**
     * 释放Banner
     */
    @Override
    public void reset() {
        // The banner listener is kept, so callbacks already in flight can still reach the caller.
        super.reset();
        cancelLoad();
    }

    /**
     * 设置横幅广告监听
     */
    private void setBannerListener(final AdViewBannerListener adListener) {
        // The wrapper sets finished on receive and on failure, never on click, and tolerates a
        // null caller listener.
        bannerListener = new AdViewBannerListener() {

            @Override
            public void onReceived(View view) {
                finished = true;
                if (adListener == null) {
                    return;
                }
                adListener.onReceived(view);
            }

            @Override
            public void onAdClick() {
                if (adListener == null) {
                    return;
                }
                adListener.onAdClick();
            }

            @Override
            public void onAdFailed(YdError ydError) {
                finished = true;
                if (adListener == null) {
                    return;
                }
                adListener.onAdFailed(ydError);
            }
        };
        putListener(adKey, "_banner", bannerListener);
    }

    /**
     * 取消超时回调和广告拉取
     */
    private void cancelLoad() {
        // The handlers are nulled, so a second call does nothing.
        cancelTimeout();
        if (loadRunnable != null) {
            if (handler != null) {
                handler.removeCallbacks(loadRunnable);
                handler = null;
            }
            loadRunnable = null;
        }
    }

    /**
     * 取消延时回调
     */
    private void cancelTimeout() {
        if (timeoutRunnable != null) {
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacks(timeoutRunnable);
                timeoutHandler = null;
            }
            timeoutRunnable = null;
        }
    }
}
