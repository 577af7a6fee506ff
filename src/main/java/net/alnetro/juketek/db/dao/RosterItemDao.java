/*
 * Reads and writes roster rows through the application's ContentResolver, so every call goes
 * through JuketekUris rather than a database handle. Rows come back as RosterItemDB objects built
 * by cursorToRosterItem. The projection comes from BaseTableColumns.listColumns applied to
 * RosterItemTableColumns. Writes keyed by LID go through updateRosterItem, which first looks the
 * row up by its user column to learn its _id, so an LID with no row writes nothing. The class
 * holds no state, and every query here closes its cursor before returning.
 */
package net.alnetro.juketek.db.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.db.tables.RosterItemTableColumns;
import net.alnetro.juketek.provider.JuketekUris;

/**
 * 好友列表数据表的操作类
 *
 */
public final class RosterItemDao {
	
	// 获取所有的好友条目
	public static ArrayList<RosterItemDB> getAllRosterItems() {
		ArrayList<RosterItemDB> items = new ArrayList<RosterItemDB>();
		ContentResolver cr = LinkusApplication.getInstance().getContentResolver();
		// Sorted by presence type, then by compare_spell, so inside one presence group entries
		// follow the spelling key that updateDisplayName keeps in step with the display name.
		Cursor cursor = cr.query(JuketekUris.rosterItemsUri, RosterItemTableColumns.listColumns(RosterItemTableColumns.class), 
				null, null, "presence_type, compare_spell");
		// A null or empty cursor leaves the list empty, so callers get an empty list, never null.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				RosterItemDB item = cursorToRosterItem(cursor);
				items.add(item);
			} while (cursor.moveToNext());
		} 
		if (cursor != null)
			cursor.close();
		return items;
	}
	
	/**
	 * Loads whatever row the given uri addresses. When it matches several rows only the first is
	 * returned, and null when it matches none.
	 */
	public static RosterItemDB getRosterItem(Uri uri) {
		RosterItemDB item = null;
		ContentResolver contentResolver = LinkusApplication.getInstance().getContentResolver();
		Cursor cursor = contentResolver.query(uri, RosterItemTableColumns.listColumns(RosterItemTableColumns.class),
				null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			item = cursorToRosterItem(cursor);
		}
		if (cursor != null)
			cursor.close();
		return item;
	}
	
	/**
	 * Deletes by the item's _id, so the item must carry the row id, as items returned by the
	 * loaders here do.
	 */
	public static void deleteRosterItem(RosterItemDB item) {
		ContentResolver cr = LinkusApplication.getInstance().getContentResolver();
		cr.delete(ContentUris.withAppendedId(JuketekUris.rosterItemsUri, item._id), null, null);
	}
	
	/**
	 * Overwrites the stored row for item.LID with toContentValues. favorite and skin_id are not in
	 * those values, so a save leaves them as stored, and nothing is inserted when no row has that
	 * LID.
	 */
	public static void saveRosterItem(RosterItemDB item) {
		updateRosterItem(item.LID, toContentValues(item));
	}
	
	/**
	 * No emptiness check on lid here, unlike setFavorite; the lookup inside updateRosterItem alone
	 * decides whether anything is written.
	 */
	public static void setPresenceType(String lid, String presenceType) {
		ContentValues values = new ContentValues();
		values.put(RosterItemTableColumns.KEY_ROSTER_ITEM_PRESENCE_TYPE, presenceType);
		updateRosterItem(lid, values);
	}
	
	public static void setFavorite(String lid, boolean isFavorite) {
		if (!TextUtils.isEmpty(lid)) {
			ContentValues values = new ContentValues();
			// Stored as a boolean value and read back by cursorToRosterItem as an int tested
			// against zero.
			values.put(RosterItemTableColumns.KEY_ROSTER_ITEM_FAVIRITE, isFavorite);
			updateRosterItem(lid, values);
		}
	}
	
	/**
	 * Fills skin_id only for rows of the given device type that have none yet (null or 0).
	 * Example: rows of type 3 with skin_id null, 0 and 7, called with (3, 12), end up with 12, 12
	 * and 7.
	 */
	public static void setSkinIdByDeviceType(long deviceType, long skinId) {
		ContentResolver cr = LinkusApplication.getInstance().getContentResolver();
		String where = RosterItemTableColumns.KEY_ROSTER_ITEM_DEVICE_TYPE + " = ? " 
				+ "and (" +RosterItemTableColumns.KEY_ROSTER_ITEM_SKIN_ID + " is null or " 
				+ RosterItemTableColumns.KEY_ROSTER_ITEM_SKIN_ID + "=0)";
		String[] selectionArgs = new String[] { String.valueOf(deviceType) };
		ContentValues values = new ContentValues();
		values.put(RosterItemTableColumns.KEY_ROSTER_ITEM_SKIN_ID, skinId);
		// Goes to the collection URI with a where clause, so any number of rows, including none,
		// may change.
		cr.update(JuketekUris.rosterItemsUri, values, where, selectionArgs);
	}

	/**
	 * Two steps: getRosterItemByLid finds the row's _id, then the update targets that id URI and
	 * also requires user = lid. With no matching row nothing is written and no error is raised.
	 */
	public static void updateRosterItem(String lid, ContentValues values) {
		ContentResolver cr = LinkusApplication.getInstance().getContentResolver();
		RosterItemDB item = getRosterItemByLid(lid);
		if (item != null)
			cr.update(ContentUris.withAppendedId(JuketekUris.rosterItemsIdUri, item._id), values, 
					RosterItemTableColumns.KEY_ROSTER_ITEM_USER + " = ?", new String[] { lid });
	}
	
	/**
	 * True when at least one row has this user value; a null cursor counts as absent.
	 */
	public static boolean hasRosterItem(String lid) {
		boolean hasItem = false;
		ContentResolver cr = LinkusApplication.getInstance().getContentResolver();
		String selection = RosterItemTableColumns.KEY_ROSTER_ITEM_USER + " = ?";
		String[] selectionArgs = new String[] { lid };
		Cursor cursor = cr.query(JuketekUris.rosterItemsUri, RosterItemTableColumns.listColumns(RosterItemTableColumns.class), 
				selection, selectionArgs, null);
		if (cursor != null) {
			hasItem = (cursor.getCount() > 0);
		}
		if (cursor != null)
			cursor.close();
		return hasItem;
	}
	
	/**
	 * Returns the first row whose user column equals lid, or null when there is none or the cursor
	 * is null.
	 */
	public static RosterItemDB getRosterItemByLid(String lid) {
		RosterItemDB item = null;
		ContentResolver cr = LinkusApplication.getInstance().getContentResolver();
		String selection = RosterItemTableColumns.KEY_ROSTER_ITEM_USER + " = ?";
		String[] selectionArgs = new String[] { lid };
		Cursor cursor = cr.query(JuketekUris.rosterItemsUri, RosterItemTableColumns.listColumns(RosterItemTableColumns.class), 
				selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				item = cursorToRosterItem(cursor);
			}
			cursor.close();
		}
		return item;
	}
	
	/**
	 * Maps an item to column values for updates. An empty presence type or status is stored as SQL
	 * NULL rather than an empty string. Group names are flattened by groupNamesToString. _id,
	 * favorite and skin_id are not included.
	 */
	public static ContentValues toContentValues(RosterItemDB item) {
		ContentValues values = new ContentValues();
		if (TextUtils.isEmpty(item.presenceType)) {
			values.putNull(RosterItemTableColumns.KEY_ROSTER_ITEM_PRESENCE_TYPE);
		} else {
			values.put(RosterItemTableColumns.KEY_ROSTER_ITEM_PRESENCE_TYPE, item.presenceType);
		}
		if (TextUtils.isEmpty(item.presenceStatus)) {
			values.putNull(RosterItemTableColumns.KEY_ROSTER_ITEM_PRESENCE_STATUS);
		} else {
			values.put(RosterItemTableColumns.KEY_ROSTER_ITEM_PRESENCE_STATUS, item.presenceStatus);
		}
		values.put(RosterItemTableColumns.KEY_ROSTER_ITEM_GROUP, item.groupNamesToString());
		values.put(RosterItemTableColumns.KEY_ROSTER_ITEM_USER, item.LID);
		values.put(RosterItemTableColumns.KEY_ROSTER_ITEM_NAME, item.name);
		values.put(RosterItemTableColumns.KEY_ROSTER_ITEM_AVATAR_URL, item.avatarUrl);
		values.put(RosterItemTableColumns.KEY_ROSTER_ITEM_DISPLAY_NAME, item.displayName);
		values.put(RosterItemTableColumns.KEY_ROSTER_ITEM_COMPARE_SPELL, item.compareSpell);
		values.put(RosterItemTableColumns.KEY_ROSTER_ITEM_ITEM_TYPE, item.itemType);
		values.put(RosterItemTableColumns.KEY_ROSTER_ITEM_ITEM_STATUS, item.itemStatus);
		values.put(RosterItemTableColumns.KEY_ROSTER_ITEM_DEVICE_TYPE, item.devicetype);
		values.put(RosterItemTableColumns.KEY_ROSTER_ITEM_AUTH, item.auth);
		return values;
	}

	/**
	 * 将游标指向的记录，转变为一个RosterItemDB对象
	 * @param cursor 游标
	 * @return RosterItemDB对象
	 */
	private static RosterItemDB cursorToRosterItem(Cursor cursor) {
		// Columns are looked up by name, so the order of the projection built by listColumns does
		// not matter.
		String lid = cursor.getString(cursor.getColumnIndex(RosterItemTableColumns.KEY_ROSTER_ITEM_USER));
		RosterItemDB item = new RosterItemDB(lid);
		// The stored group string goes through addGroupNames; toContentValues writes that column
		// from groupNamesToString.
		item.addGroupNames(cursor.getString(cursor.getColumnIndex(RosterItemTableColumns.KEY_ROSTER_ITEM_GROUP)));
		item._id = cursor.getLong(cursor.getColumnIndex(RosterItemTableColumns._ID));
		item.name = cursor.getString(cursor.getColumnIndex(RosterItemTableColumns.KEY_ROSTER_ITEM_NAME));
		item.avatarUrl = cursor.getString(cursor.getColumnIndex(RosterItemTableColumns.KEY_ROSTER_ITEM_AVATAR_URL));
		item.displayName = cursor.getString(cursor.getColumnIndex(RosterItemTableColumns.KEY_ROSTER_ITEM_DISPLAY_NAME));
		item.compareSpell = cursor.getString(cursor.getColumnIndex(RosterItemTableColumns.KEY_ROSTER_ITEM_COMPARE_SPELL));
		item.itemType = cursor.getString(cursor.getColumnIndex(RosterItemTableColumns.KEY_ROSTER_ITEM_ITEM_TYPE));
		item.itemStatus = cursor.getString(cursor.getColumnIndex(RosterItemTableColumns.KEY_ROSTER_ITEM_ITEM_STATUS));
		item.devicetype = cursor.getInt(cursor.getColumnIndex(RosterItemTableColumns.KEY_ROSTER_ITEM_DEVICE_TYPE));
		// favorite is kept as an integer column, and any non-zero value reads as true.
		item.favorite = cursor.getInt(cursor.getColumnIndex(RosterItemTableColumns.KEY_ROSTER_ITEM_FAVIRITE)) != 0;
		item.presenceStatus = cursor.getString(cursor.getColumnIndex(RosterItemTableColumns.KEY_ROSTER_ITEM_PRESENCE_STATUS));
		item.presenceType = cursor.getString(cursor.getColumnIndex(RosterItemTableColumns.KEY_ROSTER_ITEM_PRESENCE_TYPE));
		item.skinId = cursor.getLong(cursor.getColumnIndex(RosterItemTableColumns.KEY_ROSTER_ITEM_SKIN_ID));
		item.auth = cursor.getInt(cursor.getColumnIndex(RosterItemTableColumns.KEY_ROSTER_ITEM_AUTH));
		return item;
	}
	
	/**
	 * Writes display name and compare_spell together so the sort key used by getAllRosterItems
	 * stays matched to the name. A null item or an empty LID is ignored.
	 */
	public static void updateDisplayName(RosterItemDB rosterItem) {
		if (rosterItem != null && !TextUtils.isEmpty(rosterItem.LID)) {
			ContentValues values = new ContentValues();
			values.put(RosterItemTableColumns.KEY_ROSTER_ITEM_DISPLAY_NAME, rosterItem.displayName);
			values.put(RosterItemTableColumns.KEY_ROSTER_ITEM_COMPARE_SPELL, rosterItem.compareSpell);
			updateRosterItem(rosterItem.LID, values);
		}
	}

}
