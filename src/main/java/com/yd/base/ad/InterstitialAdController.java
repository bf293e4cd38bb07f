package com.yd.base.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.yd.base.interfaces.AdViewInterstitialListener;
import com.yd.base.tracking.AdConfigManager;
import com.yd.common.ad.AdViewController;
import com.yd.common.dialog.AdDialog;
import com.yd.common.listener.ApiListener;
import com.yd.common.listener.OnYqAdListener;
import com.yd.common.pojo.AdInfoPoJo;
import com.yd.common.pojo.AdRation;
import com.yd.common.pojo.Ration;
import com.yd.config.exception.YdError;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * @program: 插屏广告控制行为
 */
public class InterstitialAdController extends AdContext {

    private AdViewInterstitialListener interstitialListener;

    private Handler timeoutHandler;
    private Runnable timeoutRunnable;
    private Runnable loadRunnable;
    private int adWidth;
    private int adHeight;

    public InterstitialAdController() {
    }

    /**
     * 加载插屏广告
     *
     * @param context  上下文
     * @param key      广告位ID
     * @param adViewListener   插屏广告回调
     */
    public void loadInterstitial(WeakReference<Context> context, String key, AdViewInterstitialListener adViewListener) {
        contextRef = context;
        this.adKey = key;
        // The size is fixed at 600x500 whatever the caller wants, and the config request and view
        // controller read these fields.
        adWidth = 600;
        adHeight = 500;
        finished = false;
        // This issues putListener with the wrapper before the previous load is cancelled below.
        setInterstitialListener(adViewListener);
        cancelLoad();
        // Binds to the calling thread's looper, so the caller's thread must have one.
        this.timeoutHandler = new Handler();
        this.timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (!finished) {
                    // Goes through the wrapper, which tolerates a null listener and sets finished,
                    // so a config or view arriving later is dropped.
                    interstitialListener
                            .onAdFailed(new YdError(7423, "拉取插屏广告时间超时"));
                    // 通知传出请求超时
                    if (currentAdapter != null) {
                        currentAdapter.requestTimeout();
                    }
                } else {
                    cancelTimeout();
                }
            }
        };
        // timeoutMs is not set in this method; the delay is whatever value the field already
        // holds.
        timeoutHandler.postDelayed(timeoutRunnable, timeoutMs);
        handler = new Handler(Looper.getMainLooper());
        loadRunnable = new Runnable() {

            @Override
            public void run() {
                AdConfigManager.getInstance().requestConfig(key, adWidth, adHeight, 1, new ApiListener() {
                    @Override
                    public void onSuccess(AdRation ration) {
                        if (ration != null && !finished) {
                            uuid = ration.uuid;
                            // Direct ad infos win, then the advertiser list, then the fallback. A
                            // null ration leaves only the timeout to report; after the timeout the
                            // answer is dropped.
                            if (ration.adInfos != null && ration.adInfos.size() > 0) {
                                controller = new AdViewController();
                                controller.showAd(context, ration.adInfos, 2, adWidth, adHeight, new OnYqAdListener() {
                                    @Override
                                    public void onAdClick() {
                                        if (interstitialListener == null) {
                                            return;
                                        }
                                        interstitialListener.onAdClick();
                                    }

                                    @Override
                                    public void onAdFailed(YdError ydError) {
                                        if (interstitialListener == null) {
                                            return;
                                        }
                                        interstitialListener.onAdFailed(ydError);
                                    }

                                    @Override
                                    public void onAdViewReceived(View view) {
                                        // A view after the timeout is dropped. Set before the
                                        // null checks so that the timeout stops even when nothing
                                        // is forwarded.
                                        if (finished) {
                                            return;
                                        }
                                        finished = true;
                                        if (interstitialListener == null) {
                                            return;
                                        }
                                        if (view == null) {
                                            interstitialListener.onAdFailed(new YdError("view is null"));
                                        } else {
                                            // A view can have only one parent, so it is detached
                                            // first; otherwise the dialog adding it would throw
                                            // IllegalStateException.
                                            if (view.getParent() != null) {
                                                ((ViewGroup) view.getParent()).removeView(view);
                                            }
                                            // Without the activity no dialog can be shown, so that
                                            // is a failure. Display is reported before the dialog
                                            // is shown, and marks finished through the wrapper.
                                            Context hostContext = context.get();
                                            if (hostContext == null) {
                                                interstitialListener.onAdFailed(new YdError("未能获取到上下文"));
                                                return;
                                            }
                                            interstitialListener.onAdDisplay();
                                            AdDialog dialog = new AdDialog(hostContext, view);
                                            dialog.show();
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
                                    fallbackS2s("_interstitial");
                                }
                            }
                        }
                    }

                    private void handleAdvertiser(Ration ration) {
                        loadAd(ration, "_interstitial");
                    }

                    @Override
                    public void onFailed(String msg) {
                        // A failed config request counts as a response; after the timeout it is
                        // dropped.
                        if (finished) {
                            return;
                        }
                        finished = true;
                        if (interstitialListener == null) {
                            return;
                        }
                        interstitialListener.onAdFailed(new YdError(msg));
                    }
                });
            }

        };
        handler.post(loadRunnable);
    }

    /**
     * 设置插屏广告监听
     */
    private void setInterstitialListener(final AdViewInterstitialListener adListener) {
        // The wrapper sets finished on display and on failure, never on click, and tolerates a
        // null caller listener.
        interstitialListener = new AdViewInterstitialListener() {
            @Override
            public void onAdDisplay() {
                finished = true;
                if (adListener == null) {
                    return;
                }
                adListener.onAdDisplay();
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
        putListener(adKey, "_interstitial", interstitialListener);
    }

    /**
     * 取消超时回调和广告拉取
     */
    private void cancelLoad() {
        // Cancels the timeout first, then any pending post; both handlers are nulled, so repeating
        // the call does nothing.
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
