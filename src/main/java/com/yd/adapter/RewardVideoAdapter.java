/*
 * Plugs a reward-video source into the adapter registry and drives it. load registers the class
 * under the key "s2s_5" when the video activity class resolves. handle initializes the SDK and
 * reports readiness. show launches the video activity. handle and show both read the inherited
 * videoListener and activityRef.
 */
package com.yd.adapter;

import android.content.Intent;

import com.tencent.tmsecure.dksdk.ad.TxRewardVideoActivity;
import com.tencent.tmsecure.dksdk.util.DkAppDownloadListener;
import com.tencent.tmsecure.dksdk.util.DownloadListenerManage;
import com.tmsdk.AbsTMSConfig;
import com.tmsdk.TMSDKContext;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.adapter.VideoAdapter;
import com.yd.config.util.Logger;
import com.yd.config.exception.YdError;

public class RewardVideoAdapter extends VideoAdapter {

    /**
     * Class.forName throws rather than returning null, so registration happens exactly when the
     * class resolves. A missing class is swallowed and nothing is registered.
     */
    public static void load(AdViewAdRegistry registry) {
        try {
            if (Class.forName("com.tencent.tmsecure.dksdk.ad.TxRewardVideoActivity") != null)
                registry.registerClass("s2s_" + getSdkType(), RewardVideoAdapter.class);
        } catch (ClassNotFoundException e) {}
    }

    /**
     * The type number appended to the registry key, giving "s2s_5".
     */
    private static int getSdkType() {
        return 5;
    }

    @Override
    protected void onLoadFailed(YdError ydError) {
        if (videoListener == null) {
            return;
        }
        videoListener.onAdFailed(ydError);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void handle() {
        if (null == videoListener) {
            Logger.log("回调监听未初始化");
            return;
        }
        if (null == activityRef) {
            videoListener.onAdFailed(new YdError("未能获取到上下文"));
            return;
        }
        // videoPrepared holds the init result. onVideoPrepared fires only when it is true; a false
        // result sends no callback at all.
        videoPrepared = TMSDKContext.init(activityRef.get().getApplication(), new AbsTMSConfig() {
        });
        if(videoPrepared) {
            videoListener.onVideoPrepared();
        }
        // The download-state listener is set on every handle call, whatever the init result was.
        DownloadListenerManage.getInstance().setDownStateListener(new DkAppDownloadListener() {
        });
    }

    @Override
    public void show() {
        super.show();
        // The video activity starts only after the base show, and it needs activityRef to still
        // hold an activity.
        Intent intent = new Intent(activityRef.get(), TxRewardVideoActivity.class);
        activityRef.get().startActivity(intent);
    }
}
