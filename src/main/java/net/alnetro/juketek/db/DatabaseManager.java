/*
 * Keeps one SQLite database per user, with the file named after the current user's uid and the
 * table layout taken from TableSchema's parallel arrays. getInstance creates the singleton and
 * loads the schema arrays that the nested open helper's callbacks read. getDatabase builds the
 * helper on first use and returns a writable handle. close releases the handle and the helper and
 * drops the singleton, so the next getInstance starts over. onCreate builds every table from the
 * arrays, while onUpgrade applies column changes one version step at a time.
 */
package net.alnetro.juketek.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.bean.AlarmInfo;
import net.alnetro.linkus.sdk.LinkusLogger;

public class DatabaseManager {
	private static final LinkusLogger logger = LinkusLogger.getLogger(
			DatabaseManager.class.getName());
	private static DatabaseManager instance = null;
	/**
	 * Each step above 1 has its own case in onUpgrade; a version number with no case passes
	 * through without any schema change.
	 */
	private static int databaseVersion = 4;
	private static String[] tableNames;
	private static String[][] tableColumns;
	private static String[][] tableColumnTypes;
	private static String noTablesMessage = "no tables";
	private static String status = "";
	private DatabaseOpenHelper openHelper;
	private SQLiteDatabase database;

	private DatabaseManager() {
	}

	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			instance = new DatabaseManager();
			// These statics are shared with DatabaseOpenHelper's callbacks, which read them when
			// the file is created or upgraded.
			tableNames = TableSchema.getTableNames();
			tableColumns = TableSchema.getTableColumns();
			tableColumnTypes = TableSchema.getTableColumnTypes();
		}
		return instance;
	}

	public final SQLiteDatabase getDatabase() throws SQLException {
		if (openHelper == null) {
			// The uid becomes the file name, so each user gets a separate database file; an empty
			// uid returns null without opening anything, and callers must handle that.
			String dbName = LinkusApplication.getCurrentUser().uid;
			if (TextUtils.isEmpty(dbName)) {
				logger.e("DatabaseHelper database name is null");
				return null;
			}
			logger.e("DatabaseHelper database name====" + dbName);
			openHelper = new DatabaseOpenHelper(dbName,
					LinkusApplication.getInstance());
		}
		// Called on every request; once the database is open, SQLiteOpenHelper hands back the same
		// open handle.
		database = openHelper.getWritableDatabase();
		return database;
	}

	public final void close() {
		if (database != null && database.isOpen()) {
			database.close();
			database = null;
		}
		if (openHelper != null) {
			openHelper.close();
			openHelper = null;
		}
		// The next getInstance builds a fresh manager and reloads the schema arrays; a caller
		// still holding this manager reopens through getDatabase, because openHelper is now null.
		instance = null;
	}

	private static final class DatabaseOpenHelper extends SQLiteOpenHelper {
		DatabaseOpenHelper(String dbName, Context context) {
			super(context, dbName, null, databaseVersion);
		}

		@Override
		public final void onCreate(SQLiteDatabase db) {
			if (tableNames == null) {
				// With no schema arrays, nothing is created and only the status message is set.
				status = noTablesMessage;
			} else {
				// 循环创建数据表
				for (int tableNum = 0; tableNum < tableNames.length; tableNum++) {
					// Example: for columns {_id, time} with types {INTEGER PRIMARY KEY
					// AUTOINCREMENT, TIMESTAMP}, the loop builds "CREATE TABLE alarm_info (_id
					// INTEGER PRIMARY KEY AUTOINCREMENT,time TIMESTAMP,", and the next step swaps
					// the trailing comma for ")".
					String sqlcmd = "CREATE TABLE " + tableNames[tableNum]
							+ " (";
					for (int colNum = 0; colNum < tableColumns[tableNum].length; colNum++) {
						sqlcmd += tableColumns[tableNum][colNum] + " "
								+ tableColumnTypes[tableNum][colNum] + ",";
					}
					// Cutting the last character assumes every table has at least one column; with
					// none, the "(" itself would be removed.
					sqlcmd = sqlcmd.substring(0, sqlcmd.length() - 1) + ")";
					db.execSQL(sqlcmd);
				}
			}
		}

		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			// Applies every step from oldVersion+1 up to newVersion in order, so an upgrade from 1
			// to 4 runs cases 2, 3 and 4, and one from 3 to 4 runs only case 4.
			for (int version = oldVersion + 1; version <= newVersion; version++) {
				switch (version) {
					case 2:
						// Columns 5 to 10 of alarm_info are type through dispose_type;
						// dispose_type's DEFAULT fills that column in existing rows.
						addColumn(db, tableNames[0], tableColumns[0][5],
								tableColumnTypes[0][5]);
						addColumn(db, tableNames[0], tableColumns[0][6],
								tableColumnTypes[0][6]);
						addColumn(db, tableNames[0], tableColumns[0][7],
								tableColumnTypes[0][7]);
						addColumn(db, tableNames[0], tableColumns[0][8],
								tableColumnTypes[0][8]);
						addColumn(db, tableNames[0], tableColumns[0][9],
								tableColumnTypes[0][9]);
						addColumn(db, tableNames[0], tableColumns[0][10],
								tableColumnTypes[0][10]);
						ContentValues values = new ContentValues();
						values.put(tableColumns[0][5], AlarmInfo.Type.ALARM.name());
						// The only key in values is the type column, so the where clause reads
						// "type is null" and labels every pre-existing alarm as ALARM, a name
						// fromCursor can parse.
						db.update(tableNames[0], values,
								values.valueSet().iterator().next().getKey()
										+ " is null", null);
						values.clear();
						// roster_items is rebuilt without its data. It is recreated with every
						// current column, including avatar_url, so case 3 adds column 14 only to
						// a table that this upgrade did not rebuild.
						db.execSQL("DROP TABLE " + tableNames[1]);
						createRosterTable(db);
						// device_info gains mac_address and weixin_qr_code.
						addColumn(db, tableNames[2], tableColumns[2][11],
								tableColumnTypes[2][11]);
						addColumn(db, tableNames[2], tableColumns[2][12],
								tableColumnTypes[2][12]);
						break;
					case 3:
						// oldVersion is checked rather than the loop variable, because a file at
						// version 1 already got avatar_url when case 2 rebuilt roster_items.
						if (oldVersion >= 2) {
							addColumn(db, tableNames[1], tableColumns[1][14],
									tableColumnTypes[1][14]);
						}
						break;
					case 4:
						// device_info gains connect_wifi_ssid.
						addColumn(db, tableNames[2], tableColumns[2][13],
								tableColumnTypes[2][13]);
						break;
					default:
						break;
				}
			}
		}

		/**
		 * The same statement building as onCreate, limited to table index 1, so the rebuilt
		 * roster_items always carries every column currently listed.
		 */
		private static void createRosterTable(SQLiteDatabase db) {
			String sqlcmd = "CREATE TABLE " + tableNames[1] + " (";
			for (int colNum = 0; colNum < tableColumns[1].length; colNum++) {
				sqlcmd += tableColumns[1][colNum] + " "
						+ tableColumnTypes[1][colNum] + ",";
			}
			sqlcmd = sqlcmd.substring(0, sqlcmd.length() - 1) + ")";
			db.execSQL(sqlcmd);
		}

		private static void addColumn(SQLiteDatabase db, String tableName,
				String column, String columnType) {
			// SQLite's ADD COLUMN fails for a column that already exists, so each case must run
			// only once per file; the version loop ensures that.
			db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + column
					+ " " + columnType);
		}
	}
}
