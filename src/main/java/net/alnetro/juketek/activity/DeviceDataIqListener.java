/*
 * Receives each successful CWMP RPC IQ but passes on only those whose sender's bare address, the
 * part before any /resource, equals the shown device's LID. A match goes to the UI thread as a
 * DeviceDataIqTask.
 */
package net.alnetro.juketek.activity;

import net.alnetro.linkus.sdk.cwmprpc.CwmprpcIQ;
import net.alnetro.linkus.sdk.listener.SuccessListener;

import org.jivesoftware.smack.util.StringUtils;

final class DeviceDataIqListener implements SuccessListener
{
    final DeviceDataActivity activity;

    DeviceDataIqListener(DeviceDataActivity activity)
    {
        this.activity = activity;
    }

    public final void onSuccess(Object obj)
    {
        CwmprpcIQ iq = (CwmprpcIQ) obj;
        if(activity.device.LID.equals(StringUtils.parseBareAddress(iq.getFrom())))
            activity.runOnUiThread(new DeviceDataIqTask(this, iq));
    }
}
