/*
 * Sends centralized control commands from the buttons in DeviceControlAdapter's control row to
 * every device whose position is in the adapter's selectedPositions. For each device, the comfort
 * and outside buttons choose between an air-conditioner parameter and the floor-heat work mode,
 * using the jukeMode that DeviceLoadTask filled in. Switch-off goes through the adapter's
 * sendToSelected instead.
 */
package net.alnetro.juketek.adapter;

import android.view.View;

import java.util.Iterator;

import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.util.ModeHelper;

final class ControlModeClickListener
implements android.view.View.OnClickListener
{

    @Override
    public final void onClick(View view)
    {
        // With nothing selected, a toast is shown and no button sends any command.
        if (owner.selectedPositions.size() == 0)
        {
        	owner.activity.showToastMessage("\u8BF7\u9009\u62E9\u8BBE\u5907");
            return;
        }
        Iterator iterator;
        Integer integer;
        int i;
        RosterItemDB device;
        switch (view.getId())
        {
        case R.id.mode_comfort:
        	// Each selected index is looked up in owner.devices, so the indices must still match
        	// that list's order.
        	for (iterator = owner.selectedPositions.iterator(); iterator.hasNext();)
            {
                integer = (Integer)iterator.next();
                i = integer.intValue();
                device = owner.devices.get(i);
                // Example: a selected device that supports an air conditioner, and whose jukeMode
                // passes ModeHelper.isJukeMode, gets D.Sjk.Ac.Qmode set to acQModeComfort. A
                // device that fails that check, or has no air conditioner, gets
                // Device.FloorHeat.WorkMode set to workModeComfort.
                if (device.isSupportAirConditioner())
                {
                    if (ModeHelper.isJukeMode(device.jukeMode))
                    {
                        DeviceControlAdapter.sendParameter(device.LID, "D.Sjk.Ac.Qmode", ModeHelper.acQModeComfort);
                    } else
                    {
                        DeviceControlAdapter.sendParameter(device.LID, "Device.FloorHeat.WorkMode", ModeHelper.workModeComfort);
                    }
                } else
                {
                    DeviceControlAdapter.sendParameter(device.LID, "Device.FloorHeat.WorkMode", ModeHelper.workModeComfort);
                }
            }
        	owner.activity.showToastMessage("\u6307\u4EE4\u5DF2\u4E0B\u53D1");
            return;

        case R.id.mode_outside:
        	// Same per-device choice as the comfort case, using the outside values.
        	for (iterator = owner.selectedPositions.iterator(); iterator.hasNext();)
            {
                integer = (Integer)iterator.next();
                i = integer.intValue();
                device = owner.devices.get(i);
                if (device.isSupportAirConditioner())
                {
                    if (ModeHelper.isJukeMode(device.jukeMode))
                    {
                        DeviceControlAdapter.sendParameter(device.LID, "D.Sjk.Ac.Qmode", ModeHelper.acQModeOutside);
                    } else
                    {
                        DeviceControlAdapter.sendParameter(device.LID, "Device.FloorHeat.WorkMode", ModeHelper.workModeOutside);
                    }
                } else
                {
                    DeviceControlAdapter.sendParameter(device.LID, "Device.FloorHeat.WorkMode", ModeHelper.workModeOutside);
                }
            }
        	owner.activity.showToastMessage("\u6307\u4EE4\u5DF2\u4E0B\u53D1");
            return;
        case R.id.switch_off:
        	// sendToSelected shows its own confirmation toast, so this case breaks instead of
        	// showing one here.
        	owner.sendToSelected("Device.FloorHeat.Switch", ModeHelper.switchOff);
            break;
        // Clicks from any other view id do nothing.
        default:
        	break;
        }
       
    }

    /**
     * Adapter whose devices, selection and activity this listener reads. One instance is shared by
     * all three buttons.
     */
    final DeviceControlAdapter owner;

    ControlModeClickListener(DeviceControlAdapter owner)
    {
        this.owner = owner;
    }
}
