package net.alnetro.juketek.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import net.alnetro.juketek.R;
import net.alnetro.juketek.adapter.RosterExpandableAdapter;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.db.dao.RosterItemDao;

/**
 * 故障报修Activity
 * 
 */
public class GuZhangBaoXiuActivity extends BaseActivity {
	public View loadingView3;
	public ProgressBar progressBar;
	public TextView loadingText3;
	private ExpandableListView listView;
	private RosterExpandableAdapter adapter;
	private ArrayList<RosterItemDB> rosterItems = new ArrayList<RosterItemDB>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guzhangbaoxiu);

		loadingView3 = findViewById(R.id.loading);
		progressBar = (ProgressBar) findViewById(R.id.dialogMainIcon);
		loadingText3 = (TextView) findViewById(R.id.loadingText);

		// The list is replaced just below, so clearing it only empties the old instance.
		rosterItems.clear();
		// The return value is ignored; only the call itself is made before the static getAll read.
		DaoProvider.getRosterDao();
		// The adapter gets this exact list instance; replacing the field later would not update
		// the adapter.
		rosterItems = RosterItemDao.getAll();

		listView = (ExpandableListView) findViewById(R.id.juke_setdate_date);
		adapter = new RosterExpandableAdapter(this, rosterItems);
		listView.setAdapter(adapter);
		// A null indicator hides the default expand arrow on groups.
		listView.setGroupIndicator(null);

		// The data is read synchronously above, so the loading view is hidden at once.
		setLoadingVisible(false);

		setupTitleBar(R.string.guzhangbaoxiu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final void onRetry() {

	}

}
