/*
 * Handles an SDK notice that an invited authorization on a device was cancelled. Unless the
 * device's messages are intercepted, it builds an AUTH_CANCEL alarm with display text and stores
 * it. It then marks any still-undisposed invite from the same inviter for that device as CANCELED
 * and shows a notification.
 */
package net.alnetro.juketek.service;

import android.text.TextUtils;

import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.AlarmInfo;
import net.alnetro.juketek.db.dao.AlarmInfoDao;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.util.NotificationHelper;
import net.alnetro.linkus.sdk.listener.CancelledAuthListener;

import org.jivesoftware.smack.util.StringUtils;

final class CancelAuthListener implements CancelledAuthListener {

	final CoreService service;
	
	CancelAuthListener(CoreService service) {
		this.service = service;
	}

	@Override
	public final void beCancelled(String device_jid, String dev_nickname, String invite_uid, String invite_nickname) {
		
		if (AlarmInfo.interceptMsgByLid(device_jid))
			return;
		
		AlarmInfo info = new AlarmInfo(AlarmInfo.Type.AUTH_CANCEL);
		
		info.time = System.currentTimeMillis();
		info.invite_uid = invite_uid;
		
		info.invite_nickname = invite_nickname;
		// The inviter label falls back to the bare uid; with a nickname it becomes "nick(u1)" for
		// nickname "nick" and uid "u1".
		String tempInviteName = invite_uid;
		if (TextUtils.isEmpty(invite_nickname)) {
			info.invite_nickname = invite_uid;
		} else {
			tempInviteName = invite_nickname + "(" + invite_uid + ")";
		}
		
		// The device name is the local part of the JID; it replaces an empty device nickname and
		// is otherwise an extra format argument.
		String deviceName = StringUtils.parseName(device_jid);
		info.dev_nickname = dev_nickname;
		if (TextUtils.isEmpty(dev_nickname)) {
			info.dev_nickname = deviceName;
			info.text = tempInviteName + String.format(service.getString(R.string.cancel_authorize_message_1), info.dev_nickname);
		} else {
			info.text = tempInviteName + String.format(service.getString(R.string.cancel_authorize_message_2), info.dev_nickname, deviceName);
		}
		info.device_jid = device_jid;
		DaoProvider.getAlarmInfoDao();
		AlarmInfoDao.insert(info);
		
		DaoProvider.getAlarmInfoDao();
		// The lookup keys on the raw device JID and inviter uid passed in, matching the invite row
		// this cancellation refers to.
		AlarmInfo alarmInfo = AlarmInfoDao.findUndisposedAuthInvite(info.device_jid, info.invite_uid);
		if (alarmInfo != null) {
			DaoProvider.getAlarmInfoDao();
			AlarmInfoDao.updateDisposeType(alarmInfo._id, AlarmInfo.DisposeType.CANCELED);
		}
		
		NotificationHelper.getInstance().showAlarmNotification(service.getApplicationContext(), info, info.invite_nickname);
	}
	
}
