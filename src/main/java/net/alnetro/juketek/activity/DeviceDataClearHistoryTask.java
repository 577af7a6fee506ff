/*
 * Clears the back/forward history of the data activity's web view; webView must be non-null when
 * this runs.
 */
package net.alnetro.juketek.activity;

final class DeviceDataClearHistoryTask
    implements Runnable
{

    final DeviceDataActivity activity;

    DeviceDataClearHistoryTask(DeviceDataActivity activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        activity.webView.clearHistory();
    }
}
