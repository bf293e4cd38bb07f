/*
 * Plain holder for one device and app snapshot whose fifteen public String fields are all set at
 * once by the constructor and then read or changed directly. Nothing is checked or converted, so
 * any field may be null or empty exactly as it was passed in.
 */
package com.a.a.device;

/**
 * One cached set of device and app fields, as DeviceInfoCollector reads it back from the
 * "device_data" JSON. Fields are read directly.
 */
public class DeviceInfo {

    public String imei;
    public String androidId;
    public String imsi;
    public String mac;
    public String manufacturer;
    public String memory;
    public String equipmentModel;
    public String resolution;
    public String brand;
    public String networkType;
    public String version;
    public String level;
    public String appName;
    public String appVersion;
    public String packageName;

    /**
     * Parameters come in the same order as the fields. Every one is a String, so two swapped
     * arguments still compile and quietly land in the wrong fields.
     */
    public DeviceInfo(String imei, String androidId, String imsi, String mac, String manufacturer, String memory, String equipmentModel, String resolution, String brand, String networkType, String version, String level, String appName, String appVersion, String packageName) {
        this.imei = imei;
        this.androidId = androidId;
        this.imsi = imsi;
        this.mac = mac;
        this.manufacturer = manufacturer;
        this.memory = memory;
        this.equipmentModel = equipmentModel;
        this.resolution = resolution;
        this.brand = brand;
        this.networkType = networkType;
        this.version = version;
        this.level = level;
        this.appName = appName;
        this.appVersion = appVersion;
        this.packageName = packageName;
    }
}
