/*
 * Reads individual device, network and app attributes from Android system services, Build
 * constants and /proc/meminfo, and returns each one as a string. getValue is the single public
 * entry point: it maps a key name to one private reader. It turns a null or empty result,
 * including the result for any unknown key, into an empty string. Readers that can fail, such as
 * the telephony and package lookups, catch exceptions and return null, so getValue still yields an
 * empty string.
 */
package com.a.a.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;

public class DeviceInfoProvider {

    private static DeviceInfoProvider instance;

    /**
     * Lazily created singleton: the second null check inside the class lock keeps concurrent first
     * calls from building two instances. The provider keeps no fields, so every call reads current
     * values.
     */
    public static DeviceInfoProvider getInstance() {
        if (instance == null) {
            synchronized (DeviceInfoProvider.class) {
                if (instance == null) {
                    instance = new DeviceInfoProvider();
                }
            }
        }
        return instance;
    }

    public String getValue(Context context, String key) {
        if (context == null) {
            return null;
        }
        String value = null;
        context = context.getApplicationContext();
        // Keys must match these case labels exactly. A null key throws from the string switch, and
        // any other unmatched key leaves value null.
        switch (key) {
            case "imei":
                value = getImei(context);
                break;
            case "imsi":
                value = getImsi(context);
                break;
            case "mac":
                value = getMacAddress(context);
                break;
            case "memory":
                value = getMemorySize();
                break;
            case "manufacturer":
                value = getManufacturer();
                break;
            case "equipment_model":
                value = getModel();
                break;
            case "brand":
                value = getBrand();
                break;
            case "android_level":
                value = getAndroidLevel();
                break;
            case "device_version":
                value = getAndroidVersion();
                break;
            case "date":
                value = getCurrentTime();
                break;
            case "resolution":
                value = getResolution(context);
                break;
            case "network_type":
                value = getNetworkType(context);
                break;
            case "is_system":
                value = isSystemApp(context);
                break;
            case "app_name":
                value = getAppName(context);
                break;
            case "package_name":
                value = getPackageName(context);
                break;
            case "app_version":
                value = getAppVersion(context);
                break;
            case "android_id":
                value = getAndroidId(context);
                break;
            default:
                break;
        }
        // Normalizes both failed reads and unknown keys, so callers test for an empty string
        // rather than null; for example getValue(ctx, "foo") returns "".
        if (TextUtils.isEmpty(value)) {
            value = "";
        }
        return value;
    }

    /**
     * 获取手机的Android ID
     */
    private String getAndroidId(Context context) {
        // Reads ANDROID_ID through the content resolver; a null result becomes an empty string in
        // getValue.
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取手机的mac地址
     */
    private String getMacAddress(Context context) {
        // Returns an empty string when there is no Wi-Fi service or no connection info; otherwise
        // the address comes straight from WifiInfo.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return "";
        }
        WifiInfo wi = wifi.getConnectionInfo();
        if (wi == null) {
            return "";
        }
        return wi.getMacAddress();
    }

    /**
     * 获取当前的时间戳
     */
    private String getCurrentTime() {
        // The "date" key reports milliseconds since the epoch as a decimal string.
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * 获取网络类型
     * <p>0：未知  1：WIFI网络  3：2G网络  4：3G网络  5：4G网络</p>
     */
    private String getNetworkType(Context context) {
        // Stays "0" when there is no connected active network, or when the connection is neither
        // Wi-Fi nor mobile.
        String netType = "0";
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = "1";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // The subtype name is needed in the default branch, where a subtype with no
                // matching case still counts as 3G if its name is TD-SCDMA, WCDMA or CDMA2000.
                String exactlyType = info.getSubtypeName();
                //NETWORK_TYPE_UNKNOWN这里定义为0
                int type = info.getSubtype();
                // Mobile subtypes map to the codes in the method comment; for example LTE yields
                // "5", HSPA yields "4" and EDGE yields "3".
                switch (type) {
                    //4G
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        netType = "5";
                        break;
                    //3G
                    case TelephonyManager.NETWORK_TYPE_EVDO_0://CDMA
                    case TelephonyManager.NETWORK_TYPE_EVDO_A://CDMA
                    case TelephonyManager.NETWORK_TYPE_EVDO_B://CDMA
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        netType = "4";
                        break;
                    //2G
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_CDMA://CDMA2000
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_1xRTT://CDMA2000
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        netType = "3";
                        break;

                    default:
                        // 中国移动 联通 电信 三种3G制式
                        if (exactlyType.equalsIgnoreCase("TD-SCDMA") || exactlyType.equalsIgnoreCase("WCDMA")
                                || exactlyType.equalsIgnoreCase("CDMA2000")) {
                            netType = "4";
                        } else {
                            netType = "0";
                        }
                        break;
                }
            }
        }
        return netType;
    }

    /**
     * 获取IMSI号
     */

    private String getImsi(Context context) {
        // A missing READ_PHONE_STATE permission shows up as an exception, which is logged before
        // null is returned. An empty subscriber ID also returns null.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return null;
            }
            String imsi = telephonyManager.getSubscriberId();
            if (!TextUtils.isEmpty(imsi)) {
                return imsi;
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.e("AD_SDK", "没有 READ_PHONE_STATE 权限，请开启，否则可能会导致不返回广告！");
            return null;
        }
    }

    /**
     * 获取设备的IMEI号
     *
     * @param context application context
     */
    private String getImei(Context context) {
        // Same pattern as getImsi: no telephony service, an empty device ID and any exception all
        // give null, which getValue reports as an empty string.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return null;
            }
            String imei = telephonyManager.getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                return imei;
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.e("AD_SDK", "没有 READ_PHONE_STATE 权限，请开启，否则可能会导致不返回广告！");
            return null;
        }
    }

    /**
     * 获取内存大小，读取/proc/meminfo的第一行
     */
    private String getMemorySize() {
        // The first line of /proc/meminfo gives total memory in kB, for example "MemTotal:
        // 3876544 kB".
        String path = "/proc/meminfo";
        String firstLine = null;
        BufferedReader br = null;
        try {
            FileReader fileReader = new FileReader(path);
            br = new BufferedReader(fileReader, 8);
            String line;
            if ((line = br.readLine()) != null) {
                firstLine = line;
            }
        } catch (Throwable e) {
            // A failed open or read is only printed; firstLine stays null and the method returns
            // null below.
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        if (TextUtils.isEmpty(firstLine)) {
            return null;
        }

        // Takes the text between the colon and the first lowercase k. For "MemTotal:  3876544 kB"
        // that is "  3876544 ", trimmed to "3876544". Parsing and reformatting through Integer
        // drops any leading zeros, leaving a plain kilobyte count.
        int begin = firstLine.indexOf(':');
        int end = firstLine.indexOf('k');
        String ret = firstLine.substring(begin + 1, end).trim();
        return String.valueOf(Integer.parseInt(ret));
    }

    /**
     * 获取设备屏幕的分辨率
     *
     * @return widthxheight
     */
    private String getResolution(Context context) {
        // Uses the resources' current display metrics; for example a 1080 by 1920 display gives
        // "1080x1920".
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        return width + "x" + height;
    }

    /**
     * 应用程序名称
     */
    private String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Loads the label from the app's own ApplicationInfo; any lookup failure returns null.
            packageInfo = pm.getPackageInfo(getPackageName(context),
                    PackageManager.GET_ACTIVITIES);
            return packageInfo.applicationInfo.loadLabel(pm).toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 应用程序包名
     */
    private String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 应用程序版本号
     */
    private String getAppVersion(Context context) {
        try {
            String pkName = getPackageName(context);
            // Returns the manifest versionName string, not the numeric version code, or null if
            // the package lookup throws.
            return context.getPackageManager()
                    .getPackageInfo(pkName, PackageManager.GET_ACTIVITIES).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 制造商信息
     */
    private String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 品牌信息
     */
    private String getBrand() {
        return Build.BRAND;
    }

    /**
     * 设备型号
     */
    private String getModel() {
        return Build.MODEL;
    }

    /**
     * 获取Android 版本（API级别）
     */
    private String getAndroidLevel() {
        // Build.VERSION.SDK holds the API level as a string, for example "28", whereas
        // getAndroidVersion returns the release name.
        return Build.VERSION.SDK;
    }

    /**
     * 获取Android 版本
     */
    private String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 系统应用 0
     * 非系统应用 1
     * Judge if the app is a system app.
     */
    private String isSystemApp(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(getPackageName(context), PackageManager.GET_ACTIVITIES);
            // Tests the FLAG_SYSTEM bit of the app's flags: a set bit gives "0" and a clear bit
            // gives "1", as the method comment states.
            if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                return "0";
            } else {
                return "1";
            }
        } catch (Exception e) {
            return null;
        }
    }

}
