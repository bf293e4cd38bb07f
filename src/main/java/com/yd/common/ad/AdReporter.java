/*
 * Sends an ad's tracking requests: each report picks one of the AdInfoPoJo URL lists and fires a
 * GET for every non-empty URL. The answers and errors are dropped. Click URLs first have their
 * coordinate macros filled from the recorded touch, and deep-link URLs get a result code.
 */
package com.yd.common.ad;

import android.text.TextUtils;

import com.yd.common.net.HttpClient;
import com.yd.common.pojo.AdInfoPoJo;
import com.yd.config.http.HttpCallbackStringListener;

import java.util.List;

/**
 * Requests the notice URLs of a direct ad (AdInfoPoJo's lists). The answers are not read.
 */
public class AdReporter {
    /*点击坐标宏 按下/抬起*/
    private static final String DOWN_X = "__DOWN_X__";
    private static final String DOWN_Y = "__DOWN_Y__";
    private static final String UP_X = "__UP_X__";
    private static final String UP_Y = "__UP_Y__";
    /*dp上报结果宏: 1 调起成功, 2 调起异常, 3 未安装或无deep_url*/
    private static final String DP_CODE = "__DP_CODE__";
    /*坐标未记录时的默认值*/
    private static final int UNSET = -999;

    private static AdReporter instance;

    public static synchronized AdReporter getInstance() {
        if (instance == null) {
            instance = new AdReporter();
        }
        return instance;
    }

    /**
     * 曝光前上报: requests before_impress_notice_urls when the ad arrives, before its creative shows.
     */
    public void reportAdInfo(AdInfoPoJo info) {
        request(info.before_impress_notice_urls);
    }

    /**
     * 曝光上报: requests impress_notice_urls.
     */
    public void reportExposure(AdInfoPoJo info) {
        request(info.impress_notice_urls);
    }

    /**
     * 点击上报: requests click_notice_urls with the click coordinates filled in. The stored
     * list is left as it is.
     */
    public void reportClick(AdInfoPoJo info) {
        for (String url : info.click_notice_urls) {
            // Each URL is rewritten on its own, and the rewritten string is what gets sent.
            request(replaceMacros(url, info));
        }
    }

    /**
     * 宏替换: __DOWN_X__, __DOWN_Y__, __UP_X__, __UP_Y__ take down_x/down_y/up_x/up_y. Where a
     * coordinate was never recorded (-999), the on-screen position of the clicked view
     * (a_pos_x, a_pos_y), recorded on every click, stands for both press and release.
     */
    public String replaceMacros(String url, AdInfoPoJo info) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // String.replace swaps every occurrence. With down_x -999 and a_pos_x 120.7, __DOWN_X__
        // becomes "120"; with down_x 35 it becomes "35".
        return url.replace(DOWN_X, String.valueOf(coordinate(info.down_x, info.a_pos_x)))
                .replace(DOWN_Y, String.valueOf(coordinate(info.down_y, info.a_pos_y)))
                .replace(UP_X, String.valueOf(coordinate(info.up_x, info.a_pos_x)))
                .replace(UP_Y, String.valueOf(coordinate(info.up_y, info.a_pos_y)));
    }

    /**
     * dp上报: requests each URL with __DP_CODE__ replaced by the code (1 app opened, 2 failed
     * with an error, 3 app missing or no deep link).
     */
    public void reportDeepLink(List<String> urls, int code) {
        if (urls == null) {
            return;
        }
        // Every occurrence of the macro takes the same code; for code 1, "r=__DP_CODE__" becomes
        // "r=1". Empty entries are skipped.
        for (String url : urls) {
            if (!TextUtils.isEmpty(url)) {
                request(url.replace(DP_CODE, String.valueOf(code)));
            }
        }
    }

    /**
     * Package-private so AdDownloader can report its own status lists through the same path.
     */
    void request(List<String> urls) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            request(url);
        }
    }

    private void request(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Both callbacks are empty, so a failed report is neither retried nor logged.
        HttpClient.getInstance().doGet(url, new HttpCallbackStringListener() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    private static int coordinate(int recorded, float position) {
        // The (int) cast drops the fraction, so 120.7 becomes 120.
        return recorded != UNSET ? recorded : (int) position;
    }
}
