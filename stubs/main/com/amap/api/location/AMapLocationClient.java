// Stand-in for the AMap location SDK (com.amap.api.location). The served jar locates through its
// native library (built for ARM only) and AMap's servers, neither of which can run here.
// The real client asks the device and AMap's location server; this one reports, for each start,
// one fix on the main thread through the listener, error code 0, whose city is read from
// the system property "amap.city" (for example -Damap.city=上海市), else from the SharedPreferences
// file "amap_standin", key "city", else "北京市".
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    public static final String CITY_PROPERTY = "amap.city";
    public static final String PREFS_NAME = "amap_standin";
    public static final String PREFS_CITY_KEY = "city";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (started && listener != null) {
                listener.onLocationChanged(new AMapLocation(0, currentCity()));
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    String currentCity() {
        String city = System.getProperty(CITY_PROPERTY);
        if (city == null || city.isEmpty()) {
            city = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .getString(PREFS_CITY_KEY, "北京市");
        }
        return city;
    }

    /**
     * The option is kept but never read in this stub, while AMap's client locates by its mode and
     * interval.
     */
    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        started = true;
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
