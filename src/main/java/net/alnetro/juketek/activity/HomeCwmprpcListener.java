/*
 * Applies config-change reports to the home screen's device list. The sender of each CwmprpcIQ is
 * matched against every device LID, and a ConfigChanged inform copies the changed values into that
 * record before the UI update is posted through HomeRosterUpdateRunnable.
 */
package net.alnetro.juketek.activity;

import android.text.TextUtils;

import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.linkus.sdk.cwmprpc.CwmprpcIQ;
import net.alnetro.linkus.sdk.cwmprpc.Inform;
import net.alnetro.linkus.sdk.listener.SuccessListener;

import org.jivesoftware.smack.util.StringUtils;

final class HomeCwmprpcListener implements SuccessListener {
    /**
     * Package-visible so HomeRosterUpdateRunnable can reach the activity's device adapter.
     */
    final HomeActivity activity;

    HomeCwmprpcListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        CwmprpcIQ cwmprpcIQ = (CwmprpcIQ) result;
        for (RosterItemDB rosterItem : activity.devices) {
            // The resource part of the sender address is removed and case is ignored, so an
            // address with a resource suffix still matches the bare LID.
            if (rosterItem.LID.equalsIgnoreCase(StringUtils.parseBareAddress(cwmprpcIQ.getFrom()))) {
                if (cwmprpcIQ.inform != null) {
                    if (cwmprpcIQ.inform.reason == Inform.Reason.ConfigChanged) {
                        // Values are copied only for devices the app supports, but the UI update
                        // below is posted for every matched ConfigChanged report either way.
                        if (rosterItem.isAppSupportDevice()) {
                            // 地暖
                            if (!TextUtils.isEmpty(cwmprpcIQ.inform.
                                    configChangedList.get("Device.FloorHeat.Switch"))) {
                                rosterItem.jukepower = cwmprpcIQ.inform.
                                        configChangedList.get("Device.FloorHeat.Switch");
                            }
                            if (!TextUtils.isEmpty(cwmprpcIQ.inform.
                                    configChangedList.get("Device.FloorHeat.CurTemper"))) {
                                rosterItem.jukecurTemp = cwmprpcIQ.inform.
                                        configChangedList.get("Device.FloorHeat.CurTemper");
                            }
                            if (!TextUtils.isEmpty(cwmprpcIQ.inform.
                                    configChangedList.get("Device.FloorHeat.HeatStatus"))) {
                                rosterItem.jukeHeatsta = cwmprpcIQ.inform.
                                        configChangedList.get("Device.FloorHeat.HeatStatus");
                            }
                            // 空调
                            if (rosterItem.isSupportAirConditioner()) {
                                // The two mode keys are read only when the device also supports
                                // air conditioning.
                                if (!TextUtils.isEmpty(cwmprpcIQ.inform.
                                        configChangedList.get("D.Sjk.Ac.Qmode"))) {
                                    rosterItem.jukeQmode = cwmprpcIQ.inform.
                                            configChangedList.get("D.Sjk.Ac.Qmode");
                                }
                                if (!TextUtils.isEmpty(cwmprpcIQ.inform.
                                        configChangedList.get("D.Sjk.Mode"))) {
                                    rosterItem.jukeMode = cwmprpcIQ.inform.
                                            configChangedList.get("D.Sjk.Mode");
                                }
                            }
                            // 地暖、空调
                            if (!TextUtils.isEmpty(cwmprpcIQ.inform.
                                    configChangedList.get("Device.FloorHeat.WorkMode"))) {
                                // The work-mode key applies to any supported device, outside the
                                // air-conditioner check.
                                rosterItem.jukeworkmode = cwmprpcIQ.inform.
                                        configChangedList.get("Device.FloorHeat.WorkMode");
                            }
                        }
                        // The loop does not stop at the first match, so every record with a
                        // matching LID gets updated and gets its own posted update.
                        activity.runOnUiThread(new HomeRosterUpdateRunnable(this,rosterItem));
                    }
                }
            }
        }
    }
}
