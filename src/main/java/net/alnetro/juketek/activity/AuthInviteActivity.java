/*
 * Invites another account to control the device named by the "device_lid" extra, with read or
 * write access. inviteUser accepts a mobile number or an email. It then needs the device's stored
 * QR code and a roster item with a display name before it starts InviteDeviceTask. When no QR code
 * is stored, it shows a scan prompt that is built once and reused. selectAccessLevel switches the
 * two check marks and sets accessLevel.
 */
package net.alnetro.juketek.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.DeviceInfoDB;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.db.dao.DeviceInfoDao;
import net.alnetro.juketek.db.dao.RosterItemDao;
import net.alnetro.linkus.helper.RegexValidator;
import net.alnetro.linkus.helper.dialog.ConfirmDialog;

/**
 * 授权邀请
 * 
 */
public class AuthInviteActivity extends BaseActivity {
	private View readLayout;
	private View writeLayout;
	ImageView readImg;
	ImageView writeImg;

	ConfirmDialog scanDialog = null;
	EditText accountInput;
	String deviceLid;
	private Button addButton;
	/**
	 * Starts at 3, the value selectAccessLevel sets for read access, so read is the default.
	 */
	int accessLevel = 3;

	private View.OnClickListener clickListener = new AuthInviteClickListener(this);

	/**
	 * 校验账号并发出授权邀请；设备无二维码时提示扫描
	 */
	static void inviteUser(AuthInviteActivity activity) {
		// Passing either check is enough; text that is neither a mobile number nor an email stops
		// here with a toast.
		if (!RegexValidator.isMobileNumber(activity.accountInput.getText().toString())
				&& !RegexValidator.isEmail(activity.accountInput.getText().toString())) {
			activity.showToast(R.string.wrong_format_account);
		} else {
			DaoProvider.getDeviceInfoDao();
			DeviceInfoDB deviceInfo = DeviceInfoDao.findByJid(activity.deviceLid);
			// A device record without a QR code is treated like no record: both lead to the scan
			// prompt.
			if (deviceInfo != null && deviceInfo.qrcode != null) {
				DaoProvider.getRosterDao();
				RosterItemDB rosterItem = RosterItemDao.getRosterItemByLid(activity.deviceLid);
				// A missing roster item or display name stops the invite with an error toast.
				if (rosterItem != null && rosterItem.displayName != null) {
					new InviteDeviceTask(activity, activity, deviceInfo, rosterItem).startLoading();
				} else {
					activity.showToast(R.string.user_info_get_error);
				}
			} else {
				if (activity.scanDialog == null) {
					activity.scanDialog = new ConfirmDialog(activity,
							activity.getString(R.string.plz_scan_qrcode), activity.getString(R.string.scan),
							activity.getString(R.string.cancel), activity.getString(R.string.tips), true);
					// The positive listener is attached once, when the dialog is first built.
					activity.scanDialog.setPositiveListener(new AuthInviteScanClickListener(activity));
				}
				if (!activity.scanDialog.isShowing()) {
					activity.scanDialog.show();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_invite_user);
		deviceLid = getIntent().getStringExtra("device_lid");
		initTitleBar();
		setTitleResource(R.string.auth_invite_user);
		accountInput = (EditText) findViewById(R.id.edittext);
		addButton = (Button) findViewById(R.id.add_authorize_btn);
		addButton.setOnClickListener(clickListener);
		readLayout = findViewById(R.id.read_layout);
		writeLayout = findViewById(R.id.write_layout);

		readImg = (ImageView) findViewById(R.id.read_img);
		writeImg = (ImageView) findViewById(R.id.write_img);
		readLayout.setOnClickListener(clickListener);
		writeLayout.setOnClickListener(clickListener);
	}

	@Override
	public void onRetry() {
	}

	/**
	 * 切换读/写权限的选中标记
	 */
	static void selectAccessLevel(AuthInviteActivity activity, boolean writable) {
		if (writable) {
			activity.readImg.setVisibility(View.INVISIBLE);
			activity.writeImg.setVisibility(View.VISIBLE);
			// Write maps to 2 and read to 3; the two marks are always toggled together, so exactly
			// one shows.
			activity.accessLevel = 2;
		} else {
			activity.readImg.setVisibility(View.VISIBLE);
			activity.writeImg.setVisibility(View.INVISIBLE);
			activity.accessLevel = 3;
		}
	}
}
