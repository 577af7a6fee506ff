package net.alnetro.juketek.activity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;

/**
 * Passes location updates to the home screen.
 */
final class HomeLocationListener implements AMapLocationListener {
    private final HomeActivity activity;

    HomeLocationListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Updates happen only when a location is present and its getErrorCode() value is 0.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            activity.new WeatherTask(activity, aMapLocation.getCity()).startLoading();
        }
    }
}
