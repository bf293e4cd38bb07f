/*
 * Stand-in for the GDT ad SDK's NativeAD (the older native API), not the real SDK: loadAD(count)
 * answers on the main looper with count ads made from the placement id, or onNoAD where the app id
 * or the placement id is empty.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeAD {
    private final String appId;
    private final String posId;
    private final NativeAdListener listener;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD(final int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(4001, "app id or placement id is empty"));
                    return;
                }
                List<NativeADDataRef> list = new ArrayList<>();
                for (int i = 0; i < count; i++) list.add(new NativeADDataRef(posId, i));
                listener.onADLoaded(list);
            }
        });
    }

    public interface NativeAdListener {
        void onNoAD(AdError adError);

        void onADLoaded(List<NativeADDataRef> list);

        void onADError(NativeADDataRef nativeADDataRef, AdError adError);

        void onADStatusChanged(NativeADDataRef nativeADDataRef);
    }
}
