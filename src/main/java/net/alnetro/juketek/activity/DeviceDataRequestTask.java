/*
 * Starts a CwmprpcTask for the current device's LID with the request type and content passed in
 * from the JavaScript bridge. The device is read when the task runs, not when it is built.
 */
package net.alnetro.juketek.activity;

final class DeviceDataRequestTask
        implements Runnable
{
    final DeviceDataActivity.JsBridge holder;
    final String content;
    final int requestType;

    DeviceDataRequestTask(DeviceDataActivity.JsBridge holder, int requestType, String content)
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
