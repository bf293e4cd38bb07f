/*
 * Watches ad views until they are first seen on screen, then notifies their listeners. A single
 * Runnable, posted on the main looper, polls every tracked view and stays scheduled only while
 * views remain. Once a view passes isVisible, it is removed along with its listeners, and each
 * listener's exposure() is called. track() adds work and starts the poll, and release() clears
 * everything and cancels the pending post.
 */
package com.yd.common.ad;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.yd.common.listener.VisibilityListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 曝光检测: checks the tracked views on the main looper every 100 ms and, once a view is attached,
 * shown, of non-zero size and at least partly on screen, calls exposure() once on every listener
 * tracked for it; the view is then no longer tracked. One tracker may track several views;
 * release() stops all of them.
 */
public class VisibilityTracker {
    private static final long CHECK_INTERVAL_MS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    // Weak keys, so a view dropped by the host is not kept alive by the tracker.
    private final Map<View, List<VisibilityListener>> views = new WeakHashMap<>();
    /**
     * Ensures at most one pending post of check, however many times track is called.
     */
    private boolean scheduled;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            // Cleared first so the schedule call at the end of the pass can post again.
            scheduled = false;
            // Iterates over a copy of the keys because views are removed inside the loop; the weak
            // map may also have dropped views that were collected.
            for (View view : new ArrayList<>(views.keySet())) {
                if (view != null && isVisible(view)) {
                    List<VisibilityListener> listeners = views.remove(view);
                    if (listeners != null) {
                        for (VisibilityListener listener : listeners) {
                            listener.exposure();
                        }
                    }
                }
            }
            // When the last view has been shown the map is empty, schedule does nothing, and
            // polling stops until the next track.
            schedule(CHECK_INTERVAL_MS);
        }
    };

    /**
     * Tracks the view until it shows; a view tracked again keeps its earlier listeners too.
     */
    public void track(ViewGroup viewGroup, VisibilityListener listener) {
        if (viewGroup == null || listener == null) {
            return;
        }
        // The same listener registered twice for one view is called twice.
        views.computeIfAbsent(viewGroup, view -> new ArrayList<>()).add(listener);
        // Runs a check on the next pass of the main looper, or does nothing if one is already
        // pending.
        schedule(0);
    }

    /**
     * Stops tracking every view; no exposure is told afterwards.
     */
    public void release() {
        views.clear();
        handler.removeCallbacks(check);
        scheduled = false;
    }

    private void schedule(long delayMs) {
        if (scheduled || views.isEmpty()) {
            return;
        }
        scheduled = true;
        handler.postDelayed(check, delayMs);
    }

    private static boolean isVisible(View view) {
        return view.isAttachedToWindow() && view.isShown()
                && view.getWidth() > 0 && view.getHeight() > 0
                && view.getGlobalVisibleRect(new Rect());
    }
}
