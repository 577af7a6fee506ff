/*
 * Shows one roster device's control page in a WebView and links that page to the device,
 * connection, Bluetooth and skin managers. onCreate reads the device from the intent, builds a
 * JSConfig that the page fetches through the "app" JavaScript interface, and loads either an
 * installed skin's index.html or an index.html bundled in the assets. It then registers listeners
 * that onDestroy removes again. DataLoader tasks check for skin and firmware updates, query or
 * bind a barcode, and send CWMP RPC requests, and each reports back through onDataLoaded. The
 * device field is shared state that the roster observer can replace when the stored record
 * changes.
 */
package net.alnetro.juketek.activity;

import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.DeviceInfoDB;
import net.alnetro.juketek.bean.JSConfig;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.bean.SkinInfo;
import net.alnetro.juketek.cloud.api.ServiceLocator;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.db.dao.SkinDao;
import net.alnetro.juketek.listener.JavascriptCallback;
import net.alnetro.juketek.listener.OnSkinSelectedListener;
import net.alnetro.juketek.provider.JuketekUris;
import net.alnetro.juketek.util.AccountManager;
import net.alnetro.juketek.util.DeviceIdValidator;
import net.alnetro.linkus.helper.JsonUtils;
import net.alnetro.linkus.helper.PrefsStore;
import net.alnetro.linkus.helper.SystemHelper;
import net.alnetro.linkus.helper.app.AbstractActivity;
import net.alnetro.linkus.helper.app.DataLoader;
import net.alnetro.linkus.helper.view.ScreenUtils;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.LinkusLogger;
import net.alnetro.linkus.sdk.bean.FirmwareUpdateInfo;
import net.alnetro.linkus.sdk.bean.RosterItem;
import net.alnetro.linkus.sdk.cwmprpc.CwmprpcIQ;
import net.alnetro.linkus.sdk.http.HttpManagerImpl;
import net.alnetro.linkus.sdk.listener.BleDeviceDistanceChangeListener;
import net.alnetro.linkus.sdk.listener.BleValueUpdatedListener;
import net.alnetro.linkus.sdk.listener.DeviceFirmwareUpdateListener;
import net.alnetro.linkus.sdk.listener.RosterItemListener;
import net.alnetro.linkus.sdk.listener.SuccessListener;
import net.alnetro.linkus.sdk.manager.DeviceManager;
import net.alnetro.linkus.sdk.manager.ManagerFactory;
import net.alnetro.linkus.sdk.onboarding.DeviceQrInfo;
import net.alnetro.linkus.sdk.onboarding.WifiHelper;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.packet.IQ;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceDataActivity extends BaseActivity implements RosterItemListener {
    /**
     * Assigned once in the static initializer at the end of the class, so it is ready before any
     * instance runs.
     */
    static LinkusLogger logger;
    private SkinDao skinDb;
    private Button toSkinMgrButton;
    private SuccessListener<String> loginSuccessListener;
    WebView webView;
    View warnLayout;
    TextView warnText;
    /**
     * Stays null unless a stored DeviceInfoDB exists for this device. It is passed along with
     * every CWMP RPC request that CwmprpcTask sends.
     */
    protected DeviceQrInfo qrInfo;
    View loadSkinLayout;
    /**
     * Built once in onCreate. buildConfigJson then refreshes its token, online and auth fields
     * before each serialisation.
     */
    private JSConfig jsConfig;
    private RosterObserver rosterObserver;
    /**
     * Comes from the intent extra and may later be replaced by RosterObserver. Callbacks compare
     * incoming LIDs against its LID to drop events that belong to other devices.
     */
    RosterItemDB device;
    Handler handler;
    /**
     * These lists stay null until FirmwareCheckTask has run. Only one of the two is filled, chosen
     * by whether the device type counts as a slave device, and both are handed to DetailActivity
     * as extras.
     */
    ArrayList<FirmwareUpdateInfo> wifiFirmwareUpdates;
    ArrayList<FirmwareUpdateInfo> slaveFirmwareUpdates;
    private View.OnClickListener clickListener;
    private DeviceFirmwareUpdateListener firmwareUpdateListener;
    private SuccessListener<CwmprpcIQ> cwmprpcListener;
    private ConnectionListener connectionListener;
    private OnSkinSelectedListener skinListener;
    private BleDeviceDistanceChangeListener distanceListener;
    private BleValueUpdatedListener valueListener;
    
    /**
     * Uses request code 29. It stores this activity's class name under "activity_from", the same
     * key that returnToCaller reads from its own intent.
     */
    protected final void startSkinChooser() {
        final Intent i = new Intent(this, SkinChooseActivity.class);
        i.putExtra("device_lid", this.device.LID);
        i.putExtra("activity_from", this.getClass().getName());
        this.startActivityForResultWithAnim(i, 29);
    }
    
    /**
     * Each listener is created once here, so the exact instances registered in onCreate can be
     * removed in onDestroy. The no-argument Handler binds to the Looper of the constructing
     * thread.
     */
    public DeviceDataActivity() {
        this.qrInfo = null;
        this.handler = new Handler();
        this.wifiFirmwareUpdates = null;
        this.slaveFirmwareUpdates = null;
        this.clickListener = new DeviceDataClickListener(this);
        this.firmwareUpdateListener = new DeviceDataFirmwareListener(this);
        this.cwmprpcListener = new DeviceDataIqListener(this);
        this.connectionListener = new DeviceDataConnectionListener(this);
        this.skinListener = new DeviceDataSkinListener(this);
        this.distanceListener = new DeviceDataDistanceListener(this);
        this.valueListener = new DeviceDataBleValueListener(this);
    }
    
    /**
     * Skipped when data is null or when webView has not been assigned yet. For example, data
     * {'a':1} is sent to the page as showDeviceData('{"a":1}').
     */
    final void showDeviceData(final String data) {
        if (data != null && this.webView != null) {
            // single quotes would end the JavaScript string literal
            this.webView.loadUrl("javascript:showDeviceData('" + data.replaceAll("'", "\"") + "')");
        }
    }
    
    /**
     * Distance events can arrive for any Bluetooth device, so only events whose LID matches this
     * device are moved onto the UI thread.
     */
    final void onDeviceDistanceChanged(final String lid, final float distance) {
        if (this.device.LID.equals(lid)) {
            this.runOnUiThread(new DeviceDataDistanceTask(this, lid, distance));
        }
    }
    
    /**
     * Same LID filter as for distance events: values from other devices' characteristics are
     * dropped before anything moves to the UI thread.
     */
    final void onBleValueChanged(final String lid, final String service, final String characteristic, final String value) {
        if (this.device.LID.equals(lid)) {
            this.runOnUiThread(new DeviceDataBleValueTask(this, lid, service, characteristic, value));
        }
    }
    
    final void postDeviceUpdate() {
        this.runOnUiThread(new DeviceDataUpdateTask(this));
    }
    
    /**
     * Shows the upgrade banner and makes it clickable. After 10000 ms the activity's handler runs
     * a DeviceDataOfflineTask.
     */
    final void showSkinUpgradeWarning() {
        this.warnText.setText(this.getString(R.string.plz_upgrade_skin));
        this.warnLayout.setVisibility(View.VISIBLE);
        this.warnLayout.setOnClickListener(new DeviceDataSkinUpgradeListener(this));
        this.handler.postDelayed(new DeviceDataOfflineTask(this), 10000L);
    }
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_device_data);
        // The extra key is spelled "rostem_item_seri" and must match exactly the key the starting
        // activity uses.
        this.device = (RosterItemDB)this.getIntent().getSerializableExtra("rostem_item_seri");
        // A device that neither exists nor is local ends the screen at once. The early return
        // skips all listener registration, and onDestroy's null check on rosterObserver covers
        // this path.
        if (!this.device.isExist() && !ManagerFactory.getDeviceManager().isLocalDevice(this.device.LID)) {
            this.returnToCaller();
            return;
        }
        final DeviceInfoDB deviceInfo = DaoProvider.getDeviceInfoDao().findByJid(this.device.LID);
        if (deviceInfo != null) {
            this.qrInfo = deviceInfo.getDeviceQrInfo();
        }
        // If fetching the token fails, the error is logged and the config starts with a null
        // token. buildConfigJson fetches the token again on every call.
        String token = null;
        try {
            token = ManagerFactory.getConnectionManager().getToken();
        } catch (LinkusException e) {
            logger.e(e);
        }
		// Online state is encoded as the string "1" or "0", and auth as its toString form, which
		// is the format the page receives.
		this.jsConfig = new JSConfig(LinkusApplication.getCurrentUser().userBareAddress, 
				this.device.LID, this.device.isOnline() ? "1" : "0", this.device.getAuth().toString(), 
				token, this.device.devicetype,
				HttpManagerImpl.BASE_URL);
        this.jsConfig.width = ScreenUtils.getScreenWidth(this.getApplicationContext());
        // Locale.toString yields forms such as "en_US".
        this.jsConfig.lang = this.getResources().getConfiguration().locale.toString();
        this.jsConfig.phonemac = new WifiHelper(this.getApplicationContext()).getMacAddress();
        this.skinDb = DaoProvider.getSkinDao();
        this.initTitleBar();
        this.setTitleText(this.device.displayName);
        this.setFunImage(R.drawable.btn_more);
        this.funcButton.setOnClickListener(this.clickListener);
        this.backButton.setOnClickListener(this.clickListener);
        this.titleView.setEllipsize(TextUtils.TruncateAt.START);
        this.loadSkinLayout = this.findViewById(R.id.load_skin_layout);
        (this.toSkinMgrButton = (Button)this.findViewById(R.id.to_skin_mgr_btn)).setOnClickListener(this.clickListener);
        this.warnLayout = this.findViewById(R.id.warn_layout);
        this.warnText = (TextView)this.findViewById(R.id.warn_text);
        // onCreate runs on the UI thread, so runOnUiThread runs these tasks right away, before
        // webView is assigned on the next line.
        this.refreshDevice();
        (this.webView = (WebView)this.findViewById(R.id.web_view)).setHorizontalScrollBarEnabled(false);
        final WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setUseWideViewPort(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        this.webView.setWebViewClient(new DeviceDataWebViewClient(this));
        // The bridge is exposed to page scripts as the global object "app".
        this.webView.addJavascriptInterface(new JsBridge(), "app");
        // Called after the settings, client and bridge are in place, so the first page load
        // already uses them.
        this.loadSkin();
        if (this.loginSuccessListener == null) {
            this.loginSuccessListener = new DeviceDataSuccessListener(this);
        }
        ManagerFactory.getConnectionManager().addLoginSuccessListener(this.loginSuccessListener);
        ManagerFactory.getDeviceManager().addCwmprpcIQListener(this.cwmprpcListener);
        ManagerFactory.getConnectionManager().addConnectionListener(this.connectionListener);
        // The Handler is created on the UI thread here, so the observer's onChange calls are
        // delivered on that thread.
        this.rosterObserver = new RosterObserver(new Handler());
        // Passing true also reports changes to URIs below rosterItemsUri.
        this.getContentResolver().registerContentObserver(JuketekUris.rosterItemsUri, true, this.rosterObserver);
        DaoProvider.getSkinDao().addListener(this.skinListener);
        ManagerFactory.getBlueToothDeviceManager().addBleDeviceDistanceChangeListener(this.distanceListener);
        ManagerFactory.getBlueToothDeviceManager().addBleCharacteristicChangeListener(this.valueListener);
        ManagerFactory.getDeviceManager().addFirmwareUpdateListener(this.firmwareUpdateListener);
        new SkinCheckTask(this).startLoading();
    }
    
    /**
     * Recreates the caller from the class name stored under "activity_from".
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance forward and clears the activities above
     * it. If the extra is missing or the class cannot be found, the method falls back to goHome.
     */
    public final void returnToCaller() {
        final String callerName = this.getIntent().getStringExtra("activity_from");
        if (callerName != null) {
            try {
                final Intent intent = new Intent(this, Class.forName(callerName));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivityWithAnim(intent);
                return;
            }
            catch (ClassNotFoundException e) {
                DeviceDataActivity.logger.e(e);
            }
        }
        this.goHome();
    }
    
    /**
     * Back first walks the WebView history. Once that history is empty, it blanks the page and
     * clears the history before the default back handling. If onCreate returned early, webView is
     * null and back does nothing here.
     */
    @Override
    protected final void handleBack() {
        if (this.webView == null) {
            return;
        }
        if (this.webView.canGoBack()) {
            this.webView.goBack();
            return;
        }
        this.webView.loadUrl("about:blank");
        this.webView.clearHistory();
        super.handleBack();
    }
    
    /**
     * Removes every registration made in onCreate, using the same listener instances that the
     * constructor created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ManagerFactory.getDeviceManager().removeCwmprpcIQListener(this.cwmprpcListener);
        ManagerFactory.getConnectionManager().removeLoginSuccessListener(this.loginSuccessListener);
        ManagerFactory.getConnectionManager().removeConnectionListener(this.connectionListener);
        if (this.rosterObserver != null) {
            this.getContentResolver().unregisterContentObserver(this.rosterObserver);
        }
        DaoProvider.getSkinDao().removeListener(this.skinListener);
        ManagerFactory.getBlueToothDeviceManager().removeBleDeviceDistanceChangeListener(this.distanceListener);
        ManagerFactory.getBlueToothDeviceManager().removeBleCharacteristicChangeListener(this.valueListener);
        ManagerFactory.getDeviceManager().removeFirmwarUpdateListener(this.firmwareUpdateListener);
    }
    
    /**
     * Both steps go through runOnUiThread, so this method can be called from loader callbacks or
     * from the observer.
     */
    final void refreshDevice() {
        this.refreshView();
        this.runOnUiThread(new DeviceDataConfigTask(this));
    }
    
    /**
     * Picks a page in a fixed order: first the installed skin matching device.skinId, then
     * assets/<devicetype>/index.html, and otherwise the load_skin_layout prompt with its
     * skin-manager button. Any exception, such as an IOException while listing assets, also shows
     * that prompt.
     */
    public final void loadSkin() {
        try {
            if (this.webView == null) {
                return;
            }
            final SkinInfo skinInfo = this.skinDb.getSkinInfoById(this.device.skinId);
            String url;
            if (skinInfo != null && skinInfo.isInstalled()) {
                this.showLoading();
                this.loadSkinLayout.setVisibility(View.GONE);
                url = Uri.withAppendedPath(Uri.fromFile(new File(skinInfo.localUri)), "index.html").toString();
                DeviceDataActivity.logger.i("WebView load uri : " + url);
                this.webView.loadUrl(url);
                // The history of skin pages is cleared with a one-second delay, using the
                // WebView's own message queue.
                this.webView.postDelayed(new DeviceDataClearHistoryTask(this), 1000L);
                return;
            }
            // no installed skin: fall back to the page bundled in the assets for this device type
            String[] list;
            // For devicetype 12 this lists the asset folder "12". A folder that does not exist
            // produces an empty array, so the loop finds nothing and the prompt is shown.
            for (int length = (list = this.getAssets().list(String.valueOf(this.device.devicetype))).length, i = 0; i < length; ++i) {
				if ("index.html".equals(list[i])) {
					this.showLoading();
					this.loadSkinLayout.setVisibility(View.GONE);
					url = "file:///android_asset/" + this.device.devicetype + "/index.html";
					this.webView.loadUrl(url);
					return;
				}
            }
            this.loadSkinLayout.setVisibility(View.VISIBLE);
        }
        catch (Exception e) {
            DeviceDataActivity.logger.e(e);
            this.loadSkinLayout.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The barcode is queried only while it is unknown. A successful query refreshes the
        // device.
        if (this.device.barcode == null) {
            new BarcodeQueryTask(this).startLoading();
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    final void refreshView() {
        this.runOnUiThread(new DeviceDataOfflineTask(this));
    }
    
    /**
     * The page calls this through getConfig, on the WebView's JavaScript thread. Each call
     * re-reads the token and the device's current online and auth values, so an online device
     * reports online "1".
     */
    final String buildConfigJson() {
        String token = null;
        try {
            token = ManagerFactory.getConnectionManager().getToken();
        } catch (LinkusException e) {
            logger.e(e);
        }
        this.jsConfig.token = token;
        this.jsConfig.online = (this.device.isOnline() ? "1" : "0");
        this.jsConfig.auth = this.device.getAuth().toString();
        return JsonUtils.toJson(this.jsConfig);
    }

    @Override
    public final void onRetry() {
    }
    
    /**
     * Uses request code 24. The original caller is passed on so that later screens can return
     * there. The firmware lists can be null if FirmwareCheckTask has not run, and the barcode is
     * added only when it is known.
     */
    public final void openDetail() {
        final Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra("device_lid", this.device.LID);
        intent.putExtra("device_type", this.device.devicetype);
        intent.putExtra("activity_from", this.getIntent().getStringExtra("activity_from"));
        intent.putExtra("wifiFirmwareUpdateInfo", this.wifiFirmwareUpdates);
        intent.putExtra("slaveFirmwareUpdateInfo", this.slaveFirmwareUpdates);
        if (this.device.barcode != null) {
            intent.putExtra("barcode", this.device.barcode);
        }
        intent.putExtra("nickname", this.device.displayName);
        this.startActivityForResultWithAnim(intent, 24);
    }
    
    /**
     * The same code, 25, is used both as the request code and as the "request_code" extra. The raw
     * devicetype is first mapped through AccountManager.
     */
    protected final void openSkinManager() {
        final Intent intent = new Intent(this, SkinMgrListActivity.class);
        intent.putExtra("device_type", AccountManager.getInstance().getDeviceType(this.device.devicetype));
        intent.putExtra("request_code", 25);
        this.startActivityForResultWithAnim(intent, 25);
    }
    
    /**
     * All three roster callbacks filter by LID and then refresh. Presence changes are ignored
     * here.
     */
    @Override
    public void rosterItemAdded(final RosterItem item) {
        if (item.LID.equals(this.device.LID)) {
            this.refreshDevice();
        }
    }
    
    @Override
    public void rosterItemUpdated(final RosterItem item) {
        if (item.LID.equals(this.device.LID)) {
            this.refreshDevice();
        }
    }
    
    @Override
    public void rosterItemRemoved(final RosterItem item) {
        if (item.LID.equals(this.device.LID)) {
            this.refreshDevice();
        }
    }
    
    @Override
    public void presenceChange(final RosterItem item) {
    }
    
    /**
     * After the dialog is confirmed, the barcode scanner is started with request code 14, which
     * onActivityResult handles.
     */
    @Override
    protected final void confirmMessageDialog() {
        super.confirmMessageDialog();
        this.scanBarCode(14);
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results that carry data are handled, and only for code 14. Codes 24, 25
        // and 29 get no handling here beyond the superclass.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 14: {
                    DeviceDataActivity.logger.i("zXing scan result: " + data.getStringExtra("result"));
                    final String barcode = data.getStringExtra("result");
                    if (barcode == null) {
                        return;
                    }
                    // An invalid scan shows a toast and leaves device.barcode unchanged.
                    if (!DeviceIdValidator.isValidDeviceId(barcode)) {
                        this.showToast(R.string.invalid_barcode);
                        return;
                    }
                    // BarcodeBindTask reads device.barcode, so the barcode must be stored before
                    // the task starts.
                    this.device.barcode = barcode;
                    new BarcodeBindTask().startLoading();
                }
            }
        }
    }
    
    /**
     * Registers the scanned barcode against this device and the current user's uid. A
     * LinkusException is kept in error during loading and shown afterwards. Without an error, a
     * success toast is shown and the device refreshed.
     */
    private final class BarcodeBindTask extends DataLoader
    {
        LinkusException error;
        
        public BarcodeBindTask() {
            super(DeviceDataActivity.this);
        }
        
        @Override
        protected final Object loadData() {
            try {
                ServiceLocator.getDeviceApi().addDevice(device.barcode, device.LID, LinkusApplication.getCurrentUser().uid, device.devicetype);
            }
            catch (LinkusException e) {
                DeviceDataActivity.logger.e(e);
                this.error = e;
            }
            return null;
        }
        
        @Override
        protected final void onDataLoaded(final Object data) {
            super.onDataLoaded(data);
            if (this.error != null) {
                DeviceDataActivity.this.showError(this.error);
            }
            else {
                DeviceDataActivity.this.showToast(R.string.scan_success);
                DeviceDataActivity.this.refreshDevice();
            }
        }
    }
    
    /**
     * Reads the device's firmware version with a GetParameterValue call on
     * "Device.DeviceInfo.SoftwareVersion" and asks the device manager for updates to that version.
     * The resulting list is stored in the slave or the Wi-Fi field, depending on the device type.
     * Any non-null list, even an empty one, returns true and switches the "more" button to its
     * highlighted image.
     */
    public final class FirmwareCheckTask extends DataLoader
    {
        public FirmwareCheckTask() {
            super(DeviceDataActivity.this);
        }
        
        @Override
        protected final Object loadData() {
            try {
                DeviceInfoDB deviceInfoDB = DaoProvider.getDeviceInfoDao().findByJid(DeviceDataActivity.this.device.LID);
                if (deviceInfoDB == null) {
                    deviceInfoDB = new DeviceInfoDB(DeviceDataActivity.this.device.LID);
                }
				deviceInfoDB.firmwareversion = ManagerFactory.getDeviceManager().sendGetParameterValue(LinkusApplication.getCurrentUser().userBareAddress, DeviceDataActivity.this.device.LID, "Device.DeviceInfo.SoftwareVersion");
				final ArrayList<FirmwareUpdateInfo> updates = ManagerFactory.getDeviceManager().checkDeviceFirmwareUpdate(String.valueOf(DeviceDataActivity.this.device.devicetype), deviceInfoDB.firmwareversion);
                if (RosterItemDB.isSlaveDevice(DeviceDataActivity.this.device.devicetype)) {
                    DeviceDataActivity.this.slaveFirmwareUpdates = updates;
                }
                else {
                    DeviceDataActivity.this.wifiFirmwareUpdates = updates;
                }
                if (updates != null) {
                    return true;
                }
            }
            catch (LinkusException e) {
                e.printStackTrace();
            }
			return false;
        }
        
        @Override
        protected final void onDataLoaded(final Object data) {
            super.onDataLoaded(data);
            // loadData returns a Boolean on every path, so this cast always succeeds.
            if ((Boolean) data) {
                DeviceDataActivity.this.setFunImage(R.drawable.btn_more_hilight);
            }
            else {
                DeviceDataActivity.this.setFunImage(R.drawable.btn_more);
            }
        }
    }
    
    /**
     * The fetched value overwrites device.barcode even when it is null. Only a non-null barcode
     * returns true and triggers a refresh.
     */
    private final class BarcodeQueryTask extends DataLoader
    {
        public BarcodeQueryTask(final AbstractActivity context) {
            super(context);
        }
        
        private Boolean loadBarcode() {
            try {
                if (DeviceDataActivity.this.device != null) {
                    DeviceDataActivity.this.device.barcode = ServiceLocator.getDeviceApi().getDeviceBarcode(DeviceDataActivity.this.device.LID);
                    if (DeviceDataActivity.this.device.barcode != null) {
                        return true;
                    }
                }
            }
            catch (LinkusException e) {
                e.printStackTrace();
            }
			return false;
        }
        
        @Override
        protected final Object loadData() {
            return this.loadBarcode();
        }
        
        @Override
        protected final void onDataLoaded(final Object result) {
            if ((Boolean) result) {
                DeviceDataActivity.this.refreshDevice();
            }
        }
    }
    
    /**
     * Checks only an installed skin. It asks the server for the latest version of that one skin_id
     * and reports an update when the returned skin_version differs from installedVersion. For
     * example, an installed "1.0" and a server "1.1" show the upgrade warning. A LinkusException
     * is logged as a warning and treated as no update.
     */
    private final class SkinCheckTask extends DataLoader
    {
        public SkinCheckTask(final AbstractActivity context) {
            super(context, 1);
        }
        
        private Boolean checkSkinUpdate() {
			final SkinInfo installed = DeviceDataActivity.this.skinDb.getSkinInfoById(DeviceDataActivity.this.device.skinId);
            if (installed == null || !installed.isInstalled()) {
				return false;
            }
            final HashSet<Long> ids = new HashSet<Long>();
            ids.add(installed.skin_id);
            try {
                final Iterator<SkinInfo> iterator = ServiceLocator.getDeviceApi().getInstalledLatestSkins(ids).iterator();
                SkinInfo skinInfo;
                while (iterator.hasNext()) {
                    skinInfo = iterator.next();
                    if (installed.skin_id == skinInfo.skin_id && !skinInfo.skin_version.equals(installed.installedVersion)) {
                        return true;
                    }
                }
            } 
            catch (LinkusException e) {
                DeviceDataActivity.logger.w(e);
            }
			return false;
        }
        
        @Override
        protected final Object loadData() {
            return this.checkSkinUpdate();
        }
        
        @Override
        protected final void onDataLoaded(final Object data) {
            if ((Boolean) data) {
                DeviceDataActivity.this.showSkinUpgradeWarning();
            }
        }
    }
    
    /**
     * Type 1 sends the query as an IQ SET, and any other value sends it as a GET. Send errors are
     * shown to the user only for SET requests; for GET they are only logged.
     */
    final class CwmprpcTask extends DataLoader
    {
        private String query;
        private int type;
        private String lid;
        private LinkusException error;
        
        public CwmprpcTask(final String lid, final int type, final String query) {
            super(DeviceDataActivity.this);
            this.lid = lid;
            this.type = type;
            this.query = query;
        }
        
        @Override
        protected final Object loadData() {
            try {
                CwmprpcIQ iq;
                if (this.type == 1) {
					iq = DeviceManager.createCwmprpcIQ(LinkusApplication.getCurrentUser().userBareAddress, this.lid, IQ.Type.SET);
                }
                else {
					iq = DeviceManager.createCwmprpcIQ(LinkusApplication.getCurrentUser().userBareAddress, this.lid, IQ.Type.GET);
                }
                iq.setCwmprpcQueryStr(this.query);
                ManagerFactory.getDeviceManager().sendCwmprpcIQ(iq, DeviceDataActivity.this.qrInfo);
                return null;
            }
            catch (LinkusException e) {
                DeviceDataActivity.logger.w(e);
                this.error = e;
                return null;
            }
        }
        
        @Override
        protected final void onDataLoaded(final Object data) {
            super.onDataLoaded(data);
            if (this.error != null && this.type == 1) {
                DeviceDataActivity.this.showError(this.error);
            }
        }
    }
    
    final class JsBridge implements JavascriptCallback
    {
        final DeviceDataActivity activity = DeviceDataActivity.this;

        private JsBridge() {
        }
        
        @JavascriptInterface
        public final String getConfig() {
            return buildConfigJson();
        }
        
        @JavascriptInterface
        public final void openFtpExplorer(final String addr, final String user, final String psw, final String path) {
        }
        
        /**
         * Packets for a device that is offline are dropped with a log line. type must be a decimal
         * integer such as "1"; anything else makes Integer.parseInt throw NumberFormatException.
         */
        @JavascriptInterface
        public final void sendXmppPacket(final String type, final String json) {
            if (!device.isOnline()) {
                DeviceDataActivity.logger.e("device invisible , sendXmppPacket intercept....");
                return;
            }
            final int requestType = Integer.parseInt(type);
            DeviceDataActivity.this.runOnUiThread(new DeviceDataRequestTask(this, requestType, json));
        }
        
        @JavascriptInterface
        public final void setTitle(final String title) {
            DeviceDataActivity.this.runOnUiThread(new DeviceDataTitleTask(this, title));
        }
        
        @JavascriptInterface
        public final void log(final String message) {
            DeviceDataActivity.logger.e(message);
        }
        
        /**
         * The page chooses the key, and the value is stored in PrefsStore for the whole
         * application. loadData reads it back with the same key.
         */
        @JavascriptInterface
        public final void saveData(final String key, final String value) {
            PrefsStore.putString(DeviceDataActivity.this.getApplicationContext(), key, value);
        }
        
        @JavascriptInterface
        public final String loadData(final String key) {
            return PrefsStore.getString(DeviceDataActivity.this.getApplicationContext(), key);
        }
        
        /**
         * Expects JSON with sid, cid and value fields. optString turns a missing field into an
         * empty string instead of an error, and malformed JSON is only logged.
         */
        @JavascriptInterface
        public final void bLECommand(final String json) {
            DeviceDataActivity.logger.e("bLECommand: " + json);
            try {
                final JSONObject jsonObject = new JSONObject(json);
                ManagerFactory.getBlueToothDeviceManager().writeCharacteristicValueBase64(DeviceDataActivity.this.device.LID, jsonObject.optString("sid"), jsonObject.optString("cid"), jsonObject.optString("value"));
            }
            catch (JSONException e) {
                DeviceDataActivity.logger.e(e);
            }
        }
        
        /**
         * Passes the page's JSON unchanged to the Bluetooth manager and returns its answer
         * synchronously to the calling script.
         */
        @JavascriptInterface
        public final String bLERequestData(final String json) {
            DeviceDataActivity.logger.e("bLERequestData: " + json);
            final String characteristicValues = ManagerFactory.getBlueToothDeviceManager().getCharacteristicValues(json);
            DeviceDataActivity.logger.e("bLEResponse : " + characteristicValues);
            return characteristicValues;
        }
        
        /**
         * Only starts a read of the sid/cid characteristic and returns nothing to the page.
         * Malformed JSON is logged.
         */
        @JavascriptInterface
        public final void bLERequestDataAsync(final String json) {
            try {
                final JSONObject jsonObject = new JSONObject(json);
                ManagerFactory.getBlueToothDeviceManager().readCharacteristicValue(DeviceDataActivity.this.device.LID, jsonObject.optString("sid"), jsonObject.optString("cid"));
            }
            catch (JSONException e) {
                DeviceDataActivity.logger.e(e);
            }
        }
        
        @JavascriptInterface
        public final void bLESetLossDistance(final String dis) {
        }
        
        /**
         * Boolean.parseBoolean is true only for "true" in any letter case, which calls the number
         * directly. Every other value, including null, opens the dialer instead.
         */
        @JavascriptInterface
        public final void callNumber(final String number, final String direct) {
            if (Boolean.parseBoolean(direct)) {
                SystemHelper.callPhone(DeviceDataActivity.this, number);
                return;
            }
            SystemHelper.dialPhone(DeviceDataActivity.this, number);
        }
        
        @JavascriptInterface
        public final void modifyTitleColor(final String color) {
            DeviceDataActivity.this.runOnUiThread(new DeviceDataColorTask(this, color));
        }
    }

    /**
     * Reacts to any change under the roster URI by reloading this device's record by LID. A
     * missing record closes the screen. A changed display name posts a roster task. A change in
     * skin or auth replaces device and posts a refresh task. A non-null presenceType replaces
     * device and refreshes it. More than one branch can run for the same change.
     */
    public final class RosterObserver extends ContentObserver
    {
        final DeviceDataActivity activity = DeviceDataActivity.this;

        public RosterObserver(final Handler handler) {
            super(handler);
        }
        
        @Override
        public final void onChange(final boolean selfChange) {
            final RosterItemDB stored = DaoProvider.getRosterDao().getRosterItemByLid(DeviceDataActivity.this.device.LID);
            if (stored == null) {
                DeviceDataActivity.this.returnToCaller();
                return;
            }
            if (stored.displayName != null && !stored.displayName.equals(DeviceDataActivity.this.device.displayName)) {
                DeviceDataActivity.this.runOnUiThread(new DeviceDataRosterTask(this, stored));
            }
            if (stored.skinId != DeviceDataActivity.this.device.skinId || stored.auth != DeviceDataActivity.this.device.auth) {
                DeviceDataActivity.this.device = stored;
                DeviceDataActivity.this.runOnUiThread(new DeviceDataRefreshTask(this));
            }
            if (stored.presenceType != null) {
                DeviceDataActivity.this.device = stored;
                DeviceDataActivity.this.refreshDevice();
            }
        }
    }
    
    static {
        // The tag is the simple class name, "DeviceDataActivity".
        DeviceDataActivity.logger = LinkusLogger.getLogger(DeviceDataActivity.class
		                                                    .getSimpleName());
    }
}
