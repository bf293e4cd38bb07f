/*
 * Checks what SDK initialisation leaves behind: the adapter registry must map each
 * advertiser-and-type key to its adapter class, and the device info collector must hold the
 * package, OS and model fields. The collector must also have written the same JSON to
 * PreferenceStore under device_data.
 */
package com.yd.ydsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Build;

import com.a.a.cache.PreferenceStore;
import com.a.a.device.DeviceInfoCollector;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.gdt.GdtBannerAdapter;
import com.yd.gdt.GdtScreenAdapter;
import com.yd.gdt.GdtTemplateAdapter;
import com.yd.tt.TtRewardVideoAdapter;
import com.yd.tt.TtSplashAdapter;

import org.json.JSONObject;
import org.junit.Test;

public class YdConfigTest extends SdkTestBase {

    @Test
    public void initRegistersAdaptersAndCollectsDeviceInfo() throws Exception {
        // init ran in the base class, as a host app calls it
        AdViewAdRegistry registry = AdViewAdRegistry.getInstance();
        // Keys are an advertiser name, an underscore and an ad type number. For GDT, type 1 gives
        // the banner, 99 the screen adapter and 10 the template adapter, so one advertiser can
        // serve several types.
        assertEquals(GdtBannerAdapter.class, registry.adapterClassForAdType("广点通_1"));
        assertEquals(GdtScreenAdapter.class, registry.adapterClassForAdType("广点通_99"));
        assertEquals(GdtTemplateAdapter.class, registry.adapterClassForAdType("广点通_10"));
        assertEquals(TtRewardVideoAdapter.class, registry.adapterClassForAdType("头条_5"));
        assertEquals(TtSplashAdapter.class, registry.adapterClassForAdType("头条_7"));
        assertEquals(com.yd.adapter.BannerAdapter.class, registry.adapterClassForAdType("s2s_1"));
        assertEquals(com.yd.adapter.IconAdapter.class, registry.adapterClassForAdType("s2s_8"));
        assertEquals(com.yd.adapter.SplashBannerAdapter.class, registry.adapterClassForAdType("s2s_99"));

        JSONObject device = DeviceInfoCollector.getInstance().toJson();
        assertNotNull(device);
        // Each field is compared with what the activity and Build report at run time rather than a
        // fixed string.
        assertEquals(activity.getPackageName(), device.getString("package_name"));
        assertEquals(Build.VERSION.RELEASE, device.getString("version"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), device.getString("level"));
        assertEquals(Build.MODEL, device.getString("equipment_model"));
        // kept by PreferenceStore
        assertEquals(device.toString(), new JSONObject(PreferenceStore.getString("device_data", null)).toString());
    }
}
