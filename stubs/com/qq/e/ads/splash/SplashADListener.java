/*
 * Stand-in for the GDT ad SDK's SplashADListener, not the real SDK: the splash callbacks the
 * adapters implement.
 */
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    void onADDismissed();

    void onNoAD(AdError error);

    void onADPresent();

    void onADClicked();

    /**
     * The time left before the splash closes, in ms.
     */
    void onADTick(long millisUntilFinished);

    void onADExposure();
}
