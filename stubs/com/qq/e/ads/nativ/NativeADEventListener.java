/*
 * Stand-in for the GDT ad SDK's NativeADEventListener, not the real SDK: the events of a bound
 * unified native ad.
 */
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

public interface NativeADEventListener {
    void onADExposed();

    void onADClicked();

    void onADError(AdError adError);

    void onADStatusChanged();
}
