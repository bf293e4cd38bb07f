/*
 * Fetches the ad configuration for a media id. requestConfig builds a JSON object of device
 * details and requested ad size, encrypts it into the form field "data", and posts it.
 * parseResponse decrypts the "data" field of the reply, and dispatchRation parses it into an
 * AdRation. The two close flags are stored in AppConfig before the listener gets the AdRation.
 * Every failure step reports a short message through onFailed and stops.
 */
package com.yd.base.tracking;

import android.text.TextUtils;

import com.yd.common.ad.AdRationParser;
import com.yd.common.net.HttpClient;
import com.yd.common.listener.ApiListener;
import com.yd.common.pojo.AdRation;
import com.yd.config.util.AppConfig;
import com.yd.config.util.Crypto;
import com.yd.config.util.DeviceInfo;
import com.yd.config.http.HttpCallbackStringListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigManager {

    /**
     * volatile makes the double-checked locking in getInstance work, so another thread never sees
     * a half-built instance.
     */
    private static volatile AdConfigManager instance;

    public static AdConfigManager getInstance() {
        if (instance == null) {
            synchronized (AdConfigManager.class) {
                if (instance == null) {
                    instance = new AdConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * The whole parameter object is encrypted as one string and sent as the single form field
     * "data"; listener must not be null, since both outcomes call it.
     */
    public void requestConfig(String mid, int adWidth, int adHeight, int adCount, final ApiListener listener) {
        String url = "http://api.example:8081/yd3/mediaconfig/v/3";
        Map<String,String>map=new HashMap<>();
        map.put("data", Crypto.getInstance().encrypt(buildRequestParams(mid, adWidth, adHeight, adCount).toString()));

        HttpClient.getInstance().doPost(url,map, new HttpCallbackStringListener() {
            @Override
            public void onSuccess(String response) {
                parseResponse(response,listener);
            }

            @Override
            public void onError(Exception exception) {
                // Network failures reach the listener only as the exception's toString text.
                listener.onFailed(exception.toString());
            }
        });
    }

    /**
     * Values that are null are left out, because putOpt skips a null value. A JSONException is
     * only printed, so the object built so far is still returned.
     */
    private JSONObject buildRequestParams(String mid, int adWidth, int adHeight, int adCount) {
        JSONObject myParam = new JSONObject();
         String width ="";
        String height ="";
        String wh = DeviceInfo.getScreenSize();
        // The screen size string is split on 'x': "1080x1920" gives width "1080" and height
        // "1920", both sent as strings; a string with no 'x' leaves both empty.
        if(wh.split("x").length>1){
            width = wh.split("x")[0];
            height = wh.split("x")[1];
        }
        try {
            myParam.putOpt("mid", mid);
            myParam.putOpt("version", "4.2");
            myParam.putOpt("appid", DeviceInfo.getAppId());
            myParam.putOpt("imei", DeviceInfo.getImei());
            myParam.putOpt("imsi", DeviceInfo.getImsi());
            myParam.putOpt("androidid", DeviceInfo.getAndroidId());
            myParam.putOpt("ts", System.currentTimeMillis());
            myParam.putOpt("os", "ANDROID");
            myParam.putOpt("osv", DeviceInfo.getOsVersion());
            myParam.putOpt("width", width);
            myParam.putOpt("height",height);
            myParam.putOpt("model", DeviceInfo.getDeviceModel());
            myParam.putOpt("brand", DeviceInfo.getBrand());
            myParam.putOpt("networktype", DeviceInfo.getNetworkType());
            // Sends 2 for a tablet and 1 for anything else.
            myParam.putOpt("devicetype", DeviceInfo.isTablet() ? 2 : 1);
            myParam.putOpt("make", DeviceInfo.getManufacturer());
            myParam.putOpt("mac", DeviceInfo.getMac());
            // A count of zero or less is left out of the request entirely.
            if (adCount > 0) {
                myParam.putOpt("adCount", adCount);
            }
            // The requested ad size is nested under "image", separate from the screen width and
            // height above.
            JSONObject image = new JSONObject();
            image.putOpt("width", adWidth);
            image.putOpt("height", adHeight);
            myParam.putOpt("image", image);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return myParam;
    }

    private void parseResponse(String responseStr,final ApiListener listener) {
        // TextUtils.isEmpty covers both null and "".
        if (TextUtils.isEmpty(responseStr)) {
            listener.onFailed("config response is null");
            return;
        }
        JSONObject response = null;
        try {
            response = new JSONObject(responseStr);
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onFailed("config response is not JSON");
            return;
        }

        if (response != null) {
            String encrypted = response.optString("data");
            JSONObject data;
            // Catches any Exception, so a decrypt failure and bad JSON after decryption both end
            // as the same "unreadable" failure.
            try {
                String decrypted = Crypto.getInstance().decrypt(encrypted);
                data = new JSONObject(decrypted);
            } catch (Exception e) {
                e.printStackTrace();
                listener.onFailed("config data is unreadable");
                return;
            }
            dispatchRation(data,listener);
        }
    }


    private void dispatchRation(JSONObject adJson,final ApiListener listener) {
        AdRation mAdRation = AdRationParser.getInstance().parseAdRation(adJson);
        if (mAdRation != null) {
            // A ret of -1 is treated as failure, whatever else the parsed ration contains, and the
            // AppConfig flags are then left unchanged.
            if (mAdRation.ret == -1) {
                listener.onFailed("ret==-1");
                return;
            }
            // The flags are stored before onSuccess, so code run by the listener already sees
            // them.
            AppConfig.getInstance().put("close_ADVEntry", mAdRation.closeADVEntry);
            AppConfig.getInstance().put("close_HMT", mAdRation.closeHMT);
            listener.onSuccess(mAdRation);
        } else {
            listener.onFailed("AdRation is null");
        }
    }
}
