// Stand-in for the AMap location SDK (com.amap.api.location). The served jar locates through its
// native library (built for ARM only) and AMap's servers, neither of which can run here.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
