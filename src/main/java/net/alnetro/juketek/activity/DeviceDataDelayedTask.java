/*
 * Posted from the web view client; when it fires, it starts a new FirmwareCheckTask on that
 * client's activity.
 */
package net.alnetro.juketek.activity;

final class DeviceDataDelayedTask
        implements Runnable
{
    final DeviceDataWebViewClient webViewClient;

    DeviceDataDelayedTask(DeviceDataWebViewClient deviceDataWebViewClient)
    {
        webViewClient = deviceDataWebViewClient;
    }

    public final void run()
    {
        webViewClient.activity.new FirmwareCheckTask().startLoading();
    }
}
