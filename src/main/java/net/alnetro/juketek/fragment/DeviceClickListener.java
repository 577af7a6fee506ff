package net.alnetro.juketek.fragment;

import android.view.View;

/**
 * Sends clicks to DeviceFragment.showAddPopup for the owning fragment.
 */
final class DeviceClickListener implements android.view.View.OnClickListener {
	final DeviceFragment device;

	@Override
	public final void onClick(View view) {
		DeviceFragment.showAddPopup(device);
	}

	DeviceClickListener(DeviceFragment devicefragment) {
		device = devicefragment;
	}
}
