// Stand-in for the AMap location SDK (com.amap.api.location), which is not served on Maven Central.
// Callers implement either onLocationChanged or its shrunk name a; each default hands on to the other.
package com.amap.api.location;

public interface AMapLocationListener {
    default void onLocationChanged(AMapLocation location) {
        a(location);
    }

    default void a(AMapLocation location) {
        onLocationChanged(location);
    }
}
