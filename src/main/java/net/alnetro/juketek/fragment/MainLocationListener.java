package net.alnetro.juketek.fragment;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;

/**
 * Passes a location result to MainFragment only when the location is non-null and its error code is 0.
 */
final class MainLocationListener implements AMapLocationListener {
	final MainFragment fragment;

	@Override
	public final void onLocationChanged(AMapLocation aMapLocation) {
		if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
			MainFragment.postToUi(fragment, aMapLocation.getCity());
		}
	}

	MainLocationListener(MainFragment fragment) {
		this.fragment = fragment;
	}
}
