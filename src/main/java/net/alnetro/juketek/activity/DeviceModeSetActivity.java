/*
 * Shows a device's settings page from its skin directory in a WebView and bridges that page to the
 * device. onCreate reads the device from the intent, registers a CWMP RPC listener that onDestroy
 * removes, and builds a JSConfig. The config holds the user address, device id, online flag, auth,
 * token, device type, base URL, screen width, locale and phone MAC. JsBridge, exposed to the page
 * as "app", returns that config and stores key/value strings. It also forwards XMPP requests
 * through a UI-thread task and reads or writes BLE characteristics. showDeviceData pushes data
 * back into the page by calling its JavaScript function. Back presses walk the page's history
 * before leaving the screen.
 */
package net.alnetro.juketek.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.JSConfig;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.bean.SkinInfo;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.listener.JavascriptCallback;
import net.alnetro.linkus.helper.JsonUtils;
import net.alnetro.linkus.helper.PrefsStore;
import net.alnetro.linkus.helper.app.DataLoader;
import net.alnetro.linkus.helper.view.ScreenUtils;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.LinkusLogger;
import net.alnetro.linkus.sdk.cwmprpc.CwmprpcIQ;
import net.alnetro.linkus.sdk.http.HttpManagerImpl;
import net.alnetro.linkus.sdk.listener.SuccessListener;
import net.alnetro.linkus.sdk.manager.DeviceManager;
import net.alnetro.linkus.sdk.manager.ManagerFactory;
import net.alnetro.linkus.sdk.onboarding.WifiHelper;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class DeviceModeSetActivity extends BaseActivity {

	WebView webView;
	static LinkusLogger logger = LinkusLogger.getLogger(FeedbackActivity.class.getSimpleName());

	/**
	 * Runs DeviceModeSetConfigTask with this activity on the UI thread, so it can be called from
	 * any thread.
	 */
	static void postUiUpdate(DeviceModeSetActivity activity) {
		activity.runOnUiThread(new DeviceModeSetConfigTask(activity));
	}

	// Passes the device data to the page's showDeviceData() function
	static void showDeviceData(DeviceModeSetActivity activity, String data) {
		if (data != null && activity.webView != null) {
			// Single quotes become double quotes so the data can't end the single-quoted
			// JavaScript string early; for example {'t':1} is passed as {"t":1}.
			activity.webView.loadUrl("javascript:showDeviceData('" + data.replaceAll("'", "\"") + "')");
		}
	}

	static void postUiRefresh(DeviceModeSetActivity activity) {
		activity.runOnUiThread(new DeviceModeSetUiRefreshTask(activity));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_modeset);
		webView = (WebView) findViewById(R.id.web_view);
		// The device must be present in the intent under "rostem_item_seri", since the config and
		// every bridge call dereference it.
		device = (RosterItemDB) getIntent().getSerializableExtra("rostem_item_seri");
		ManagerFactory.getDeviceManager().addCwmprpcIQListener(cwmprpcListener);

		// If getToken throws, the config starts with a null token; buildConfigJson fetches it
		// again on each getConfig.
		String token = null;
		try {
			token = ManagerFactory.getConnectionManager().getToken();
		} catch (LinkusException e) {
			logger.e(e);
		}
		// The online state is sent as the string "1" or "0" rather than a boolean.
		jsConfig = new JSConfig(LinkusApplication.getCurrentUser().userBareAddress, device.LID, device.isOnline() ? "1"
				: "0", device.getAuth().toString(), token, device.devicetype, HttpManagerImpl.BASE_URL);
		jsConfig.width = ScreenUtils.getScreenWidth(getApplicationContext());
		jsConfig.lang = this.getResources().getConfiguration().locale.toString();

		jsConfig.phonemac = new WifiHelper(getApplicationContext()).getMacAddress();

		initTitleBar();
		setTitleResource(R.string.temp_control_strategy_set);

		initLoadingView();
		showLoading();

		webView.setHorizontalScrollBarEnabled(false);
		// 启用javascript
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// File access is needed because the page is loaded from a file URI. File pages still may
		// not read other files or other origins through script.
		settings.setAllowFileAccess(true);
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowUniversalAccessFromFileURLs(false);

		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);

		webView.setWebViewClient(new DeviceModeSetWebViewClient(this));
		webView.addJavascriptInterface(new JsBridge(), "app");
		SkinInfo info = DaoProvider.getSkinDao().getSkinInfoById(device.skinId);
		// Without a stored skin for device.skinId no page is loaded at all.
		if (info != null) {
			File file = new File(info.localUri);
			Uri uri = Uri.fromFile(file);
			uri = Uri.withAppendedPath(uri, "settings/index.html");
			webView.loadUrl(uri.toString());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private JSConfig jsConfig;
	private SuccessListener<CwmprpcIQ> cwmprpcListener = new DeviceModeSetIqListener(
        DeviceModeSetActivity.this);

	/**
	 * Sends one CWMP RPC query for a device: mode 1 sends a SET IQ and any other value sends a
	 * GET. Failures are shown to the user only for SET; a failed GET is silent.
	 */
	final class CwmprpcTask extends DataLoader {
		private String lid;
		private int mode;// 1 set, otherwise get
		private String query;
		private LinkusException error;

		public CwmprpcTask(String lid, int mode, String query) {
			super(DeviceModeSetActivity.this);
			this.lid = lid;
			this.mode = mode;
			this.query = query;
		}

		@Override
		protected Void loadData() {
			try {
				CwmprpcIQ iq = null;
				if (mode == 1) {
					iq = DeviceManager.createCwmprpcIQ(LinkusApplication.getCurrentUser().userBareAddress, lid,
							IQ.Type.SET);
				} else {
					iq = DeviceManager.createCwmprpcIQ(LinkusApplication.getCurrentUser().userBareAddress, lid,
							IQ.Type.GET);
				}
				iq.setCwmprpcQueryStr(query);
				ManagerFactory.getDeviceManager().sendCwmprpcIQ(iq, null);
			} catch (LinkusException e) {
				error = e;
			}
			return null;
		}

		@Override
		protected void onDataLoaded(Object result) {
			super.onDataLoaded(result);
			if (error != null) {
				if (mode == 1) {
					showError(error);
				}
			}
		}
	};

	RosterItemDB device;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the listener added in onCreate so the device manager stops calling into this
		// destroyed activity.
		ManagerFactory.getDeviceManager().removeCwmprpcIQListener(cwmprpcListener);
	}

	@Override
	public void onRetry() {
	}

	final class JsBridge implements JavascriptCallback {
		final DeviceModeSetActivity activity = DeviceModeSetActivity.this;

		@JavascriptInterface
		public String getConfig() {
			// Builds fresh JSON on every call, so the page sees the current token and online
			// state.
			return buildConfigJson();
		}

		@JavascriptInterface
		public void saveData(String key, String value) {
			// Lets the page keep string values in the app's preferences; loadData reads them back
			// by the same key.
			PrefsStore.putString(getApplicationContext(), key, value);
		}

		@JavascriptInterface
		public String loadData(String key) {
			return PrefsStore.getString(getApplicationContext(), key);
		}

		@JavascriptInterface
		public void log(String msg) {
			logger.e(msg);
		}

		@JavascriptInterface
		public void setTitle(String title) {

		}

		@JavascriptInterface
		public void modifyTitleColor(String color) {
			// JavascriptInterface methods are called off the UI thread, so the color change is
			// posted to it.
			runOnUiThread(new DeviceModeSetColorTask(this, color));
		}

		@JavascriptInterface
		public void callNumber(String account, String typestr) {
			Boolean.parseBoolean(typestr);
		}

		@JavascriptInterface
		public void sendXmppPacket(String type, final String msg) {
			// Requests for an offline device are dropped with a log entry; the page gets no error
			// back.
			if (!device.isOnline()) {
				logger.e("device invisible , sendXmppPacket intercept....");
				return;
			}
			try {
				// A non-numeric type throws NumberFormatException, which is caught and logged, so
				// no request is posted.
				final int mode = Integer.parseInt(type);
				runOnUiThread(new DeviceModeSetRequestTask(this, mode, msg));
			} catch (Exception e) {
				logger.e(e);
			}
		}

		@JavascriptInterface
		public void openFtpExplorer(String account, String password, String address, String title) {
		}

		/**
		 * 获取数据
		 */
		@JavascriptInterface
		public String bLERequestData(String sids) {
			logger.e("bLERequestData: " + sids);
			// Blocks the calling bridge thread until the Bluetooth manager returns, then hands the
			// values straight back to the page.
			String values = ManagerFactory.getBlueToothDeviceManager().getCharacteristicValues(sids);
			logger.e("bLEResponse : " + values);
			return values;
		}

		/**
		 * 异步获取数据
		 */
		@JavascriptInterface
		public void bLERequestDataAsync(String sids) {
			try {
				JSONObject object = new JSONObject(sids);
				// The argument must be a JSON object; optString yields an empty string for a
				// missing sid or cid. Malformed JSON is only logged.
				String sid = object.optString("sid");
				String cid = object.optString("cid");
				ManagerFactory.getBlueToothDeviceManager().readCharacteristicValue(device.LID, sid, cid);
			} catch (JSONException e) {
				logger.e(e);
			}
		}

		/**
		 * 发送数据
		 */
		@JavascriptInterface
		public void bLECommand(String order) {
			logger.e("bLECommand: " + order);
			try {
				// The order JSON carries sid, cid and value, and value goes unchanged to the
				// manager's Base64 write method. Missing keys become empty strings.
				JSONObject object = new JSONObject(order);
				String sid = object.optString("sid");
				String cid = object.optString("cid");
				String value = object.optString("value");
				ManagerFactory.getBlueToothDeviceManager().writeCharacteristicValueBase64(device.LID, sid, cid, value);
			} catch (JSONException e) {
				logger.e(e);
			}
		}

		@JavascriptInterface
		public void bLESetLossDistance(String distance) {
		}

	}

	final String buildConfigJson() {

		String token = null;
		try {
			token = ManagerFactory.getConnectionManager().getToken();
		} catch (LinkusException e) {
			logger.e(e);
		}
		// The token and online flag are refreshed on each call, while the other config fields keep
		// their onCreate values.
		jsConfig.token = token;
		jsConfig.online = device.isOnline() ? "1" : "0";
		return JsonUtils.toJson(jsConfig);
	}

	@Override
	protected void handleBack() {
		if (webView != null) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				// Loading about:blank and clearing history stops the settings page before the
				// default back handling closes the screen.
				webView.loadUrl("about:blank"); // clear webview
				webView.clearHistory();
				super.handleBack();
			}
		}

	}

}
