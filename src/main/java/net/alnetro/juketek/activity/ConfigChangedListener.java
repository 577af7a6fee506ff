/*
 * Handles a configuration-change inform from a device: it finds the matching entries in the
 * activity's device list, copies the reported values into them and posts a UI refresh for each
 * one.
 */
package net.alnetro.juketek.activity;

import android.text.TextUtils;

import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.linkus.sdk.cwmprpc.CwmprpcIQ;
import net.alnetro.linkus.sdk.cwmprpc.Inform;
import net.alnetro.linkus.sdk.listener.SuccessListener;

import org.jivesoftware.smack.util.StringUtils;

final class ConfigChangedListener implements SuccessListener {

    final JukeDevActivity activity;

    ConfigChangedListener(JukeDevActivity activity) {
	this.activity = activity;
    }

    @Override
    public final void onSuccess(Object result) {

	// The result must be a CwmprpcIQ; any other type throws ClassCastException here.
	CwmprpcIQ iq = (CwmprpcIQ) result;
	for (RosterItemDB db : this.activity.devices) {
	    // The sender address is reduced to its bare form, so an address with a resource part still
	    // matches a LID, case ignored; each matching entry is handled.
	    if (db.LID.equalsIgnoreCase(StringUtils.parseBareAddress(iq.getFrom()))) {
		if (iq.inform != null
			&& Inform.Reason.ConfigChanged == iq.inform.reason) {
		    if (db.isAppSupportDevice()) {
			// Keys that are absent or empty leave their field unchanged, so an inform carrying
			// only Device.FloorHeat.Switch updates jukepower alone.
			if (!TextUtils.isEmpty(iq.inform.configChangedList
				.get("Device.FloorHeat.Switch"))) {
			    db.jukepower = iq.inform.configChangedList
				    .get("Device.FloorHeat.Switch");
			}
			if (!TextUtils.isEmpty(iq.inform.configChangedList
				.get("Device.FloorHeat.CurTemper"))) {
			    db.jukecurTemp = iq.inform.configChangedList
				    .get("Device.FloorHeat.CurTemper");
			}
			if (!TextUtils.isEmpty(iq.inform.configChangedList
				.get("Device.FloorHeat.HeatStatus"))) {
			    db.jukeHeatsta = iq.inform.configChangedList
				    .get("Device.FloorHeat.HeatStatus");
			}

			// The two air-conditioner keys are read only for devices that also support an air
			// conditioner.
			if (db.isSupportAirConditioner()) {
			    if (!TextUtils.isEmpty(iq.inform.configChangedList
				    .get("D.Sjk.Ac.Qmode"))) {
				db.jukeQmode = iq.inform.configChangedList
					.get("D.Sjk.Ac.Qmode");
			    }
			    if (!TextUtils.isEmpty(iq.inform.configChangedList
				    .get("D.Sjk.Mode"))) {
				db.jukeMode = iq.inform.configChangedList
					.get("D.Sjk.Mode");
			    }
			}

			if (!TextUtils.isEmpty(iq.inform.configChangedList
				.get("Device.FloorHeat.WorkMode"))) {
			    db.jukeworkmode = iq.inform.configChangedList
				    .get("Device.FloorHeat.WorkMode");
			}

		    }
		    // The refresh is posted even for devices that are not app-supported and had no field
		    // copied.
		    this.activity.runOnUiThread(new ConfigUpdateRunnable(this,
			    db));
		}
	    }
	}
    }
}
