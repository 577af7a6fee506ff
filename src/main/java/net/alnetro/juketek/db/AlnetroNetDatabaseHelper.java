/*
 * Opens the SQLite file through SQLiteOpenHelper and links it to ORMLite with an
 * AndroidConnectionSource built on this helper, so ORMLite table and DAO calls run against the
 * same database. onCreate builds the skin table. onUpgrade drops and rebuilds it, so stored skin
 * rows are lost on any version change. During each callback, the callback's own database is
 * registered as the connection source's special connection, so ORMLite uses that handle instead of
 * asking the helper, which is still opening. getDao returns a cached or newly created DAO for any
 * entity keyed by Long.
 */
package net.alnetro.juketek.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.android.DatabaseTableConfigUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import net.alnetro.juketek.bean.SkinInfo;
import net.alnetro.linkus.sdk.LinkusLogger;

/**
 * AlnetroNet 数据库帮助类
 */
public class AlnetroNetDatabaseHelper extends SQLiteOpenHelper {
	private final static LinkusLogger logger = LinkusLogger
			.getLogger(AlnetroNetDatabaseHelper.class.getSimpleName());
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade, which discards every skin row.
	 */
	private static final int USER_VERSION = 2;
	private static final String DATABASE_NAME = "AlnetroNet.db";

	/**
	 * Built during field initialization, so the source reaches the database through this helper
	 * rather than through a fixed handle.
	 */
	protected AndroidConnectionSource connectionSource = new AndroidConnectionSource(
			this);

	public AlnetroNetDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, USER_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 使用特殊的连接
		boolean clearSpecial = false;
		// A special connection already saved by an outer caller is reused; only one created here
		// sets clearSpecial, so an outer owner's registration is never removed by this method.
		DatabaseConnection conn = connectionSource.getSpecialConnection();
		if (conn == null) {
			conn = new AndroidDatabaseConnection(db, true);
			try {
				connectionSource.saveSpecialConnection(conn);
				clearSpecial = true;
			} catch (SQLException e) {
				// If the connection can't be registered, table creation is abandoned with an
				// unchecked exception.
				throw new IllegalStateException(
						"Could not save special connection", e);
			}
		}
		try {
			createSkinInfoTable();
		} finally {
			if (clearSpecial) {
				connectionSource.clearSpecialConnection(conn);
			}
		}
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		boolean clearSpecial = false;

		// 使用特殊的连接
		DatabaseConnection conn = connectionSource.getSpecialConnection();
		if (conn == null) {
			conn = new AndroidDatabaseConnection(db, true);
			try {
				connectionSource.saveSpecialConnection(conn);
				clearSpecial = true;
			} catch (SQLException e) {
				throw new IllegalStateException(
						"Could not save special connection", e);
			}
		}
		try {
			Log.i(AlnetroNetDatabaseHelper.class.getName(), "onUpgrade");
			// The third argument makes the drop ignore errors, so a missing table does not stop
			// the rebuild.
			TableUtils.dropTable(connectionSource, SkinInfo.class, true);
			createSkinInfoTable();
		} catch (SQLException e) {
			Log.e(AlnetroNetDatabaseHelper.class.getName(),
					"Can't drop databases", e);
			throw new RuntimeException(e);
		} finally {
			if (clearSpecial) {
				connectionSource.clearSpecialConnection(conn);
			}
		}
	}

	@Override
	public void close() {
		super.close();
	}

	/** 创建皮肤信息表 */
	private void createSkinInfoTable() {
		try {
			Log.i(AlnetroNetDatabaseHelper.class.getName(), "onCreate");
			// A plain create with no existence check, so calling this when the table already
			// exists fails and surfaces as a RuntimeException; onUpgrade avoids that by dropping
			// first.
			TableUtils.createTable(connectionSource, SkinInfo.class);
		} catch (SQLException e) {
			Log.e(AlnetroNetDatabaseHelper.class.getName(),
					"Can't create database", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * 该方法获取每个table的Dao
	 */
	@SuppressWarnings("unchecked")
	public final <D extends Dao<T, Long>, T> D getDao(Class<T> clazz) {
		// DaoManager caches DAOs per connection source and class, so a second call for the same
		// class returns the cached DAO without rebuilding its configuration.
		Dao daoObject = DaoManager.lookupDao(connectionSource, clazz);
		if (daoObject == null) {
			try {
				DatabaseTableConfig<T> tableConfig = DatabaseTableConfigUtil
						.fromClass(connectionSource, clazz);
				// A null config from fromClass falls back to letting DaoManager build the DAO from
				// the class itself.
				if (tableConfig == null) {
					daoObject = DaoManager.createDao(connectionSource, clazz);
				} else {
					daoObject = DaoManager.createDao(connectionSource,
							tableConfig);
				}
			} catch (SQLException e) {
				// The failure is only logged, so the method returns null and callers must check
				// for it.
				logger.e(e);
			}
		}
		// Unchecked cast: the caller's declared type D decides the result type, and a mismatch
		// shows up only when the DAO is used.
		return (D) daoObject;
	}
}
