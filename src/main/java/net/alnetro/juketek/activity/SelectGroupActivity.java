/*
 * Lists the group names held by AccountManager; a tap starts MoveGroupTask for the name at that
 * position. The task replaces the device's group list with that one name and sends the updated
 * item to the roster manager. It writes the item to the roster table only if that call succeeds. A
 * LinkusException comes back as the task result and is shown; success returns RESULT_OK and closes
 * the screen.
 */
package net.alnetro.juketek.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.db.dao.RosterItemDao;
import net.alnetro.juketek.util.AccountManager;
import net.alnetro.linkus.helper.app.DataLoader;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.LinkusLogger;
import net.alnetro.linkus.sdk.manager.ManagerFactory;

/**
 * Moves the device of extra "item" to the group tapped in the list of the user's groups: that
 * group becomes its group on the cloud's roster and in the roster table.
 */
public class SelectGroupActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private static LinkusLogger logger = LinkusLogger.getLogger(SelectGroupActivity.class.getName());

	private RosterItemDB item;
	private ArrayList<String> groupNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_group);
		initTitleBar();
		item = (RosterItemDB) getIntent().getSerializableExtra("item");
		// One list is kept for both the adapter and onItemClick, so a tapped position always
		// indexes the name that was shown.
		groupNames = new ArrayList<String>(AccountManager.getInstance().getRosterGroups());
		ListView groupList = (ListView) findViewById(R.id.listview);
		groupList.setAdapter(new ArrayAdapter<String>(this, R.layout.item_pop, R.id.tv, groupNames));
		groupList.setOnItemClickListener(this);
	}

	@Override
	public final void initTitleBar() {
		super.initTitleBar();
		super.setTitleResource(R.string.move_group);
		super.hideFunButton();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		new MoveGroupTask(groupNames.get(position)).startLoading();
	}

	private final class MoveGroupTask extends DataLoader<LinkusException> {

		private final String groupName;

		MoveGroupTask(String groupName) {
			super(SelectGroupActivity.this);
			this.groupName = groupName;
		}

		@Override
		protected void onPreLoad() {
			super.onPreLoad();
			showLoading();
		}

		@Override
		protected LinkusException loadData() {
			// Clearing then adding leaves the device in exactly one group, the one tapped.
			item.groupNames.clear();
			item.groupNames.add(groupName);
			try {
				ManagerFactory.getRosterManager().updateRoster(item);
			} catch (LinkusException e) {
				logger.e(e);
				return e;
			}
			// Reached only when updateRoster did not throw, so the table is written only after the
			// roster update succeeds.
			RosterItemDao.saveRosterItem(item);
			return null;
		}

		@Override
		protected void onDataLoaded(LinkusException error) {
			super.onDataLoaded(error);
			hideLoading();
			if (error == null) {
				setResult(RESULT_OK);
				finishWithAnim();
			} else {
				showError(error);
			}
		}
	}
}
