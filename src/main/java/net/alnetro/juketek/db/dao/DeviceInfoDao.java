/*
 * Stores and reads device records through the ContentResolver at the device URI, keyed by the
 * devjid column. save and updateDeviceDetails both upsert: each queries for a row with the same
 * devjid, updates it if found and inserts otherwise. They write different column subsets, so the
 * two can fill one row in either order. updateFirmwareVersion changes only the firmware column of
 * an existing row, and findByJid rebuilds a DeviceInfoDB from the stored columns.
 */
package net.alnetro.juketek.db.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.bean.DeviceInfoDB;
import net.alnetro.juketek.db.tables.DeviceInfoTableColumns;
import net.alnetro.juketek.provider.JuketekUris;

public final class DeviceInfoDao {

	public static void save(DeviceInfoDB device) {
		// devjid 已存在则修改,否则增加
		ContentResolver resolver = LinkusApplication.getInstance()
				.getContentResolver();
		ContentValues values = new ContentValues();
		// The device's LID is stored as devjid, which every method here uses as the lookup key.
		values.put("devjid", device.LID);
		values.put("devuuid", device.deviceid);
		values.put("apssid", device.apssid);
		values.put("appass", device.appass);
		values.put("devpass", device.password);
		// An empty qrcode is left out, so an update keeps any code stored earlier; the other
		// fields are written even when null and overwrite what was there.
		if (!TextUtils.isEmpty(device.qrcode))
			values.put("qrcode", device.qrcode);
		String where = "devjid = ?";
		String[] selectionArgs = { device.LID };
		Cursor cursor = resolver.query(JuketekUris.deviceInfoUri,
				DeviceInfoTableColumns.listColumns(DeviceInfoTableColumns.class), where,
				selectionArgs, null);
		// A count above zero updates every row with this devjid; otherwise the new row holds only
		// these columns, and the detail columns stay null until updateDeviceDetails runs.
		if (cursor.getCount() > 0) {
			resolver.update(JuketekUris.deviceInfoUri, values, where,
					selectionArgs);
		} else {
			resolver.insert(JuketekUris.deviceInfoUri, values);
		}
		cursor.close();
	}

	public static void updateDeviceDetails(DeviceInfoDB device) {
		ContentResolver resolver = LinkusApplication.getInstance()
				.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("devjid", device.LID);
		values.put("manufacturer", device.manufacturer);
		values.put("modelname", device.modelname);
		values.put("serialnumber", device.serialnumber);
		// DeviceInfoDB's firmwareversion is stored in the softwareversion column, and findByJid
		// reads it back into the same field.
		values.put("softwareversion",
				device.firmwareversion);
		values.put("weixin_qr_code", device.weixin_qr_code);
		values.put("mac_address", device.mac_address);
		String where = "devjid = ?";
		String[] selectionArgs = { device.LID };
		Cursor cursor = resolver.query(JuketekUris.deviceInfoUri,
				DeviceInfoTableColumns.listColumns(DeviceInfoTableColumns.class), where,
				selectionArgs, null);
		// The same upsert as save; a row first inserted here has no credentials or qrcode until
		// save runs.
		if (cursor.getCount() > 0) {
			resolver.update(JuketekUris.deviceInfoUri, values, where,
					selectionArgs);
		} else {
			resolver.insert(JuketekUris.deviceInfoUri, values);
		}
		cursor.close();
	}

	public static void updateFirmwareVersion(String deviceJid,
			String firmwareVersion) {
		ContentValues values = new ContentValues();
		String where = "devjid = ?";
		String[] selectionArgs = { deviceJid };
		values.put("softwareversion", firmwareVersion);
		// Update only: when no row has this devjid, nothing is written and the returned count of 0
		// is discarded.
		LinkusApplication.getInstance().getContentResolver()
				.update(JuketekUris.deviceInfoUri, values, where, selectionArgs);
	}

	public static DeviceInfoDB findByJid(String deviceJid) {
		DeviceInfoDB deviceInfo = null;
		try {
			ContentResolver resolver = LinkusApplication.getInstance()
					.getContentResolver();
			String where = "devjid = ?";
			String[] selectionArgs = { deviceJid };
			Cursor cursor = resolver.query(JuketekUris.deviceInfoUri,
					DeviceInfoTableColumns.listColumns(DeviceInfoTableColumns.class), where,
					selectionArgs, null);
			// Only the first matching row is read; a column that was never written comes back as
			// null.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				deviceInfo = new DeviceInfoDB();
				deviceInfo.LID = cursor.getString(cursor
						.getColumnIndex("devjid"));
				deviceInfo.deviceid = cursor.getString(cursor
						.getColumnIndex("devuuid"));
				deviceInfo.apssid = cursor.getString(cursor
						.getColumnIndex("apssid"));
				deviceInfo.appass = cursor.getString(cursor
						.getColumnIndex("appass"));
				deviceInfo.password = cursor.getString(cursor
						.getColumnIndex("devpass"));
				deviceInfo.qrcode = cursor.getString(cursor
						.getColumnIndex("qrcode"));
				deviceInfo.manufacturer = cursor.getString(cursor
						.getColumnIndex("manufacturer"));
				deviceInfo.modelname = cursor.getString(cursor
						.getColumnIndex("modelname"));
				deviceInfo.serialnumber = cursor.getString(cursor
						.getColumnIndex("serialnumber"));
				deviceInfo.firmwareversion = cursor.getString(cursor
						.getColumnIndex("softwareversion"));
				deviceInfo.mac_address = cursor.getString(cursor
						.getColumnIndex("mac_address"));
				deviceInfo.connect_wifi_ssid = cursor
						.getString(cursor
								.getColumnIndex("connect_wifi_ssid"));
				deviceInfo.weixin_qr_code = cursor.getString(cursor
						.getColumnIndex("weixin_qr_code"));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			deviceInfo = null;
		}
		return deviceInfo;
	}
}
