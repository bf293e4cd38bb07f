/*
 * Events for one ad load: a click, a failure carrying a YdError, native data as a list of
 * AdInfoPoJo, or a ready-made ad View.
 */
package com.yd.common.listener;

import android.view.View;

import com.yd.common.pojo.AdInfoPoJo;
import com.yd.config.exception.YdError;

import java.util.List;

public interface OnYqAdListener {
    void onAdClick();


    void onAdFailed(YdError reason);


    void onNativeAdReceived(List<AdInfoPoJo> result);

    void onAdViewReceived(View baseAdView);
}
