/*
 * Pushes the activity's config JSON to the page as a single-quoted argument of JavaScript
 * setConfig, but only when both the web view and the device are set.
 */
package net.alnetro.juketek.activity;

final class DeviceDataConfigTask
        implements Runnable
{
    final DeviceDataActivity activity;

    DeviceDataConfigTask(DeviceDataActivity activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        if(activity.webView != null && activity.device != null)
        {
            activity.webView.loadUrl((new StringBuilder("javascript:setConfig('")).append(activity.buildConfigJson()).append("')").toString());
        }
    }
}
