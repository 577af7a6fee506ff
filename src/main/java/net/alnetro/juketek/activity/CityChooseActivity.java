/*
 * Shows the cities of the province passed as "provinceId", or every city when the extra is
 * missing, in a list that the text box filters. A CityDao is opened in onCreate and released in
 * onDestroy. The adapter and the input field are package-visible for the item-click and filter
 * listeners, which receive this activity.
 */
package net.alnetro.juketek.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import net.alnetro.juketek.R;
import net.alnetro.juketek.adapter.CityListAdapter;
import net.alnetro.juketek.bean.City;
import net.alnetro.juketek.db.dao.CityDao;

/**
 * Searchable city list. Province id -1 lists every city, with the four municipalities first; the
 * tapped city goes back under "city_key".
 */
public class CityChooseActivity extends BaseActivity {
	CityListAdapter cityAdapter;
	EditText cityInput;
	private CityDao cityDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_choose);
		initTitleBar();
		hideFunButton();
		setTitleResource(R.string.select_install_city_hint);

		cityDao = new CityDao();
		int provinceId = getIntent().getIntExtra("provinceId", -1);
		// -1 is both the default and the explicit value for all cities.
		List<City> cities = provinceId == -1 ? cityDao.getCityListWithMunicipalities() : cityDao.getCities(provinceId);
		cityAdapter = new CityListAdapter(this, cities);
		ListView list = (ListView) findViewById(R.id.city_list);
		list.setAdapter(cityAdapter);
		list.setOnItemClickListener(new CityItemClickListener(this));
		cityInput = (EditText) findViewById(R.id.city_input);
		cityInput.addTextChangedListener(new CityFilterWatcher(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cityDao.release();
	}
}
