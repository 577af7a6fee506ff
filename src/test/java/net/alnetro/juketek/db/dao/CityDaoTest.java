/*
 * Copies the City.db shipped with the app into the app's databases folder with
 * CacheDirectory.copyDatabase, then reads it through a CityDao and checks the province count, city
 * lookups and the order of the chooser list. The DAO is released in finally so the database is
 * closed even when an assertion fails.
 */
package net.alnetro.juketek.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import net.alnetro.juketek.bean.City;
import net.alnetro.linkus.helper.CacheDirectory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shipped City.db, copied as CityDbCopyThread does and read through CityDao. */
@RunWith(RobolectricTestRunner.class)
public class CityDaoTest {

	@Test
	public void readsProvincesCitiesAndTheChooserList() {
		Application app = RuntimeEnvironment.getApplication();
		// The target folder is the parent of the path Android gives for City.db; copyDatabase
		// reports success with true.
		assertTrue(CacheDirectory.copyDatabase(app, app.getDatabasePath("City.db").getParent(), "City.db"));
		CityDao dao = new CityDao();
		try {
			List<City> provinces = dao.getProvinces();
			assertEquals(34, provinces.size());
			// contains goes through City.equals, so an empty City must not match any province.
			assertFalse(provinces.contains(new City()));
			// An unknown province id of 0 yields null, not an empty list.
			assertNull(dao.getCities(0));
			List<String> zhejiang = names(dao.getCities(330000));
			assertTrue(zhejiang.contains("杭州市"));
			assertEquals(3, zhejiang.size());

			List<City> list = dao.getCityListWithMunicipalities();
			// The municipalities come first, with the four of them at indexes 0 to 3.
			assertEquals("北京市", list.get(0).name);
			assertEquals("重庆市", list.get(3).name);
			List<String> all = names(list);
			assertFalse(all.contains("朝阳区"));
			assertFalse(all.contains("浙江省"));
			// The rest is ordered by the spelling initials.
			for (int i = 5; i < list.size(); i++) {
				// Starting at i = 5 compares index 4 with 5 onward, so the municipalities at the
				// head are left out of the ordering check.
				assertTrue(list.get(i - 1).py.compareTo(list.get(i).py) <= 0);
			}
		} finally {
			dao.release();
		}
	}

	/**
	 * Names in the same order as the list.
	 */
	private static List<String> names(List<City> cities) {
		List<String> names = new ArrayList<String>();
		for (City city : cities) {
			names.add(city.name);
		}
		return names;
	}
}
