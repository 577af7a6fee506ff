/*
 * Shows the users authorised on one device and lets the owner invite, edit or remove them. The
 * device is identified by the "device_lid" extra, which onCreate stores and every later step
 * reuses. onCreate wires the refresh button, the invite button and the list, then starts
 * LoadAuthedUsersTask. That task asks the device manager for the users and builds the adapter from
 * the returned list. After an edit, onActivityResult changes that same list in place, and hides
 * the divider whenever the list is empty.
 */
package net.alnetro.juketek.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.alnetro.juketek.R;
import net.alnetro.juketek.adapter.AuthedUserAdapter;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.db.dao.RosterItemDao;
import net.alnetro.linkus.helper.app.AbstractActivity;
import net.alnetro.linkus.helper.app.DataLoader;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.bean.AuthedUser;
import net.alnetro.linkus.sdk.manager.ManagerFactory;

public class AuthMgrActivity extends BaseActivity {
	private TextView tipsView;

	private View divider;
	private Button authorizeButton;
	private ListView listView;
	AuthedUserAdapter adapter;
	
	/**
	 * Read once in onCreate and passed to the invite screen, the edit screen, the roster lookup
	 * and the user load.
	 */
	String deviceLid;

	void openAuthInvite() {
		Intent intent = new Intent(this, AuthInviteActivity.class);
		intent.putExtra("device_lid", deviceLid);
		startActivityWithAnim(intent);
	}

	void openEditAuthorize(AuthedUser user) {
		Intent intent = new Intent(this, EditAuthorizeActivity.class);
		intent.putExtra("device_lid", deviceLid);
		intent.putExtra("authed_user", user);
		// Request code 0x20 must match the check in onActivityResult, or edits are never applied
		// to the list.
		startActivityForResultWithAnim(intent, 0x20);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_mgr);
		deviceLid = getIntent().getStringExtra("device_lid");

		initTitleBar();
		setTitleResource(R.string.authorize_mgr);
		setFunImage(R.drawable.ic_refresh);
		// The function button shows a refresh icon and reloads the authorised users.
		funcButton.setOnClickListener(new AuthMgrReloadClickListener(this));

		tipsView = (TextView) findViewById(R.id.authorize_tips);
		DaoProvider.getRosterDao();
		// The roster entry's display name fills the single placeholder in the authorize_tips
		// format string.
		RosterItemDB rosterItem = RosterItemDao.getRosterItemByLid(deviceLid);
		tipsView.setText(String.format(getString(R.string.authorize_tips), rosterItem.displayName));
		divider = findViewById(R.id.divider_hor);
		authorizeButton = (Button) findViewById(R.id.authorize_btn);
		authorizeButton.setOnClickListener(new AuthMgrInviteClickListener(this));
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(new AuthedUserItemClickListener(this));

		new LoadAuthedUsersTask(this).startLoading();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// adapter stays null until a load succeeds, and data is null when the edit screen finishes
		// without a result intent; in either case nothing is updated.
		if (requestCode == 0x20 && adapter != null && data != null) {
			AuthedUser user = (AuthedUser) data.getSerializableExtra("authed_user");
			List<AuthedUser> users = adapter.items;
			int delIndex = -1;
			// Matches by uid and copies the new auth value. Example: list [a, b, c] with b
			// returned gives b the new auth and delIndex 1.
			for (int i = 0; i < users.size(); i++) {
				if (user.uid.equals(users.get(i).uid)) {
					users.get(i).auth = user.auth;
					delIndex = i;
				}
			}
			// RESULT_CANCELED from the edit screen means the user was removed. With delIndex 1,
			// [a, b, c] becomes [a, c].
			if (resultCode == Activity.RESULT_CANCELED && delIndex != -1) {
				users.remove(delIndex);
			}
			adapter.notifyDataSetChanged();
			if (users.size() > 0) {
				divider.setVisibility(View.VISIBLE);
			} else {
				divider.setVisibility(View.GONE);
			}
		}
	}

	final class LoadAuthedUsersTask extends DataLoader {
		/**
		 * Set only when listAuthedUsers throws. In that case users stays null, so onDataLoaded
		 * must check this before touching the list.
		 */
		LinkusException loadError;

		public LoadAuthedUsersTask(AbstractActivity activity) {
			super(activity);
		}

		@Override
		protected final void onPreLoad() {
			showLoading();
		};

		@Override
		protected final Object loadData() {
			return loadAuthedUsers();
		}

		private ArrayList<AuthedUser> loadAuthedUsers() {
			ArrayList<AuthedUser> users = null;
			try {
				users = ManagerFactory.getDeviceManager().listAuthedUsers(deviceLid);
			} catch (LinkusException e) {
				loadError = e;
			}
			return users;
		}

		@Override
		protected final void onDataLoaded(Object data) {
			ArrayList<AuthedUser> users = (ArrayList<AuthedUser>) data;
			hideLoading();
			if (loadError == null) {
				if (users.size() > 0) {
					divider.setVisibility(View.VISIBLE);
				} else {
					divider.setVisibility(View.GONE);
				}
				// The adapter is rebuilt from the loaded list, and onActivityResult later edits
				// that same list through adapter.items.
				adapter = new AuthedUserAdapter(getApplicationContext(), users);
				listView.setAdapter(adapter);
			} else {
				// An error leaves the previous adapter, if any, in place.
				showError(loadError);
			}
		}
	}

	@Override
	public final void onRetry() {
	}

}
