// Stand-in for the AMap location SDK (com.amap.api.location). The served jar locates through its
// native library (built for ARM only) and AMap's servers, neither of which can run here.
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
}
