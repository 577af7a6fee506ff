/*
 * Applies a device's config-changed report to MainFragment's device list and refreshes that
 * device's work status in the grid on the UI thread. It follows the same rules as
 * DeviceConfigListener: the same keys, the same LID and reason check, and the same skipping of
 * empty values.
 */
package net.alnetro.juketek.fragment;

import android.text.TextUtils;

import java.util.Iterator;

import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.linkus.sdk.cwmprpc.CwmprpcIQ;
import net.alnetro.linkus.sdk.cwmprpc.Inform;
import net.alnetro.linkus.sdk.listener.SuccessListener;

import org.jivesoftware.smack.util.StringUtils;

final class MainConfigListener implements SuccessListener {
	final MainFragment fragment;

	@Override
	public final void onSuccess(Object obj) {
		CwmprpcIQ cwmprpciq = (CwmprpcIQ) obj;
		Iterator<RosterItemDB> iterator = fragment.devices.iterator();
		// The loop ends only at the return once the iterator runs out; each matching entry is
		// handled on the way.
		do {
			if (!iterator.hasNext()) {
				return;
			}
			RosterItemDB device = iterator.next();
			if (device.LID.equalsIgnoreCase(StringUtils.parseBareAddress(cwmprpciq.getFrom())) && cwmprpciq.inform != null && cwmprpciq.inform.reason == Inform.Reason.ConfigChanged) {
				// Devices that are not app-supported get no field changes, but their grid cell is
				// still refreshed.
				if (device.isAppSupportDevice()) {
					String power = cwmprpciq.inform.configChangedList.get("Device.FloorHeat.Switch");
					// An empty or missing value leaves the stored field as it was.
					if (!TextUtils.isEmpty(power)) {
						device.jukepower = power;
					}
					String temper = cwmprpciq.inform.configChangedList.get("Device.FloorHeat.CurTemper");
					if (!TextUtils.isEmpty(temper)) {
						device.jukecurTemp = temper;
					}
					String heatsta = cwmprpciq.inform.configChangedList.get("Device.FloorHeat.HeatStatus");
					if (!TextUtils.isEmpty(heatsta)) {
						device.jukeHeatsta = heatsta;
					}
					// Air-conditioner quick mode and mode are applied only when the device
					// supports an air conditioner.
					if (device.isSupportAirConditioner()) {
						String qmode = cwmprpciq.inform.configChangedList.get("D.Sjk.Ac.Qmode");
						if (!TextUtils.isEmpty(qmode)) {
							device.jukeQmode = qmode;
						}
						String mode = cwmprpciq.inform.configChangedList.get("D.Sjk.Mode");
						if (!TextUtils.isEmpty(mode)) {
							device.jukeMode = mode;
						}
					}
					String workmode = cwmprpciq.inform.configChangedList.get("Device.FloorHeat.WorkMode");
					if (!TextUtils.isEmpty(workmode)) {
						device.jukeworkmode = workmode;
					}
				}
				fragment.getActivity().runOnUiThread(new MainUpdateRunnable(this, device));
			}
		} while (true);
	}

	MainConfigListener(MainFragment fragment) {
		this.fragment = fragment;
	}
}
