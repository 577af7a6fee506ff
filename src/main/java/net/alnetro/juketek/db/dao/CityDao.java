/*
 * Reads a region hierarchy from the city database through the ORMLite DAO from CityDatabaseHelper;
 * each City row points to its parent through pid, and top-level entries have pid 0. Creating a
 * CityDao opens the helper, and release closes it and clears the DAO. Provinces and a province's
 * cities come from an equality query on pid. The combined city list runs raw SQL and maps its rows
 * with CityRowMapper.
 */
package net.alnetro.juketek.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.bean.City;
import net.alnetro.juketek.db.CityDatabaseHelper;

/**
 * 城市数据库操作支持类
 */
public final class CityDao {
	private CityDatabaseHelper databaseHelper;
	public Dao<City, Integer> dao;

	public CityDao() {
		databaseHelper = new CityDatabaseHelper(LinkusApplication.getInstance());
		try {
			// A failure is only printed; dao is then null, and later queries in queryByParentId
			// fall into its catch and return null.
			dao = databaseHelper.getCityDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public final void release() {
		dao = null;
		if (databaseHelper != null) {
			databaseHelper.close();
			databaseHelper = null;
		}
	}

	/**
	 * 根据pid查询数据库
	 * 
	 * @param pid
	 *            父ID
	 * @return City列表
	 */
	private List<City> queryByParentId(final int pid) {
		Map<String, Object> condition = new HashMap<String, Object>();
		condition.put("pid", pid);
		List<City> list = null;
		try {
			// queryForFieldValues matches every map entry by equality, here only pid; any failure
			// returns null instead of a list.
			list = dao.queryForFieldValues(condition);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取所有省
	 */
	public final List<City> getProvinces() {
		List<City> provinceList = queryByParentId(0);
		if (provinceList != null) {
			// Drops the first element equal to a freshly constructed City, as decided by
			// City.equals.
			provinceList.remove(new City());
		}
		return provinceList;
	}

	/**
	 * 根据省ID获取该省下的所有城市
	 * 
	 * @param provinceId
	 *            省ID
	 * @return City列表
	 */
	public final List<City> getCities(int provinceId) {
		// 0 is the pid of top-level entries, so asking for its children returns null rather than
		// the province list.
		return provinceId == 0 ? null : queryByParentId(provinceId);
	}

	/**
	 * 获取城市列表，带直辖市name条目
	 * 
	 * @return 城市列表
	 */
	public final List<City> getCityListWithMunicipalities() {
		List<City> cityList;
		try {
			StringBuilder sql = new StringBuilder();
			// Selects entries whose parent is a top-level entry, skips those under the four listed
			// parent ids, and sorts by py; those four ids are then added back as single entries.
			sql.append("SELECT * FROM 'china' WHERE ")
					.append("pid IN (SELECT _id FROM 'china' WHERE pid=0) AND _id<>0 AND pid<>0 ")
					.append("AND pid NOT IN (110000, 120000, 310000, 500000) ")
					.append("ORDER BY py; ");
			GenericRawResults results = dao.queryRaw(sql.toString(), new CityRowMapper(this));
			cityList = results.getResults();
			// Each add at index 0 pushes the earlier ones down, so the final head order is 110000,
			// 310000, 120000, 500000, followed by the sorted query rows.
			cityList.add(0, new City(500000, "重庆市", 0, "ZHONGQINGSHI", "ZQS"));
			cityList.add(0, new City(120000, "天津市", 0, "TIANJINSHI", "TJS"));
			cityList.add(0, new City(310000, "上海市", 0, "SHANGHAISHI", "SHS"));
			cityList.add(0, new City(110000, "北京市", 0, "BEIJINGSHI", "BJS"));
		} catch (SQLException e) {
			e.printStackTrace();
			// On an SQL error this returns an empty list, unlike getProvinces and getCities, which
			// can return null.
			cityList = new ArrayList<City>();
		}
		return cityList;
	}
}
