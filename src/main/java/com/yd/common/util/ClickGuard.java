/*
 * Debounces clicks for the whole process. One static timestamp is shared by every caller, and a
 * click is allowed only 500 ms or more after the last one allowed.
 */
package com.yd.common.util;

import android.os.SystemClock;

/**
 * 防重复点击: refuses a click that comes within 500 ms of the last one allowed.
 */
public class ClickGuard {
    private static final long MIN_INTERVAL_MS = 500;
    /**
     * Starts at -500 so the very first click always passes; elapsedRealtime is never negative, so
     * now - (-500) is at least 500.
     */
    private static long lastClickTime = -MIN_INTERVAL_MS;

    /**
     * Returns true and remembers the time when the click may go ahead.
     */
    public static synchronized boolean isAllowed() {
        long now = SystemClock.elapsedRealtime();
        // With a click allowed at 1000 ms, one at 1400 is refused and the stored time stays 1000,
        // so one at 1500 is allowed.
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
