/*
 * Loads one full-screen ad into a caller's container, then counts down once a second, reporting
 * each remaining second and a skip when the count runs out or the skip view is clicked. show()
 * stops earlier work and arms a load timeout. It wraps the caller's listener so that a display or
 * failure sets the shared finished flag, then posts a config request to the main thread. The
 * answer is rendered through AdViewController, loaded from a chosen ration, or handed to
 * fallbackS2s. Ticks are raised on a Timer thread and relayed to a main-Looper Handler, under a
 * lock shared with stopCountdown.
 */
package com.yd.base.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.yd.base.interfaces.AdViewScreenListener;
import com.yd.base.tracking.AdConfigManager;
import com.yd.common.ad.AdViewController;
import com.yd.common.net.HttpClient;
import com.yd.common.listener.ApiListener;
import com.yd.common.listener.OnYqAdListener;
import com.yd.common.pojo.AdInfoPoJo;
import com.yd.common.pojo.AdRation;
import com.yd.common.pojo.Ration;
import com.yd.config.exception.YdError;
import com.yd.config.http.HttpCallbackBytesListener;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 开屏广告：加载并展示广告，展示后按秒倒计时，倒计时结束或点击跳过时回调跳过。
 */
public class ScreenAdView extends AdContext {
    /**
     * The caller's container. A received view empties it and adds the wrapped ad. If it is null at
     * that moment, nothing is added, yet onAdDisplay is still reported. reset nulls it.
     */
    public ViewGroup containerView;
    /**
     * Gets its click listener only once an ad view has been shown, and a click runs skip().
     */
    public View skipView;
    /**
     * Seconds to count down. show does not set it, so the caller sets it before the view arrives.
     * With 3, the ticks report 3, 2 and 1, and the fourth message takes it to -1 and fires skip
     * about 3 s after display. With 0, the first message skips at once.
     */
    public int countdown;
    /**
     * Made by new Handler() in show, so it runs on the calling thread's Looper, and show must be
     * called on a thread that has one.
     */
    private Handler timeoutHandler;
    private Runnable timeoutTask;
    private Runnable loadTask;
    /**
     * The wrapper from bindListener. Timeout, config failure, view, click, tick and skip all
     * report through it rather than through the caller's listener directly.
     */
    private AdViewScreenListener screenListener;

    AdViewController adController;

    /**
     * Order matters here. finished is cleared and the new wrapper bound before anything is armed,
     * so the timeout and every callback of this load report through it. cancelAll then drops the
     * timeout and the unsent load of a previous show.
     */
    public void show(final WeakReference<Context> context, final String placement, ViewGroup container, View skipView, final AdViewScreenListener listener) {
        contextRef = context;
        containerView = container;
        this.adKey = placement;
        this.skipView = skipView;
        finished = false;

        bindListener(listener);

        //取消广告加载
        cancelAll();

        timeoutHandler = new Handler();
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                // finished is set by the wrapper on display or failure. If it is already set when
                // the timeout fires, the task only clears itself. Otherwise error 7423 goes
                // through the wrapper, which sets finished, so a later config or view is dropped.
                if (!finished) {
                    screenListener.onAdFailed(new YdError(7423, "拉取广告时间超时"));
                    if (currentAdapter != null) currentAdapter.requestTimeout();
                } else {
                    cancelTimeout();
                }
            }
        };
        // Armed before the request is posted, so timeoutMs also covers the wait in the main queue.
        timeoutHandler.postDelayed(timeoutTask, timeoutMs);

        handler = new Handler(Looper.getMainLooper());
        loadTask = new Runnable() {
            @Override
            public void run() {
                AdConfigManager.getInstance().requestConfig(placement, 0, 0, 1, new ApiListener() {
                    @Override
                    public void onSuccess(AdRation adRation) {
                        // A null ration ends the load without a callback, so only the timeout will
                        // report it. After the timeout the answer is dropped.
                        if (adRation == null || finished) return;

                        uuid = adRation.uuid;

                        // Path order: direct ad info wins, then the advertiser list, then the
                        // fallback. An empty list counts as absent.
                        if (adRation.adInfos != null && adRation.adInfos.size() > 0) {

                            adController = new AdViewController();
                            adController.showAd(context, adRation.adInfos, 99, 0, 0, new OnYqAdListener() {
                                @Override
                                public void onAdViewReceived(View adView) {
                                    // A view after the timeout is dropped.
                                    if (screenListener == null || finished) return;

                                    if (containerView != null) {
                                        // Cleared even when adView is null, so a null view leaves
                                        // the container empty while display is still reported.
                                        containerView.removeAllViews();
                                        if (adView != null) {
                                            // Started before the view is added, and the first tick
                                            // is sent with no delay.
                                            startCountdown();
                                            View content = wrapWithLogo(context.get(), adView);
                                            containerView.addView(content);

                                            if (ScreenAdView.this.skipView != null) {
                                                ScreenAdView.this.skipView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        skip();
                                                    }
                                                });
                                            }
                                        }
                                    }

                                    screenListener.onAdDisplay();
                                }

                                @Override
                                public void onNativeAdReceived(List<AdInfoPoJo> list) {
                                }

                                @Override
                                public void onAdClick() {
                                    if (screenListener == null) return;

                                    screenListener.onAdClick();
                                }

                                @Override
                                public void onAdFailed(YdError error) {
                                    if (screenListener == null) return;

                                    screenListener.onAdFailed(error);
                                }
                            });

                        } else if (adRation.advertiser != null && adRation.advertiser.size() > 0) {
                            Ration ration = selectRation(adRation.advertiser);
                            applyRation(ration);

                        } else {
                            // With neither ad info nor advertisers, the inherited fallback runs
                            // with the screen suffix.
                            fallbackS2s("_screen");
                        }
                    }

                    private void applyRation(Ration ration) {
                        // A ration named abc gets typeKey abc_99, the same tag nextRemainingRation
                        // gives later rations.
                        ration.typeKey = ration.name + "_" + 99;
                        loadAd(ration, "_screen");
                    }

                    @Override
                    public void onFailed(String message) {
                        if (screenListener == null || finished) return;

                        // The plain message becomes a YdError. The wrapper sets finished, so the
                        // pending timeout then only clears itself.
                        screenListener.onAdFailed(new YdError(message));
                    }
                });
            }
        };
        handler.post(loadTask);
    }

    /**
     * Only failure and display set finished; tick, click and skip pass straight through. finished
     * is set even when the caller's listener is null, so a silent load still causes later answers
     * to be dropped.
     */
    private void bindListener(final AdViewScreenListener listener) {
        screenListener = new AdViewScreenListener() {
            @Override
            public void onAdFailed(YdError error) {
                finished = true;
                if (listener == null) return;
                listener.onAdFailed(error);
            }

            @Override
            public void onAdTick(int time) {
                if (listener == null) return;
                listener.onAdTick(time);
            }

            @Override
            public void onAdClick() {
                if (listener == null) return;
                listener.onAdClick();
            }

            @Override
            public void onAdDisplay() {
                finished = true;
                if (listener == null) return;
                listener.onAdDisplay();
            }

            @Override
            public void onAdSkipped() {
                if (listener == null) return;
                listener.onAdSkipped();
            }
        };
        // Registers the wrapper with the inherited putListener under the placement key and the
        // screen suffix.
        putListener(adKey, "_screen", screenListener);
    }

    @Override
    public void reset() {
        super.reset();
        cancelAll();
        stopCountdown();
        containerView = null;
    }

    /**
     * Removing loadTask only stops a post that is still queued, and a request already sent is not
     * withdrawn. handler is nulled with it, and show builds a new one.
     */
    private void cancelAll() {
        cancelTimeout();
        if (loadTask != null) {
            if (handler != null) {
                handler.removeCallbacks(loadTask);
                handler = null;
            }
            loadTask = null;
        }
    }

    private void cancelTimeout() {
        if (timeoutTask != null) {
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacks(timeoutTask);
                timeoutHandler = null;
            }
            timeoutTask = null;
        }
    }

    /**
     * Stacks the ad view and a logo in a RelativeLayout. The logo is added second, so it sits over
     * the ad, pinned bottom-right.
     */
    private View wrapWithLogo(Context context, View adView) {
        RelativeLayout layout = new RelativeLayout(context);
        layout.addView(adView);

        final ImageView logo = new ImageView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        logo.setLayoutParams(layoutParams);
        // The logo is fetched asynchronously and the layout is returned at once. On error the logo
        // stays empty, and data BitmapFactory cannot decode gives a null bitmap, which also shows
        // nothing.
        HttpClient.getInstance().doGet("http://static.example/ad.png", new HttpCallbackBytesListener() {
            @Override
            public void onSuccess(byte[] response) {
                Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(response));
                logo.setImageBitmap(bitmap);
            }

            @Override
            public void onError(Exception e) {
            }
        });
        layout.addView(logo);
        return layout;
    }

    @Override
    public synchronized Ration nextRemainingRation() {
        if (remainingRations == null || remainingRations.size() == 0) {
            return null;
        }

        Ration ration = null;
        Iterator<Ration> it = remainingRations.iterator();
        while (it.hasNext()) {
            ration = it.next();
            ration.typeKey = ration.name + "_" + 99;
            // Only the first ration is taken, and the break leaves the loop before the iterator is
            // advanced past the removal.
            remainingRations.remove(ration);
            break;
        }

        return ration;
    }

    //开启计时器
    private Timer tickTimer;
    /**
     * The tick task compares itself to this field, so a task replaced or cancelled by
     * stopCountdown sends no more messages.
     */
    private TimerTask tickTask;
    private Handler tickHandler;

    /**
     * It stops any earlier countdown first, so only one timer runs per view.
     */
    private void startCountdown() {
        stopCountdown();

        tickTimer = new Timer();
        tickTask = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = 101;
                // Created lazily on the Timer thread, which has no Looper. Binding to the main
                // Looper makes handleMessage run where views may be touched. The lock keeps
                // stopCountdown from nulling the handler midway; a tick it cancelled sends nothing.
                synchronized (ScreenAdView.this) {
                    if (tickTask != this) return;
                    if (tickHandler == null) createTickHandler();
                    tickHandler.sendMessage(message);
                }
            }
        };
        tickTimer.schedule(tickTask, 0, 1000);
    }

    /**
     * 广告启动图计时器
     */
    @SuppressLint("HandlerLeak")
    private void createTickHandler() {
        tickHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    //倒计时
                    case 101:
                        // Zero is never reported as a tick. The message that finds 0 reports
                        // nothing and leads to the skip.
                        if (countdown > 0) {
                            if (screenListener == null) return;
                            screenListener.onAdTick(countdown);
                        }

                        //隐藏广告
                        countdown--;
                        if (countdown < 0) skip();

                        break;
                }
            }
        };
    }

    /**
     * 跳过
     */
    private void skip() {
        // Stopping first drops queued ticks, so no tick follows the skip report. Both a click and
        // the end of the count come here.
        stopCountdown();
        if (screenListener == null) return;
        screenListener.onAdSkipped();
    }

    private synchronized void stopCountdown() {
        if (tickTimer != null) {
            tickTimer.cancel();
            tickTimer = null;
        }
        if (tickTask != null) {
            tickTask.cancel();
            tickTask = null;
        }
        if (tickHandler != null) {
            tickHandler.removeMessages(101);
            tickHandler = null;
        }
    }

}
