package com.yd.base.interfaces;

import com.yd.config.exception.YdError;

/**
 * Parent of every AdView*Listener: the failure callback they all share.
 */
public interface AdViewListener {
    /** 广告获取失败*/
    void onAdFailed(YdError error);
}
