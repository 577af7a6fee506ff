/*
 * Handles an SDK invitation to control a device. Unless intercepted by its LID, it saves the
 * device info and builds an AUTH_INVITE alarm whose text names the inviter, the device, the
 * "d"-prefixed device id and read or write access. It then stores the alarm and shows a
 * notification. Repeated invites from the same account for one device overwrite the existing
 * undisposed alarm instead of adding a row.
 */
package net.alnetro.juketek.service;

import android.content.ContentUris;
import android.net.Uri;
import android.text.TextUtils;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.AlarmInfo;
import net.alnetro.juketek.bean.DeviceInfoDB;
import net.alnetro.juketek.db.dao.AlarmInfoDao;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.db.dao.DeviceInfoDao;
import net.alnetro.juketek.provider.JuketekUris;
import net.alnetro.juketek.util.NotificationHelper;
import net.alnetro.linkus.sdk.listener.InviteControlDeviceListener;
import net.alnetro.linkus.sdk.onboarding.DeviceQrInfo;

import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.util.StringUtils;

final class InviteDeviceListener implements InviteControlDeviceListener {
	
	final CoreService service;
	
	InviteDeviceListener(CoreService service) {
		this.service = service;
	}

	@Override
	public final void onInvite(DeviceQrInfo deviceQrInfo, String dev_nickname, String invite_uid, String invite_nickname, RosterPacket.Auth auth) {
		
		if (AlarmInfo.interceptMsgByLid(deviceQrInfo.LID))
			return;
		
		DeviceInfoDB deviceInfo = new DeviceInfoDB();
		deviceInfo.setDeviceQrInfo(deviceQrInfo);
		DaoProvider.getDeviceInfoDao();
		DeviceInfoDao.save(deviceInfo);
		
		AlarmInfo info = new AlarmInfo(AlarmInfo.Type.AUTH_INVITE);
		
		// 设备昵称
		if (TextUtils.isEmpty(dev_nickname))
			dev_nickname = deviceQrInfo.deviceid;
		// 主账号昵称
		String nickname = invite_nickname;
		// The display label becomes "nick(uid)" when a nickname exists, else just the uid;
		// info.invite_nickname still keeps the raw, possibly empty nickname.
		if (!TextUtils.isEmpty(nickname))
			nickname = nickname + "(" + invite_uid + ")";
		else 
			nickname = invite_uid;
		
		// The alarm is keyed on the bare JID of the LID, and the duplicate lookup below uses the
		// same key.
		info.device_jid = StringUtils.parseBareAddress(deviceQrInfo.LID);
		info.time = System.currentTimeMillis();
		info.invite_uid = invite_uid;
		info.invite_nickname = invite_nickname;
		info.auth = auth;
		info.dev_nickname = dev_nickname;
		// An auth value of 2 selects the write-access wording; every other value selects read.
		if (2 == auth.getValue()) {
			info.text = String.format(service.getApplicationContext().getString(R.string.authorize_msg), nickname, dev_nickname,
					"d" + deviceQrInfo.deviceid, service.getApplicationContext().getString(R.string.auth_write));
		} else {
			info.text = String.format(service.getApplicationContext().getString(R.string.authorize_msg), nickname, dev_nickname,
					"d" + deviceQrInfo.deviceid, service.getApplicationContext().getString(R.string.auth_read));
		}
		
		DaoProvider.getAlarmInfoDao();
		AlarmInfo exists = AlarmInfoDao.findUndisposedAuthInvite(info.device_jid, invite_uid);
		if (exists == null) {
			DaoProvider.getAlarmInfoDao();
			Uri uri = AlarmInfoDao.insert(info);
			// If the insert URI cannot be parsed, the error is logged and _id stays 0.
			long _id = 0L;
			try {
				_id = ContentUris.parseId(uri);
			} catch (Exception e) {
				CoreService.logger.e(e);
			}
			info._id = _id;
		} else {
			// 如果同一个帐号多次授权一台设备，只更新最新一条数据，且显示最新一条通知
			info._id = exists._id;
			// The whole existing row is overwritten from info through the content resolver,
			// addressed by that row's id URI.
			DaoProvider.getAlarmInfoDao();
			LinkusApplication.getInstance().getContentResolver().update(ContentUris.withAppendedId(JuketekUris.alarmInfoIdUri, info._id), AlarmInfoDao.toContentValues(info), null, null);
		}
		
		NotificationHelper.getInstance().showAlarmNotification(service.getApplicationContext(), info, info.invite_nickname);
	}
	
}
