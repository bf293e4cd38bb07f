/*
 * Loads a video ad for an ad key within a time limit and reports the outcome through a wrapped
 * listener. loadVideo normalizes its arguments, arms a timeout on the calling thread's looper and
 * posts a config request to the main thread. The config answer either hands a list of ad infos to
 * an AdViewController, picks one advertiser ration and loads it with loadAd, or reports failure.
 * The inherited finished flag is shared by all these paths: the timeout and the config callbacks
 * check it, so a late answer is dropped. isAdReady and show act on the adapter the context ends up
 * holding, and reset or a new load cancels anything still pending.
 */
package com.yd.base.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.yd.base.adapter.VideoAdapter;
import com.yd.base.interfaces.AdViewVideoListener;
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

public class VideoAdManager extends AdContext {
    /**
     * Normalized by loadVideo so a request asks for at least one ad. requestConfig reads this
     * field, not the method parameter of the same name.
     */
    public int adCount, orientation;
    /**
     * Wrapper built by bindListener around the caller's listener. The timeout runnable, the
     * controller callbacks and adapters looking it up under adKey plus "_video" all go through it.
     */
    private AdViewVideoListener videoListener;

    /**
     * Set together with timeoutHandler when a load starts. cancelTimeout removes the post through
     * that handler and then nulls both.
     */
    private Runnable timeoutRunnable;
    private Handler timeoutHandler;
    /**
     * Config request posted to the main-looper handler, kept so cancelPending can remove it if it
     * has not run yet.
     */
    private Runnable requestRunnable;

    /**
     * Any earlier load on this manager is cancelled before the new timer and request are posted,
     * so only the latest call's timeout can fire. It must be called on a thread that has a Looper,
     * because the timeout Handler is built with the no-argument constructor, which binds to the
     * current thread's looper and throws without one.
     */
    public void loadVideo(final WeakReference<Context> contextRef, String adKey, int adCount, int orientation, int timeout, final AdViewVideoListener listener) {
        this.contextRef = contextRef;
        this.adKey = adKey;
        this.orientation = orientation;

        // The parameter shadows the field. A count of 0 or below becomes 1.
        if (adCount > 0) {
            this.adCount = adCount;
        } else {
            this.adCount = 1;
        }

        // Orientations below 1 are raised to 1.
        if (orientation < 1) {
            this.orientation = 1;
        }

        // Timeouts under 3 seconds are replaced by 5, not by 3: a timeout of 2 gives 5000 ms,
        // while 3 gives 3000 ms.
        if (timeout < 3) {
            timeout = 5;
        }

        timeoutMs = timeout * 1000;
        // Cleared so a finished flag left over from a previous load cannot suppress this load's
        // timeout or config answer.
        finished = false;

        // adKey must already be assigned, because the wrapper is registered under it.
        bindListener(listener);

        // Removes the previous load's timeout and request before new ones replace the fields.
        // Without it the old runnables would lose their references and still fire.
        cancelPending();

        timeoutHandler = new Handler();
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // The failure is reported only if no prepared, failed or received result has
                // arrived yet. Otherwise the runnable just clears the timeout fields. It goes
                // through the wrapper, which tolerates a null listener and sets finished, so a
                // config arriving later is dropped.
                if (!finished) {
                    videoListener.onAdFailed(new YdError(7423, "拉取视频广告时间超时"));
                    if (currentAdapter != null) {
                        currentAdapter.requestTimeout();
                    }
                } else {
                    cancelTimeout();
                }
            }
        };

        // The limit is counted from here, before the request is even posted, so the config round
        // trip is part of it.
        timeoutHandler.postDelayed(timeoutRunnable, timeoutMs);

        // The request runs on the main thread, whichever thread loadVideo was called from.
        handler = new Handler(Looper.getMainLooper());

        requestRunnable = new Runnable() {
            @Override
            public void run() {
                // Qualified with VideoAdManager.this so the clamped count is sent. With the plain
                // name, the raw parameter, possibly 0, would be captured instead.
                AdConfigManager.getInstance().requestConfig(adKey, 0, 0, VideoAdManager.this.adCount, new ApiListener() {
                    @Override
                    public void onSuccess(AdRation ration) {
                        // A null ration reports nothing here, so only the timeout runnable can
                        // then fail the load. After the timeout the answer is dropped.
                        if (null != ration && !finished) {
                            // uuid is stored before the branch so adapters created through loadAd
                            // can copy it in their initAdapter.
                            VideoAdManager.this.uuid = ration.uuid;
                            // Direct ad infos take priority over the advertiser list.
                            if (null != ration.adInfos && ration.adInfos.size() > 0) {
                                VideoAdManager.this.controller = new AdViewController();
                                // A new controller is created for each accepted config answer and
                                // kept in the inherited controller field.
                                VideoAdManager.this.controller.showAd(contextRef, ration.adInfos, 5, 0, 0, new OnYqAdListener() {
                                    @Override
                                    public void onAdViewReceived(View adView) {
                                        // The received view is not passed to the caller. Setting
                                        // finished only keeps the timeout from reporting a
                                        // failure.
                                        finished = true;
                                    }

                                    @Override
                                    public void onNativeAdReceived(List<AdInfoPoJo> nativeAdInfos) {
                                    }

                                    @Override
                                    public void onAdFailed(YdError error) {
                                        if (null == videoListener) {
                                            return;
                                        }
                                        // Goes through the wrapper, which also sets finished.
                                        videoListener.onAdFailed(error);
                                    }

                                    @Override
                                    public void onAdClick() {
                                        if (null == videoListener) {
                                            return;
                                        }

                                        videoListener.onAdClick();
                                    }
                                });
                            } else if (null != ration.advertiser && ration.advertiser.size() > 0) {
                                Ration advertiserRation = selectRation(ration.advertiser);
                                handleAdvertiser(advertiserRation);
                            } else {
                                // Reached when the answer has neither ad infos nor advertisers.
                                // The suffix must match the one the wrapper was registered under.
                                notifyFailed("_video");
                            }
                        }
                    }

                    // For the advertiser name matched here, the first ad place's app id is written
                    // to AppConfig before loadAd runs.
                    private void handleAdvertiser(Ration ration) {
                        if ("头条".equals(ration.name)) {
                            if (null != ration.adplaces && ration.adplaces.size() > 0) {
                                AdPlace adPlace = ration.adplaces.get(0);
                                if (null != adPlace) {
                                    AppConfig.getInstance().put("tt_app_id", adPlace.appId);
                                }
                            }
                        }
                        // Runs for every advertiser. Only the app id write depends on the name.
                        loadAd(ration, "_video");
                    }

                    @Override
                    public void onFailed(String error) {
                        // Marking the result lets the pending timeout skip its own failure report.
                        // After the timeout it is dropped.
                        if (finished) {
                            return;
                        }
                        finished = true;
                        if (null == videoListener) {
                            return;
                        }
                        videoListener.onAdFailed(new YdError(error));
                    }
                });
            }
        };

        // Posted rather than run inline, so cancelPending can still remove it before it runs.
        handler.post(requestRunnable);
    }

    /**
     * Besides the inherited reset, it removes this manager's pending timeout and config request.
     */
    @Override
    public void reset() {
        super.reset();
        cancelPending();
    }

    /**
     * False while there is no adapter or the adapter is not a VideoAdapter. Otherwise the
     * adapter's own prepared state decides.
     */
    public boolean isAdReady() {
        if (null != currentAdapter && currentAdapter instanceof VideoAdapter) {
            return ((VideoAdapter) currentAdapter).isVideoPrepared();
        }
        return false;
    }

    /**
     * Does nothing, and reports nothing, when the current adapter is missing or is not a
     * VideoAdapter.
     */
    public void show() {
        if (null != currentAdapter && currentAdapter instanceof VideoAdapter) {
            ((VideoAdapter) currentAdapter).show();
        }
    }

    /**
     * Wraps the caller's listener so a null listener is tolerated. Prepared and failed events set
     * finished, which silences the timeout.
     */
    private void bindListener(final AdViewVideoListener listener) {
        videoListener = new AdViewVideoListener() {
            @Override
            public void onAdShow() {
                if (null == listener) return;
                listener.onAdShow();
            }

            @Override
            public void onAdClose() {
                if (null == listener) return;
                listener.onAdClose();
            }

            @Override
            public void onVideoPrepared() {
                finished = true;
                if (null == listener) return;
                listener.onVideoPrepared();
            }

            @Override
            public void onVideoReward() {
                if (null == listener) return;
                listener.onVideoReward();
            }

            @Override
            public void onAdClick() {
                if (null == listener) return;
                listener.onAdClick();
            }

            @Override
            public void onAdFailed(YdError error) {
                finished = true;
                if (null == listener) return;
                listener.onAdFailed(error);
            }
        };
        // Adapters fetch this wrapper through getListener with the same key and suffix, so it must
        // be registered before any adapter is created.
        putListener(adKey, "_video", videoListener);
    }

    /**
     * Cancels the timeout first, then the request if it has not run yet. Once the fields are null,
     * further calls do nothing.
     */
    private void cancelPending() {
        cancelTimeout();

        if (null != requestRunnable) {
            if (null != handler) {
                handler.removeCallbacks(requestRunnable);
                handler = null;
            }
            requestRunnable = null;
        }
    }

    /**
     * Used both by cancelPending and by the timeout runnable after a finished load. The null
     * checks make a second call do nothing.
     */
    private void cancelTimeout() {
        if (null != timeoutRunnable) {
            if (null != timeoutHandler) {
                timeoutHandler.removeCallbacks(timeoutRunnable);
                timeoutHandler = null;
            }
            timeoutRunnable = null;
        }
    }
}
