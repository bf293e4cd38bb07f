/*
 * Stand-in for the TMS ad SDK's DownloadListenerManage, not the real SDK: written from this
 * project's callers only. The stand-in's video downloads nothing, so the listener is not kept.
 */
package com.tencent.tmsecure.dksdk.util;

/**
 * Where the host registers its download listener.
 */
public class DownloadListenerManage {
    private static final DownloadListenerManage INSTANCE = new DownloadListenerManage();

    public static DownloadListenerManage getInstance() {
        return INSTANCE;
    }

    public void setDownStateListener(DkAppDownloadListener listener) {
    }
}
