/*
 * Opens MainFragment's add-device popup for clicks on the juke_home_add_device view; clicks from
 * any other view id are ignored.
 */
package net.alnetro.juketek.fragment;

import android.view.View;

import net.alnetro.juketek.R;

final class MainAddDeviceClickListener implements android.view.View.OnClickListener {
	final MainFragment fragment;

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		default:
			break;
		case R.id.juke_home_add_device:
			MainFragment.showAddPopup(fragment);
			break;
		}
	}

	MainAddDeviceClickListener(MainFragment fragment) {
		this.fragment = fragment;
	}
}
