/*
 * Starts a CwmprpcTask on the mode-set activity for its device's LID, carrying the request type
 * and content given by the JavaScript bridge.
 */
package net.alnetro.juketek.activity;

final class DeviceModeSetRequestTask
    implements Runnable
{
    final DeviceModeSetActivity.JsBridge holder;
    final String content;
    final int requestType;

    DeviceModeSetRequestTask(DeviceModeSetActivity.JsBridge holder, int requestType, String content)
    {
        this.holder = holder;
        this.requestType = requestType;
        this.content = content;
    }

    public final void run()
    {
        holder.activity.new CwmprpcTask(holder.activity.device.LID, requestType, content).startLoading();
    }
}
