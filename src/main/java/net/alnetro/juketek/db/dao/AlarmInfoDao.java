/*
 * Reads and writes alarm records through the app's ContentResolver at the alarm URI, converting
 * between AlarmInfo objects and rows with fromCursor and toContentValues. Query methods take their
 * projection from AlarmInfoTableColumns. The string column names used here match the alarm_info
 * columns in TableSchema. Enum fields are stored by name and restored with valueOf, and auth is
 * stored as its integer value.
 */
package net.alnetro.juketek.db.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.bean.AlarmInfo;
import net.alnetro.juketek.db.tables.AlarmInfoTableColumns;
import net.alnetro.juketek.provider.JuketekUris;

import org.jivesoftware.smack.packet.RosterPacket;

public final class AlarmInfoDao {
	public static Uri insert(AlarmInfo alarmInfo) {
		ContentResolver resolver = LinkusApplication.getInstance().getContentResolver();
        ContentValues contentValues = toContentValues(alarmInfo);
        // Returns the provider's URI for the new row; toContentValues leaves out an _id of 0, so
        // the database assigns one.
        return resolver.insert(JuketekUris.alarmInfoUri, contentValues);
	}
	
	public static ArrayList<AlarmInfo> queryPage(int offset) {
		ArrayList<AlarmInfo> alarms = new ArrayList<AlarmInfo>();
		ContentResolver resolver = LinkusApplication.getInstance().getContentResolver();
		// The sort string also carries the LIMIT and OFFSET: ten rows, newest time first. offset
		// counts rows, not pages, so offset 20 returns rows 21 to 30.
		Cursor cursor = resolver.query(JuketekUris.alarmInfoUri, AlarmInfoTableColumns.listColumns(AlarmInfoTableColumns.class), null, null, "time desc limit 10 offset " + offset);
		// A null or empty cursor yields an empty list, never null.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				alarms.add(fromCursor(cursor));
			} while (cursor.moveToNext());
			cursor.close();
		}
		return alarms;
	}

	public static int countUnread() {
		ContentResolver resolver = LinkusApplication.getInstance().getContentResolver();
		// Counts by loading the matching rows and taking the cursor count; read defaults to 0, so
		// newly inserted alarms count as unread.
		Cursor cursor = resolver.query(JuketekUris.alarmInfoUri, AlarmInfoTableColumns.listColumns(AlarmInfoTableColumns.class), "read = 0", null, null);
		if (cursor != null) {
			int count = cursor.getCount();
			cursor.close();
			return count;
		} else {
			return 0;
		}
	}

	public static AlarmInfo fromCursor(Cursor cursor) {
		// type and dispose_type must hold enum constant names: valueOf throws
		// IllegalArgumentException for any other string and NullPointerException for null.
		String typeStr = cursor.getString(cursor
				.getColumnIndex("type"));
		AlarmInfo alarmInfo = new AlarmInfo(AlarmInfo.Type.valueOf(typeStr));
		alarmInfo._id = cursor.getLong(cursor
				.getColumnIndex("_id"));
		alarmInfo.time = cursor.getLong(cursor
				.getColumnIndex("time"));
		alarmInfo.device_jid = cursor.getString(cursor
				.getColumnIndex("device_jid"));
		alarmInfo.text = cursor.getString(cursor
				.getColumnIndex("text"));
		alarmInfo.invite_uid = cursor.getString(cursor
				.getColumnIndex("invite_uid"));
		alarmInfo.invite_nickname = cursor.getString(cursor
				.getColumnIndex("invite_nickname"));
		alarmInfo.dev_nickname = cursor.getString(cursor
				.getColumnIndex("dev_nickname"));
		// The stored integer goes back through RosterPacket.Auth.fromInt, the counterpart of the
		// getValue used when writing.
		alarmInfo.auth = RosterPacket.Auth.fromInt(cursor.getInt(cursor
				.getColumnIndex("auth")));
		int read = cursor.getInt(cursor
				.getColumnIndex("read"));
		// A boolean put into ContentValues is stored by SQLite as 1 or 0, so only 1 reads back as
		// true.
		alarmInfo.read = read == 1 ? true : false;
		String disposetype = cursor.getString(cursor
				.getColumnIndex("dispose_type"));
		alarmInfo.disposeType = AlarmInfo.DisposeType.valueOf(disposetype);
		return alarmInfo;
	}

	public static ContentValues toContentValues(AlarmInfo alarmInfo) {
		ContentValues alarmInfoValues = new ContentValues();
		// An _id of 0 marks an unsaved object, so the column is left for the database to fill.
		if (alarmInfo._id != 0) {
			alarmInfoValues.put("_id", alarmInfo._id);
		}
		alarmInfoValues.put("time", alarmInfo.time);
		alarmInfoValues.put("device_jid",
				alarmInfo.device_jid);
		alarmInfoValues.put("text", alarmInfo.text);
		alarmInfoValues.put("read", alarmInfo.read);
		alarmInfoValues.put("type", alarmInfo.type.name());
		// Null optional fields are left out, so on insert the column default applies; a missing
		// disposeType, for example, becomes 'UNDISPOSED'.
		if (alarmInfo.invite_uid != null) {
			alarmInfoValues.put("invite_uid",
					alarmInfo.invite_uid);
		}
		if (alarmInfo.invite_nickname != null) {
			alarmInfoValues.put("invite_nickname",
					alarmInfo.invite_nickname);
		}
		if (alarmInfo.dev_nickname != null) {
			alarmInfoValues.put("dev_nickname",
					alarmInfo.dev_nickname);
		}
		if (alarmInfo.auth != null) {
			alarmInfoValues.put("auth",
					alarmInfo.auth.getValue());
		}
		if (alarmInfo.disposeType != null) {
			alarmInfoValues.put("dispose_type",
					alarmInfo.disposeType.name());
		}
		return alarmInfoValues;
	}

	/**
	 * 获取设备未处理的授权邀请
	 * 
	 * @param deviceJid
	 *            设备LID
	 * @param inviteUid
	 *            邀请人ID
	 */
	public static AlarmInfo findUndisposedAuthInvite(String deviceJid,
			String inviteUid) {
		ContentResolver resolver = LinkusApplication.getInstance()
				.getContentResolver();
		String where = "device_jid=? and invite_uid=? and type=? and dispose_type=?";
		// All four conditions are bound as arguments, so the jid and uid values are never spliced
		// into the SQL.
		String[] args = { deviceJid, inviteUid, AlarmInfo.Type.AUTH_INVITE.name(),
				AlarmInfo.DisposeType.UNDISPOSED.name() };
		Cursor cursor = resolver
				.query(JuketekUris.alarmInfoUri, AlarmInfoTableColumns
						.listColumns(AlarmInfoTableColumns.class), where, args,
						null);
		AlarmInfo alarmInfo = null;
		// With several matches, only the first row the provider returns is used; with none, the
		// result is null.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			alarmInfo = fromCursor(cursor);
			cursor.close();
		}
		return alarmInfo;
	}

	public static int updateDisposeType(long alarmInfoId,
			AlarmInfo.DisposeType disposeType) {
		ContentResolver resolver = LinkusApplication.getInstance()
				.getContentResolver();
		// Targets one row by appending its id to the id URI, and sets read in the same update, so
		// a handled invite also drops out of countUnread.
		Uri uri = ContentUris.withAppendedId(JuketekUris.alarmInfoIdUri,
				alarmInfoId);
		ContentValues value = new ContentValues();
		value.put("read", true);
		value.put("dispose_type", disposeType.name());
		return resolver.update(uri, value, null, null);
	}
}
