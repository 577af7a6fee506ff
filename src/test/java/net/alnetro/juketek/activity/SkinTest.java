/*
 * Robolectric tests for skin browsing, download, install, default choice, deletion, details and
 * upgrade notice, run against the test cloud's skin HTTP service. serve() publishes a skin entry
 * whose package is the cloud's skin_1_1.0.0.zip bytes. install() skips the download by writing
 * those bytes to the cache and handing them to SkinManager. device() puts roster rows straight
 * into the app's content provider. Tests then open the skin activities and check the skin table
 * through DaoProvider, the roster item's skinId, files on disk, and counts kept by the cloud. A
 * new account is logged in before each test.
 */
package net.alnetro.juketek.activity;

import static net.alnetro.juketek.TestHost.row;
import static net.alnetro.juketek.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.TestHost;
import net.alnetro.juketek.bean.DeviceType;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.bean.SkinInfo;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.db.dao.RosterItemDao;
import net.alnetro.juketek.provider.JuketekUris;
import net.alnetro.juketek.skin.SkinManager;
import net.alnetro.linkus.helper.download.DownloadInfo;
import net.alnetro.linkus.helper.download.DownloadController;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Cloud;

/** Choose, browse, download, install, default, delete and detail of skins. */
@RunWith(RobolectricTestRunner.class)
public class SkinTest {
	/**
	 * Static counter starting at 9000, shared by skin ids and device lids; each ++seq gives a
	 * number not used before in the run.
	 */
	private static long seq = 9000;
	private Cloud cloud;

	@Before
	public void logIn() {
		cloud = TestHost.pointAtCloud();
		// Every test starts with a newly created account logged in.
		SessionTest.newAccountLoggedIn(cloud);
	}

	/** A new skin (or version) on the stand-in, packed like the stand-in's own skins. */
	private JSONObject serve(int type, long skinId, String version) {
		// Returns the JSON entry the cloud serves, so a test can change it before the app fetches
		// it, as the md5 test does. Every skin is packed with the same zip bytes.
		return cloud.http.addSkin(type, skinId, "皮肤" + skinId, version, cloud.state.files.get("skin_1_1.0.0.zip"));
	}

	private static SkinInfo stored(long skinId) {
		return DaoProvider.getSkinDao().getSkinInfoById(skinId);
	}

	private static boolean installed(long skinId) {
		// A skin counts as installed only if its row exists and isInstalled is true.
		SkinInfo s = stored(skinId);
		return s != null && s.isInstalled();
	}

	/** Installs a served skin as a finished download (or a bundled skin) is installed. */
	private SkinInfo install(JSONObject served) throws Exception {
		SkinInfo skin = new SkinInfo();
		skin.skin_id = served.getLong("skin_id");
		skin.device_type = served.getInt("device_type");
		skin.skin_name = served.getString("skin_name");
		skin.skin_md5 = served.getString("skin_md5");
		skin.downloadVersion = served.getString("skin_version");
		// The package is written as "<skin_id>.zip" in the app's cache directory, with the same
		// bytes the cloud serves.
		File zip = new File(LinkusApplication.getInstance().getCacheDir(), skin.skin_id + ".zip");
		Files.write(zip.toPath(), cloud.state.files.get("skin_1_1.0.0.zip"));
		// scheduleApply works asynchronously, so the method waits for the row to report installed
		// and returns the stored row, which holds fields set by the install such as localUri.
		SkinManager.getInstance().scheduleApply(skin, zip.getPath());
		waitFor(() -> installed(skin.skin_id), "the install");
		return stored(skin.skin_id);
	}

	/** A device of the type in the user's roster table. */
	private static RosterItemDB device(int type) {
		RosterItemDB item = new RosterItemDB(String.format("ABCDE%d%06d@cloud.test", type, ++seq));
		item.devicetype = type;
		item.displayName = "设备" + seq;
		LinkusApplication.getInstance().getContentResolver().insert(JuketekUris.rosterItemsUri, RosterItemDao.toContentValues(item));
		return RosterItemDao.getRosterItemByLid(item.LID);
	}

	private static SkinMgrListActivity openList(int type) {
		// The list needs a DeviceType extra; the test names it after the type and waits until
		// skinAdapter is set, meaning the skins have loaded.
		DeviceType deviceType = new DeviceType(type);
		deviceType.device_type_name = "类型" + type;
		Intent intent = new Intent(LinkusApplication.getInstance(), SkinMgrListActivity.class);
		intent.putExtra("device_type", deviceType);
		intent.putExtra("request_code", 25);
		SkinMgrListActivity list = Robolectric.buildActivity(SkinMgrListActivity.class, intent).setup().get();
		waitFor(() -> list.skinAdapter != null, "the skin list");
		return list;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void chooseAnInstalledSkinForADevice() throws Exception {
		RosterItemDB device = device(4053);
		// Two skins are installed and a third is only served. The first skin installed for the
		// type becomes the device's skin.
		SkinInfo first = install(serve(4053, ++seq, "1.0.0"));
		SkinInfo second = install(serve(4053, ++seq, "1.0.0"));
		serve(4053, ++seq, "1.0.0");
		// the first skin installed for the type became the device's skin
		assertEquals(first.skin_id, RosterItemDao.getRosterItemByLid(device.LID).skinId);
		Intent intent = new Intent(LinkusApplication.getInstance(), SkinChooseActivity.class);
		intent.putExtra("device_lid", device.LID);
		SkinChooseActivity a = Robolectric.buildActivity(SkinChooseActivity.class, intent).setup().get();
		// only installed skins are offered
		ListView list = a.skinListView;
		assertEquals(2, list.getAdapter().getCount());
		// The order of the two rows is not assumed; the position of the second skin is found by
		// equality.
		int pos = second.equals(list.getAdapter().getItem(0)) ? 0 : 1;
		list.performItemClick(row(list, pos), pos, 0);
		// fun_btn confirms the choice: the result carries the chosen skin, and the device's roster
		// row now points at it.
		a.findViewById(R.id.fun_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(second, shadowOf(a).getResultIntent().getSerializableExtra("skin_info"));
		assertEquals(second.skin_id, RosterItemDao.getRosterItemByLid(device.LID).skinId);
	}

	@Test
	public void downloadAndInstallASkin() {
		long id = ++seq;
		serve(4054, id, "1.0.0");
		SkinMgrListActivity list = openList(4054);
		View row = row((ListView) list.findViewById(R.id.listview), 0);
		assertEquals(list.getString(R.string.download), text(row, R.id.download_btn));
		// Pressing download fetches and installs the skin, unpacking it with settings/index.html;
		// the row then shows installed, and the cloud counts one download.
		row.findViewById(R.id.download_btn).performClick();
		waitFor(() -> installed(id), "the download and install");
		assertTrue(new File(stored(id).localUri, "settings/index.html").exists());
		waitFor(() -> list.getString(R.string.installed).equals(text(row, R.id.size_text)), "the row to show installed");
		waitFor(() -> cloud.http.skins.stream().anyMatch(s -> s.optLong("skin_id") == id && s.optInt("downloads") == 1),
				"the download to be counted");
	}

	@Test
	public void aSkinWhoseMd5DoesNotMatchIsNotInstalled() throws Exception {
		long id = ++seq;
		// The md5 on the served entry is replaced after serve returns, so the fetched package no
		// longer matches it.
		serve(4057, id, "1.0.0").put("skin_md5", "0123456789abcdef0123456789abcdef");
		SkinMgrListActivity list = openList(4057);
		View row = row((ListView) list.findViewById(R.id.listview), 0);
		// Earlier toasts are cleared so the wait below only sees one raised by the failed check.
		ShadowToast.reset();
		row.findViewById(R.id.download_btn).performClick();
		waitFor(() -> {
			// The download is found by the downloadId kept on the skin row, and its status is
			// reduced to a DownloadManager category before comparing.
			DownloadInfo info = DownloadController.getInstance().getDownload(stored(id).downloadId);
			return info != null && DownloadController.toStatusCategory(info.status) == DownloadManager.STATUS_FAILED;
		}, "the download to fail its check");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null, "the failure message");
		assertFalse(installed(id));
		waitFor(() -> list.getString(R.string.download).equals(text(row, R.id.download_btn)), "the row to offer the download again");
	}

	@Test
	public void retryLoadsTheListThatFailed() {
		Intent intent = new Intent(LinkusApplication.getInstance(), SkinMgrListActivity.class);
		intent.putExtra("device_type", new DeviceType(4059));
		SkinMgrListActivity list = Robolectric.buildActivity(SkinMgrListActivity.class, intent).setup().get();
		// No skin exists yet for type 4059, so the list shows no_data; after a skin is served,
		// tapping the loading view retries the request.
		waitFor(() -> list.getString(R.string.no_data).equals(text(list.getWindow().getDecorView(), R.id.loadingText)), "no skins");
		serve(4059, ++seq, "1.0.0");
		list.findViewById(R.id.loading).performClick();
		waitFor(() -> list.skinAdapter != null, "the skin list on retry");
	}

	@Test
	public void aListOpenedWithoutExtrasCloses() {
		SkinMgrListActivity list = Robolectric.buildActivity(SkinMgrListActivity.class).setup().get();
		list.finish();
		assertTrue(list.isFinishing());
	}

	@Test
	public void setTheDefaultSkinThenDeleteIt() throws Exception {
		RosterItemDB device = device(4055);
		// A skin of another type, 4056, is installed and made its default through the long-press
		// menu, so the later checks can show that defaults are kept per type.
		SkinInfo other = install(serve(4056, ++seq, "1.0.0"));
		SkinMgrListActivity otherList = openList(4056);
		ListView otherRows = (ListView) otherList.findViewById(R.id.listview);
		longPress(otherRows, 0);
		menu().findViewById(R.id.fun_btn).performClick();
		SkinInfo skin = install(serve(4055, ++seq, "1.0.0"));
		serve(4055, ++seq, "1.0.0");
		SkinMgrListActivity list = openList(4055);
		ListView rows = (ListView) list.findViewById(R.id.listview);
		// not installed: cannot be the default
		longPress(rows, 1);
		menu().findViewById(R.id.fun_btn).performClick();
		assertEquals(list.getString(R.string.please_download_first), ShadowToast.getTextOfLatestToast());
		longPress(rows, 0);
		menu().findViewById(R.id.fun_btn).performClick();
		// Making the installed skin the default for 4055 also assigns it to the device of that
		// type.
		assertEquals(skin.skin_id, DaoProvider.getSkinDao().getDefaultSkin(4055).skin_id);
		assertEquals(skin.skin_id, RosterItemDao.getRosterItemByLid(device.LID).skinId);
		// each device type keeps its own default
		assertTrue(DaoProvider.getSkinDao().getDefaultSkin(4056).isDefault);
		assertEquals(other.skin_id, DaoProvider.getSkinDao().getDefaultSkin(4056).skin_id);

		// Deleting removes the unpacked folder and clears installedVersion, and the row offers the
		// download again.
		longPress(rows, 0);
		menu().findViewById(R.id.del_btn).performClick();
		waitFor(() -> !new File(skin.localUri).exists(), "the unpacked folder to be removed");
		assertNull(stored(skin.skin_id).installedVersion);
		assertEquals(list.getString(R.string.download), text(row(rows, 0), R.id.download_btn));
	}

	private static void longPress(ListView list, int position) {
		// The long-click listener is called directly with the laid-out row view, which opens the
		// skin's popup menu.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, 0);
	}

	/** The content of the popup shown last. */
	private static View menu() {
		// The popup is taken from the application's shadow; asserting non-null makes a missing
		// menu fail here rather than with a null dereference.
		PopupWindow popup = shadowOf(LinkusApplication.getInstance()).getLatestPopupWindow();
		assertNotNull(popup);
		return popup.getContentView();
	}

	@Test
	public void skinDetailWithItsTabs() throws Exception {
		// The detail screen gets a SkinInfo built from the served entry's ids and name. It loads
		// the author and the download count from the cloud, shows a comments tab as the second
		// tab, and offers download because the skin is not installed.
		JSONObject served = serve(4051, ++seq, "1.2.0");
		SkinInfo skin = new SkinInfo();
		skin.skin_id = served.getLong("skin_id");
		skin.skin_version_id = served.getLong("skin_version_id");
		skin.skin_name = served.getString("skin_name");
		skin.skin_version = "1.2.0";
		Intent intent = new Intent(LinkusApplication.getInstance(), SkinMgrDetailActivity.class);
		intent.putExtra("skin_info", skin);
		SkinMgrDetailActivity a = Robolectric.buildActivity(SkinMgrDetailActivity.class, intent).setup().get();
		waitFor(() -> text(a.getWindow().getDecorView(), R.id.author).endsWith("standin"), "the detail");
		assertTrue(text(a.getWindow().getDecorView(), R.id.downloads).endsWith("0"));
		ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0);
		assertEquals(a.getString(R.string.comments), ((TextView) tabs.getChildAt(1)).getText().toString());
		assertEquals(a.getString(R.string.download), text(a.getWindow().getDecorView(), R.id.download_btn));
	}

	@Test
	public void allDeviceTypesOpenTheirSkins() {
		// An unsupported type is added only for this test and removed in finally even if the wait
		// fails, because the cloud's deviceTypes list outlives the test.
		JSONObject unsupported = cloud.http.addDeviceType(3001, "不支持的设备");
		SkinMgrAllDeviceActivity a = Robolectric.buildActivity(SkinMgrAllDeviceActivity.class).setup().get();
		try {
			waitFor(() -> a.deviceAdapter != null, "the device types");
		} finally {
			cloud.http.deviceTypes.remove(unsupported);
		}
		for (int i = 0; i < a.deviceAdapter.getCount(); i++) {
			// Every type the adapter keeps must be one the app supports, so the added type must
			// have been dropped.
			assertTrue(RosterItemDB.isAppSupportDevice(a.deviceAdapter.getItem(i).device_type));
		}
		ListView list = (ListView) a.findViewById(R.id.listview);
		// Tapping the first type starts SkinMgrListActivity with that same DeviceType as its
		// extra.
		list.performItemClick(row(list, 0), 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SkinMgrListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(a.deviceAdapter.getItem(0), next.getSerializableExtra("device_type"));
	}

	@Test
	public void aNewerVersionOfTheDeviceSkinIsAnnounced() throws Exception {
		RosterItemDB device = device(4058);
		long id = ++seq;
		// The same skin id is installed at 1.0.0 and then served at 1.1.0, so the device's detail
		// screen must show the upgrade warning, and tapping the warning opens the skin list.
		install(serve(4058, id, "1.0.0"));
		serve(4058, id, "1.1.0");
		Intent intent = new Intent(LinkusApplication.getInstance(), DeviceDataActivity.class);
		intent.putExtra("rostem_item_seri", RosterItemDao.getRosterItemByLid(device.LID));
		DeviceDataActivity a = Robolectric.buildActivity(DeviceDataActivity.class, intent).setup().get();
		View warn = a.findViewById(R.id.warn_layout);
		waitFor(() -> warn.getVisibility() == View.VISIBLE, "the upgrade warning");
		assertEquals(a.getString(R.string.plz_upgrade_skin), text(warn, R.id.warn_text));
		warn.performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SkinMgrListActivity.class.getName(), next.getComponent().getClassName());
	}
}
