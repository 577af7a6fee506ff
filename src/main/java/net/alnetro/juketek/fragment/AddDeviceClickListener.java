package net.alnetro.juketek.fragment;

import android.view.View;

/**
 * Sends clicks to DeviceFragment.showAddPopup for the owning fragment.
 */
final class AddDeviceClickListener implements android.view.View.OnClickListener {
	/**
	 * Held for the listener's whole life, so the popup always opens for this fragment.
	 */
	final DeviceFragment fragment;

	@Override
	public final void onClick(View view) {
		DeviceFragment.showAddPopup(fragment);
	}

	AddDeviceClickListener(DeviceFragment fragment) {
		this.fragment = fragment;
	}
}
