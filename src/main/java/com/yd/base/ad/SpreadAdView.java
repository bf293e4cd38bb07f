/*
 * Shows a full-screen ad under a skip button drawn at the top right, with one 5-second countdown
 * that doubles as the load timeout. show() builds the button into the caller's container, starts
 * the countdown at once, wraps the caller's listener, and posts a config request to the main
 * thread. The answer is rendered through AdViewController, loaded from a chosen ration, or passed
 * to fallbackS2s. A display through the wrapper sets the shared finished flag. When the count
 * ends, it reports a timeout failure if finished is unset and a close otherwise, and the wrapper
 * follows each failure with a close.
 */
package com.yd.base.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yd.base.interfaces.AdViewSpreadListener;
import com.yd.base.tracking.AdConfigManager;
import com.yd.common.ad.AdViewController;
import com.yd.common.net.HttpClient;
import com.yd.common.listener.ApiListener;
import com.yd.common.listener.OnYqAdListener;
import com.yd.common.pojo.AdInfoPoJo;
import com.yd.common.pojo.AdPlace;
import com.yd.common.pojo.AdRation;
import com.yd.common.pojo.Ration;
import com.yd.config.util.AppConfig;
import com.yd.config.util.DeviceInfo;
import com.yd.config.exception.YdError;
import com.yd.config.http.HttpCallbackBytesListener;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 开屏广告：顶部带跳过按钮，按秒倒计时，倒计时结束后关闭广告；未加载到广告时回调超时失败。
 */
public class SpreadAdView extends AdContext {
    /**
     * The inner layout that fills the caller's container and receives the ad. It sits below the
     * skip button because the button is added afterwards.
     */
    public ViewGroup adContainer;
    /**
     * Built anew by each show. Its text is replaced from the first tick on.
     */
    public TextView skipButton;
    /**
     * The caller's click handler for the button. The view attaches no skip action of its own, so
     * without it a click does nothing.
     */
    public View.OnClickListener skipListener;
    /**
     * The caller's layout. show empties it before adding adContainer and the button.
     */
    private RelativeLayout container;
    /**
     * Each show, and reset, starts it at 5.
     */
    private int countdown = 5;
    private AdViewSpreadListener spreadListener;
    private Timer tickTimer;
    private TimerTask tickTask;
    private Handler tickHandler;
    private Runnable loadTask;

    /**
     * container must not be null, because buildSkipButton uses it straight away.
     */
    public void show(final WeakReference<Context> context, final String placement, RelativeLayout container, View.OnClickListener skipListener, final AdViewSpreadListener listener) {
        contextRef = context;
        this.container = container;
        this.adKey = placement;
        this.skipListener = skipListener;
        countdown = 5;
        finished = false;

        // Bound before the countdown starts, so the tick handler's timeout report goes through the
        // new wrapper.
        bindListener(listener);

        //顶部的跳过按钮
        buildSkipButton(contextRef.get());

        //取消广告加载
        cancelTimeout();

        // The previous countdown and unsent load were stopped just above, so only this timer runs.
        // Ticks arrive at 0.5 s, 1.5 s and so on. Starting from 5, the button shows 5s down to 1s,
        // and the sixth message, about 5.5 s after show, takes countdown to -1 and ends the load.
        tickTimer = new Timer();
        tickTask = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = 111;
                // The lock keeps stopCountdown from nulling the handler midway; a tick it
                // cancelled sends nothing.
                synchronized (SpreadAdView.this) {
                    if (tickTask != this) return;
                    if (tickHandler == null) createTickHandler();
                    tickHandler.sendMessage(message);
                }
            }
        };
        tickTimer.schedule(tickTask, 500, 1000);

        handler = new Handler(Looper.getMainLooper());
        loadTask = new Runnable() {
            @Override
            public void run() {
                AdConfigManager.getInstance().requestConfig(placement, 0, 0, 1, new ApiListener() {
                    @Override
                    public void onSuccess(AdRation adRation) {
                        // A null ration returns without a callback. The countdown end will then
                        // report the timeout. After that end the answer is dropped.
                        if (adRation == null || finished) return;

                        uuid = adRation.uuid;

                        // Direct ad info wins over the advertiser list, and an empty list counts
                        // as absent.
                        if (adRation.adInfos != null && adRation.adInfos.size() > 0) {

                            controller = new AdViewController();
                            controller.showAd(context, adRation.adInfos, 7, 0, 0, new OnYqAdListener() {
                                @Override
                                public void onAdViewReceived(View adView) {
                                    // No countdown starts here because it has been running since
                                    // show. An ad after the countdown reported the timeout is
                                    // dropped.
                                    if (spreadListener == null || finished) return;

                                    if (adContainer != null) {
                                        // Emptied even when adView is null. The skip button lives
                                        // in the outer container and is untouched.
                                        adContainer.removeAllViews();
                                        if (adView != null) {
                                            View content = wrapWithLogo(context.get(), adView);
                                            adContainer.addView(content);
                                        }
                                    }

                                    // Reported even if adContainer or the view was null. This sets
                                    // finished, so the countdown end raises a close instead of a
                                    // failure.
                                    spreadListener.onAdDisplay();
                                }

                                @Override
                                public void onNativeAdReceived(List<AdInfoPoJo> list) {
                                }

                                @Override
                                public void onAdClick() {
                                    if (spreadListener == null) return;

                                    spreadListener.onAdClick();
                                }

                                @Override
                                public void onAdFailed(YdError error) {
                                    if (spreadListener == null) return;

                                    spreadListener.onAdFailed(error);
                                }
                            });

                        } else if (adRation.advertiser != null && adRation.advertiser.size() > 0) {
                            // applyRation may store an app id before the inherited loadAd runs.
                            Ration ration = selectRation(adRation.advertiser);
                            applyRation(ration);

                        } else {
                            // With neither ad info nor advertisers, the inherited fallback runs
                            // with the spread suffix.
                            fallbackS2s("_spread");
                        }
                    }

                    private void applyRation(Ration ration) {
                        // For a ration whose name equals the literal checked here, the first ad
                        // place's appId is saved in AppConfig under tt_app_id before loading.
                        // Other rations, or one without places, go straight to loadAd.
                        if ("头条".equals(ration.name) && ration.adplaces != null && ration.adplaces.size() > 0) {
                            AdPlace adPlace = ration.adplaces.get(0);
                            if (adPlace != null) AppConfig.getInstance().put("tt_app_id", adPlace.appId);
                        }

                        loadAd(ration, "_spread");
                    }

                    @Override
                    public void onFailed(String message) {
                        if (spreadListener == null || finished) return;

                        // Through the wrapper, this also stops the countdown and raises onAdClose
                        // after the failure.
                        spreadListener.onAdFailed(new YdError(message));
                    }
                });
            }
        };
        handler.post(loadTask);
    }

    /**
     * Wraps the caller's listener. A failure sets finished, stops the countdown (so its end closes
     * nothing again), forwards, and then also raises onAdClose. A display sets finished.
     */
    private void bindListener(final AdViewSpreadListener listener) {
        // Click is forwarded as is. A null caller listener still gets finished set and the
        // countdown stopped, but no close is raised.
        spreadListener = new AdViewSpreadListener() {
            @Override
            public void onAdFailed(YdError error) {
                finished = true;
                stopCountdown();
                if (listener == null) return;
                listener.onAdFailed(error);
                // This calls the wrapper's own onAdClose, which forwards to the caller, so the
                // caller hears close right after failure.
                onAdClose();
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
            public void onAdClose() {
                if (listener == null) return;
                listener.onAdClose();
            }
        };
        putListener(adKey, "_spread", spreadListener);
    }

    /**
     * 广告启动图计时器
     */
    @SuppressLint("HandlerLeak")
    private void createTickHandler() {
        // Runs on the main Looper so updateSkipText may touch the button, while the Timer thread
        // only sends messages.
        tickHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    //倒计时
                    case 111:
                        // At 0 the button keeps its last text, 1s.
                        if (countdown > 0) {
                            updateSkipText(countdown);
                        }

                        //隐藏广告
                        countdown--;
                        if (countdown < 0) {
                            // Stopped before reporting, so no queued tick can report again.
                            stopCountdown();
                            if (spreadListener == null) return;
                            // finished decides the outcome. If it is unset, no ad was displayed in
                            // time, so a timeout failure is raised and the wrapper adds the close.
                            // Otherwise only a close is raised.
                            if (!finished) {
                                spreadListener.onAdFailed(new YdError(7423, "拉取广告时间超时"));
                                if (currentAdapter != null) currentAdapter.requestTimeout();
                            } else {
                                spreadListener.onAdClose();
                            }
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void reset() {
        super.reset();
        // Stops the ticks and any unsent load before the views and listener are dropped.
        cancelTimeout();
        container = null;
        adContainer = null;
        skipButton = null;
        skipListener = null;
        countdown = 5;
    }

    /**
     * Stops the countdown, which serves as the timeout, and removes an unsent load task, nulling
     * its handler.
     */
    private void cancelTimeout() {
        stopCountdown();

        if (loadTask != null) {
            if (handler != null) {
                handler.removeCallbacks(loadTask);
                handler = null;
            }
            loadTask = null;
        }
    }

    /**
     * Synchronized on this, the monitor the tick task locks, so a tick cannot pass its check and
     * then find tickHandler null.
     */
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
            tickHandler.removeMessages(111);
            tickHandler = null;
        }
    }

    /**
     * Replaces whatever the caller's container held with a full-size adContainer, then puts the
     * button on top.
     */
    private void buildSkipButton(Context context) {
        adContainer = new RelativeLayout(context);
        adContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.removeAllViews();
        container.addView(adContainer);

        skipButton = new TextView(context);
        // The button is 70 x 24 dp, pinned top right. With offset at 10 dp, the margins come to 25
        // dp from the top and 15 dp from the right.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DeviceInfo.dp2px(70), DeviceInfo.dp2px(24));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        int offset = DeviceInfo.dp2px(10);
        layoutParams.setMargins(0, (int) (offset * 2.5), (int) (offset * 1.5), 0);
        skipButton.setLayoutParams(layoutParams);
        skipButton.setTextSize(12);
        skipButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

        float radius = DeviceInfo.dp2px(15);
        // The eight values give the x and y radius for each of the four corners, all 15 dp.
        float[] outR = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        float[] inR = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        RectF inset = new RectF(0, 0, 0, 0);
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.setShape(new RoundRectShape(outR, inset, inR));

        // ShapeDrawable布局
        shapeDrawable.getPaint().setColor(Color.parseColor("#80000000"));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            skipButton.setBackground(shapeDrawable);
        } else {
            skipButton.setBackgroundDrawable(shapeDrawable);
        }
        skipButton.setVisibility(View.VISIBLE);

        skipButton.setText("跳过");
        skipButton.setTextColor(Color.WHITE);

        if (skipListener != null) {
            skipButton.setOnClickListener(skipListener);
        }
        container.addView(skipButton);
    }

    /**
     * Re-attaches the caller's listener on every tick and shows the seconds followed by the
     * localized word. For time 3 it renders 3s then | Skip, or | 跳过 when the language is zh-CN,
     * each part in its own font color.
     */
    private void updateSkipText(int time) {
        if (skipButton != null) {
            if (skipListener != null) skipButton.setOnClickListener(skipListener);

            if ("zh-CN".equals(DeviceInfo.getLanguage()))
                skipButton.setText(Html.fromHtml(String.format("<font color='#df112a'>%s</font><font color='#ffffff'>| 跳过</font>", time + "s ")));
            else
                skipButton.setText(Html.fromHtml(String.format("<font color='#df112a'>%s</font><font color='#ffffff'>| Skip</font>", time + "s ")));
        }
    }

    private View wrapWithLogo(Context context, View adView) {
        RelativeLayout layout = new RelativeLayout(context);
        layout.addView(adView);

        final ImageView logo = new ImageView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        logo.setLayoutParams(layoutParams);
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

}
