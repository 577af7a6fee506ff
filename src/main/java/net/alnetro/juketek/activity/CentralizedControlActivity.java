/*
 * Shows every stored roster device in an expandable list built by DeviceControlAdapter, with the
 * first group opened. The back button is hidden, and the function button, labelled select-all, is
 * handled by SelectAllToggleListener.
 */
package net.alnetro.juketek.activity;

import android.os.Bundle;
import android.widget.ExpandableListView;

import java.util.ArrayList;

import net.alnetro.juketek.R;
import net.alnetro.juketek.adapter.DeviceControlAdapter;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.db.dao.RosterItemDao;

public class CentralizedControlActivity extends BaseActivity {
    private ExpandableListView groupList;
    private ArrayList<RosterItemDB> rosterItems;
    DeviceControlAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dataset);
        setupTitleBar(R.string.centralized_control);
        DaoProvider.getRosterDao();
        // The device list is read once here and is not reloaded while the screen stays open.
        rosterItems = RosterItemDao.getAllRosterItems();

        groupList = (ExpandableListView) findViewById(R.id.juke_setdate_date);
        adapter = new DeviceControlAdapter(this, rosterItems);
        groupList.setAdapter(adapter);
        groupList.setGroupIndicator(null);
        // Only the first group starts expanded.
        groupList.expandGroup(0);
        hideBackButton();
        setFunText(R.string.select_all);
        funcButton.setOnClickListener(new SelectAllToggleListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onRetry() {
    }
}
