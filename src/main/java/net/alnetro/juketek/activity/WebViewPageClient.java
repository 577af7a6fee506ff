/*
 * Keeps link navigation inside the screen's WebView by loading every URL in it and reporting it
 * handled. It also hides the loading indicator when each page finishes.
 */
package net.alnetro.juketek.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WebViewPageClient extends WebViewClient {

	final WebViewActivity activity;

	WebViewPageClient(WebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		activity.hideLoading();
	}
}
