/*
 * Shows one device-control invitation stored as an alarm record, read through the content provider
 * using the "alarm_info_id" extra. If the invitation was already refused, accepted or canceled,
 * the buttons are hidden and that outcome is shown. Otherwise accept and refuse share one reply
 * listener. rejectInvite and acceptInvite look up the device by the alarm's device_jid and send
 * the answer through the device manager. They then cancel the matching notification, store the
 * outcome and close the screen.
 */
package net.alnetro.juketek.activity;

import android.content.ContentUris;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.AlarmInfo;
import net.alnetro.juketek.bean.DeviceInfoDB;
import net.alnetro.juketek.db.dao.AlarmInfoDao;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.db.dao.DeviceInfoDao;
import net.alnetro.juketek.provider.JuketekUris;
import net.alnetro.juketek.service.CoreService;
import net.alnetro.juketek.util.NotificationHelper;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.manager.ManagerFactory;

/**
 * 授权接受
 * 
 */
public class AuthAcceptActivity extends BaseActivity {
	private TextView authMessage;
	private TextView disposedText;
	private Button refuseButton;
	private Button acceptButton;
	AlarmInfo alarmInfo;
	private View.OnClickListener clickListener = new AuthAcceptReplyListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_accept);
		// 取记录
		DaoProvider.getAlarmInfoDao();
		// -1 is the fallback when the extra is missing; the provider matches no Uri for it and throws.
		long alarmInfoId = getIntent().getLongExtra("alarm_info_id", -1);
		// The row is fetched by appending the id to alarmInfoIdUri, so the query needs no
		// selection arguments.
		Cursor cursor = LinkusApplication.getInstance().getContentResolver()
				.query(ContentUris.withAppendedId(JuketekUris.alarmInfoIdUri, alarmInfoId), null, null, null, null);
		// Only the first row is read, since the id names a single alarm record.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			alarmInfo = AlarmInfoDao.fromCursor(cursor);
			cursor.close();
		} else {
			alarmInfo = null;
			// The alarm row is gone: there is no invitation to show.
			finish();
			return;
		}

		initTitleBar();
		setTitleResource(R.string.apply_for_device_control);
		funcButton.setOnClickListener(new AuthAcceptClickListener(this));
		authMessage = (TextView) findViewById(R.id.auth_msg);
		disposedText = (TextView) findViewById(R.id.disposed_text);
		refuseButton = (Button) findViewById(R.id.refuse_auth);
		acceptButton = (Button) findViewById(R.id.accept_auth);
		authMessage.setText(alarmInfo.text);

		// Any dispose type other than these three leaves both buttons visible and wired to the
		// reply listener.
		if (AlarmInfo.DisposeType.REFUSED == alarmInfo.disposeType) {
			refuseButton.setVisibility(View.GONE);
			acceptButton.setVisibility(View.GONE);
			disposedText.setVisibility(View.VISIBLE);
			disposedText.setText(R.string.rejected);
		} else if (AlarmInfo.DisposeType.ACCEPTED == alarmInfo.disposeType) {
			refuseButton.setVisibility(View.GONE);
			acceptButton.setVisibility(View.GONE);
			disposedText.setVisibility(View.VISIBLE);
			disposedText.setText(R.string.accepted);
		} else if (AlarmInfo.DisposeType.CANCELED == alarmInfo.disposeType) {
			refuseButton.setVisibility(View.GONE);
			acceptButton.setVisibility(View.GONE);
			disposedText.setVisibility(View.VISIBLE);
			disposedText.setText(R.string.canceled);
		} else {
			refuseButton.setOnClickListener(clickListener);
			acceptButton.setOnClickListener(clickListener);
		}
	}

	@Override
	public void onRetry() {
	}

	/**
	 * 拒绝设备控制邀请
	 */
	static void rejectInvite(AuthAcceptActivity activity) {
		DaoProvider.getDeviceInfoDao();
		DeviceInfoDB deviceInfo = DeviceInfoDao.findByJid(activity.alarmInfo.device_jid);
		// The device must already be stored locally, because its DeviceQrInfo is needed to answer;
		// without it a toast is shown and nothing is sent.
		if (deviceInfo == null) {
			activity.showToast(R.string.wrong_qrcode_format);
		} else {
			try {
				ManagerFactory.getDeviceManager().rejectDeviceControlInvite(deviceInfo.getDeviceQrInfo(),
						activity.alarmInfo.invite_uid);
				// Cancels the notification whose id is the alarm row id narrowed to int, because
				// notification ids are ints.
				NotificationHelper.getInstance().cancelNotification((int) activity.alarmInfo._id);
				DaoProvider.getAlarmInfoDao();
				// Cancelling and recording happen only after the manager call returns; if it
				// throws, the record keeps its old dispose type and the screen stays open for
				// another try.
				AlarmInfoDao.updateDisposeType(activity.alarmInfo._id, AlarmInfo.DisposeType.REFUSED);
				activity.finishWithAnim();
			} catch (LinkusException e) {
				activity.showError(e);
			}
		}
	}

	/**
	 * 接受设备控制邀请
	 */
	static void acceptInvite(AuthAcceptActivity activity) {
		DaoProvider.getDeviceInfoDao();
		DeviceInfoDB deviceInfo = DeviceInfoDao.findByJid(activity.alarmInfo.device_jid);
		if (deviceInfo == null) {
			activity.showToast(R.string.wrong_qrcode_format);
		} else {
			try {
				// Set to the inviting device before the accept call, as addDevice does before
				// subscribing a new device.
				CoreService.currentDeviceLid = activity.alarmInfo.device_jid;
				ManagerFactory.getDeviceManager().acceptDeviceControlInvite(deviceInfo.getDeviceQrInfo(),
						activity.alarmInfo.invite_uid);
				NotificationHelper.getInstance().cancelNotification((int) activity.alarmInfo._id);
				DaoProvider.getAlarmInfoDao();
				AlarmInfoDao.updateDisposeType(activity.alarmInfo._id, AlarmInfo.DisposeType.ACCEPTED);
				activity.finishWithAnim();
			} catch (LinkusException e) {
				activity.showError(e);
			}
		}
	}
}
