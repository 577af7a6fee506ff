/*
 * Robolectric tests that drive a device's screens against the cloud returned by
 * TestHost.pointAtCloud. Each test makes devices with device(cloud, type), logs in with an auth
 * level, and opens screens either from the home grid or by following a click. It then acts through
 * WebView bridges, dialogs and expandable lists, and waits with waitFor until the device's params,
 * the cloud roster or the local DAO show the effect. The fields cloud, me and home are shared
 * between helpers: open must run before page, because page clicks the grid of the home screen that
 * open stored. Several helpers consume the next started activity, so the order of clicks and
 * follows matters.
 */
package net.alnetro.juketek.activity;

import static net.alnetro.juketek.TestHost.follow;
import static net.alnetro.juketek.TestHost.row;
import static net.alnetro.juketek.TestHost.waitFor;
import static net.alnetro.juketek.activity.HomeScreenTest.cell;
import static net.alnetro.juketek.activity.HomeScreenTest.device;
import static net.alnetro.juketek.activity.HomeScreenTest.gridItem;
import static net.alnetro.juketek.activity.HomeScreenTest.home;
import static net.alnetro.juketek.activity.HomeScreenTest.logIn;
import static net.alnetro.juketek.activity.HomeScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.TestHost;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.bean.SkinInfo;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.db.dao.RosterItemDao;
import net.alnetro.linkus.helper.ResourceIds;
import net.alnetro.linkus.helper.dialog.BaseDialog;
import net.alnetro.linkus.sdk.manager.ManagerFactory;

import org.json.JSONObject;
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

/** A device's screens: its skin page and bridge, strategy, mode, schedule, detail actions, central control. */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlTest {
	/**
	 * Namespace put on every SetParameterValues body that set builds.
	 */
	private static final String CWMP = "urn:dslforum-org:cwmp-1-0";
	/**
	 * Replaced before each test, so no device or account carries over between tests.
	 */
	private Cloud cloud;
	/**
	 * The account from the last open; tests read its roster to see names, avatars and removals as
	 * the cloud holds them.
	 */
	private CloudState.Account me;
	/**
	 * Set by open; page clicks this screen's grid cell, so page needs open to have run first.
	 */
	private HomeTabActivity home;

	@Before
	public void pointAtCloud() {
		cloud = TestHost.pointAtCloud();
	}

	/** What the skin pages send to set one parameter. */
	static String set(String name, String value) {
		// Name and value are pasted into the XML as they are, so callers pass plain text. For
		// example, set("Device.FloorHeat.Switch", "1") gives one ParameterValueStruct with that
		// Name and the Value 1.
		return "<SetParameterValues xmlns=\"" + CWMP + "\"><ParameterList><ParameterValueStruct><Name>" + name
				+ "</Name><Value>" + value + "</Value></ParameterValueStruct></ParameterList></SetParameterValues>";
	}

	/** Logged in with the device, which is opened from the home grid. */
	private DeviceDataActivity open(Device d, int auth) {
		// The auth level decides what the user may do; tests pass 1 for full control and 3 for a
		// user whose reboot and reset are refused.
		me = logIn(cloud, auth, d);
		home = home();
		// The grid fills in the background, so clicking before the cell exists would fail with a
		// null cell.
		waitFor(() -> cell(home, d) != null, "the device in the grid");
		return page(d);
	}

	/** Opens the device from the grid again; Android hands the extras over parcelled, so the page gets its own copy. */
	private DeviceDataActivity page(Device d) {
		// The click records an intent on the home screen; getNextStartedActivity takes it off that
		// record, so each page call needs a click of its own.
		cell(home, d).performClick();
		Parcel parcel = Parcel.obtain();
		shadowOf(home).getNextStartedActivity().writeToParcel(parcel, 0);
		// Rewinds to the start so createFromParcel reads what writeToParcel just wrote.
		parcel.setDataPosition(0);
		Intent intent = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// setup runs the activity through create, start and resume, so the returned page is
		// already showing.
		return Robolectric.buildActivity(DeviceDataActivity.class, intent).setup().get();
	}

	/** The page has no skin yet, so the skin the app installs from its assets is chosen for the device there; then it is opened again. */
	private DeviceDataActivity openWithSkin(Device d) {
		// Auth 1, because choosing a skin is done as a user with full control.
		DeviceDataActivity page = open(d, 1);
		// Checks the no-skin panel first, so a later GONE proves that the skin choice took effect.
		assertEquals(View.VISIBLE, page.findViewById(R.id.load_skin_layout).getVisibility());
		// Creating the splash screen is what installs the asset skins that the wait below looks
		// for.
		Robolectric.buildActivity(SplashActivity.class).create();
		waitFor(() -> {
			// Type 4051 looks for skin id 1 and any other type for skin id 2.
			SkinInfo skin = DaoProvider.getSkinDao().getSkinInfoById(d.devicetype == 4051 ? 1 : 2);
			return skin != null && skin.isInstalled();
		}, "the asset skins installed");
		page.findViewById(R.id.to_skin_mgr_btn).performClick();
		SkinChooseActivity choose = (SkinChooseActivity) follow(page);
		// Lets the chooser's list bind its rows; without this, getChildAt(0) could be null.
		shadowOf(Looper.getMainLooper()).idle();
		choose.skinListView.performItemClick(choose.skinListView.getChildAt(0), 0, 0);
		choose.funcButton.performClick();
		// Waits on both the open page and the grid item, because the page built next reads the
		// skin from the grid item.
		waitFor(() -> page.findViewById(R.id.load_skin_layout).getVisibility() == View.GONE, "the chosen skin on the page");
		waitFor(() -> gridItem(home, d).skinId != 0, "the chosen skin in the grid");
		// A fresh page, built with the skin in place, so its web view loads the skin's index.html.
		return page(d);
	}

	private DetailActivity detail(DeviceDataActivity page) {
		// The more button of the device page leads to the detail screen.
		page.findViewById(R.id.fun_btn).performClick();
		return (DetailActivity) follow(page);
	}

	private static void confirm(Dialog dialog) {
		dialog.findViewById(ResourceIds.id.dialog_positivebutton).performClick();
	}

	/**
	 * Gives null both when nothing was started and when the intent names no component; like page,
	 * it takes the recorded intent off the list.
	 */
	private static String started(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void openingADeviceLoadsItsSkinPageAndHandsItTheConfig() {
		Device boiler = device(cloud, 4051);
		DeviceDataActivity page = openWithSkin(boiler);
		WebView web = (WebView) page.findViewById(R.id.web_view);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("file:") && url.endsWith("/index.html"));
		assertEquals(RosterItemDao.getRosterItemByLid(boiler.lid).displayName, page.titleView.getText().toString());
		// Fires page-finished by hand; the page answers by loading a javascript:setConfig URL that
		// carries the device's lid and its online flag.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		String config = shadowOf(web).getLastLoadedUrl();
		assertTrue(config, config.startsWith("javascript:setConfig(") && config.contains(boiler.lid) && config.contains("\"online\":\"1\""));
		// The warning panel stays hidden for a device that is online.
		assertEquals(View.GONE, page.findViewById(R.id.warn_layout).getVisibility());
	}

	@Test
	public void theMoreIconIsNotLitWithoutNewerFirmware() {
		DeviceDataActivity page = open(device(cloud, 4051), 1);
		ImageView more = (ImageView) page.findViewById(ResourceIds.id.fun_img);
		// Lit first, so only the firmware check can turn the icon back to plain; this cloud offers
		// no firmware for the type.
		page.setFunImage(R.drawable.btn_more_hilight);
		page.new FirmwareCheckTask().startLoading();
		waitFor(() -> shadowOf(more.getDrawable()).getCreatedFromResId() == R.drawable.btn_more, "the plain icon");
	}

	@Test
	public void theSkinPageControlsTheDeviceThroughTheBridge() {
		Device boiler = device(cloud, 4051);
		DeviceDataActivity page = openWithSkin(boiler);
		WebView web = (WebView) page.findViewById(R.id.web_view);
		// The skin page reaches the app through the interface registered under the name app.
		DeviceDataActivity.JsBridge app = (DeviceDataActivity.JsBridge) shadowOf(web).getJavascriptInterface("app");
		app.sendXmppPacket("1", set("Device.FloorHeat.Switch", "1"));
		// Waits on the device's own params, so the packet went through the cloud and not only into
		// the page.
		waitFor(() -> "1".equals(boiler.params.get("Device.FloorHeat.Switch")), "the boiler on");
		// The device's change comes back to the page as a javascript:showDeviceData call that
		// names the parameter.
		waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:showDeviceData(")
				&& shadowOf(web).getLastLoadedUrl().contains("Device.FloorHeat.Switch"), "the change shown on the page");
		app.setTitle("Hall");
		// The title is set only when the main looper runs, so it is idled before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Hall", page.titleView.getText().toString());
		app.saveData("target", "22");
		assertEquals("22", app.loadData("target"));
		// packets for a device that is off line are dropped
		boiler.setOnline(false);
		// Waits until the page itself sees the device offline; otherwise the packet could still be
		// sent.
		waitFor(() -> !page.device.isOnline(), "the page told the boiler is off line");
		app.sendXmppPacket("1", set("Device.FloorHeat.Switch", "0"));
		shadowOf(Looper.getMainLooper()).idle();
		// Still 1, because the offline packet never reached the device.
		assertEquals("1", boiler.params.get("Device.FloorHeat.Switch"));
	}

	@Test
	public void theStrategyPageSetsTheWorkMode() {
		Device boiler = device(cloud, 4051);
		DetailActivity detail = detail(openWithSkin(boiler));
		detail.findViewById(R.id.temp_control_strategy_set).performClick();
		DeviceModeSetActivity strategy = (DeviceModeSetActivity) follow(detail);
		WebView web = (WebView) strategy.findViewById(R.id.web_view);
		// The strategy screen loads the settings page under the skin, not the main index.html.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/settings/index.html"));
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("javascript:setConfig("));
		((DeviceModeSetActivity.JsBridge) shadowOf(web).getJavascriptInterface("app"))
				.sendXmppPacket("1", set("Device.FloorHeat.WorkMode", "3"));
		// Work mode 3 is the value the outside mode sets; central control sends the same value
		// below.
		waitFor(() -> "3".equals(boiler.params.get("Device.FloorHeat.WorkMode")), "the outside mode");
	}

	@Test
	public void skinPagesReachNoOtherFileAndPassOverAnUnknownTitleColor() {
		DeviceDataActivity page = open(device(cloud, 4051), 1);
		WebView web = (WebView) page.findViewById(R.id.web_view);
		// Pages loaded from files may read neither other files nor other origins.
		assertFalse(web.getSettings().getAllowFileAccessFromFileURLs());
		assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
		((DeviceDataActivity.JsBridge) shadowOf(web).getJavascriptInterface("app")).modifyTitleColor("");
		DetailActivity detail = detail(page);
		detail.findViewById(R.id.temp_control_strategy_set).performClick();
		WebView strategy = (WebView) follow(detail).findViewById(R.id.web_view);
		assertFalse(strategy.getSettings().getAllowFileAccessFromFileURLs());
		assertFalse(strategy.getSettings().getAllowUniversalAccessFromFileURLs());
		((DeviceModeSetActivity.JsBridge) shadowOf(strategy).getJavascriptInterface("app")).modifyTitleColor("light red");
	}

	@Test
	public void theShownDetailScreenDropsItsUpdateMarkOnceTheFirmwareIsInstalled() throws Exception {
		Device boiler = device(cloud, 4051);
		// The firmware record is kept so that it can be taken off the cloud again.
		JSONObject newer = cloud.http.addFirmware(4051, "1.1.0", "faster", "1 Firmware Upgrade Image",
				"wifi image".getBytes(StandardCharsets.UTF_8));
		DeviceDataActivity page = open(boiler, 1);
		ImageView more = (ImageView) page.findViewById(ResourceIds.id.fun_img);
		page.new FirmwareCheckTask().startLoading();
		waitFor(() -> shadowOf(more.getDrawable()).getCreatedFromResId() == R.drawable.btn_more_hilight, "the newer firmware found");
		// Taken off the cloud once the page has found it, yet the detail screen opened next still
		// shows the mark and holds the update info used below.
		cloud.http.firmware.remove(newer);
		DetailActivity detail = detail(page);
		assertEquals(View.VISIBLE, detail.updateSoftwareIcon.getVisibility());
		// installed while the screen is shown, e.g. from another phone
		ManagerFactory.getDeviceManager().startFirmwareUpdate(LinkusApplication.getCurrentUser().userBareAddress, boiler.lid,
				detail.wifiUpdateInfos.get(0), null);
		waitFor(() -> detail.updateSoftwareIcon.getVisibility() == View.GONE, "the update mark dropped");
		// The held update info is cleared together with the mark.
		assertNull(detail.wifiUpdateInfos);
	}

	@Test
	public void theModeDialogShowsAndSetsTheAirConditionersMode() {
		Device aircon = device(cloud, 4052);
		DetailActivity detail = detail(open(aircon, 1));
		detail.findViewById(R.id.select_mode).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		CheckBox cooled = (CheckBox) dialog.findViewById(R.id.cooled_checkbox);
		CheckBox heated = (CheckBox) dialog.findViewById(R.id.heated_checkbox);
		// The current mode arrives in the background, so the wait replaces a direct check.
		waitFor(cooled::isChecked, "the current mode (1, cooled)");
		// Ticking heated unticks cooled, so one mode at a time is shown as chosen.
		heated.performClick();
		assertTrue(heated.isChecked());
		assertFalse(cooled.isChecked());
		dialog.findViewById(R.id.confirm_btn).performClick();
		waitFor(() -> "2".equals(aircon.params.get("D.Sjk.Mode")), "the heated mode");
		// The confirm button sends the mode and also closes the dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void theScheduleSendsTheChosenWeekdaysAsDigits() {
		Device boiler = device(cloud, 4051);
		DetailActivity detail = detail(open(boiler, 1));
		detail.findViewById(R.id.workday_setting).performClick();
		DateSetActivity schedule = (DateSetActivity) follow(detail);
		// Group 0 lists the weekdays, group 1 the devices and group 2 holds the save button; child
		// i of group 0 is the day with digit i+1.
		ExpandableListView list = (ExpandableListView) schedule.findViewById(R.id.juke_setdate_date);
		ExpandableListAdapter days = list.getExpandableListAdapter();
		// the device's {"weekday":"12345"} checks Monday to Friday
		waitFor(() -> day(days, list, 0).isChecked(), "the stored weekdays");
		assertTrue(day(days, list, 4).isChecked());
		assertFalse(day(days, list, 6).isChecked());
		// the device is pre-checked; offline devices would have no box
		assertTrue(((CheckBox) days.getChildView(1, 0, false, null, list).findViewById(R.id.show_pass)).isChecked());
		// Unticks the day with digit 5 and ticks the one with digit 7: 12345 becomes 12347, as the
		// last assertion expects.
		day(days, list, 4).performClick();
		day(days, list, 6).performClick();
		days.getGroupView(2, true, null, list).findViewById(R.id.save_btn).performClick();
		waitFor(schedule::isFinishing, "the schedule saved");
		// The success toast text, matched as it stands.
		assertEquals("设置成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("{\"weekday\":\"12347\"}", boiler.params.get("Device.FloorHeat.WeekDays"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aScheduleTheDeviceRefusesIsNotReportedAsSaved() throws Exception {
		Device boiler = device(cloud, 4051);
		DetailActivity detail = detail(open(boiler, 1));
		detail.findViewById(R.id.workday_setting).performClick();
		DateSetActivity schedule = (DateSetActivity) follow(detail);
		ExpandableListView list = (ExpandableListView) schedule.findViewById(R.id.juke_setdate_date);
		ExpandableListAdapter days = list.getExpandableListAdapter();
		waitFor(() -> day(days, list, 0).isChecked(), "the stored weekdays");
		// this device answers the set with a non-zero status (9008)
		Field writable = Device.class.getDeclaredField("WRITABLE");
		writable.setAccessible(true);
		Set<String> names = (Set<String>) writable.get(null);
		names.remove("Device.FloorHeat.WeekDays");
		try {
			// Cleared so that the wait below sees only the toast caused by this save.
			ShadowToast.reset();
			days.getGroupView(2, true, null, list).findViewById(R.id.save_btn).performClick();
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null, "the device's answer");
		} finally {
			names.add("Device.FloorHeat.WeekDays");
		}
		// The error toast gives the status the device answered with.
		assertEquals(schedule.getString(ResourceIds.string.set_data_err) + ":status 9008", ShadowToast.getTextOfLatestToast());
		// A refused save leaves the schedule screen open.
		assertFalse(schedule.isFinishing());
	}

	@Test
	public void aBoundBarcodeIsShownWhenTheInfoScreenOpens() throws Exception {
		Device boiler = device(cloud, 4051);
		// The barcode is bound on the cloud before the page opens, so the page fetches it on its
		// own.
		cloud.http.barcodes.put(boiler.lid, new JSONObject().put("dev_jid", boiler.lid).put("dev_barcode", "JK4051A00012346"));
		DeviceDataActivity page = open(boiler, 1);
		waitFor(() -> page.device.barcode != null, "the bound barcode");
		DetailActivity detail = detail(page);
		detail.findViewById(R.id.version_layout).performClick();
		DeviceVersionActivity version = (DeviceVersionActivity) follow(detail);
		assertEquals("JK4051A00012346", text(version.getWindow().getDecorView(), R.id.barcode));
		assertEquals(View.GONE, version.findViewById(R.id.no_barcode_img).getVisibility());
	}

	private static CheckBox day(ExpandableListAdapter days, ExpandableListView list, int i) {
		// The weekday box of group 0's child i; the tests read its checked state and click it.
		return (CheckBox) days.getChildView(0, i, false, null, list).findViewById(R.id.show_pass);
	}

	@Test
	public void theDetailScreenRenamesTheDeviceAndUploadsItsPicture() {
		Device boiler = device(cloud, 4051);
		DetailActivity detail = detail(open(boiler, 1));
		detail.findViewById(R.id.nickname_layout).performClick();
		assertEquals(EditTextActivity.class.getName(), started(detail));
		// The result is fed straight to onActivityResult under request code 20, with the nickname
		// label as edit_content and the new name as edit_data.
		detail.onActivityResult(20, Activity.RESULT_OK, new Intent().putExtra("edit_content", detail.getString(R.string.nickname))
				.putExtra("edit_data", "Hall"));
		// The rename is checked both on the cloud roster and in the local DAO.
		waitFor(() -> "Hall".equals(me.roster.get(boiler.lid).name), "the new name on the cloud");
		waitFor(() -> "Hall".equals(RosterItemDao.getRosterItemByLid(boiler.lid).name), "the new name stored");
		// Request code 19 carries the picture as an 8 by 8 bitmap under head_protrait.
		detail.onActivityResult(19, Activity.RESULT_OK,
				new Intent().putExtra("head_protrait", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		waitFor(() -> !me.roster.get(boiler.lid).avatar.isEmpty(), "the picture on the cloud");
	}

	@Test
	public void centralControlSendsTheModeToTheSelectedOnlineDevices() {
		Device boiler = device(cloud, 4051), other = device(cloud, 4051), aircon = device(cloud, 4052);
		// Made offline before login, so central control must skip it.
		other.setOnline(false);
		logIn(cloud, 1, boiler, other, aircon);
		CentralizedControlActivity control = centralControl();
		ExpandableListView list = (ExpandableListView) control.findViewById(R.id.juke_setdate_date);
		ExpandableListAdapter devices = list.getExpandableListAdapter();
		// the air conditioner runs alone (D.Sjk.Mode 1), so its quick mode takes the choice
		waitFor(() -> {
			for (int i = 0; i < devices.getChildrenCount(0); i++) {
				RosterItemDB item = (RosterItemDB) devices.getChild(0, i);
				if (item.LID.equals(aircon.lid)) {
					return "1".equals(item.jukeMode);
				}
			}
			return false;
		}, "the air conditioner's mode");
		// Group 1 holds the mode buttons.
		View buttons = devices.getGroupView(1, true, null, list);
		buttons.findViewById(R.id.switch_off).performClick();
		// With nothing selected, a press only toasts and sends nothing.
		assertEquals("请选择设备", ShadowToast.getTextOfLatestToast());
		control.findViewById(R.id.fun_btn).performClick();
		// After select all, the button offers select none instead.
		assertEquals(control.getString(R.string.select_none), control.funcTextView.getText().toString());
		buttons.findViewById(R.id.mode_outside).performClick();
		// The toast that the commands went out, matched as it stands.
		assertEquals("指令已下发", ShadowToast.getTextOfLatestToast());
		waitFor(() -> "3".equals(boiler.params.get("Device.FloorHeat.WorkMode")), "the boiler's outside mode");
		// The air conditioner takes the mode as its quick mode, not as its work mode, so its
		// WorkMode stays 1.
		waitFor(() -> "3".equals(aircon.params.get("D.Sjk.Ac.Qmode")), "the air conditioner's outside mode");
		assertEquals("1", aircon.params.get("Device.FloorHeat.WorkMode"));
		// The offline device keeps work mode 1.
		assertEquals("1", other.params.get("Device.FloorHeat.WorkMode"));
	}

	@Test
	public void anUntickedDeviceIsNotCommanded() throws Exception {
		Device kept = device(cloud, 4051), unticked = device(cloud, 4051);
		logIn(cloud, 1, kept, unticked);
		CentralizedControlActivity control = centralControl();
		ExpandableListView list = (ExpandableListView) control.findViewById(R.id.juke_setdate_date);
		ExpandableListAdapter devices = list.getExpandableListAdapter();
		row(list, 0);
		control.findViewById(R.id.fun_btn).performClick();
		// the rows are bound again with their ticks, then one is unticked
		int child = ((RosterItemDB) devices.getChild(0, 0)).LID.equals(unticked.lid) ? 0 : 1;
		// The flat position counts group rows too, so it is worked out from the packed child
		// position.
		row(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child))).findViewById(R.id.show_pass).performClick();
		devices.getGroupView(1, true, null, list).findViewById(R.id.mode_outside).performClick();
		waitFor(() -> "3".equals(kept.params.get("Device.FloorHeat.WorkMode")), "the ticked device's outside mode");
		// asked after the commands, the unticked device still has its mode
		assertEquals("1", ManagerFactory.getDeviceManager().sendGetParameterValue(LinkusApplication.getCurrentUser().userBareAddress,
				unticked.lid, "Device.FloorHeat.WorkMode"));
	}

	/** "+" on the home screen, then 集中控制. */
	private static CentralizedControlActivity centralControl() {
		// Opens a new home screen for the account that the caller has just logged in.
		HomeTabActivity tabs = home();
		tabs.mainFragment.getView().findViewById(R.id.juke_home_add_device).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
		return (CentralizedControlActivity) follow(tabs);
	}


	@Test
	public void rebootAndFactoryResetAreConfirmedThenSent() {
		Device boiler = device(cloud, 4051);
		DetailActivity detail = detail(open(boiler, 1));
		// Changed first, so the reset shows by work mode going back to 1.
		boiler.change("Device.FloorHeat.WorkMode", "3");
		// the reset entry is hidden on Wi-Fi devices; its confirmation still leads to the reset
		detail.findViewById(R.id.reset).performClick();
		// Confirms the reset dialog that the click opened.
		confirm(detail.resetDialog);
		String reset = detail.getString(R.string.reset_factory_processing);
		waitFor(() -> reset.equals(ShadowToast.getTextOfLatestToast()), "the reset");
		assertEquals("1", boiler.params.get("Device.FloorHeat.WorkMode"));

		// The reboot goes through its own confirm dialog.
		detail.findViewById(R.id.reboot).performClick();
		confirm(detail.confirmDialog);
		String rebooted = detail.getString(R.string.reboot_device_success);
		waitFor(() -> rebooted.equals(ShadowToast.getTextOfLatestToast()), "the reboot");
	}

	@Test
	public void aReadOnlyUserMayNotRebootOrReset() {
		Device boiler = device(cloud, 4051);
		// Auth 3 is the read-only level.
		DetailActivity detail = detail(open(boiler, 3));
		detail.findViewById(R.id.reboot).performClick();
		assertEquals(detail.getString(R.string.device_control_unautherized), ShadowToast.getTextOfLatestToast());
		// No confirm dialog is built, so nothing can be confirmed and sent.
		assertNull(detail.confirmDialog);
		detail.findViewById(R.id.reset).performClick();
		// The reset click is refused the same way.
		assertNull(detail.resetDialog);
	}

	@Test
	public void removingADeviceTakesItOffTheRosterButATipDoesNot() throws Exception {
		Device boiler = device(cloud, 4051);
		DetailActivity detail = detail(open(boiler, 1));
		// A tip also uses messageDialog, so confirming it must not lead to removal.
		detail.showTipRes(R.string.photo_get_err);
		confirm(detail.messageDialog);
		// Leaves time for any removal that the confirm wrongly started, before the roster check.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(me.roster.containsKey(boiler.lid));

		detail.findViewById(R.id.del_btn).performClick();
		// The same dialog field now carries the owner's removal question.
		assertEquals(detail.getString(R.string.plz_confirm_remove_device_as_owner),
				((BaseDialog) detail.messageDialog).getMessageView().getText().toString());
		confirm(detail.messageDialog);
		// Removal sends the user back to the home screen.
		waitFor(() -> HomeTabActivity.class.getName().equals(started(detail)), "the way back home");
		assertFalse(me.roster.containsKey(boiler.lid));
		// The local roster entry goes too, not only the cloud one.
		waitFor(() -> RosterItemDao.getRosterItemByLid(boiler.lid) == null, "the device gone from the list");
	}
}
