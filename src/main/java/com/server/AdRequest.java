/*
 * Builds a server-to-server ad request and carries it through to a listener callback.
 * AdRequestBuilder collects placement, size, count and listener, and build() copies them into an
 * AdRequest. loadAd() encrypts the parameters, posts them through HttpClient and decrypts and
 * parses the answer into an AdRation. Type 3 lists go straight to the listener; every other type
 * goes to AdViewController, and any failure becomes onAdFailed with code 0. Each loadAd call is
 * independent and may be repeated on the same instance.
 */
package com.server;

import android.content.Context;

import com.a.a.device.DeviceInfoCollector;
import com.yd.common.ad.AdRationParser;
import com.yd.common.ad.AdViewController;
import com.yd.common.listener.OnYqAdListener;
import com.yd.common.net.HttpClient;
import com.yd.common.pojo.AdRation;
import com.yd.config.exception.YdError;
import com.yd.config.http.HttpCallbackStringListener;
import com.yd.config.util.Crypto;
import com.yd.config.util.DeviceInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * s2s请求：向广告服务器直接请求某广告位、某类型的广告，
 * 返回的广告经 AdViewController 渲染后通过 OnYqAdListener 回调。
 */
public class AdRequest {
    private static final String URL = "http://api.example:8081/yd3/s2s/v/3";

    /**
     * Held weakly so a pending request does not keep an Activity alive; AdViewController receives
     * the reference itself and may find it cleared.
     */
    private WeakReference<Context> contextRef;
    private String placementId;
    private String sourceId;
    private int width;
    private int height;
    private int adCount = 1;
    private OnYqAdListener listener;

    private AdRequest(AdRequestBuilder builder) {
        contextRef = new WeakReference<>(builder.context);
        placementId = builder.placementId;
        sourceId = builder.sourceId;
        width = builder.width;
        height = builder.height;
        adCount = builder.adCount;
        listener = builder.listener;
    }

    /**
     * 请求广告，type 为广告类型（1 banner，2 插屏，3 原生，7 开屏，8 icon）。
     * 原生广告的列表直接交给 onNativeAdReceived，其余类型由 AdViewController 渲染。
     */
    public void loadAd(final int type) {
        // The whole JSON parameter object is encrypted and sent as the single form field "data",
        // which HttpClient URL-encodes.
        Map<String, String> form = new HashMap<>();
        form.put("data", Crypto.getInstance().encrypt(buildParams(type).toString()));
        HttpClient.getInstance().doPost(URL, form, new HttpCallbackStringListener() {
            @Override
            public void onSuccess(String response) {
                // Any failure while reading, decrypting or parsing the answer leaves adRation
                // null, so it ends in the same "no ad" failure as an empty answer.
                AdRation adRation = null;
                try {
                    String data = new JSONObject(response).optString("data");
                    adRation = AdRationParser.getInstance().parseAdRation(new JSONObject(Crypto.getInstance().decrypt(data)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A ret of -1 or an empty list also counts as no ad; the failure goes out only
                // when a listener is set.
                if (adRation == null || adRation.ret == -1 || adRation.adInfos.isEmpty()) {
                    fail("没有广告返回");
                    return;
                }
                if (listener == null) {
                    return;
                }
                // Type 3 skips rendering; the caller gets the raw AdInfoPoJo list and draws the ad
                // itself.
                if (type == 3) {
                    listener.onNativeAdReceived(adRation.adInfos);
                } else {
                    new AdViewController().showAd(contextRef, adRation.adInfos, type, width, height, listener);
                }
            }

            @Override
            public void onError(Exception e) {
                // Network errors and non-2xx statuses from HttpClient arrive here, and their text
                // becomes the error message.
                fail(e.toString());
            }
        });
    }

    private void fail(String msg) {
        if (listener != null) {
            listener.onAdFailed(new YdError(0, msg));
        }
    }

    /**
     * putOpt skips a key whose value is null, so an unset placement or source id is left out of
     * the request rather than sent as null.
     */
    private JSONObject buildParams(int type) {
        JSONObject params = new JSONObject();
        try {
            params.putOpt("mid", placementId);
            params.putOpt("uuid", sourceId);
            params.putOpt("type", type);
            params.putOpt("adCount", adCount);
            params.putOpt("width", width);
            params.putOpt("height", height);
            params.putOpt("version", "4.2");
            params.putOpt("os", "ANDROID");
            // Taken at build time, so each loadAd call sends its own timestamp.
            params.putOpt("ts", System.currentTimeMillis());
            params.putOpt("appid", DeviceInfo.getAppId());
            params.putOpt("device", DeviceInfoCollector.getInstance().toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    public static class AdRequestBuilder {
        private Context context;
        private String placementId;
        private String sourceId;
        private int width;
        private int height;
        /**
         * Defaults to 1 here as well as in AdRequest, because build() always copies this value
         * over.
         */
        private int adCount = 1;
        private OnYqAdListener listener;

        public AdRequestBuilder(Context context) {
            this.context = context;
        }

        public AdRequestBuilder setPlacementId(String placementId) {
            this.placementId = placementId;
            return this;
        }

        public AdRequestBuilder setSourceId(String sourceId) {
            this.sourceId = sourceId;
            return this;
        }

        public AdRequestBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public AdRequestBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        /** 原生广告请求的条数，默认 1 */
        public AdRequestBuilder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public AdRequestBuilder setListener(OnYqAdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
