/*
 * Drives DeviceInfoCollector under Robolectric, using shadowed phone and connectivity services and
 * the preference store. The tests check which device fields collect caches, and what
 * loadCachedInfo, toJson and DeviceInfoProvider return from them. They also check the network-type
 * codes, the IMEI fallbacks and an unreadable cache. Each case sets the shadow state first,
 * because collect and the provider read it at call time.
 */
package com.a.a.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.a.a.cache.PreferenceStore;
import com.yd.ydsdk.SdkTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class DeviceInfoCollectorTest extends SdkTestBase {

    /**
     * A negative type clears the active network; otherwise it installs a connected network of that
     * type and subtype.
     */
    private void network(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The provider reads this shadow when asked, so each network call changes the next
        // "network_type" answer.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * This asks the provider for one key directly instead of going through the cached collection.
     */
    private String value(String key) {
        return DeviceInfoProvider.getInstance().getValue(activity, key);
    }

    @Test
    public void collectCachesTheDeviceFieldsThatToJsonAndLoadCachedInfoGiveBack() throws Exception {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("860000000000001");
        shadowOf(tm).setSubscriberId("460000000000002");
        network(ConnectivityManager.TYPE_WIFI, 0);

        // The phone and network shadows are set before this, because collect reads them at that
        // moment.
        DeviceInfoCollector.getInstance().collect(activity);

        // This DeviceInfo is the collector's own type in this package with public fields, not
        // com.yd.config.util.DeviceInfo.
        DeviceInfo info = DeviceInfoCollector.getInstance().loadCachedInfo();
        assertEquals("860000000000001", info.imei);
        assertEquals("460000000000002", info.imsi);
        assertEquals("1", info.networkType);
        assertEquals(Build.MANUFACTURER, info.manufacturer);
        assertEquals(Build.VERSION.RELEASE, info.version);
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), info.level);
        assertEquals(activity.getPackageName(), info.packageName);
        android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        assertEquals(dm.widthPixels + "x" + dm.heightPixels, info.resolution);

        JSONObject json = DeviceInfoCollector.getInstance().toJson();
        // The JSON has exactly 15 fields, so adding or dropping a field fails here.
        assertEquals(15, json.length());
        assertEquals("860000000000001", json.getString("imei"));
        assertEquals("1", json.getString("network_type"));
        assertEquals(Build.MODEL, json.getString("equipment_model"));

        // the provider answers each key itself
        assertEquals("1", value("network_type"));
        assertEquals(activity.getPackageName(), value("package_name"));
        // An unknown key gives an empty string, not null.
        assertEquals("", value("no_such_key"));
    }

    @Test
    public void networkTypeCodesAndImeiFallback() throws Exception {
        // With no active network the code is "0"; LTE maps to "5", UMTS to "4" and EDGE to "3".
        network(-1, 0);
        assertEquals("0", value("network_type"));
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("5", value("network_type"));
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
        assertEquals("4", value("network_type"));
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        assertEquals("3", value("network_type"));

        // no IMEI from the phone: the stored "IMEI", else "CUSTOM_IMEI"
        PreferenceStore.putString("IMEI", "stored-imei");
        DeviceInfoCollector.getInstance().collect(activity);
        assertEquals("stored-imei", DeviceInfoCollector.getInstance().toJson().getString("imei"));
        // An empty stored value counts as absent, so the fixed "CUSTOM_IMEI" is used.
        PreferenceStore.putString("IMEI", "");
        DeviceInfoCollector.getInstance().collect(activity);
        assertEquals("CUSTOM_IMEI", DeviceInfoCollector.getInstance().loadCachedInfo().imei);

        // an unreadable cache gives nothing
        PreferenceStore.putString("device_data", "not json");
        assertNull(DeviceInfoCollector.getInstance().loadCachedInfo());
        assertNull(DeviceInfoCollector.getInstance().toJson());
    }
}
