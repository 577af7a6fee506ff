package net.alnetro.juketek.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import net.alnetro.juketek.R;

/**
 * Displays the page given by the "webview_url" extra, titled by "activityTitle". When the title is
 * the discover string, it acts as a root screen with no back button and the title disabled.
 */
public class WebViewActivity extends BaseActivity {

	private String url = "";
	private String title = "";
	private WebView webView = null;

	@Override
	public final void onRetry() {
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		url = getIntent().getStringExtra("webview_url");
		title = getIntent().getStringExtra("activityTitle");
		initTitleBar();
		hideFunButton();
		initLoadingView();
		showLoading();
		webView = (WebView) findViewById(R.id.webview);
		webView.setWebViewClient(new WebViewPageClient(this));
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Local file URLs can be loaded, but scripts in file pages may not read other files or
		// other origins.
		webSettings.setAllowFileAccess(true);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setUseWideViewPort(true);
		if (title != null) {
			setTitleText(title);
			if (title.equalsIgnoreCase(getString(R.string.discover))) {
				hideBackButton();
				setNavigateVisible(false);
			}
		}
		if (webView != null && url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the discover page every key event is reported as unhandled, so this activity does no
		// back handling there.
		if (getString(R.string.discover).equals(title)) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected final void handleBack() {
		if (webView != null) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				// Loading a blank page and clearing the history before leaving stops the page's
				// content from continuing to run or showing again.
				webView.loadUrl("about:blank");
				webView.clearHistory();
				super.handleBack();
			}
		}
	}
}
