/*
 * Gathers a requested number of template ad views from one or more sources and reports them
 * together. load() sets up the single instance's shared state, arms a timeout, and asks for
 * config. Each source's views are appended to one list, while remaining counts how many are still
 * owed. A failing ration hands over to the next remaining one. When none are left, or a source
 * falls short, the owed count goes to fallbackTemplate with a collector that reports the gathered
 * list or the error. The finished flag, set on each report or timeout, makes a later config answer
 * drop out.
 */
package com.yd.base.ad;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.yd.base.interfaces.AdViewTemplateListener;
import com.yd.base.tracking.AdConfigManager;
import com.yd.common.listener.ApiListener;
import com.yd.common.pojo.AdPlace;
import com.yd.common.pojo.AdRation;
import com.yd.common.pojo.Ration;
import com.yd.config.util.AppConfig;
import com.yd.config.exception.YdError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 模板广告：按所需数量请求模板广告，汇总各渠道返回的视图后统一回调。
 */
public class TemplateAdView extends AdContext {
    /**
     * Ads still wanted. It is set by load, replaced by the config's count when below 1, and
     * lowered to remaining before each further request.
     */
    public int adCount;
    public int adWidth;
    public int adHeight;

    /**
     * One lazily made instance serves every caller, so a second load replaces the first load's
     * list, timeout and counts.
     */
    private static TemplateAdView instance;
    private Handler timeoutHandler;
    private Runnable timeoutTask;
    private List<View> views;
    /**
     * Ads still owed after the collected views are subtracted.
     */
    private int remaining;

    private TemplateAdView() {

    }

    public static TemplateAdView getInstance() {
        if (null == instance) instance = new TemplateAdView();
        return instance;
    }

    public void load(final WeakReference<Context> context, final String placement, int count, int width, int height,
                     final AdViewTemplateListener listener) {
        this.contextRef = context;
        this.adKey = placement;

        adCount = count;
        adWidth = width;
        adHeight = height;
        finished = false;

        // The listener is handed this same list, not a copy, so later additions and reset's
        // clear change what it holds.
        views = new ArrayList<>();

        cancelTimeout(); //取消延时

        //延时器
        timeoutHandler = new Handler();
        // timeoutHandler was made by new Handler(), which binds it to the calling thread's Looper,
        // so load must run on a thread that has one.
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                // If finished is already set when this fires, nothing is reported. Otherwise it
                // sets finished, so a config arriving later is dropped.
                if (!finished) {
                    finished = true;
                    if (listener != null) listener.onAdFailed(new YdError(7423, "拉取模板广告时间超时"));
                    if (currentAdapter != null) currentAdapter.requestTimeout();
                } else {
                    cancelTimeout();
                }
            }
        };
        timeoutHandler.postDelayed(timeoutTask, timeoutMs);

        // The listener handed to fallbackTemplate. Whatever it reports ends the load, and a
        // failure still delivers any views already gathered.
        final AdViewTemplateListener collector = new AdViewTemplateListener() {
            @Override
            public void onAdFailed(YdError error) {
                finished = true;
                if (listener == null) return;

                if (views != null && views.size() > 0) listener.onReceived(views);
                else listener.onAdFailed(error);
            }

            @Override
            public void onReceived(List<View> adViews) {
                finished = true;
                // An empty or null result counts as a failure: the views collected so far, or the
                // error, are reported.
                if (adViews == null || adViews.size() <= 0) {
                    onAdFailed(new YdError("未能获取到模板广告"));
                    return;
                }
                if (listener == null) return;

                views.addAll(adViews);

                listener.onReceived(views);
            }

            @Override
            public void onAdClick(int index) {
                if (listener == null) return;
                listener.onAdClick(index);
            }

        };

        // Zero means default, so 690 x 388 is requested. Other sizes pass through unchanged.
        if (adWidth == 0) adWidth = 690;
        if (adHeight == 0) adHeight = 388;

        AdConfigManager.getInstance().requestConfig(placement, adWidth, adHeight, adCount, new ApiListener() {
            @Override
            public void onSuccess(AdRation adRation) {
                // After the timeout the answer is dropped.
                if (adRation == null || finished) return;

                uuid = adRation.uuid;

                // A count below 1 means none was given, so the config's count is used. Asking for
                // 3 keeps 3 whatever the config says.
                if (TemplateAdView.this.adCount < 1) TemplateAdView.this.adCount = adRation.adCount;
                remaining = TemplateAdView.this.adCount;

                remaining -= views.size();

                if (remaining > 0) {
                    TemplateAdView.this.adCount = remaining;

                    if (adRation.advertiser != null && adRation.advertiser.size() > 0) {
                        Ration ration = selectRation(adRation.advertiser);
                        applyRation(ration);

                    } else {
                        fallbackTemplate(collector);
                    }

                } else {
                    // Nothing is owed, for example when both caller and config give a count of 0.
                    // The list, empty in that case, is then reported as a success.
                    finished = true;
                    if (listener == null) return;
                    listener.onReceived(views);
                }
            }

            private void applyRation(Ration ration) {
                // For a ration whose name equals the literal checked here, the first ad place's
                // appId goes into AppConfig under tt_app_id before loading.
                if ("头条".equals(ration.name) && ration.adplaces != null && ration.adplaces.size() > 0) {
                    AdPlace adPlace = ration.adplaces.get(0);
                    if (adPlace != null) AppConfig.getInstance().put("tt_app_id", adPlace.appId);
                }

                loadTemplate(ration, new AdViewTemplateListener() {
                    @Override
                    public void onAdFailed(YdError error) {
                        // Each failure moves to nextRemainingRation(). When it returns null, the
                        // remaining count is requested through the collector.
                        Ration ration = nextRemainingRation();
                        if (ration != null) applyRation(ration);
                        else {
                            // The fallback is asked only for what is still owed.
                            TemplateAdView.this.adCount = remaining;
                            fallbackTemplate(collector);
                        }
                    }

                    @Override
                    public void onReceived(List<View> adViews) {
                        finished = true;
                        // For example, with 3 owed and a source returning 2, views holds 2,
                        // remaining drops to 1, and the fallback is asked for 1 more.
                        if (adViews != null && adViews.size() > 0) views.addAll(adViews);
                        remaining -= views.size();
                        if (remaining > 0) {
                            TemplateAdView.this.adCount = remaining;
                            fallbackTemplate(collector);
                        } else {
                            if (listener == null) return;
                            listener.onReceived(views);
                        }
                    }

                    @Override
                    public void onAdClick(int index) {
                        if (listener == null) return;
                        listener.onAdClick(index);
                    }
                });
            }

            @Override
            public void onFailed(String message) {
                // A failure arriving after the timeout or after any report is not reported again.
                if (finished) return;
                finished = true;
                if (listener == null) return;
                listener.onAdFailed(new YdError(message));
            }
        });
    }

    @Override
    public void reset() {
        super.reset();
        cancelTimeout();
        if (views != null) {
            views.clear();
        }
    }

    /**
     * Removing the task stops a timeout that has not fired. Both fields are nulled, and load
     * builds new ones.
     */
    private void cancelTimeout() {
        if (timeoutTask != null) {
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacks(timeoutTask);
                timeoutHandler = null;
            }
            timeoutTask = null;
        }
    }
}
