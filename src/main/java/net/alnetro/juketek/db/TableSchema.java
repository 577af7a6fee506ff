/*
 * Holds the names, columns and column types of the three per-user tables as parallel arrays. Index
 * i of tableNames matches row i of the other two arrays, and within a row, column j pairs with
 * type j. DatabaseManager builds its CREATE TABLE and ALTER TABLE statements from these and picks
 * upgrade columns by position. Reordering or inserting entries therefore changes which columns its
 * upgrade steps add.
 */
package net.alnetro.juketek.db;

/**
 * 数据库表结构信息
 */
public final class TableSchema {
	private static String[] tableNames = { "alarm_info", "roster_items", "device_info" };
	/**
	 * Each row must match the length of its row in tableColumnTypes: 11, 15 and 14 entries.
	 */
	private static String[][] tableColumns = {
			{ "_id", "time", "device_jid", "text", "read", "type", "invite_uid", "invite_nickname", "dev_nickname", "auth", "dispose_type" },
			{ "_id", "friend_group", "user", "name", "display_name", "compare_spell", "item_type", "item_status", "device_type", "favorite", "presence_type", "presence_status", "skin_id", "auth", "avatar_url" },
			{ "_id", "devjid", "devuuid", "devpass", "apssid", "appass", "qrcode", "manufacturer", "modelname", "serialnumber", "softwareversion", "mac_address", "weixin_qr_code", "connect_wifi_ssid" } };

	private static String[][] tableColumnTypes = {
			{ "INTEGER PRIMARY KEY AUTOINCREMENT", "TIMESTAMP", "text", "text",
					"INTEGER DEFAULT 0", "text", "text", "text", "text", "INTEGER", "text DEFAULT 'UNDISPOSED'" },
			{ "INTEGER PRIMARY KEY AUTOINCREMENT", "text", "text", "text",
					"text", "text", "text", "text", "INTEGER", "INTEGER",
					"text", "text", "INTEGER DEFAULT 0", "INTEGER", "text" },
			{ "INTEGER PRIMARY KEY AUTOINCREMENT", "text", "text", "text",
					"text", "text", "text", "text", "text", "text", "text",
					"text", "text", "text" } };

	/**
	 * The getters return the arrays themselves, not copies, so a caller that writes into them
	 * changes the schema that every later reader sees.
	 */
	public static String[] getTableNames() {
		return tableNames;
	}

	public static String[][] getTableColumns() {
		return tableColumns;
	}

	public static String[][] getTableColumnTypes() {
		return tableColumnTypes;
	}
}
