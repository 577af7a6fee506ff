/*
 * Shows the user's devices in one expandable list, either split into named groups or as a single
 * flat group with fast scroll, and shows a grid of favorite devices in the list header. allDevices
 * is the shared model. reloadDevices rebuilds it from the roster database plus the local device
 * manager, and the content observer, roster callbacks and group listener each update it on the UI
 * thread and then call refreshEmptyState, which redraws whichever mode groupMode selects.
 * Long-pressing an owned favorite offers removal, which after confirmation runs DeleteDeviceTask
 * by way of pendingDevice and confirmMessageDialog. The title bar starts a QR scan whose result
 * goes to handleQrCode.
 */
package net.alnetro.juketek.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.alnetro.juketek.R;
import net.alnetro.juketek.adapter.DeviceGridAdapter;
import net.alnetro.juketek.adapter.DeviceListAdapter;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.provider.JuketekUris;
import net.alnetro.juketek.util.AccountManager;
import net.alnetro.juketek.view.FloatingGroupExpandableListView;
import net.alnetro.juketek.view.GroupedListAdapterWrapper;
import net.alnetro.juketek.view.popup.ListPopup;
import net.alnetro.juketek.view.popup.ListPopupItem;
import net.alnetro.juketek.view.popup.ListPopupItemListener;
import net.alnetro.linkus.helper.dialog.ConfirmDialog;
import net.alnetro.linkus.helper.app.DataLoader;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.LinkusLogger;
import net.alnetro.linkus.sdk.bean.RosterItem;
import net.alnetro.linkus.sdk.listener.RosterItemListener;
import net.alnetro.linkus.sdk.listener.SuccessListener;
import net.alnetro.linkus.sdk.manager.ManagerFactory;

public class DevicesActivity extends BaseActivity implements View.OnClickListener, RosterItemListener {

	private static LinkusLogger logger = LinkusLogger.getLogger(DevicesActivity.class.getName());

	private FloatingGroupExpandableListView devicesListView;
	private GroupedListAdapterWrapper expandableAdapter;
	private LetterSectionIndexer sectionIndexer;
	private DeviceListAdapter listAdapter;
	DeviceGridAdapter gridAdapter;
	private GridView gridView;
	/**
	 * 底部收藏设备无设备时显示的文字
	 */
	private TextView addFavorComment;
	/** 右上角编辑按钮*/
	private TextView editGroupButton;
	/** 底部切换按钮*/
	private TextView groupTab, allTab;
	private Resources resources;

	/** 所有设备列表*/
	private ArrayList<RosterItemDB> allDevices = new ArrayList<RosterItemDB>();
	/** 收藏设备列表*/
	private ArrayList<RosterItemDB> favoriteDevices = new ArrayList<RosterItemDB>();
	/** 分组名称列表*/
	private ArrayList<String> groupNames = new ArrayList<String>();
	/** 当前为分组模式(还是列表模式)*/
	boolean groupMode = true;
	/** 监听设备数据库变更*/
	private RosterChangeObserver deviceObserver;
	private View tipsLayout = null;
	private Button actionButton = null;
	/** 长按收藏设备时出现的弹出菜单*/
	ListPopup popupMenu;
	/** 删除时缓存的设备引用*/
	RosterItemDB pendingDevice;
	/** Where DevicesMenuClickListener shows the add-device menu. */
	View anchorView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devices);
		resources = getResources();
		tipsLayout = findViewById(R.id.tips_layout);
		initTitleBar();
		// The header holds the tabs, the edit button and the favorites grid, so those views are
		// looked up in the inflated header rather than in the activity layout.
		View header = getLayoutInflater().inflate(R.layout.devices_header, null);
		addFavorComment = (TextView) header.findViewById(R.id.add_favor_comment);
		editGroupButton = (TextView) header.findViewById(R.id.edit_group);
		groupTab = (TextView) header.findViewById(R.id.group);
		allTab = (TextView) header.findViewById(R.id.all);
		devicesListView = (FloatingGroupExpandableListView) findViewById(R.id.devices_list);
		devicesListView.addHeaderView(header);
		// showGroupMode only sets the group-click listener, button visibility and tab colors, so
		// it can run before any adapter is bound.
		showGroupMode();
		listAdapter = new DeviceListAdapter(this);
		expandableAdapter = new GroupedListAdapterWrapper(listAdapter);
		sectionIndexer = new LetterSectionIndexer();
		// The indexer backs fast scroll, which only all-devices mode turns on.
		expandableAdapter.setSectionIndexer(sectionIndexer);
		devicesListView.setAdapter(expandableAdapter);
		editGroupButton.setOnClickListener(this);
		groupTab.setOnClickListener(this);
		allTab.setOnClickListener(this);
		gridView = (GridView) header.findViewById(R.id.grid_devices);
		gridAdapter = new DeviceGridAdapter(this);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The manager cell opens the favorite picker.
				if (gridAdapter.isManagerSlot(position)) {
					new DevicesItemClickListener(DevicesActivity.this).onItemClick(parent, view, position, id);
					return;
				}
				// Any other cell opens SliderActivity for that device's LID, and CLEAR_TOP closes
				// any activities above an existing SliderActivity in the task.
				RosterItemDB device = (RosterItemDB) gridAdapter.getItem(position);
				Intent intent = new Intent(DevicesActivity.this, SliderActivity.class);
				intent.putExtra("lid", device.LID);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
			    int position, long id) {
				// Shared devices and the manager cell return false so the long press is not
				// consumed and no remove menu appears.
				final RosterItemDB device = (RosterItemDB) gridAdapter.getItem(position);
				// 共享的设备无法操作
				if(device == null || device.sharedFromUser != null) {
					return false;
				}

				// 显示对应的popupmenu
				if(popupMenu == null) {
					List<ListPopupItem> menuItems = new ArrayList<ListPopupItem>();
					menuItems.add(new ListPopupItem(getString(R.string.remove_device), R.color.text_red));
					popupMenu = new ListPopup(DevicesActivity.this, menuItems, true);
					popupMenu.setCanceledTouchOutside(true);
				}

				// 设置弹出菜单的通用响应
				popupMenu.setItemListener(new ListPopupItemListener() {
					@Override
					public void onButtonClicked(ListPopup popup, int index) {
						popup.dismiss();
						// Index 0 is the single menu item, the remove entry.
						switch (index) {
						case 0: {
							messageDialog = new ConfirmDialog(DevicesActivity.this, getString(R.string.tips),
		    						getString(R.string.remove_device_confirm), getString(R.string.confirm));
							messageDialog.setPositiveListener(
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// The device is parked in pendingDevice first because
											// confirmMessageDialog reads it to start the
											// delete task and then clears it.
											pendingDevice = device;
											confirmMessageDialog();
										}
									});
							
							messageDialog.show();
						}
						break;
						default: break;
						}
					}
				});		
				popupMenu.showAsDropDown(view);
				return true;
			
			}
		});
		// The observer, both roster listeners and the group listener registered here are released
		// again in onDestroy.
		deviceObserver = new RosterChangeObserver(new Handler());
		getContentResolver().registerContentObserver(JuketekUris.rosterItemsIdUri, true, deviceObserver);
		ManagerFactory.getDeviceManager().addLocalRosterItemListener(this);
		ManagerFactory.getBlueToothDeviceManager().addBLERosterItemListener(this);
		AccountManager.getInstance().setRosterGroupListener(groupsListener);
		// Group names are seeded from the account before the first load, so showGroupedList has
		// them on the first draw.
		updateGroupNames(AccountManager.getInstance().getRosterGroups());
		// 查询数据库初始化变量
		reloadDevices();
	}
	/** 分组变更监听器*/
	private SuccessListener<HashSet<String>> groupsListener = new SuccessListener<HashSet<String>>() {
		@Override
		public void onResponse(final HashSet<String> response) {
			// This may arrive off the UI thread, so groupNames is updated in the refresh posted to
			// the UI thread, where the list reads it.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					updateGroupNames(response);
					refreshEmptyState();
				}
			});
		}
		
	};
	
	/**
	 * 设备数据变更时重新加载设备列表
	 */
	public final class RosterChangeObserver extends ContentObserver {
		public RosterChangeObserver(Handler handler) {
			super(handler);
		}

		/**
		 * Every change under the roster items URI, including descendant URIs because registration
		 * passed true, reloads the whole list from the database, and selfChange is ignored.
		 */
		@Override
		public void onChange(boolean selfChange) {
			reloadDevices();
		}
	}

	/**
	 * 按设备名拼音首字母定位的Section索引器
	 */
	private final class LetterSectionIndexer implements SectionIndexer {

		/**
		 * Section 0, '#', maps to the top of the list, and every other section is the letter at
		 * that index, so sections 1 to 26 are A to Z.
		 */
		private String letters = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		@Override
		public Object[] getSections() {
			String[] sections = new String[letters.length()];
			for (int i = 0; i < letters.length(); i++)
				sections[i] = String.valueOf(letters.charAt(i));
			return sections;
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			// Example: section 2 is 'B', so this returns the first index in allDevices whose
			// compareSpell starts with "B". The match is case-sensitive, and -1 comes back when no
			// device matches. Positions are indexes into allDevices, which all-devices mode shows
			// in order as its only group.
			if (sectionIndex == 0) return 0;
			for (int i = 0; i < allDevices.size(); i++) {
				if (allDevices.get(i).compareSpell
						.startsWith(String.valueOf(letters.charAt(sectionIndex)))) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Every position reports section 0.
			return 0;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each registration made in onCreate is undone here, and the group listener is cleared by
		// setting it to null.
		ManagerFactory.getDeviceManager().removeLocalRosterItemListener(this);
		ManagerFactory.getBlueToothDeviceManager().removeBLERosterItemListener(this);
		if(deviceObserver != null) {
			getContentResolver().unregisterContentObserver(deviceObserver);
		}
		
		AccountManager.getInstance().setRosterGroupListener(null);
	}

	/**
	 * 切换tab显示不同模式的列表
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// 点击组标签 返回分组模式
		case R.id.group:
			showGroupMode();
			showGroupedList();
			break;
		// 点击全部设备 返回列表模式
		case R.id.all:
			// groupMode is set before the redraw, so later refreshEmptyState calls keep drawing
			// the flat list.
			groupMode = false;
			// 分组项不响应折叠
			devicesListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
					return true;
				}
			});
			editGroupButton.setVisibility(View.INVISIBLE);
			groupTab.setTextColor(resources.getColor(R.color.text_black));
			allTab.setTextColor(resources.getColor(R.color.base_color));
			showAllDevices();
			break;
		case R.id.edit_group:
			// onActivityResult handles only request code 13, so the result of request 26 is
			// ignored there.
			Intent intent = new Intent(DevicesActivity.this, EditGroupActivity.class);
			ArrayList<String> managedGroups = new ArrayList<String>();
			// The no-group label is a bucket that showGroupedList adds itself, so any name equal
			// to it, ignoring case, is left out of the editable list.
			for(String groupName : groupNames) {
				if(!groupName.equalsIgnoreCase(getString(R.string.no_group))) {
					managedGroups.add(groupName);
				}
			}
			intent.putExtra("groups", managedGroups);
			startActivityForResultWithAnim(intent, 26);
			break;
		}
	}

	private void showGroupMode() {
		// Returning false lets the list expand and collapse groups on click as usual.
		groupMode = true;
		// 启用分组展开折叠
		devicesListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return false;
			}
		});
		editGroupButton.setVisibility(View.VISIBLE);
		groupTab.setTextColor(resources.getColor(R.color.base_color));
		allTab.setTextColor(resources.getColor(R.color.text_black));
	}
	
	private void reloadDevices() {
		// 查询数据库重设allDevices
		allDevices.clear();
		// The field is replaced by the list the DAO returns. The clear above empties the old list
		// object, which the adapter may still hold until refreshEmptyState rebinds it.
		allDevices = DaoProvider.getRosterDao().getAllRosterItems();

		// 添加本地设备
		for (RosterItem localDevice : ManagerFactory.getDeviceManager().getAllLocalDeviceRosterItem()) {
			RosterItemDB tmpDeviceDB = new RosterItemDB(localDevice);
			if (!allDevices.contains(tmpDeviceDB)) {
				tmpDeviceDB.initForLocalDevice();
				allDevices.add(tmpDeviceDB);
			}
		}

		// 刷新收藏设备与设备列表
		refreshFavorites();
		// Favorites are rebuilt before the list, so the grid and the list both come from the same
		// allDevices.
		refreshEmptyState();
	}

	/**
	 * 显示布局为分组模式的设备列表
	 */
	final synchronized void showGroupedList() {
		// Fast scroll is off here because the letter indexer returns positions in allDevices,
		// which do not match positions in the grouped list.
		devicesListView.setFastScrollEnabled(false);

		ArrayList<String> groups = new ArrayList<String>(); // 所有组名
		ArrayList<ArrayList<RosterItemDB>> groupedDevices = new ArrayList<ArrayList<RosterItemDB>>(); // 分组列表

		// 根据组名初始化空的子列表
		for(int i=0; i< groupNames.size(); i++) {
			groups.add(groupNames.get(i));
			groupedDevices.add(new ArrayList<RosterItemDB>());
		}

		// 添加未分组组项
		final String noGroup = getString(R.string.no_group);
		groups.add(noGroup);
		ArrayList<RosterItemDB> ungroupedDevicesList = new ArrayList<RosterItemDB>();
		groupedDevices.add(ungroupedDevicesList);

		// 添加蓝牙组项
		final String bluetoothName = getString(R.string.bluetooth_device);
		groups.add(bluetoothName);
		ArrayList<RosterItemDB> bluetoothDevicesList = new ArrayList<RosterItemDB>();
		groupedDevices.add(bluetoothDevicesList);

		// Example: with groups Home and Work, a BLE device goes only to the Bluetooth bucket, a
		// device tagged Home and Work appears under both, and a device with only empty or unlisted
		// names lands in the no-group bucket. BLE is checked first, so BLE devices never appear in
		// user groups.
		for (RosterItemDB tmpDeviceDB : allDevices) {
			if (RosterItem.DeviceCategory.BLE.equals(tmpDeviceDB.getDeviceCategory())) {
				bluetoothDevicesList.add(tmpDeviceDB);
				continue;
			}

			boolean grouped = false;
			for (String tmpGroupName : tmpDeviceDB.groupNames) {
				if(tmpGroupName.length() > 0 && groups.contains(tmpGroupName)) {
					grouped = true;
					groupedDevices.get(groups.indexOf(tmpGroupName)).add(tmpDeviceDB);
				}
			}
			if (!grouped) {
				ungroupedDevicesList.add(tmpDeviceDB);
			}
		}

		// 未分组无设备时隐藏
		if (ungroupedDevicesList.size() == 0) {
			int idx = groups.indexOf(noGroup);
			groups.remove(idx);
			groupedDevices.remove(idx);
		}
		// 蓝牙组无设备时隐藏
		if (bluetoothDevicesList.size() == 0) {
			int idx = groups.indexOf(bluetoothName);
			groups.remove(idx);
			groupedDevices.remove(idx);
		}

		listAdapter.setFlatMode(false);
		listAdapter.setGroups(groups, true);
		listAdapter.setChildItems(groupedDevices);
		// 刷新组布局的列表
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * 显示布局为全部设备模式的设备列表
	 */
	final void showAllDevices() {
		// Fast scroll is on only in this mode, where list positions line up with allDevices for
		// the letter indexer.
		devicesListView.setFastScrollEnabled(true);
		// 创建单一的分组（组名:所有设备）
		ArrayList<String> groups = new ArrayList<String>();
		ArrayList<ArrayList<RosterItemDB>> groupedDevices = new ArrayList<ArrayList<RosterItemDB>>();
		groups.add(getString(R.string.all_devices));
		// allDevices itself is the child list rather than a copy, so later edits to it show after
		// the next notify.
		groupedDevices.add(allDevices);
		listAdapter.setFlatMode(true);
		listAdapter.setGroups(groups, false);
		listAdapter.setChildItems(groupedDevices);
		listAdapter.notifyDataSetChanged();

		// 展开所有组
		for (int i = 0; i < expandableAdapter.getGroupCount(); i++) {
			devicesListView.expandGroup(i);
		}
	}

	/**
	 * 关闭确认框时删除待删除的设备
	 */
	@Override
	protected final void confirmMessageDialog() {
		super.confirmMessageDialog();
		// The base call runs first, then pendingDevice is handed to the task and cleared. A
		// confirm with no pending device passes null, for which loadData writes nothing.
		new DeleteDeviceTask(pendingDevice).startLoading();
		pendingDevice = null;
	}

	/**
	 * TitleBar上的扫描按钮
	 */
	@Override
	public final void initTitleBar() {
		super.initTitleBar();
		super.setTitleResource(R.string.my_devices);
		super.setFunImage(R.drawable.btn_add_normal);
		super.funcButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DevicesActivity.this, ZXingCaptureActivity.class);
				// Request code 13 ties the scan result to the case in onActivityResult.
				DevicesActivity.this.startActivityForResultWithAnim(intent, 13);
			}
		});
	}

	/**
	 * 扫描结束
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled scan does nothing, and the OK path relies on
		// data being non-null.
		if(RESULT_OK == resultCode) {
			switch(requestCode) {
			case 13: {
				logger.i( "zXing scan result: " + data.getStringExtra("result"));
				handleQrCode(data.getStringExtra("result"));
				break;
			}
			default:break;
			}
		}

	}

	private void updateGroupNames(HashSet<String> latestNameSet) {
		// A null set leaves groupNames empty, and the set's iteration order becomes the order in
		// which groups are shown.
		groupNames.clear();

	      if (latestNameSet != null) {
			groupNames.addAll(latestNameSet);
		}
	}

	@Override
	public final void onRetry() {
	}

	/**
	 * 刷新无设备布局的显示与交互逻辑 *
	 */
	final void refreshEmptyState() {
		// With no devices the tips layout shows too; the list is rendered either way, so a removed
		// last device leaves it.
		if (allDevices.size() == 0) {
			tipsLayout.setVisibility(View.VISIBLE);
		} else {
			tipsLayout.setVisibility(View.GONE);
		}

		// 列表模式/分组模式
		if (groupMode)
			showGroupedList();
		else
			showAllDevices();
	}

	public final void refreshFavorites(){
		// 收藏设备
		favoriteDevices.clear();
		for (RosterItemDB tmpDeviceDB : allDevices) {
			if(tmpDeviceDB.favorite) {
				favoriteDevices.add(tmpDeviceDB);
			}	
		}
		// 刷新布局
		gridAdapter.setItems(favoriteDevices);
		gridAdapter.notifyDataSetChanged();
		// With zero or one grid cell the hint stays visible, and it hides only from two cells up.
		if(gridAdapter.getCount() > 1) {
			addFavorComment.setVisibility(View.GONE);
		} else {
			addFavorComment.setVisibility(View.VISIBLE);
		}
	}

	/** Marks as favorites exactly the devices whose LIDs are given. */
	final void updateFavorites(Set<String> favorites) {
		for (RosterItemDB device : allDevices) {
			// Every device's flag is overwritten, so LIDs in the set become true, all others
			// become false, and an empty set clears every favorite. favorites must not be null,
			// and only the in-memory objects change before the grid is rebuilt.
			device.favorite = favorites.contains(device.LID);
		}
		refreshFavorites();
	}

	@Override
	public void rosterItemAdded(final RosterItem rosterItem) {
		// The RosterItemDB is built on the calling thread, and only the list change and the UI
		// work are posted.
		final RosterItemDB tmpDeviceDB = new RosterItemDB(rosterItem);
		// This listener callback may come off the UI thread, so allDevices, which the list shares,
		// is changed on the UI thread too, before the toast and the refresh posted after it.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A duplicate add, judged by RosterItemDB equality, leaves the list unchanged, but
				// the toast below still appears.
				if (!allDevices.contains(tmpDeviceDB)) {
					tmpDeviceDB.initForLocalDevice();
					allDevices.add(tmpDeviceDB);
					logger.e("add item: " + rosterItem.LID);
				}
			}
		});
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showToastMessage(getString(R.string.add_local_device, rosterItem.LID));
			}
		});
		// Runnables given to runOnUiThread run in posting order, so this redraw sees the device
		// added above.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				refreshEmptyState();
			}
		});
	}

	@Override
	public void rosterItemUpdated(RosterItem rosterItem) {

	}

	@Override
	public void rosterItemRemoved(final RosterItem rosterItem) {
		// This listener callback may come off the UI thread, so allDevices, which the list shares,
		// is changed on the UI thread, before the refresh posted after it.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The device keeps its list position. The entry at idx is dropped, and if the
				// database still has a row for the LID, that fresh row is put back at the same
				// idx; otherwise it stays removed.
				RosterItemDB tmpDeviceDB = new RosterItemDB(rosterItem);
				int idx = allDevices.indexOf(tmpDeviceDB);
				if(idx != -1) {
					allDevices.remove(tmpDeviceDB);
					tmpDeviceDB = DaoProvider.getRosterDao().getRosterItemByLid(rosterItem.LID);
					if(tmpDeviceDB != null) {
						allDevices.add(idx, tmpDeviceDB);
						// A reinserted favorite also rebuilds the grid so its cell reflects the
						// fresh row.
						if(tmpDeviceDB.favorite) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									refreshFavorites();
								}
							});
							
						}
					}
				}
			}
		});

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Posted after the removal runnable, so the redraw reflects it.
				refreshEmptyState();
			}
		});
	}

	@Override
	public void presenceChange(RosterItem rosterItem) {

	}

	/**
	 * Removes a device from favorites by clearing its favorite flag in the roster database. A grid
	 * animation starts before the write, and the cell's name is restored if an error comes back.
	 */
	private final class DeleteDeviceTask extends DataLoader {

		private RosterItemDB device;
		private View itemView;

		public DeleteDeviceTask(RosterItemDB device) {
			super(DevicesActivity.this);
			this.device = device;
		}

		@Override
		protected final void onPreLoad() {
			super.onPreLoad();
			// 播放删除动画
			if (device != null) {
				// 1.获取设备项
				itemView = gridView.getChildAt(gridAdapter.getItems().indexOf(device));
				// 2.删除Item并开始动画
				DeviceGridAdapter.showRemoving(itemView);
			}
		}

		@Override
		protected final Object loadData() {
			LinkusException exception = null;
			// A null device produces a LinkusException with code -1000 instead of a database
			// write.
			if (device == null) {
				exception = new LinkusException(-1000);
			} else {
				DaoProvider.getRosterDao().setFavorite(device.LID, false);
			}
			return exception;
		}

		@Override
		protected final void onDataLoaded(Object result) {
			LinkusException exception = (LinkusException) result;
			super.onDataLoaded(exception);
			// 失败时显示错误并恢复设备项
			if (gridAdapter != null && itemView != null && device != null && (exception != null)) {
				showError(exception);
				DeviceGridAdapter.showDisplayName(device, itemView);
			}
		}
	}
}
