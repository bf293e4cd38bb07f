/*
 * Stand-in for the GDT ad SDK's NativeUnifiedAD, not the real SDK: loadData(count) answers on the
 * main looper with count ads made from the placement id, or onNoAD where the app id or the placement
 * id is empty.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeUnifiedAD {
    private final String appId;
    private final String posId;
    private final NativeADUnifiedListener listener;
    private BrowserType browserType;

    public NativeUnifiedAD(Context context, String appId, String posId, NativeADUnifiedListener listener) {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadData(final int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(4001, "app id or placement id is empty"));
                    return;
                }
                List<NativeUnifiedADData> list = new ArrayList<>();
                for (int i = 0; i < count; i++) list.add(new NativeUnifiedADData(posId, i));
                listener.onADLoaded(list);
            }
        });
    }

    /**
     * Where a click opens the page; kept, the stand-in opens nothing.
     */
    public void setBrowserType(BrowserType browserType) {
        this.browserType = browserType;
    }
}
