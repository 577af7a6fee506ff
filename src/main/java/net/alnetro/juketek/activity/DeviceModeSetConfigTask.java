/*
 * Pushes the mode-set activity's config JSON to the page through JavaScript setConfig when both
 * the web view and the device are set. The same JSON is then logged at debug level, which calls
 * buildConfigJson a second time.
 */
package net.alnetro.juketek.activity;

final class DeviceModeSetConfigTask
        implements Runnable
{
    final DeviceModeSetActivity activity;

    DeviceModeSetConfigTask(DeviceModeSetActivity activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        if(activity.webView != null && activity.device != null)
        {
            activity.webView.loadUrl((new StringBuilder("javascript:setConfig('")).append(activity.buildConfigJson()).append("')").toString());
            DeviceModeSetActivity.logger.d((new StringBuilder("####### \u521d\u59cbjs\u914d\u7f6e\u53c2\u6570 ")).append(activity.buildConfigJson()).toString());
        }
    }
}
