/*
 * Applies a device's config-changed report to DeviceFragment's device list and refreshes the
 * matching rows on the UI thread. An entry is updated when its LID equals the sender's bare
 * address, ignoring case, and the inform's reason is ConfigChanged.
 */
package net.alnetro.juketek.fragment;

import android.text.TextUtils;

import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.linkus.sdk.cwmprpc.CwmprpcIQ;
import net.alnetro.linkus.sdk.cwmprpc.Inform;
import net.alnetro.linkus.sdk.listener.SuccessListener;

import org.jivesoftware.smack.util.StringUtils;

final class DeviceConfigListener implements SuccessListener {
	final DeviceFragment fragment;

	@Override
	public final void onSuccess(Object obj) {
		CwmprpcIQ cwmprpciq = (CwmprpcIQ) obj;
		for (RosterItemDB rosteritemdb : fragment.devices) {
			if (rosteritemdb.LID.equalsIgnoreCase(StringUtils.parseBareAddress(cwmprpciq.getFrom())) && cwmprpciq.inform != null && cwmprpciq.inform.reason == Inform.Reason.ConfigChanged) {
				// Entries that are not app-supported keep their fields but still get a row
				// refresh.
				if (rosteritemdb.isAppSupportDevice()) {
					String power = cwmprpciq.inform.configChangedList.get("Device.FloorHeat.Switch");
					// Only non-empty values overwrite: with Switch mapped to "1" and CurTemper to
					// "", jukepower becomes "1" and jukecurTemp keeps its old value.
					if (!TextUtils.isEmpty(power)) {
						rosteritemdb.jukepower = power;
					}
					String temper = cwmprpciq.inform.configChangedList.get("Device.FloorHeat.CurTemper");
					if (!TextUtils.isEmpty(temper)) {
						rosteritemdb.jukecurTemp = temper;
					}
					String heatsta = cwmprpciq.inform.configChangedList.get("Device.FloorHeat.HeatStatus");
					if (!TextUtils.isEmpty(heatsta)) {
						rosteritemdb.jukeHeatsta = heatsta;
					}
					// The two air-conditioner keys are read only for devices that support one.
					if (rosteritemdb.isSupportAirConditioner()) {
						String qmode = cwmprpciq.inform.configChangedList.get("D.Sjk.Ac.Qmode");
						if (!TextUtils.isEmpty(qmode)) {
							rosteritemdb.jukeQmode = qmode;
						}
						String mode = cwmprpciq.inform.configChangedList.get("D.Sjk.Mode");
						if (!TextUtils.isEmpty(mode)) {
							rosteritemdb.jukeMode = mode;
						}
					}
					String workmode = cwmprpciq.inform.configChangedList.get("Device.FloorHeat.WorkMode");
					if (!TextUtils.isEmpty(workmode)) {
						rosteritemdb.jukeworkmode = workmode;
					}
				}
				// The adapter row is refreshed through runOnUiThread, with one post for each
				// matching entry.
				fragment.getActivity().runOnUiThread(new DeviceUpdateRunnable(this, rosteritemdb));
			}
		}
	}

	DeviceConfigListener(DeviceFragment fragment) {
		this.fragment = fragment;
	}
}
