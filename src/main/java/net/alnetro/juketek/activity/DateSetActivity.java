/*
 * Shows every stored roster item in an expandable list, backed by JukeSetDateAdapter, alongside
 * the single roster item passed in by the caller. All the work happens once in onCreate: it reads
 * the extras, loads the items, binds the adapter and hides the loading view, and nothing refreshes
 * the list afterwards.
 */
package net.alnetro.juketek.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import net.alnetro.juketek.R;
import net.alnetro.juketek.adapter.JukeSetDateAdapter;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.db.dao.RosterItemDao;

public class DateSetActivity extends BaseActivity {

	private ExpandableListView dateListView;

	private JukeSetDateAdapter adapter;

	private ArrayList<RosterItemDB> dateList = new ArrayList<RosterItemDB>();
	public TextView loadingText2;
	
	public View loadingView2;
	
	public ProgressBar progressBar;
	private RosterItemDB rosterItem;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dataset);
		Intent i = getIntent();
		// The title is the int extra "str", read as a string resource id, and falls back to
		// R.string.setting when the caller sends no such extra.
		super.setupTitleBar(i.getIntExtra("str", R.string.setting));
		rosterItem = (RosterItemDB) i.getSerializableExtra("rostem_item_seri");
		dateList.clear();
		DaoProvider.getRosterDao();
		dateList = RosterItemDao.getAllRosterItems();

		loadingView2 = findViewById(R.id.loading);
		progressBar = (ProgressBar) findViewById(R.id.dialogMainIcon);
		loadingText2 = (TextView) findViewById(R.id.loadingText);

		dateListView = (ExpandableListView) findViewById(R.id.juke_setdate_date);

		adapter = new JukeSetDateAdapter(this, dateList,rosterItem);
		dateListView.setAdapter(adapter);
		dateListView.setGroupIndicator(null);
		// The first three groups start expanded, so the list opens with their children already
		// visible.
		dateListView.expandGroup(0);
		dateListView.expandGroup(1);
		dateListView.expandGroup(2);

		hideLoading();

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final void onRetry() {
	}
}
