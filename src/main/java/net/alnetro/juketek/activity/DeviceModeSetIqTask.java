package net.alnetro.juketek.activity;

import net.alnetro.linkus.sdk.cwmprpc.CwmprpcIQ;

/**
 * Hands the reply's child XML to the activity on the UI thread.
 */
final class DeviceModeSetIqTask
    implements Runnable
{
    final CwmprpcIQ iq;
    final DeviceModeSetIqListener listener;

    DeviceModeSetIqTask(DeviceModeSetIqListener devicemodesetiqlistener, CwmprpcIQ cwmprpciq)
    {
        listener = devicemodesetiqlistener;
        iq = cwmprpciq;
    }

    public final void run()
    {
        DeviceModeSetActivity.showDeviceData(listener.activity, iq.getChildElementXML());
    }
}
