/*
 * Exercises DevicesActivity, with its expandable group list and favorites grid, plus the group
 * editor, the group picker, the favorite picker, the slider and the other home screens, all
 * against the Cloud that TestHost sets up before each test. Devices come from
 * HomeScreenTest.device and an account is logged in through HomeScreenTest.logIn; the tests then
 * change groups and favorites through the screens, the cloud state or RosterItemDao and check the
 * result on the cloud account, in the local rows and in what the screens list. groups flattens the
 * device list into text lines so a whole list can be compared at once, and waitFor covers changes
 * that land later.
 */
package net.alnetro.juketek.activity;

import static net.alnetro.juketek.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import net.alnetro.juketek.R;
import net.alnetro.juketek.TestHost;
import net.alnetro.juketek.adapter.DeviceListAdapter;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.db.dao.RosterItemDao;
import net.alnetro.juketek.util.AccountManager;
import net.alnetro.linkus.sdk.manager.ManagerFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Cloud;
import standin.cloud.CloudState;
import standin.device.Device;

/** The device screen with its groups and favorites, the group editor, the other home screens. */
@RunWith(RobolectricTestRunner.class)
public class GroupsFavoritesTest {
	/**
	 * The cloud for the running test, set anew before each test and passed to HomeScreenTest to
	 * make devices and log in.
	 */
	private Cloud cloud;

	@Before
	public void pointAtCloud() {
		cloud = TestHost.pointAtCloud();
	}

	static DevicesActivity devices() {
		return Robolectric.buildActivity(DevicesActivity.class).setup().get();
	}

	/** The list as it stands: one "group: lid lid" line per group. */
	static List<String> groups(DevicesActivity a) {
		ExpandableListAdapter list = ((ExpandableListView) a.findViewById(R.id.devices_list)).getExpandableListAdapter();
		List<String> lines = new ArrayList<String>();
		for (int g = 0; g < list.getGroupCount(); g++) {
			// Each line is the group heading and a colon, then a space and a LID per child, so an
			// empty group reads "卧室:" with no trailing space and a group with one device reads
			// "客厅: " followed by its LID.
			StringBuilder line = new StringBuilder(list.getGroup(g) + ":");
			for (int c = 0; c < list.getChildrenCount(g); c++) {
				line.append(' ').append(((RosterItemDB) list.getChild(g, c)).LID);
			}
			lines.add(line.toString());
		}
		return lines;
	}

	static void putInGroup(Device d, String group) {
		// Changes only the local roster row; where the cloud must agree, the test adds the group
		// to the cloud roster entry itself, as the rename test does.
		RosterItemDB row = RosterItemDao.getRosterItemByLid(d.lid);
		row.groupNames.add(group);
		RosterItemDao.saveRosterItem(row);
	}

	@Test
	public void deviceScreenShowsTheGroupsTheAllListAndTheFavorites() {
		Device lamp = HomeScreenTest.device(cloud, 4051), heater = HomeScreenTest.device(cloud, 4052);
		HomeScreenTest.logIn(cloud, 1, lamp, heater);
		AccountManager.getInstance().saveRosterGroups(new HashSet<String>(Arrays.asList("客厅")));
		putInGroup(lamp, "客厅");
		RosterItemDao.setFavorite(heater.lid, true);
		DevicesActivity a = devices();
		// The grouped lamp sits under its group and the ungrouped heater under 未分组, which lists
		// the devices in no group.
		assertEquals(Arrays.asList("客厅: " + lamp.lid, "未分组: " + heater.lid), groups(a));
		GridView grid = (GridView) a.findViewById(R.id.grid_devices);
		// the favorite and the manager cell
		assertEquals(2, grid.getAdapter().getCount());
		// Favorites come before the manager cell, so the heater, the only favorite, is item 0.
		assertEquals(heater.lid, ((RosterItemDB) grid.getAdapter().getItem(0)).LID);

		a.findViewById(R.id.all).performClick();
		List<String> all = groups(a);
		assertEquals(1, all.size());
		// The all view shows one line holding every device; comparing as sets lets the LIDs come
		// in any order.
		assertEquals(new HashSet<String>(Arrays.asList("全部设备:", lamp.lid, heater.lid)), new HashSet<String>(Arrays.asList(all.get(0).split(" "))));
		a.findViewById(R.id.group).performClick();
		assertEquals(2, groups(a).size());
	}

	@Test
	public void theLastDeviceRemovedLeavesTheDeviceLists() throws Exception {
		Device lamp = HomeScreenTest.device(cloud, 4051);
		HomeScreenTest.logIn(cloud, 1, lamp);
		// The device list is built before the removal, so its count of 0 afterwards shows an
		// already open screen follows the roster change.
		ListView list = (ListView) Robolectric.buildActivity(JukeDevActivity.class).setup().get().findViewById(R.id.juke_device_list);
		DevicesActivity a = devices();
		ManagerFactory.getRosterManager().removeRoster(lamp.lid);
		waitFor(() -> groups(a).isEmpty(), "the device gone from the device screen");
		// the rows the list view counts
		assertEquals(0, list.getCount());
	}

	/** Types the name into the open group-name dialog and confirms it. */
	static void confirmName(String name) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.clearEditText1)).setText(name);
		dialog.findViewById(R.id.dialog_positivebutton).performClick();
	}

	static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void groupsAreAddedRenamedAndDeletedOnTheCloud() {
		Device lamp = HomeScreenTest.device(cloud, 4051);
		CloudState.Account me = HomeScreenTest.logIn(cloud, 1, lamp);
		DevicesActivity a = devices();
		a.findViewById(R.id.edit_group).performClick();
		EditGroupActivity edit = (EditGroupActivity) TestHost.follow(a);
		edit.findViewById(R.id.group_new).performClick();
		confirmName("客厅");
		// Adding a group changes both the cloud account's groups and the editor's groupNames, and
		// the wait covers both.
		waitFor(() -> me.groups.contains("客厅") && edit.groupNames.contains("客厅"), "the new group");
		// the same name again is refused on the spot
		edit.findViewById(R.id.group_new).performClick();
		confirmName("客厅");
		// A repeated name is refused with a toast, and groupNames keeps the single group.
		assertEquals("组名为空或已经存在", ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.singletonList("客厅"), edit.groupNames);

		// The device goes into the group on the cloud and in the local row alike, so the rename
		// can be checked in both places.
		me.roster.get(lamp.lid).groups.add("客厅");
		putInGroup(lamp, "客厅");
		ListView rows = (ListView) edit.findViewById(R.id.listview);
		// Position 1 holds the group, both for this click and for getView below.
		rows.performItemClick(null, 1, 0);
		confirmName("卧室");
		// Renaming replaces the account's group set and moves the device's membership to the new
		// name on the cloud and in the local row.
		waitFor(() -> me.groups.equals(Collections.singleton("卧室")) && edit.groupNames.contains("卧室"), "the renamed group");
		assertEquals(Collections.singleton("卧室"), me.roster.get(lamp.lid).groups);
		assertEquals(Collections.singleton("卧室"), RosterItemDao.getRosterItemByLid(lamp.lid).groupNames);

		// A fresh row from getView for position 1 is enough to reach the delete buttons, which act
		// in two steps: del_btn1 reveals del_btn2, which deletes.
		View row = rows.getAdapter().getView(1, null, rows);
		row.findViewById(R.id.del_btn1).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.del_btn2).getVisibility());
		row.findViewById(R.id.del_btn2).performClick();
		// Deleting clears the group from the cloud, the editor, the device's local row and the
		// groups AccountManager keeps.
		waitFor(() -> me.groups.isEmpty() && edit.groupNames.isEmpty(), "the group deleted");
		assertEquals(Collections.emptySet(), RosterItemDao.getRosterItemByLid(lamp.lid).groupNames);
		assertEquals(Collections.emptySet(), AccountManager.getInstance().getRosterGroups());
	}

	@Test
	public void aDeviceMovedToAGroupShowsUnderIt() {
		Device lamp = HomeScreenTest.device(cloud, 4051);
		CloudState.Account me = HomeScreenTest.logIn(cloud, 1, lamp);
		AccountManager.getInstance().saveRosterGroups(new HashSet<String>(Arrays.asList("卧室")));
		DevicesActivity a = devices();
		assertEquals(Arrays.asList("卧室:", "未分组: " + lamp.lid), groups(a));
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.devices_list);
		list.expandGroup(1);
		// Measuring and laying out at a fixed 480 by 3000 after expanding group 1, the ungrouped
		// one, makes the list create its rows so the child row can be found.
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(3000, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 3000);
		View row = null;
		// Keeps the last child row whose tag is a ChildViewHolder; the lamp is the only device,
		// and if no such row existed row would stay null and the long click would throw.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).getTag() instanceof DeviceListAdapter.ChildViewHolder) {
				row = list.getChildAt(i);
			}
		}
		row.performLongClick();
		// The long-click popup's move entry opens SelectGroupActivity, whose item 0 is 卧室, the
		// only group.
		popup().findViewById(R.id.move_group).performClick();
		SelectGroupActivity select = (SelectGroupActivity) TestHost.follow(a);
		((ListView) select.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		waitFor(select::isFinishing, "the move");
		// Once the lamp has moved, 未分组 is no longer listed, while the empty named group 卧室 was
		// shown before.
		waitFor(() -> groups(a).equals(Arrays.asList("卧室: " + lamp.lid)), "the device under its new group");
		assertEquals(Collections.singleton("卧室"), me.roster.get(lamp.lid).groups);
	}

	@Test
	public void eachAccountHasTheGroupsItsDevicesCarry() {
		Device lamp = HomeScreenTest.device(cloud, 4051);
		// The first account logs in with no devices but keeps 客厅 as a local group.
		HomeScreenTest.logIn(cloud, 1);
		AccountManager.getInstance().saveRosterGroups(new HashSet<String>(Arrays.asList("客厅")));
		// another account on the same phone, with its device in a group set on another phone
		TestHost.pointAtCloud();
		CloudState.RosterEntry entry = new CloudState.RosterEntry(lamp.lid, 1);
		entry.groups.add("卧室");
		String mobile = TestHost.newMobile();
		// The second account's roster holds the lamp already in 卧室, so its groups come from the
		// cloud roster rather than from what the first account saved.
		cloud.state.addAccount(mobile, "secret1", mobile).roster.put(lamp.lid, entry);
		SessionTest.logIn(mobile, "secret1");
		waitFor(() -> AccountManager.getInstance().getRosterGroups().contains("卧室"), "the groups synchronised");
		// Only 卧室 shows, so the first account's 客厅 is gone after the switch.
		assertEquals(Arrays.asList("卧室: " + lamp.lid), groups(devices()));
	}

	@Test
	public void favoritesArePickedOpenedInTheSliderAndRemoved() {
		Device lamp = HomeScreenTest.device(cloud, 4051), heater = HomeScreenTest.device(cloud, 4052);
		HomeScreenTest.logIn(cloud, 1, lamp, heater);
		DevicesActivity a = devices();
		GridView grid = (GridView) a.findViewById(R.id.grid_devices);
		// the manager cell alone opens the picker
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		AddFavoriteActivity pick = (AddFavoriteActivity) TestHost.follow(a);
		ListView rows = (ListView) pick.findViewById(R.id.listview);
		for (int p = 0; p < 2; p++) {
			// The row view from getView is passed with each click, picking the first two devices.
			rows.performItemClick(rows.getAdapter().getView(p, null, rows), p, 0);
		}
		pick.findViewById(R.id.fun_btn).performClick();
		waitFor(() -> pick.isFinishing() && grid.getAdapter().getCount() == 3, "two favorites and the manager cell");

		RosterItemDB second = (RosterItemDB) grid.getAdapter().getItem(1);
		// Clicking favorite 1 opens the slider with one page per favorite, starting at the page of
		// the clicked one.
		grid.performItemClick(null, 1, 1);
		SliderActivity slider = (SliderActivity) TestHost.follow(a);
		ViewPager pager = (ViewPager) slider.findViewById(R.id.viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(second.LID, slider.favorites.get(pager.getCurrentItem()).LID);

		RosterItemDB first = (RosterItemDB) grid.getAdapter().getItem(0);
		// The long-click listener is called directly with the grid as the view for position 0;
		// popup item 0 then asks for confirmation through a dialog.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid, 0, 0);
		((ListView) popup()).performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positivebutton).performClick();
		waitFor(() -> grid.getAdapter().getCount() == 2, "the favorite removed");
		// After removal the other favorite moves up to item 0, and the first device's row is no
		// longer marked favorite.
		assertEquals(second.LID, ((RosterItemDB) grid.getAdapter().getItem(0)).LID);
		assertEquals(false, RosterItemDao.getRosterItemByLid(first.LID).favorite);
	}

	@Test
	public void anEighthFavoriteIsRefused() {
		Device[] eight = new Device[8];
		for (int i = 0; i < eight.length; i++) {
			eight[i] = HomeScreenTest.device(cloud, 4051);
		}
		HomeScreenTest.logIn(cloud, 1, eight);
		AddFavoriteActivity pick = Robolectric.buildActivity(AddFavoriteActivity.class).setup().get();
		ListView rows = (ListView) pick.findViewById(R.id.listview);
		for (int p = 0; p < 8; p++) {
			// Picking all eight in the picker shows the maximum-reached toast, and only seven end
			// up saved.
			rows.performItemClick(rows.getAdapter().getView(p, null, rows), p, 0);
		}
		assertEquals(pick.getString(R.string.reach_max_favorite), ShadowToast.getTextOfLatestToast());
		pick.findViewById(R.id.fun_btn).performClick();
		waitFor(pick::isFinishing, "the favorites saved");
		int favorites = 0;
		for (RosterItemDB row : RosterItemDao.getAllRosterItems()) {
			favorites += row.favorite ? 1 : 0;
		}
		assertEquals(7, favorites);
	}

	@Test
	public void eightFavoritesAreAllShownInTheGrid() {
		Device[] eight = new Device[8];
		for (int i = 0; i < eight.length; i++) {
			eight[i] = HomeScreenTest.device(cloud, 4051);
		}
		HomeScreenTest.logIn(cloud, 1, eight);
		// Marking favorites through RosterItemDao bypasses the picker's limit; the grid then
		// counts 8 cells, not eight favorites plus a manager cell.
		for (Device d : eight) {
			RosterItemDao.setFavorite(d.lid, true);
		}
		GridView grid = (GridView) devices().findViewById(R.id.grid_devices);
		assertEquals(8, grid.getAdapter().getCount());
		assertNotNull("the eighth favorite", grid.getAdapter().getItem(7));
	}

	@Test
	public void theOtherHomeScreensShowTheAccountsDevices() {
		Device lamp = HomeScreenTest.device(cloud, 4051);
		HomeScreenTest.logIn(cloud, 1, lamp);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(lamp.lid, ((RosterItemDB) home.deviceAdapter.getItem(0)).LID);
		home.findViewById(R.id.juke_home_add_device).performClick();
		// The add-device button opens a popup list of three entries.
		assertEquals(3, ((ListView) popup()).getAdapter().getCount());

		JukeDevActivity list = Robolectric.buildActivity(JukeDevActivity.class).setup().get();
		assertEquals(lamp.lid, ((RosterItemDB) list.deviceAdapter.getItem(0)).LID);

		// Settings grid item 0 leads to NotifiActivity.
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		((GridView) settings.findViewById(R.id.grid_setting)).performItemClick(null, 0, 0);
		assertEquals(NotifiActivity.class.getName(), TestHost.nextStarted(settings).getComponent().getClassName());
	}
}
