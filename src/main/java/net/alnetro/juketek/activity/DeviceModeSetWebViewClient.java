/*
 * When the mode-set page finishes loading, posts a UI refresh and then a UI update through the
 * activity's static helpers, and then hides the loading indicator.
 */
package net.alnetro.juketek.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class DeviceModeSetWebViewClient extends WebViewClient
{
    final DeviceModeSetActivity activity;

    DeviceModeSetWebViewClient(DeviceModeSetActivity activity)
    {
        this.activity = activity;
    }

    public final void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        DeviceModeSetActivity.postUiRefresh(activity);
        DeviceModeSetActivity.postUiUpdate(activity);
        activity.hideLoading();
    }
}
