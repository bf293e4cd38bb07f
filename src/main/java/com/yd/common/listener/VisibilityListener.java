/*
 * Callback that VisibilityTracker calls once for each registration, when the view first shows.
 */
package com.yd.common.listener;

/**
 * Told once when a tracked view has come on screen.
 */
public interface VisibilityListener {
    void exposure();
}
