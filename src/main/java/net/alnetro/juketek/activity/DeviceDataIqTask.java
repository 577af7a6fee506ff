/*
 * Runs on the UI thread and gives the child element XML of a matched IQ to the data activity's
 * showDeviceData.
 */
package net.alnetro.juketek.activity;

import net.alnetro.linkus.sdk.cwmprpc.CwmprpcIQ;

final class DeviceDataIqTask implements Runnable
{
    final CwmprpcIQ iq;

    final DeviceDataIqListener listener;

    DeviceDataIqTask(DeviceDataIqListener listener, CwmprpcIQ iq)
    {
        this.listener = listener;
        this.iq = iq;
    }

    public final void run()
    {
        listener.activity.showDeviceData(iq.getChildElementXML());
    }
}
