/*
 * Stand-in for the GDT ad SDK's NativeADUnifiedListener, not the real SDK: the answer of a
 * unified native request.
 */
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

import java.util.List;

public interface NativeADUnifiedListener {
    void onNoAD(AdError adError);

    void onADLoaded(List<NativeUnifiedADData> list);
}
