/*
 * Sends tracking logs for the first AdPlace of a Ration: impression, impression effect, click,
 * error, and a generic log that carries a count. Each public track method stores the ration, and
 * for errors the code and message, in shared fields under the instance lock. sendLog then copies
 * those values and hands a task to the TaskExecutor. That task builds a URL whose query string is
 * the encrypted JSON payload and issues a GET, ignoring the reply. Impression, effect, click and
 * error logs share one parameter set; the generic log builds its own, with app id, screen size,
 * IMEI and count.
 */
package com.yd.base.tracking;

import com.yd.common.net.HttpClient;
import com.yd.common.pojo.AdPlace;
import com.yd.common.pojo.Ration;
import com.yd.config.util.Crypto;
import com.yd.config.util.DeviceInfo;
import com.yd.config.util.TaskExecutor;
import com.yd.config.http.HttpCallbackStringListener;

import org.json.JSONException;
import org.json.JSONObject;

public class AdTracker {

    /**
     * volatile makes the double-checked locking in getInstance see a fully built instance.
     */
    private static volatile AdTracker instance;

    public static AdTracker getInstance() {
        if (instance == null) {
            synchronized (AdTracker.class) {
                if (instance == null) {
                    instance = new AdTracker();
                }
            }
        }
        return instance;
    }

    /**
     * These fields hold the values from the latest call and are shared by all callers; every
     * method that writes them is synchronized on the instance.
     */
    private Ration ration;
    private  AdPlace adPlace;
    /**
     * errorCode and errorMessage stay set after trackError, but only log type 3 reads them, so old
     * values never reach the other logs.
     */
    private  String errorCode;
    private String errorMessage;

    public synchronized void trackImpression(final String mid, final String pid,  Ration ration) {
        this.ration = ration;
        sendLog(1, mid, pid, 1);
    }

    public synchronized void trackImprEffect(final String mid, final String pid,  Ration ration) {
        this.ration = ration;
        sendLog(4, mid, pid, 1);
    }

    public synchronized void trackClick(final String mid, final String pid,  Ration ration) {
        this.ration = ration;
        sendLog(2, mid, pid, 1);
    }

    public synchronized void trackError(final String mid, final String pid,  Ration ration, String errorCode, String errorMessage) {
        this.ration = ration;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        sendLog(3, mid, pid, 1);
    }

    /**
     * logType 0 falls to the final else in sendLog, and count is used only by that generic log;
     * the other track methods pass 1, which their URLs never read.
     */
    public synchronized void trackGeneric(final String mid, final String pid, Ration ration, int count) {
        this.ration = ration;
        sendLog(0,mid, pid, count);
    }


    // logType: 1 impression, 4 impression effect, 2 click, 3 error, anything else the generic log
    private synchronized void sendLog(final int logType, final String mid, final String pid, final int count) {
        // With no ration, no adplaces, or a null first AdPlace, nothing is sent and no caller is
        // told.
        if (ration == null || ration.adplaces == null || ration.adplaces.size() == 0) {
            return;
        }
        adPlace = ration.adplaces.get(0);
        if (adPlace == null) {
            return;
        }
        // The task runs later, after other calls may have replaced the fields, so it takes this call's values
        final AdPlace adPlace = this.adPlace;
        final String errorCode = this.errorCode;
        final String errorMessage = this.errorMessage;
        TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String url = "";

                // Every logType reaches one branch, since the final else catches anything other
                // than 1, 2, 3 or 4, so url is always replaced.
                if (1 == logType) {
                    url = buildImpressionLogUrl(adPlace, mid, pid);
                } else if (4 == logType) {
                    url = buildImprEffectLogUrl(adPlace, mid, pid);
                } else if (2 == logType) {
                    url = buildClickLogUrl(adPlace, mid, pid);
                } else if (3 == logType) {
                    url = buildErrorLogUrl(adPlace, mid, pid, errorCode, errorMessage);
                } else {
                    url = buildLogUrl(adPlace, mid, pid,count);
                }

                // Both callbacks are empty, so a failed send is dropped with no retry or report.
                HttpClient.getInstance().doGet(url, new HttpCallbackStringListener() {
                    @Override
                    public void onSuccess(String response) {
                    }

                    @Override
                    public void onError(Exception exception) {
                    }
                });
            }
        });

    }

    /**
     * putOpt skips null values, so a missing advertiser or place id is left out. The place type is
     * sent twice, as advtp and as adKind, and device_id carries the IMEI.
     */
    private JSONObject buildImpressionParams(AdPlace adPlace, String mid, String pid) {
        JSONObject data = new JSONObject();
        try {
            data.putOpt("advertiserId", adPlace.advertiserId);
            data.putOpt("adPlaceId", adPlace.adPlaceId);
            data.putOpt("device_id", DeviceInfo.getImei());

            data.putOpt("ts", System.currentTimeMillis());
            data.putOpt("advtp", adPlace.type);
            data.putOpt("pid", pid);
            data.putOpt("mid", mid);
            data.putOpt("os", "ANDROID");
            data.putOpt("osv", DeviceInfo.getOsVersion());
            data.putOpt("make", DeviceInfo.getManufacturer());
            data.putOpt("model", DeviceInfo.getDeviceModel());
            data.putOpt("is_dd", "0");
            data.putOpt("ctype", DeviceInfo.getNetworkType());
            data.putOpt("rf", "0");
            data.putOpt("adKind", adPlace.type);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    private String buildImpressionLogUrl(AdPlace adPlace, String mid, String pid) {
        JSONObject data = buildImpressionParams(adPlace, mid, pid);
        return "http://api.example:8082/log/newMimpr/v3?" + Crypto.getInstance().encrypt(data.toString());
    }

    private String buildImprEffectLogUrl(AdPlace adPlace, String mid, String pid) {
        JSONObject data = buildImpressionParams(adPlace, mid, pid);
        return "http://api.example:8082/log/newImprEffect/v/3?" + Crypto.getInstance().encrypt(data.toString());
    }

    private String buildClickLogUrl(AdPlace adPlace, String mid, String pid) {
        JSONObject data = buildImpressionParams(adPlace, mid, pid);
        return "http://api.example:8082/log/newMclick/v3?" + Crypto.getInstance().encrypt(data.toString());
    }


    /**
     * code and message are added on top of the impression parameters; a null code or message is
     * left out.
     */
    private String buildErrorLogUrl(AdPlace adPlace, String mid, String pid, String errorCode, String errorMessage) {
        JSONObject data = buildImpressionParams(adPlace, mid, pid);
        try {
            data.putOpt("code", errorCode);
            data.putOpt("message", errorMessage);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "http://api.example:8082/log/newErrorLog/v3?" + Crypto.getInstance().encrypt(data.toString());
    }


    /**
     * Unlike the shared parameter set, pid is sent under "uid" here, and cType is the fixed "2"
     * rather than the network type.
     */
    private String buildLogUrl(AdPlace adPlace, String mid, String pid,int count) {
        JSONObject data = new JSONObject();
        try {
            data.putOpt("advertiserId", adPlace.advertiserId);
            data.putOpt("adPlaceId", adPlace.adPlaceId);
            data.putOpt("appId", adPlace.appId);
            data.putOpt("type", adPlace.type);
            data.putOpt("uid", pid);
            data.putOpt("mid", mid);
            data.putOpt("os", "ANDROID");
            data.putOpt("osv", DeviceInfo.getOsVersion());
            data.putOpt("make", DeviceInfo.getManufacturer());
            data.putOpt("brand", DeviceInfo.getBrand());
            data.putOpt("model", DeviceInfo.getDeviceModel());
            data.putOpt("width", DeviceInfo.getScreenWidth());
            data.putOpt("height", DeviceInfo.getScreenHeight());
            data.putOpt("imei", DeviceInfo.getImei());
            data.putOpt("deviceType", DeviceInfo.isTablet() ? 2 : 1);
            data.putOpt("androidid", DeviceInfo.getAndroidId());
            data.putOpt("cType", "2");
            data.putOpt("ts", System.currentTimeMillis());
            data.putOpt("adKind", adPlace.type);
            data.putOpt("adCount", count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The encrypted payload forms the whole query string after '?', with no parameter name.
        return "http://api.example:8081/yd3/log/v/3?" + Crypto.getInstance().encrypt(data.toString());
    }

}
