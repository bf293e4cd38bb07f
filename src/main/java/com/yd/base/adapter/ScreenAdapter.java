/*
 * Base class for full-screen adapters configured from a ScreenAdView. It reports a display to the
 * listener and the context, then runs a once-per-second countdown. A Timer thread posts ticks to a
 * main-looper Handler, which reports the seconds left and calls onSkip when they run out.
 * startCountdown, stopCountdown and the handler's currency check share the timer, task and handler
 * fields, so a stopped countdown cannot deliver further ticks. destroy and onSkip both end the
 * countdown.
 */
package com.yd.base.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.yd.base.ad.AdContext;
import com.yd.base.ad.ScreenAdView;
import com.yd.base.interfaces.AdViewScreenListener;
import com.yd.common.pojo.AdPlace;
import com.yd.common.pojo.Ration;
import com.yd.config.util.Logger;
import com.yd.config.exception.YdError;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public abstract class ScreenAdapter extends AdNetworkAdapter {
    protected ViewGroup container;
    protected AdPlace adPlace;
    protected AdViewScreenListener listener;

    protected View skipView;

    /**
     * timer, timerTask and handler are created together by startCountdown and cleared together by
     * stopCountdown.
     */
    private Timer timer;
    private TimerTask timerTask;
    private Handler handler;

    /**
     * When set, onSkip still stops the countdown but does not report onAdSkipped.
     */
    protected boolean isClicked;

    /**
     * Seconds left. initAdapter overwrites the initial 5 with the view's countdown value.
     */
    private int countdown = 5;

    @Override
    protected void initAdapter(Context context, AdContext adContext, Ration ration) {
        super.initAdapter(context, adContext, ration);
        // The context must be an Activity, or the cast throws ClassCastException. The reads below
        // need adContextRef to still hold a ScreenAdView.
        activityRef = new WeakReference<Activity>((Activity) context);
        this.ration = ration;
        key = ((ScreenAdView) adContextRef.get()).adKey;
        uuid = ((ScreenAdView) adContextRef.get()).uuid;
        isResultReturn = ((ScreenAdView) adContextRef.get()).finished;
        // The container and countdown are read once at init, so later changes to the view's fields
        // are not seen.
        container = ((ScreenAdView) adContextRef.get()).containerView;
        skipView = ((ScreenAdView) adContextRef.get()).skipView;
        countdown = ((ScreenAdView) adContextRef.get()).countdown;

        listener = (AdViewScreenListener) adContext.getListener(key, "_screen");
    }

    protected boolean isConfigDataReady() {
        if (null == listener) {
            Logger.error("回调监听未初始化");
            return false;
        }

        if (null == activityRef) {
            listener.onAdFailed(new YdError("未能获取到上下文"));
            return false;
        }

        // Missing or empty ad places are reported to the listener. The first one is read before
        // the container checks.
        if (ration == null || ration.adplaces == null || ration.adplaces.size() == 0) {
            listener.onAdFailed(new YdError("未能获取到广告主信息"));
            return false;
        }
        adPlace = ration.adplaces.get(0);

        // A null container returns false with no report, while an invisible one goes through
        // disposeError.
        if (container == null) return false;

        if (container.getVisibility() != View.VISIBLE) {
            disposeError(new YdError(7424, "开屏容器不可见"));
            return false;
        }

        return true;
    }

    protected abstract void disposeError(YdError error);

    protected void onYdAdDisplay() {
        isResultReturn = true;

        // Without a listener, the context is not notified and no countdown starts.
        if (listener == null) return;

        listener.onAdDisplay();

        onSuccess();

        startCountdown();
    }

    private void startCountdown() {
        // Stopping first means a second display replaces the previous timer instead of running
        // two.
        stopCountdown();
        // The handler is created here and the task keeps its own reference, so a stop on the main
        // thread cannot null it under a running tick. It is bound to the main looper, so ticks and
        // skips run on the UI thread.
        initHandler();
        final Handler tickHandler = handler;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                // The tick code must match the one handleMessage switches on and stopCountdown
                // removes.
                message.what = 111;
                tickHandler.sendMessage(message);
            }
        };
        // The first tick is immediate, then one every 1000 ms on the timer's own thread.
        timer.schedule(timerTask, 0, 1000);
    }

    protected void onYdAdClick() {
        if (listener == null) return;

        listener.onAdClick();
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A tick sent while the countdown was being stopped reaches a handler that is no
                // longer current, and is dropped.
                if (handler != this) return;
                // Example with countdown 5: ticks at 0 to 4 seconds report 5, 4, 3, 2 and 1. The
                // tick at 5 seconds reports nothing, takes the count from 0 to -1, and calls
                // onSkip.
                switch (msg.what) {
                    case 111:
                        if (countdown > 0) {
                            if (listener == null) return;

                            listener.onAdTick(countdown);

                        }
                        countdown--;
                        if (countdown < 0) {
                            onSkip();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Public, and also called when the countdown runs out. After stopCountdown, ticks already
     * queued are either removed or dropped by the currency check.
     */
    public void onSkip() {
        stopCountdown();
        if (listener == null) return;
        if (!isClicked) {
            listener.onAdSkipped();
        }
    }

    /**
     * Cancelling the timer stops new ticks. removeMessages and nulling the handler make ticks
     * already sent but not yet handled go nowhere.
     */
    protected void stopCountdown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (handler != null) {
            handler.removeMessages(111);
            handler = null;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        stopCountdown();
    }
}
