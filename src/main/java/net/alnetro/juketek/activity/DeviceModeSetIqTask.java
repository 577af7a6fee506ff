/*
 * Runs on the UI thread and hands the IQ's child element XML to the static
 * DeviceModeSetActivity.showDeviceData for the listener's activity.
 */
package net.alnetro.juketek.activity;

import net.alnetro.linkus.sdk.cwmprpc.CwmprpcIQ;

final class DeviceModeSetIqTask
    implements Runnable
{
    final CwmprpcIQ iq;
    final DeviceModeSetIqListener listener;

    DeviceModeSetIqTask(DeviceModeSetIqListener listener, CwmprpcIQ iq)
    {
        this.listener = listener;
        this.iq = iq;
    }

    public final void run()
    {
        DeviceModeSetActivity.showDeviceData(listener.activity, iq.getChildElementXML());
    }
}
