/*
 * Video ad callbacks for show, close, prepared playback, reward and click events.
 */
package com.yd.base.interfaces;

public interface AdViewVideoListener extends AdViewListener {
    //视频广告展示
    void onAdShow();

    //视频广告关闭
    void onAdClose();

    //视频广告预缓冲渲染
    void onVideoPrepared();

    //视频广告播放激励
    void onVideoReward();

    /** 广告点击*/
    void onAdClick();
}
