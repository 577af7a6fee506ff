package net.alnetro.juketek.activity;

import android.view.View;
import android.widget.AdapterView;

import net.alnetro.juketek.bean.DeviceType;

/**
 * Opens the skin list of the tapped device type, checking for updates when the type is marked new.
 */
final class SkinDeviceItemClickListener implements AdapterView.OnItemClickListener {

	final SkinMgrAllDeviceActivity activity;

	SkinDeviceItemClickListener(SkinMgrAllDeviceActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DeviceType type = activity.deviceAdapter.getItem(position);
		// The new-type set is checked with a string, so device_type is converted before the
		// lookup.
		activity.openDeviceSkins(type, activity.deviceAdapter.getNewTypes().contains(String.valueOf(type.device_type)));
	}
}
