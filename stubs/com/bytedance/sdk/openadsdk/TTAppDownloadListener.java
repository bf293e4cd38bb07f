/*
 * Stand-in for the TT ad SDK's TTAppDownloadListener, not the real SDK: written from this
 * project's callers only. The stand-in's ads download nothing, so it is never called.
 */
package com.bytedance.sdk.openadsdk;

/**
 * The progress of an ad's app download.
 */
public interface TTAppDownloadListener {
    void onIdle();

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}
