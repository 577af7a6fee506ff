/*
 * Drives the data page's web view. URLs with the linkusopenurl: prefix go to an outside app, and a
 * load error brings up the skin-loading layout. A finished page triggers a view refresh, the
 * config push and hiding the loader, in that order.
 */
package net.alnetro.juketek.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class DeviceDataWebViewClient extends WebViewClient
{
    final DeviceDataActivity activity;

    DeviceDataWebViewClient(DeviceDataActivity activity)
    {
        this.activity = activity;
    }

    public final boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        DeviceDataActivity.logger.e((new StringBuilder()).append("shouldOverrideUrlLoading----").append(url).toString());
        boolean flag = false;
        // URLs with this prefix are opened outside the web view
        if (url.startsWith("linkusopenurl:")) {
            // Drops the 14-character prefix, so linkusopenurl:abc becomes abc; returning true then
            // keeps the web view from loading it, while other URLs return false and load in place.
            url = url.substring(14, url.length());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component and the selector leaves the choice of target to intent
            // resolution by action, data and category.
            intent.setComponent(null);
            intent.setSelector(null);
            activity.startActivity(intent);
            flag = true;
        }
        return flag;
    }

    public final void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        super.onPageStarted(view, url, favicon);
    }

    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // The skin-loading layout shows on load errors.
        activity.loadSkinLayout.setVisibility(View.VISIBLE);
    }

    public final void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        activity.refreshView();
        new DeviceDataConfigTask(activity).run();
        activity.hideLoading();
        // For an online device a firmware check starts 8000 ms later through the activity's
        // handler; an offline device gets no check.
        if (activity.device.isOnline())
            activity.handler.postDelayed(new DeviceDataDelayedTask(this), 8000L);
    }
}
