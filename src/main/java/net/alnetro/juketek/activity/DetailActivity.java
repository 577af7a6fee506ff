/*
 * Device detail screen that lets the user update, reset, reboot or delete a device, manage its
 * authorization, and see whether firmware updates are waiting. Clicks go through one
 * DetailClickListener and firmware events through one DetailFirmwareUpdateListener, both built
 * around this activity, and both reach its state through the static helpers. Each device action
 * runs as its own DataLoader: it shows the loading view, records any LinkusException in its error
 * field and reports it once loading ends. The authorization manager needs the device QR content,
 * so a missing one is fetched first and waitingForVCard carries the request over to onQrLoaded.
 */
package net.alnetro.juketek.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.provider.JuketekUris;
import net.alnetro.juketek.view.dialog.ModeSelectDialog;
import net.alnetro.linkus.helper.dialog.ConfirmDialog;
import net.alnetro.linkus.helper.app.DataLoader;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.LinkusLogger;
import net.alnetro.linkus.sdk.bean.FirmwareUpdateInfo;
import net.alnetro.linkus.sdk.bean.SlaveDeviceInfo;
import net.alnetro.linkus.sdk.cwmprpc.CwmprpcIQ;
import net.alnetro.linkus.sdk.listener.DeviceFirmwareUpdateListener;
import net.alnetro.linkus.sdk.listener.SuccessListener;
import net.alnetro.linkus.sdk.manager.ManagerFactory;

public class DetailActivity extends VCardActivity {

	private static LinkusLogger logger = LinkusLogger.getLogger(DetailActivity.class.getSimpleName());

	private Button deleteButton;

	ArrayList<FirmwareUpdateInfo> wifiUpdateInfos = null;
	ArrayList<FirmwareUpdateInfo> slaveUpdateInfos = null;

	ConfirmDialog resetDialog = null;
	ConfirmDialog confirmDialog = null;
	ConfirmDialog deleteDialog = null;
	String barcode = null;


	private View tempControlStrategyLayout;

	private View skinLayout;

	private View authorizeLayout;

	View updateSoftwareIcon;

	private View versionLayout;

	private View workdaySettingLayout;

	SlaveDeviceInfo slaveDeviceInfo;

	private TextView rebootView;

	private TextView resetView;

	ModeSelectDialog authDialog;

	/**
	 * These static helpers take the activity as an argument, so code outside the instance can
	 * reach its package-visible fields. This one tolerates a missing icon view.
	 */
	static void hideUpdateIcon(DetailActivity activity) {
		if (activity.updateSoftwareIcon != null) {
			activity.updateSoftwareIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Unlike hideUpdateIcon there is no null check, so this may be called only after onCreate has
	 * looked up updateSoftwareIcon.
	 */
	static void clearUpdateInfos(DetailActivity activity) {
		activity.wifiUpdateInfos = null;
		activity.slaveUpdateInfos = null;
		activity.updateSoftwareIcon.setVisibility(View.GONE);
	}

	/**
	 * The dialog is created on first use and reused on every later call for the same activity.
	 */
	static void showAuthDialog(DetailActivity activity) {
		if (activity.authDialog == null) {
			activity.authDialog = new ModeSelectDialog(activity, activity.rosterItem.LID);
		}
		activity.authDialog.show();
	}

	/** 只读权限时提示无权控制并返回 false */
	static boolean checkControlPermission(DetailActivity activity) {
		boolean allowed;
		if (activity.rosterItem.isAuthRead()) {
			activity.showToast(R.string.device_control_unautherized);
			allowed = false;
		} else {
			allowed = true;
		}
		return allowed;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_detail);
		Intent intent = getIntent(); 
		barcode = intent.getStringExtra("barcode");
		// Registered before the views are set up and removed again in onDestroy, so update events
		// can arrive for as long as the screen exists.
		ManagerFactory.getDeviceManager().addFirmwareUpdateListener(firmwareUpdateListener);
		initViews();
		initTitleBar();
		hideFunButton();
		setTitleResource(R.string.detail);
		loadQrCode();

		skinLayout = findViewById(R.id.choose_skin_layout);
		authorizeLayout = findViewById(R.id.authorize_layout);
		deleteButton = (Button) findViewById(R.id.del_btn);
		skinLayout.setOnClickListener(clickListener);
		deleteButton.setOnClickListener(clickListener);

		tempControlStrategyLayout = findViewById(R.id.temp_control_strategy_set);
		tempControlStrategyLayout.setOnClickListener(clickListener);
		
		versionLayout =  findViewById(R.id.version_layout);
		workdaySettingLayout =  findViewById(R.id.workday_setting);
		versionLayout.setOnClickListener(clickListener);
		workdaySettingLayout.setOnClickListener(clickListener);

		updateSoftwareIcon = findViewById(R.id.update_software_icon);

		if (rosterItem.isSupportAirConditioner()) {
			View selectModeView = findViewById(R.id.select_mode);
			selectModeView.setOnClickListener(clickListener);
			selectModeView.setVisibility(View.VISIBLE);
		}

		rebootView = (TextView) findViewById(R.id.reboot);
		resetView = (TextView) findViewById(R.id.reset);

		// Only non-BLE devices show reboot and the authorize entry and get click handlers for
		// them. For BLE devices these views keep their layout visibility and have no listeners
		// attached here.
		if (!rosterItem.isBLEDevice()) {
			rebootView.setVisibility(View.VISIBLE);
			resetView.setVisibility(View.GONE);
			authorizeLayout.setVisibility(View.VISIBLE);

			rebootView.setOnClickListener(clickListener);
			resetView.setOnClickListener(clickListener);
			authorizeLayout.setOnClickListener(clickListener);
		}

		// For Wi-Fi updates the icon appears only when the first entry has an ftp_url; for slave
		// updates any non-empty list is enough. For example, one Wi-Fi entry with a null ftp_url
		// plus an empty slave list leaves the icon as the layout sets it.
		wifiUpdateInfos = (ArrayList<FirmwareUpdateInfo>) getIntent().getSerializableExtra("wifiFirmwareUpdateInfo");
		slaveUpdateInfos = (ArrayList<FirmwareUpdateInfo>) getIntent().getSerializableExtra("slaveFirmwareUpdateInfo");

		if (wifiUpdateInfos != null && wifiUpdateInfos.size()>0 && wifiUpdateInfos.get(0).ftp_url != null) {
			if( versionLayout != null || updateSoftwareIcon != null ){
				updateSoftwareIcon.setVisibility(View.VISIBLE);
			}
		}

		if (slaveUpdateInfos != null && slaveUpdateInfos.size()>0) {
			if(versionLayout != null || updateSoftwareIcon != null){
				updateSoftwareIcon.setVisibility(View.VISIBLE);
			}
		}
		// Owners get the arrow into the authorization manager. Other users see a text label
		// instead, reading auth_write for edit rights and auth_read otherwise.
		View arrowImg = authorizeLayout.findViewById(R.id.enter_img);
		TextView authText = (TextView) authorizeLayout.findViewById(R.id.auth_text);
		if (rosterItem.isAuthOwner()) {
			arrowImg.setVisibility(View.VISIBLE);
			authText.setVisibility(View.GONE);
		} else {
			arrowImg.setVisibility(View.GONE);
			authText.setVisibility(View.VISIBLE);
			if (rosterItem.isAuthEdit()) {
				authText.setText(R.string.auth_write);
			} else {
				authText.setText(R.string.auth_read);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared on every resume, so a QR fetch that ends after the user has come back does not
		// open the authorization manager a second time.
		this.waitingForVCard = false;
	}

	@Override
	protected void onDestroy() {
		dismissProgress();
		if (null != resetDialog) {
			resetDialog.dismiss();
		}
		if (null != confirmDialog) {
			confirmDialog.dismiss();
		}
		// The request and firmware update listeners are removed here; the dialogs are dismissed
		// first so none outlives the window.
		ManagerFactory.getDeviceManager().removeCwmprpcIQListener(cwmprpcListener);
		ManagerFactory.getDeviceManager().removeFirmwarUpdateListener(firmwareUpdateListener);
		super.onDestroy();
	}

	/**
	 * Field initializers run during construction, before onCreate, so this listener already exists
	 * when onCreate attaches it to the views.
	 */
	private View.OnClickListener clickListener = new DetailClickListener(this);


	/**
	 * 等待名片加载完成后进入授权管理
	 */
	private boolean waitingForVCard = false;

	@Override
	public final void onRetry() {
	}

	/** 确认后删除设备; tips from VCardActivity share the dialog and only close it */
	@Override
	protected final void confirmMessageDialog() {
		// The check runs before super.confirmMessageDialog(), so the delete decision does not
		// depend on what that call does to messageDialog.
		boolean delete = messageDialog != null && messageDialog == deleteDialog;
		super.confirmMessageDialog();
		if (delete) {
			new FactoryResetTask().startLoading();
		}
	}

	/**
	 * Unlike ResetTask and RebootTask, this loader is given a fresh request code from
	 * nextRequestCode().
	 */
	private final class FactoryResetTask extends DataLoader {

		LinkusException error;

		@Override
		protected Object loadData() {
			return doFactoryReset();
		}

		public FactoryResetTask() {
			super(DetailActivity.this, nextRequestCode());
		}

		@Override
		protected final void onPreLoad() {
			super.onPreLoad();
			showLoading();
		}

		/**
		 * BLE devices are only removed locally. Other devices get a factory reset only when the
		 * user is the owner, and a failure there is logged but does not stop the roster entry and
		 * the device-info row matching devjid from being removed. A LinkusException from the outer
		 * steps is stored in error instead.
		 */
		private Void doFactoryReset() {
			try {
				if (rosterItem.isBLEDevice()) {
					ManagerFactory.getBlueToothDeviceManager().removeBleDevice(rosterItem.LID);
				} else {
					try {
						if (rosterItem.isAuthOwner()) {
							ManagerFactory.getDeviceManager().factoryReset(LinkusApplication.getCurrentUser().userBareAddress, deviceLid,
									deviceInfo.getDeviceQrInfo());
						}

					} catch (LinkusException e) {
						logger.e(e);
					}
					ManagerFactory.getRosterManager().removeRoster(deviceLid);
					DaoProvider.getDeviceInfoDao();
					ContentResolver contentResolver = LinkusApplication.getInstance().getContentResolver();
					String[] selectionArgs = {deviceLid};
					contentResolver.delete(JuketekUris.deviceInfoUri, "devjid = ?", selectionArgs);
				}
			} catch (LinkusException e) {
				logger.e(e);
				this.error = e;
			}
			return null;
		}

		@Override
		protected final void onDataLoaded(Object dataObj) {
			super.onDataLoaded(dataObj);
			hideLoading();
			// On success the screen leaves, because the device it describes no longer exists.
			if (null == this.error) {
				returnToCaller();
			} else {
				showError(this.error);
			}
		}

	}

	// 获取请求返回时的监听
	private SuccessListener<CwmprpcIQ> cwmprpcListener;

	/**
	 * The "activity_from" extra holds a class name. When it names a loadable class, that activity
	 * is brought forward with FLAG_ACTIVITY_CLEAR_TOP. When the extra is missing or the class is
	 * not found, the user goes home.
	 */
	public final void returnToCaller() {
		final String callerName = getIntent().getStringExtra("activity_from");
		if (null != callerName) {
			try {
				Intent intent = new Intent(DetailActivity.this, Class.forName(callerName));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityWithAnim(intent);
				return;
			} catch (ClassNotFoundException e) {
				logger.e(e);
			}
		}
		goHome();
	}

	private DeviceFirmwareUpdateListener firmwareUpdateListener = new DetailFirmwareUpdateListener(this);

	/**
	 * 启动 重启/恢复出厂设置 任务的AsyncTask
	 */
	ResetTask resetTask;

	/**
	 * Sets the device parameter Device.FloorHeat.ResetMode to 1. Success only shows a processing
	 * toast, because this task receives no further device result.
	 */
	final class ResetTask extends DataLoader {

		private LinkusException error;

		@Override
		protected Object loadData() {
			return doReset();
		}

		public ResetTask() {
			super(DetailActivity.this);
		}

		private Void doReset() {
			try {
				ManagerFactory.getDeviceManager().sendSetParameterValue(LinkusApplication.getCurrentUser().userBareAddress, deviceLid, "Device.FloorHeat.ResetMode", 1);
			} catch (LinkusException e) {
				logger.e(e);
				this.error = e;
			}
			return null;
		}

		@Override
		protected final void onPreLoad() {
			super.onPreLoad();
			showLoading();
		}

		@Override
		protected final void onDataLoaded(Object dataObj) {
			super.onDataLoaded(dataObj);
			hideLoading();
			if (null == error) {
				showToast(R.string.reset_factory_processing);
			} else {
				showError(error);
			}
		}

	}

	/**
	 * 启动 重启/恢复出厂设置 任务的AsyncTask
	 */
	RebootTask rebootTask;

	/**
	 * Asks the device manager to reboot the device, identified by its LID and QR info, and reports
	 * success or the stored error with a toast or error display.
	 */
	final class RebootTask extends DataLoader {

		LinkusException error;

		@Override
		protected Object loadData() {
			return doReboot();
		}

		public RebootTask() {
			super(DetailActivity.this);
		}

		private Void doReboot() {
			try {
				ManagerFactory.getDeviceManager().reboot(LinkusApplication.getCurrentUser().userBareAddress, deviceLid, deviceInfo.getDeviceQrInfo());
			} catch (LinkusException e) {
				logger.e(e);
				this.error = e;
			}
			return null;
		}

		@Override
		protected final void onPreLoad() {
			super.onPreLoad();
			showLoading();
		}

		@Override
		protected final void onDataLoaded(Object dataObj) {
			super.onDataLoaded(dataObj);
			hideLoading();
			if (null == error) {
				showToast(R.string.reboot_device_success);
			} else {
				showError(error);
			}
		}

	}

	/**
	 * Only owners may enter. When no QR content is loaded yet, the flag is set and a fetch is
	 * started, and launching waits for onQrLoaded.
	 */
	protected final void openAuthorization() {
		if (rosterItem.isAuthOwner()) {
			if (qrCodeContent == null) {
				waitingForVCard = true;
				new QrCodeFetchTask(DetailActivity.this, true).startLoading();
			} else {
				launchAuthMgr();
			}
		} else {
			showToast(R.string.you_not_owner);
		}
	}

	@Override
	protected final void onQrLoaded() {
		super.onQrLoaded();
		if (waitingForVCard) {
			launchAuthMgr();
		}
	}

	/**
	 * The authorization manager receives the device by its LID under the "device_lid" extra.
	 */
	private void launchAuthMgr() {
		Intent intent = new Intent(this, AuthMgrActivity.class);
		intent.putExtra("device_lid", deviceLid);
		startActivityWithAnim(intent);
	}

	@Override
	protected final void updateRoster(RosterItemDB ri) {
		super.updateRoster(ri);
	}
}
