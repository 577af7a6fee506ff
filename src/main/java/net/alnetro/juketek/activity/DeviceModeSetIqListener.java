/*
 * Keeps only CWMP RPC IQs whose sender's bare address, without any /resource part, matches the
 * mode-set device's LID. Each match goes to the UI thread as a DeviceModeSetIqTask.
 */
package net.alnetro.juketek.activity;

import net.alnetro.linkus.sdk.cwmprpc.CwmprpcIQ;
import net.alnetro.linkus.sdk.listener.SuccessListener;

import org.jivesoftware.smack.util.StringUtils;

final class DeviceModeSetIqListener
    implements SuccessListener
{
    final DeviceModeSetActivity activity;

    DeviceModeSetIqListener(DeviceModeSetActivity activity)
    {
        this.activity = activity;
    }

    public final void onSuccess(Object obj)
    {
        CwmprpcIQ iq = (CwmprpcIQ) obj;
        if(activity.device.LID.equals(StringUtils.parseBareAddress(iq.getFrom())))
            activity.runOnUiThread(new DeviceModeSetIqTask(this, iq));
    }
}
