/*
 * Stand-in for the TMS ad SDK's DkAppDownloadListener, not the real SDK: written from this
 * project's callers only, which implement nothing, so it declares nothing.
 */
package com.tencent.tmsecure.dksdk.util;

/**
 * Hears of the downloads the reward video starts.
 */
public interface DkAppDownloadListener {
}
