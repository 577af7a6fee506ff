// Stand-in for the AMap location SDK (com.amap.api.location), which is not served on Maven Central.
// The app calls it under two shrunk name sets (b()/n() and c()/i()); both lead to the same values.
package com.amap.api.location;

/**
 * One location fix: an error code (0 = success) and the city it lies in.
 */
public class AMapLocation {
    private final int errorCode;
    private final String city;

    public AMapLocation(int errorCode, String city) {
        this.errorCode = errorCode;
        this.city = city;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getCity() {
        return city;
    }

    public int b() {
        return getErrorCode();
    }

    public int c() {
        return getErrorCode();
    }

    public String i() {
        return getCity();
    }

    public String n() {
        return getCity();
    }
}
