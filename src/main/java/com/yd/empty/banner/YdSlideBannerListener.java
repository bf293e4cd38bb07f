/*
 * Host code implements this to receive the clicked ad's index and URL.
 */
package com.yd.empty.banner;

/**
 * Given by the host app: told the index of the clicked ad and its landing page, or "" where the
 * click callback carries none.
 */
public interface YdSlideBannerListener {
    void onViewClicked(int position, String url);
}
