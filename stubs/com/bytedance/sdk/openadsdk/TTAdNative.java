/*
 * Stand-in for the TT ad SDK's TTAdNative, not the real SDK: written from this project's callers
 * only. Every load answers on the main looper: with onError(40001, ...) where the app id or the
 * slot's code id is empty, else with a plain view or with data made from the code id.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the ads of one context.
 */
public class TTAdNative {
    /** The code onError gives for a load without app id or code id. */
    static final int ERROR_EMPTY_ID = 40001;
    /** The interaction type of the stand-in's ads: each opens a page, none downloads. */
    static final int INTERACTION_TYPE = 3;

    private final Context context;
    private final String appId;
    private final Handler handler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public void loadBannerAd(final AdSlot slot, final BannerAdListener listener) {
        // No network request is made: the stub answers from the slot alone, while the real loader
        // fetches ads from the ad server and can fail for reasons other than a missing id.
        handler.post(() -> {
            String error = checkIds(slot);
            if (error != null) {
                listener.onError(ERROR_EMPTY_ID, error);
                return;
            }
            listener.onBannerAdLoad(new TTBannerAd(plainView()));
        });
    }

    public void loadFeedAd(final AdSlot slot, final FeedAdListener listener) {
        handler.post(() -> {
            String error = checkIds(slot);
            if (error != null) {
                listener.onError(ERROR_EMPTY_ID, error);
                return;
            }
            List<TTFeedAd> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, slot.adCount); i++) {
                ads.add(new TTFeedAd(slot.codeId, i));
            }
            listener.onFeedAdLoad(ads);
        });
    }

    public void loadInteractionAd(final AdSlot slot, final InteractionAdListener listener) {
        handler.post(() -> {
            String error = checkIds(slot);
            if (error != null) {
                listener.onError(ERROR_EMPTY_ID, error);
                return;
            }
            listener.onInteractionAdLoad(new TTInteractionAd());
        });
    }

    /**
     * onRewardVideoAdLoad comes first, then onRewardVideoCached.
     */
    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        handler.post(() -> {
            String error = checkIds(slot);
            if (error != null) {
                listener.onError(ERROR_EMPTY_ID, error);
                return;
            }
            listener.onRewardVideoAdLoad(new TTRewardVideoAd());
            listener.onRewardVideoCached();
        });
    }

    /**
     * The stand-in answers at once, so onTimeout never comes.
     */
    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeout) {
        // The timeout argument is ignored here; in the real SDK it bounds the wait for a splash,
        // after which onTimeout is called.
        handler.post(() -> {
            String error = checkIds(slot);
            if (error != null) {
                listener.onError(ERROR_EMPTY_ID, error);
                return;
            }
            listener.onSplashAdLoad(new TTSplashAd(plainView()));
        });
    }

    /**
     * Returns what is missing, or null when the app id and the code id are both set.
     */
    private String checkIds(AdSlot slot) {
        if (TextUtils.isEmpty(appId)) return "app id is empty";
        if (TextUtils.isEmpty(slot.codeId)) return "code id is empty";
        return null;
    }

    private View plainView() {
        View view = new View(context);
        view.setBackgroundColor(Color.LTGRAY);
        return view;
    }

    public interface BannerAdListener {
        void onError(int code, String message);

        void onBannerAdLoad(TTBannerAd ad);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface InteractionAdListener {
        void onError(int code, String message);

        void onInteractionAdLoad(TTInteractionAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoCached();

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }
}
