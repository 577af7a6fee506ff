// Stand-in for the AMap location SDK (com.amap.api.location), which is not served on Maven Central.
// Real and shrunk names (setLocationMode = a(mode), setInterval = a(long)) are both offered.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private long interval = 2000L;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.locationMode = mode;
        return this;
    }

    public AMapLocationClientOption a(AMapLocationMode mode) {
        return setLocationMode(mode);
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public AMapLocationClientOption a(long interval) {
        return setInterval(interval);
    }
}
