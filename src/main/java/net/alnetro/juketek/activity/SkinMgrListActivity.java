/*
 * Shows the skins available for one device type and keeps each row's download state current. A
 * SkinLoadTask fetches the list from the device API, merges each item with its stored record from
 * the skin DAO, and installs a fresh SkinDownloadAdapter. A download listener and observer are
 * registered with the shared DownloadController in onCreate and removed in onDestroy. Download
 * events and the static helpers reach updateSkinItem, which copies new state into the adapter's
 * matching item and rebinds its row if visible. setDefaultSkin stores the chosen skin through the
 * DAO and the roster items content URI, then flags the matching list item.
 */
package net.alnetro.juketek.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import java.util.ArrayList;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.adapter.SkinDownloadAdapter;
import net.alnetro.juketek.bean.DeviceType;
import net.alnetro.juketek.bean.SkinInfo;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.db.dao.SkinDao;
import net.alnetro.juketek.cloud.api.ServiceLocator;
import net.alnetro.juketek.skin.SkinManager;
import net.alnetro.juketek.provider.JuketekUris;
import net.alnetro.linkus.helper.app.DataLoader;
import net.alnetro.linkus.helper.download.DownloadInfo;
import net.alnetro.linkus.helper.download.DownloadListener;
import net.alnetro.linkus.helper.download.DownloadObserver;
import net.alnetro.linkus.helper.download.DownloadController;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.LinkusLogger;

public class SkinMgrListActivity extends BaseActivity {

	static LinkusLogger logger = LinkusLogger.getLogger(SkinMgrListActivity.class.getSimpleName());
	DeviceType deviceType;
	private ListView listView;
	SkinDownloadAdapter skinAdapter;
	private boolean updateOnly;
	private Handler handler = new Handler();
	SkinManager skinManager;
	SkinLoadTask loadTask;
	/**
	 * Both callbacks are kept in fields so that the same instances can be passed to removeListener
	 * and removeObserver in onDestroy.
	 */
	private DownloadListener downloadListener = new SkinListDownloadListener(this);
	private DownloadObserver downloadObserver = new SkinListInstallListener(this);
	SkinInfo pendingSkin;
	SkinDao skinDao;

	// Refreshes the list row of the skin that belongs to the given download.
	static void refreshDownloadItem(SkinMgrListActivity activity, DownloadInfo info) {
		// skinAdapter is null until a load succeeds, so download events arriving earlier are
		// dropped; a null result from findSkinByDownload is ignored by updateSkinItem.
		if (activity.skinAdapter != null) {
			activity.updateSkinItem(activity.skinManager.findSkinByDownload(info));
		}
	}

	/**
	 * No adapter check is needed here because updateSkinItem ignores the call while there is no
	 * adapter or the skin is not in the list.
	 */
	static void refreshSkinItem(SkinMgrListActivity activity, SkinInfo info) {
		activity.updateSkinItem(info);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skin_mgr_list);
		skinManager = SkinManager.getInstance();
		// The type comes in as a serializable extra under "device_type"; the "update" flag
		// defaults to false and is passed to the skin list request.
		deviceType = (DeviceType) getIntent().getSerializableExtra("device_type");
		updateOnly = getIntent().getBooleanExtra("update", false);
		// Registered before any load starts, so events may arrive while skinAdapter is still null;
		// the helpers above tolerate that.
		DownloadController.getInstance().addListener(downloadListener);
		DownloadController.getInstance().addObserver(downloadObserver);
		skinDao = DaoProvider.getSkinDao();
		initTitleBar();
		initLoadingView();
		if (deviceType != null && deviceType.device_type_name != null) {
			this.setTitleText(deviceType.device_type_name);
		}
		setFunImage(R.drawable.ic_refresh);
		funcButton.setOnClickListener(new SkinMgrRefreshClickListener(this));
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(new SkinMgrItemClickListener(this));
		listView.setOnItemLongClickListener(new SkinMgrItemLongClickListener(this));
		// Without a device type no load runs and loadTask stays null.
		if (deviceType != null) {
			loadTask = new SkinLoadTask(deviceType.device_type, updateOnly);
			loadTask.startLoading();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list is saved under "skin_info" only after an adapter exists.
		if (skinAdapter != null)
			outState.putSerializable("skin_info", skinAdapter.getSkins());
	}

	@Override
	protected void onDestroy() {
		DownloadController.getInstance().removeListener(downloadListener);
		DownloadController.getInstance().removeObserver(downloadObserver);
		super.onDestroy();
	}

	@Override
	public void finish() {
		int requestCode = getIntent().getIntExtra("request_code", -1);
		// When the caller passed request_code 25, every finish, including one triggered by back,
		// reports RESULT_OK. The default of -1 leaves the result unset.
		if (requestCode == 25) {
			setResult(Activity.RESULT_OK);
		}
		super.finish();
	}

	/**
	 * The DataLoader hooks work as one cycle: onPreLoad clears lastError and shows loading,
	 * loadData calls loadSkins, and onDataLoaded picks success or error by lastError alone.
	 */
	public final class SkinLoadTask extends DataLoader {

		private int skinType;
		private boolean updateFlag;

		private LinkusException lastError;

		public SkinLoadTask(int skinType, boolean updateFlag) {
			super(SkinMgrListActivity.this, 0);
			this.skinType = skinType;
			this.updateFlag = updateFlag;
		}

		@Override
		protected final Object loadData() {
			return loadSkins();
		}

		@Override
		protected final void onPreLoad() {
			super.onPreLoad();
			// Cleared so that a retry after a failure does not show the previous error.
			lastError = null;
			showLoading();
		}

		@Override
		protected final void onDataLoaded(Object result) {
			ArrayList<SkinInfo> data = (ArrayList<SkinInfo>) result;
			super.onDataLoaded(data);
			if (lastError == null) {
				// Each successful load builds a new adapter, so a reload replaces the previous
				// list objects.
				skinAdapter = new SkinDownloadAdapter(getApplicationContext(), data, handler);
				listView.setAdapter(skinAdapter);
				hideLoading();
			} else {
				showError(lastError);
				// Code -1004 shows the no_data text. Any other code, including the -1000 set for
				// non-Linkus exceptions, shows loading_error.
				if (lastError.getCode() == -1004) {
					showLoadingTextOnly(net.alnetro.juketek.R.string.no_data);
				} else {
					showLoadingTextOnly(net.alnetro.juketek.R.string.loading_error);
				}
			}
		}

		private ArrayList<SkinInfo> loadSkins() {
			ArrayList<SkinInfo> data = null;
			try {
				data = ServiceLocator.getDeviceApi().getSkinList(skinType, updateFlag);
				for (int i = 0; i < data.size(); i++) {
					SkinInfo info = data.get(i);
					// A stored record with the same skin_id overrides the server item through
					// copyFromDB.
					SkinInfo local = skinDao.getSkinInfoById(info.skin_id);
					if (local != null) {
						info.copyFromDB(local);
					}
					// Only items whose downloadId is non-zero after the merge are handed to
					// skinManager.cacheSkin.
					if (info.downloadId != 0) {
						skinManager.cacheSkin(info);
					}
				}
			} catch (LinkusException le) {
				logger.w(le);
				lastError = le;
			} catch (Exception e) {
				logger.w(e);
				lastError = new LinkusException(-1000);
			}
			return data;
		}

	}

	@Override
	public final void onRetry() {
		// Reruns the same task with the device type and update flag given at creation.
		loadTask.reloadData();
	}

	/**
	 * Matching uses SkinInfo.equals through contains and indexOf. The new state is copied into the
	 * adapter's own object, so the list keeps its references. Only visible rows are rebound: with
	 * first visible position 5 and index 7, the row is child 2.
	 */
	private void updateSkinItem(SkinInfo skin) {
		if (skinAdapter != null) {
			if (skin != null && skinAdapter.getSkins().contains(skin)) {
				int index = skinAdapter.getSkins().indexOf(skin);
				SkinInfo exist = skinAdapter.getSkins().get(index);
				exist.copy(skin);
				int first = listView.getFirstVisiblePosition();
				int last = listView.getLastVisiblePosition();
				if (first <= index && index <= last) {
					// Row views carry a SkinManager.DownloadViewHolder as their tag, which this
					// cast requires.
					SkinManager.DownloadViewHolder viewHolder = (SkinManager.DownloadViewHolder) listView.getChildAt(index - first).getTag();
					skinAdapter.startDownload(viewHolder, exist);
				}
			}
		}
	}

	// Marks an installed skin as the default one of its device type.
	static void setDefaultSkin(SkinMgrListActivity activity, SkinInfo info) {
		// A skin that is not installed is not stored; the user is only asked to download it first.
		if (info.isInstalled()) {
			info.isDefault = true;
			activity.skinDao.setDefaultSkin(info);
			DaoProvider.getSkinDao();
			// Every roster item whose device_type matches gets this skin_id. For a skin of type 3,
			// the selection "device_type = ?" receives the argument "3".
			ContentResolver resolver = LinkusApplication.getInstance().getContentResolver();
			String[] selectionArgs = { String.valueOf(info.device_type) };
			ContentValues values = new ContentValues();
			values.put("skin_id", info.skin_id);
			resolver.update(JuketekUris.rosterItemsUri, values, "device_type = ?", selectionArgs);
			// Items equal to info are flagged default and all others are cleared, so the list
			// shows the new default after notifyDataSetChanged.
			for (SkinInfo item : activity.skinAdapter.getSkins()) {
				if (info.equals(item)) {
					item.isDefault = true;
				} else {
					item.isDefault = false;
				}
			}
			activity.skinAdapter.notifyDataSetChanged();
		} else {
			activity.showToast(R.string.please_download_first);
		}
	}

}
