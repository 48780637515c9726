/*
 * Device description record; AppUtils.buildDeviceData fills all seven fields from Build, the
 * default Locale and a fixed version string.
 */
package com.garrevex.model;

public class DeviceDataModel {
    public String mobilePlatform;
    public String mobileBrand;
    public String mobileModel;
    public String mobileOSVersion;
    public String mobileDeviceId;
    public String garrevexAppVersion;
    public String mobileLanguage;
}
