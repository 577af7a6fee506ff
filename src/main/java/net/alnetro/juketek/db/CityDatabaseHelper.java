/*
 * Gives ORMLite access to the city SQLite file through an AndroidConnectionSource and hands out
 * one cached City DAO. The create and upgrade callbacks are empty, so this helper never creates or
 * alters a table; queries depend on the tables already being in the file.
 */
package net.alnetro.juketek.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.DatabaseTableConfigUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

import net.alnetro.juketek.bean.City;
import net.alnetro.linkus.sdk.LinkusLogger;

/**
 * 城市信息数据库帮助类
 */
public class CityDatabaseHelper extends SQLiteOpenHelper {
	private final static LinkusLogger logger = LinkusLogger
			.getLogger(CityDatabaseHelper.class.getSimpleName());

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "City.db";

	/**
	 * Filled on the first successful getCityDao call and reused afterwards; it stays null when the
	 * lookup fails, so the next call tries again.
	 */
	private Dao<City, Integer> cityDao;

	protected AndroidConnectionSource connectionSource = new AndroidConnectionSource(
			this);

	public CityDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
	}

	@Override
	public void close() {
		super.close();
	}

	/**
	 * Looks up a cached DAO for the class first; otherwise it creates one from the table config if
	 * fromClass yields one, or from the class alone. Any SQLException is logged and null is
	 * returned.
	 */
	private <D extends Dao<T, ?>, T> D lookupDao(Class<T> clazz) {
		Dao daoObject = DaoManager.lookupDao(connectionSource, clazz);
		if (daoObject == null) {
			try {
				DatabaseTableConfig<T> tableConfig = DatabaseTableConfigUtil
						.fromClass(connectionSource, clazz);
				if (tableConfig == null) {
					daoObject = DaoManager.createDao(connectionSource, clazz);
				} else {
					daoObject = DaoManager.createDao(connectionSource,
							tableConfig);
				}
			} catch (SQLException e) {
				logger.e(e);
			}
		}
		return (D) daoObject;
	}

	public final Dao<City, Integer> getCityDao() throws SQLException {
		// Not synchronized, so callers on different threads may each run the lookup on first use.
		if (cityDao == null) {
			cityDao = lookupDao(City.class);
		}
		return cityDao;
	}
}
