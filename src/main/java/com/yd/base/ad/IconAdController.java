/*
 * Loads an icon ad for a placement within a deadline. loadIcon fills size defaults, wraps the
 * caller's listener, arms a timeout and posts a main-thread task that requests the placement's
 * config. The answer is served by the first that applies: a direct ad-info list shown through
 * AdViewController, an advertiser chosen by selectRation and loaded by loadAd, or fallbackS2s, all
 * under the "_icon" suffix. The shared finished flag, set by the wrapper and the callbacks,
 * decides whether the timeout or a real answer reaches the caller.
 */
package com.yd.base.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.yd.base.interfaces.AdViewIconListener;
import com.yd.base.tracking.AdConfigManager;
import com.yd.common.ad.AdViewController;
import com.yd.common.listener.ApiListener;
import com.yd.common.listener.OnYqAdListener;
import com.yd.common.pojo.AdInfoPoJo;
import com.yd.common.pojo.AdRation;
import com.yd.common.pojo.Ration;
import com.yd.config.exception.YdError;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * @program: ICON广告视图
 */
public class IconAdController extends AdContext {

    /**
     * Holds the wrapper built by setIconListener, not the caller's listener. reset nulls it, after
     * which the callbacks' null checks swallow results.
     */
    private AdViewIconListener iconListener;

    /**
     * Requested size. loadIcon turns a zero into 128.
     */
    public int adWidth;
    public int adHeight;

    // 超时检测
    private Handler timeoutHandler;
    /**
     * Timeout task. cancelTimeout nulls it along with timeoutHandler, so a second cancel does
     * nothing.
     */
    private Runnable timeoutRunnable;
    /**
     * The posted config-request task, kept so cancelLoad can remove it before it runs.
     */
    private Runnable loadRunnable;

    public IconAdController() {
    }

    /**
     * 加载icon
     *
     * @param contextRef     上下文
     * @param key            广告位ID
     * @param iconAdListener 回调监听
     */
    public void loadIcon(WeakReference<Context> contextRef, String key, int adWidth, int adHeight, int timeout, AdViewIconListener iconAdListener) {
        this.contextRef = contextRef;
        this.adKey = key;
        this.adWidth = adWidth;
        this.adHeight = adHeight;
        // Only exact zero gets the 128 default; other values pass through unchanged.
        if(this.adWidth==0){
            this.adWidth= 128;
        }
        if(this.adHeight==0){
            this.adHeight= 128;
        }
        // Any timeout below 3 seconds becomes 5, not 3. For example, 2 gives timeoutMs 5000, while
        // 3 stays at 3000.
        if (timeout < 3) {
            timeout = 5;
        }
        timeoutMs = timeout * 1000;
        finished = false;
        // This also issues putListener with the wrapper before the previous load is cancelled below.
        setIconListener(iconAdListener);
        // Only the previous load's timeout and request task are removed, since the new ones are
        // created after this call.
        cancelLoad();
        // new Handler() binds to the calling thread's looper, so loadIcon must run on a looper
        // thread. The load task always runs on the main looper.
        timeoutHandler = new Handler();
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Reports only if no wrapped success or failure arrived within timeoutMs.
                if (!finished) {
                    // Goes through the wrapper, which tolerates a null listener and sets finished,
                    // so a config or view arriving later is dropped.
                    iconListener.onAdFailed(new YdError(7423, "拉取icon广告时间超时"));
                    // 通知传出请求超时
                    if (currentAdapter != null) {
                        // The inherited currentAdapter, if set, is told of the timeout after the
                        // caller already has the failure.
                        currentAdapter.requestTimeout();
                    }
                } else {
                    // If finished was already set, this run only clears the timeout fields.
                    cancelTimeout();
                }
            }
        };
        // The deadline counts from now and covers both the config request and the ad load.
        timeoutHandler.postDelayed(timeoutRunnable, timeoutMs);
        handler = new Handler(Looper.getMainLooper());
        loadRunnable = new Runnable() {

            @Override
            public void run() {
                // The fields are qualified because loadIcon's adWidth and adHeight parameters
                // would shadow them and still hold the raw zeros rather than the 128 defaults.
                AdConfigManager.getInstance().requestConfig(key, IconAdController.this.adWidth, IconAdController.this.adHeight, 1, new ApiListener() {
                    @Override
                    public void onSuccess(AdRation ration) {
                        if (ration != null && !finished) {
                            // uuid is stored on the shared context before branching, so every
                            // later path can read it.
                            uuid = ration.uuid;
                            // Direct ad infos win, then the advertiser list, then the fallback. A
                            // null ration leaves only the timeout to report; after the timeout the
                            // answer is dropped.
                            if (ration.adInfos != null && ration.adInfos.size() > 0) {
                                controller = new AdViewController();
                                // Clicks and failures from showAd go straight to the wrapper. Only
                                // a received view goes through the finished check.
                                controller.showAd(contextRef, ration.adInfos, 8, IconAdController.this.adWidth, IconAdController.this.adHeight, new OnYqAdListener() {
                                    @Override
                                    public void onAdClick() {
                                        if (iconListener == null) {
                                            return;
                                        }
                                        iconListener.onAdClick();
                                    }

                                    @Override
                                    public void onAdFailed(YdError ydError) {
                                        // A failure through the wrapper sets finished, so the
                                        // timeout will not report again.
                                        if (iconListener == null) {
                                            return;
                                        }
                                        iconListener.onAdFailed(ydError);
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
                                        if (iconListener == null) {
                                            return;
                                        }
                                        if (view == null) {
                                            // A null view becomes a failure, which the wrapper
                                            // forwards with its own finished update.
                                            iconListener.onAdFailed(new YdError("view is null"));
                                        } else {
                                            iconListener.onAdDisplay(view);
                                        }
                                    }

                                    @Override
                                    public void onNativeAdReceived(List<AdInfoPoJo> list) {

                                    }
                                });
                            } else {
                                if (ration.advertiser != null && ration.advertiser.size() > 0) {
                                    // selectRation picks one entry from the non-empty advertiser
                                    // list, and handleAdvertiser hands it to loadAd.
                                    handleAdvertiser(selectRation(ration.advertiser));
                                } else {
                                    // With neither ad infos nor advertisers, the fallback runs
                                    // under the same suffix.
                                    fallbackS2s("_icon");
                                }
                            }
                        }
                    }

                    private void handleAdvertiser(Ration ration) {
                        loadAd(ration, "_icon");
                    }

                    @Override
                    public void onFailed(String msg) {
                        // A failed config request counts as a response; after the timeout it is
                        // dropped.
                        if (finished) {
                            return;
                        }
                        finished = true;
                        if (iconListener == null) {
                            return;
                        }
                        // msg becomes a failure without the 7423 code that the timeout uses.
                        iconListener.onAdFailed(new YdError(msg));
                    }
                });
            }

        };
        handler.post(loadRunnable);
    }

    /**
     * 释放icon广告
     */
    @Override
    public void reset() {
        // super.reset runs before the pending tasks are cancelled. Nulling iconListener last means
        // a view that arrives later sets finished but reaches nobody.
        super.reset();
        cancelLoad();
        iconListener = null;
    }

    /**
     * 设置广告监听
     */
    private void setIconListener(final AdViewIconListener adListener) {
        iconListener = new AdViewIconListener() {
            @Override
            public void onAdDisplay(View adView) {
                // finished is set before any check, so even a dropped display stops the timeout
                // from reporting.
                finished = true;
                // A null view still marks finished but is not forwarded, so the caller gets
                // neither a display nor a failure.
                if (adView == null) {
                    return;
                }
                if (adListener == null) {
                    return;
                }
                adListener.onAdDisplay(adView);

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
                // Failure also marks finished, so a timeout that runs later only cleans up.
                finished = true;
                if (adListener == null) {
                    return;
                }
                adListener.onAdFailed(ydError);
            }
        };
        // The wrapper is registered under adKey with the same "_icon" suffix that loadAd and
        // fallbackS2s receive.
        putListener(adKey, "_icon", iconListener);
    }

    /**
     * 取消超时回调和广告拉取
     */
    private void cancelLoad() {
        // The timeout is cleared first. handler is nulled once its task is removed, and loadIcon
        // creates a fresh one.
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
     * 移除延时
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
