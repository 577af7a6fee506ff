package net.alnetro.juketek.activity;

import net.alnetro.linkus.sdk.cwmprpc.CwmprpcIQ;

/**
 * Runs on the UI thread so the activity can update views from the reply's child XML.
 */
final class DeviceDataIqTask implements Runnable
{
    final CwmprpcIQ iq;

    final DeviceDataIqListener listener;

    DeviceDataIqTask(DeviceDataIqListener deviceDataIqlistener, CwmprpcIQ cwmprpciq)
    {
        listener = deviceDataIqlistener;
        iq = cwmprpciq;
    }

    public final void run()
    {
        listener.activity.showDeviceData(iq.getChildElementXML());
    }
}
