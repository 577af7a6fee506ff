/*
 * Lists the locally stored roster devices in an expandable list and submits fault reports for the
 * checked ones. submitRepair takes checked states keyed by list index and the chosen fault codes,
 * then starts RepairTask. RepairTask sends one after-sale record per device and reports success or
 * the first error. rosterItems is shared with the adapter, so the index keys only match while that
 * list is unchanged.
 */
package net.alnetro.juketek.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.adapter.RosterExpandableAdapter;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.bean.ShangBaoServiceInfo;
import net.alnetro.juketek.bean.User;
import net.alnetro.juketek.cloud.api.MaintenanceApi;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.db.dao.RosterItemDao;
import net.alnetro.linkus.helper.app.DataLoader;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.manager.RosterManager;

/**
 * 故障报修Activity
 * 
 */
public class GuZhangBaoXiuActivity extends BaseActivity {
	public View repairLoadingView;
	public ProgressBar progressBar;
	public TextView repairLoadingText;
	private ExpandableListView listView;
	private RosterExpandableAdapter adapter;
	private ArrayList<RosterItemDB> rosterItems = new ArrayList<RosterItemDB>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guzhangbaoxiu);

		repairLoadingView = findViewById(R.id.loading);
		progressBar = (ProgressBar) findViewById(R.id.dialogMainIcon);
		repairLoadingText = (TextView) findViewById(R.id.loadingText);

		rosterItems.clear();
		DaoProvider.getRosterDao();
		// The list is loaded once here, and the adapter gets this same instance, so index keys map
		// straight to rows.
		rosterItems = RosterItemDao.getAllRosterItems();

		listView = (ExpandableListView) findViewById(R.id.juke_setdate_date);
		adapter = new RosterExpandableAdapter(this, rosterItems);
		listView.setAdapter(adapter);
		listView.setGroupIndicator(null);

		// The loading view stays hidden until a submit starts.
		hideLoading();

		setupTitleBar(R.string.guzhangbaoxiu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final void onRetry() {

	}

	/**
	 * 提交报修: the chosen fault codes go out with each checked device (keyed by its list index).
	 */
	public final void submitRepair(Map<String, Boolean> checkedStates, String faults) {
		ArrayList<RosterItemDB> devices = new ArrayList<RosterItemDB>();
		// Keys must be decimal indices into rosterItems, and false entries are skipped; for
		// example, {"0":true,"2":false} sends only the first device.
		for (String key : checkedStates.keySet()) {
			if (checkedStates.get(key)) {
				devices.add(rosterItems.get(Integer.parseInt(key)));
			}
		}
		// Empty fault text blocks the submit. With faults set but no device checked, the task
		// still runs, sends nothing and reports success.
		if (TextUtils.isEmpty(faults)) {
			showToast(R.string.plz_choose_fault);
		} else {
			new RepairTask(devices, faults).startLoading();
		}
	}

	/**
	 * One after-sale request (MaintenanceApi.addAfterSale) per device.
	 */
	public final class RepairTask extends DataLoader {
		private final ArrayList<RosterItemDB> devices;
		private final String faults;
		LinkusException lastError;

		public RepairTask(ArrayList<RosterItemDB> devices, String faults) {
			super(GuZhangBaoXiuActivity.this);
			this.devices = devices;
			this.faults = faults;
		}

		@Override
		protected final void onPreLoad() {
			showLoading();
		}

		@Override
		protected final Object loadData() {
			User user = LinkusApplication.getCurrentUser();
			try {
				// The loop stops at the first failure; devices already sent stay submitted and the
				// rest are skipped.
				for (RosterItemDB device : devices) {
					ShangBaoServiceInfo info = new ShangBaoServiceInfo();
					// The device ID is parsed out of the stored LID by RosterManager.parseUID.
					info.device_id = RosterManager.parseUID(device.LID);
					info.username = user.username;
					info.mobile = user.mobile;
					info.serve_type = faults;
					MaintenanceApi.addAfterSale(info);
				}
			} catch (LinkusException e) {
				lastError = e;
			}
			// The result is unused; onDataLoaded reads lastError instead.
			return null;
		}

		@Override
		protected final void onDataLoaded(Object result) {
			hideLoading();
			if (lastError == null) {
				showToast(R.string.repair_submitted);
			} else {
				showError(lastError);
			}
		}
	}

}
