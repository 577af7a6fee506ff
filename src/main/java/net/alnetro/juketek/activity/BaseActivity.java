/*
 * Base for the app's screens. It registers each activity with the application on create and
 * unregisters it on destroy, and reports resume and pause to Baidu StatService. On resume it
 * forces a return to login when the session is gone and starts CoreService. It may also open the
 * gesture lock, except on the listed login-related screens. Subclasses share its helpers: one
 * progress dialog and one message dialog held in fields, navigation shortcuts, and QR handling.
 * The QR helper stores the decoded device, then either subscribes to it or opens the add-device
 * wizard.
 */
package net.alnetro.juketek.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.baidu.mobstat.StatService;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.DeviceInfoDB;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.bean.User;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.db.dao.DeviceInfoDao;
import net.alnetro.juketek.db.dao.RosterItemDao;
import net.alnetro.juketek.service.CoreService;
import net.alnetro.linkus.helper.dialog.ConfirmDialog;
import net.alnetro.linkus.helper.dialog.ProgressDialog;
import net.alnetro.linkus.helper.app.AbstractActivity;
import net.alnetro.linkus.helper.view.GesturePassword;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.LinkusLogger;
import net.alnetro.linkus.sdk.bean.RosterItem;
import net.alnetro.linkus.sdk.manager.ManagerFactory;
import net.alnetro.linkus.sdk.onboarding.DeviceQrInfo;

import org.jivesoftware.smack.util.StringUtils;

public abstract class BaseActivity extends AbstractActivity {
	private static LinkusLogger logger = LinkusLogger.getLogger(BaseActivity.class.getSimpleName());
	private ProgressDialog progressDialog;
	public ConfirmDialog messageDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinkusApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// These screens are reachable while logged out or are the lock screen itself, so they skip
		// the login check, CoreService start and gesture lock.
		if (!(this instanceof LoginActivity || this instanceof RegisterActivity || this instanceof ResetPsdActivity
				|| this instanceof SwitchEnvironmentActivity || this instanceof SplashActivity
				|| this instanceof UnlockGesturePasswordActivity || this instanceof WebViewActivity)) {
			if (!LinkusApplication.isLogined()) {
				User user = LinkusApplication.getCurrentUser();
				LinkusApplication.getInstance().logout(null);
				// A zero code is a plain logout. Otherwise the code and message travel to
				// LoginActivity as a LinkusException under the "LinkusException" extra.
				if (user.logoutErrorCode == 0) {
					goLogin();
				} else {
					LinkusException lException = new LinkusException(user.logoutErrorCode, user.logoutErrorMsg);
					if (this != null) {
						Intent intent = new Intent(this, LoginActivity.class);
						intent.putExtra("LinkusException", lException);
						startActivityWithAnim(intent);
					}
				}
			}

			// Runs on every resume of a non-exempt screen, even right after being sent to login.
			startCoreService();
			LinkusApplication.getInstance().onActivityResumed();

			// The lock opens only when a gesture password is enabled and CoreService reports it
			// was initialized. overridePendingTransition(0, 0) suppresses the transition
			// animation.
			if (GesturePassword.isEnabled() && CoreService.isInitialized()) {
				Intent intent = new Intent(BaseActivity.this, UnlockGesturePasswordActivity.class);
				overridePendingTransition(0, 0);
				startActivity(intent);
			}
		}

		// Cleared on every resume, exempt screens included, so the lock is not opened again until
		// CoreService sets the flag once more.
		CoreService.setInitialized(false);

		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LinkusApplication.getInstance().removeActivity(this);
	}

	protected final void startCoreService() {
		startService(new Intent(this, CoreService.class));
	}

	public final void showProgress(int textRes) {
		// The field holds the most recent dialog, and dismissProgress closes only that one.
		progressDialog = new ProgressDialog(BaseActivity.this);
		progressDialog.setMessage(textRes);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public final void showCancellableProgress(DialogInterface.OnCancelListener listener) {
		progressDialog = new ProgressDialog(BaseActivity.this);
		// The message is fixed to checking_update, whatever the caller is doing.
		progressDialog.setMessage(R.string.checking_update);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(listener);
		progressDialog.show();
	}

	public final void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Reset to null so a second dismissProgress does nothing.
			progressDialog = null;
		}
	}

	protected final void goHomeAndFinish() {
		if (this != null) {
			Intent intent = new Intent(this, HomeTabActivity.class);
			// CLEAR_TOP removes screens above an existing HomeTabActivity instead of stacking a
			// new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityWithAnim(intent);
			finish();
		}
	}

	protected final void goHome() {
		if (this != null) {
			Intent intent = new Intent(this, HomeTabActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityWithAnim(intent);
		}
	}

	/*
	 * 查看消息通知
	 */
	public final void openNotifications() {
		Intent intent = new Intent(BaseActivity.this, NotifiActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityWithAnim(intent);
	}

	/*
	 * 查看舒适度信息
	 */
	public final void openComfortInfo() {
		startActivityWithAnim(new Intent(this, ComfortInfoActivity.class));
	}

	/*
	 * 设置页面
	 */
	protected final void openDateSet(int titleRes) {
		if (this != null) {
			Intent intent = new Intent(this, DateSetActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("str", titleRes);
			startActivityWithAnim(intent);
		}
	}

	/*
	 * 跳转到设备首页
	 */
	public final void openDeviceData(RosterItemDB rosteritem, Class<? extends Activity> clazz) {
		String deviceLid = rosteritem.LID;
		DaoProvider.getDeviceInfoDao();
		DeviceInfoDB deviceInfo = DeviceInfoDao.findByJid(deviceLid);
		// A local device with no stored QR code must already be in the roster. Otherwise the user
		// is told to scan it, using the name part of the device address that Smack's parseName
		// returns.
		if (ManagerFactory.getDeviceManager().isLocalDevice(deviceLid)
				&& (deviceInfo == null || TextUtils.isEmpty(deviceInfo.qrcode))) {
			DaoProvider.getRosterDao();
			if (!RosterItemDao.hasRosterItem(deviceLid)) {
				// 设备尚未扫描
				showToastMessage(String.format(getString(R.string.please_scan), StringUtils.parseName(deviceLid)));
				return;
			}
		}
		Intent intent = new Intent(this, DeviceDataActivity.class);
		// DeviceDataActivity receives the roster item and the calling class name under these keys.
		intent.putExtra("rostem_item_seri", rosteritem);
		intent.putExtra("activity_from", clazz.getName());
		startActivityWithAnim(intent);
	}

	public final void scanBarCode(int requestCode) {
		startActivityForResultWithAnim(new Intent(this, ScanBarCodeActivity.class), requestCode);
	}

	protected final void goLogin() {
		if (this != null) {
			startActivityWithAnim(new Intent(this, LoginActivity.class));
		}
	}

	public final void showTipRes(int resId) {
		showMessageDialog(getString(R.string.tips), getString(resId));
	}

	public final void showTipText(String content) {
		showMessageDialog(getString(R.string.tips), content);
	}

	public final void showMessageDialog(String title, String description) {
		// While a message dialog is showing, further calls are ignored, so only the first message
		// is seen.
		if (messageDialog == null || !messageDialog.isShowing()) {
			messageDialog = new ConfirmDialog(this, title, description, getString(R.string.confirm));
			messageDialog.setPositiveListener(new BaseDialogPositiveListener(this));
			messageDialog.setNegativeListener(new BaseDialogNegativeListener(this));
			messageDialog.setDismissible(false);
			messageDialog.show();
		}
	}

	protected void dismissMessageDialog() {
		if (messageDialog != null) {
			messageDialog.dismiss();
		}
	}

	protected void confirmMessageDialog() {
		if (messageDialog != null) {
			messageDialog.dismiss();
		}
	}

	@Override
	protected final void hideKeyboard(IBinder windowToken) {
		// A null token would mean there is no window to hide the keyboard from, so the call is
		// skipped.
		if (windowToken != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(windowToken,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	protected final void logoutAndLogin() {
		LinkusApplication.getInstance().logout(null);
		goLogin();
	}


	/*
	 * recoginise qrcode string and add a new device
	 */
	public final void handleQrCode(String qrCode) {
		DeviceQrInfo info = ManagerFactory.getDeviceManager().decodeDeviceInfo(qrCode);
		showToasts = true;
		// decodeDeviceInfo returns null for a string that is not a device QR code.
		if (info == null) {
			showToast(R.string.wrong_qrcode_format);
		} else {
			DeviceInfoDB deviceInfoDB = new DeviceInfoDB();
			deviceInfoDB.setDeviceQrInfo(info);
			// The raw QR text is stored so that openDeviceData can tell scanned local devices
			// apart.
			deviceInfoDB.qrcode = qrCode;
			DaoProvider.getDeviceInfoDao();
			DeviceInfoDao.save(deviceInfoDB);
			RosterItem.DeviceCategory category = RosterItem.getDeviceCategoryFromType(info.devicetype);

			// HTTP-category devices are subscribed directly. For all others, a local device is
			// first subscribed locally, and then the add-device wizard always opens.
			if (RosterItem.DeviceCategory.HTTP == category) {
				subscribeQrDevice(info);
			} else {
				// 本机设备
				if (ManagerFactory.getDeviceManager().isLocalDevice(info.LID)) {
					ManagerFactory.getDeviceManager().subscribeLocalDevice(info);
				}
				Intent intent = new Intent(BaseActivity.this, AddDeviceWizardActivity.class);
				intent.putExtra("deviceInfoToAdd", info);
				startActivityWithAnim(intent);
			}
		}
	}

	protected final void subscribeQrDevice(DeviceQrInfo info) {
		RosterItem rosterItem = ManagerFactory.getRosterManager().getRosterItem(info.LID);
		// The current user already owns the device, so it goes straight to the fill-in screen.
		if (rosterItem != null && rosterItem.isAuthOwner()) {
			showToast(R.string.device_added);
			Intent intent = new Intent(BaseActivity.this, DeviceFillActivity.class);
			intent.putExtra("device_lid", info.LID);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			// When logged in, the device is subscribed now and a failure is only printed.
			// Otherwise the info is parked in CoreService.deviceQrInfo so the request can be made
			// once login returns.
			if (ManagerFactory.getConnectionManager().isLogin()) {
				logger.e("用户已登录成功");
				try {
					CoreService.currentDeviceLid = info.LID;
					ManagerFactory.getDeviceManager().subscribeDevice(info, true);
				} catch (LinkusException e) {
					e.printStackTrace();
				}
			} else {
				logger.e("延迟加好友： 等用户恢复登陆成功在加好友");
				CoreService.deviceQrInfo = info;
			}
		}
	}

}
