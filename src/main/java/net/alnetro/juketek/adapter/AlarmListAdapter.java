/*
 * Binds alarm, authorization and system notifications into list rows. Each row gets a date header
 * when its day of month differs from the row above, plus a time, text, sender name and an icon
 * chosen by notification type. Clickable types also get a click handler. For alarms, the sender is
 * looked up first in the roster list passed in, then among locally subscribed devices; failing
 * both, it is shown as a deleted device. Binding a row also marks its notification as read, both
 * in the content provider and on the in-memory item.
 */
package net.alnetro.juketek.adapter;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.activity.BaseActivity;
import net.alnetro.juketek.bean.AlarmInfo;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.provider.JuketekUris;
import net.alnetro.juketek.view.avatar.AvatarLoader;
import net.alnetro.linkus.helper.DateUtils;
import net.alnetro.linkus.helper.view.BaseListAdapter;
import net.alnetro.linkus.helper.view.ViewHolderHelper;
import net.alnetro.linkus.sdk.manager.ManagerFactory;

import org.jivesoftware.smack.util.StringUtils;

public final class AlarmListAdapter extends BaseListAdapter<AlarmInfo> {

	public BaseActivity activity;
	public AvatarLoader avatarLoader;
	/**
	 * Roster used to resolve alarm senders. Lookup calls indexOf with an item built from just the
	 * device JID, so matching depends on RosterItemDB.equals.
	 */
	public ArrayList<RosterItemDB> rosterItems;

	// Hides the unread marker icon of an item.
	static void hideReadIcon(ImageView icon) {
		icon.setVisibility(View.INVISIBLE);
	}

	public AlarmListAdapter(BaseActivity activity, ArrayList<RosterItemDB> rosterItems, ArrayList<AlarmInfo> list) {
		super(activity, list);
		this.context = activity;
		this.activity = activity;
		avatarLoader = AvatarLoader.getInstance();
		this.rosterItems = rosterItems;
	}

	@Override
	public final View getView(int position, View convertView) {
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.item_notifi, null);
		}
		final AlarmInfo item = getItem(position);
		final ImageView itemImg = ViewHolderHelper.get(convertView, R.id.item_img);
		// 增加显示日期
		View layout = ViewHolderHelper.get(convertView, R.id.date_layout);
		// Only the day of month is compared. Position 0 always gets a header; a later row gets one
		// when its day number differs from the previous row's. For example, 5 then 6 shows a
		// header, while 5 then 5 does not.
		if (position == 0 || DateUtils.getDayOfMonth(item.time) != DateUtils.getDayOfMonth(getItem(position - 1).time)) {
			layout.setVisibility(View.VISIBLE);
			((TextView) ViewHolderHelper.get(convertView, R.id.message_date)).setText(DateUtils.formatDate(item.time));
		} else {
			layout.setVisibility(View.GONE);
		}
		((TextView) ViewHolderHelper.get(convertView, R.id.message_time)).setText(DateUtils.formatTime(item.time));
		final TextView itemInfo = ViewHolderHelper.get(convertView, R.id.message_text);
		itemInfo.setText(item.text);
		final TextView itemName = ViewHolderHelper.get(convertView, R.id.message_name);
		final ImageView readedIcon = ViewHolderHelper.get(convertView, R.id.readed_icon);
		// Alarm rows resolve the sender in up to three steps, and each step installs a different
		// click listener.
		if (item.type == AlarmInfo.Type.ALARM) {
			RosterItemDB rosterItem = new RosterItemDB(item.device_jid);
			int index = rosterItems.indexOf(rosterItem);
			itemInfo.setEnabled(true);
			if (index != -1) {
				rosterItem = rosterItems.get(index);
				itemName.setText(rosterItem.displayName);
				this.avatarLoader.displayAvatar(rosterItem, itemImg);
				itemInfo.setOnClickListener(new RosterNotifyClickListener(this, rosterItem, item, readedIcon));
			} else {
				// The sender is not in the roster, so this falls back to a locally subscribed
				// device. Its roster entry is wrapped and initialized for local use.
				if (ManagerFactory.getDeviceManager().isLocalDeviceSubscribed(item.device_jid)) {
					rosterItem = new RosterItemDB(ManagerFactory.getDeviceManager().getLocalDeviceRoster(item.device_jid));
					rosterItem.initForLocalDevice();
					this.avatarLoader.displayAvatar(rosterItem, itemImg);
					itemName.setText(rosterItem.displayName);
					itemInfo.setOnClickListener(new DeviceNotifyClickListener(this, rosterItem, item, readedIcon));
				} else {
					// Unknown sender: devicetype -1 is passed to the avatar loader, and the name
					// shown is the user part of the JID.
					RosterItemDB rosterItemDB = new RosterItemDB(item.device_jid);
					rosterItemDB.devicetype = -1;
					this.avatarLoader.displayAvatar(rosterItemDB, itemImg);

					itemName.setText(StringUtils.parseName(item.device_jid));
					itemInfo.setOnClickListener(new DeviceDeletedClickListener(this, item, readedIcon));
				}
			}
		} else if (item.type == AlarmInfo.Type.AUTH_INVITE) {
			itemImg.setImageResource(R.drawable.ic_authorize);
			itemName.setText(item.invite_nickname);
			itemInfo.setEnabled(true);
			itemInfo.setOnClickListener(new AlarmAuthClickListener(this, item, readedIcon));
		} else if (item.type == AlarmInfo.Type.AUTH_CANCEL) {
			itemImg.setImageResource(R.drawable.ic_authorize);
			itemInfo.setOnClickListener(null);
			itemInfo.setEnabled(false);
			itemName.setText(item.invite_nickname);
		} else if (item.type == AlarmInfo.Type.SYSTEM) {
			itemName.setText(R.string.system);
			itemImg.setImageResource(R.drawable.btn_default_normal);
			itemInfo.setEnabled(false);
		} else {
			itemInfo.setOnClickListener(null);
			itemInfo.setEnabled(false);
			itemName.setText(item.device_jid);
		}
		// Visibility reflects the state before the marking below, so an unread marker shows on the
		// first bind of that item.
		if (item.read) {
			readedIcon.setVisibility(View.INVISIBLE);
		} else {
			readedIcon.setVisibility(View.VISIBLE);
		}

		// Marks the notification read as soon as it is bound. The provider row is addressed by
		// appending item._id to the alarm URI.
		if (item.read == false) {
			// mark the alarm as read in the content provider
			DaoProvider.getAlarmInfoDao();
			ContentResolver resolver = LinkusApplication.getInstance().getContentResolver();
			Uri uri = ContentUris.withAppendedId(JuketekUris.alarmInfoUri, item._id);
			ContentValues values = new ContentValues();
			values.put("read", true);
			resolver.update(uri, values, null, null);
			// Updates the in-memory item as well, so a rebind before any reload skips the provider
			// write.
			item.read = true;
		}
		return convertView;
	}
}
