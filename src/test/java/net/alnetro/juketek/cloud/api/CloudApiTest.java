/*
 * Exercises the app's cloud API calls (UserApi, DeviceApi, MaintenanceApi, ApiBase) end to end
 * against the Cloud from Cloud.get(), and reads that cloud's state and http records to check what
 * each call stored or sent. Before every test the SDK is pointed at the cloud's XMPP host and HTTP
 * base URL, a new account with its own mobile number is added, and the connection manager logs in
 * with it, so signed calls have a session. SMS codes are not typed in: tests ask for one and then
 * read it back from cloud.http.smsCodes. The static seq counter keeps mobiles, package names and
 * skin versions distinct from test to test.
 */
package net.alnetro.juketek.cloud.api;

import static net.alnetro.linkus.sdk.http.HttpManagerImplTest.thrown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;

import net.alnetro.juketek.bean.ApkVersionInfo;
import net.alnetro.juketek.bean.ChangePhoneInfo;
import net.alnetro.juketek.bean.DeviceType;
import net.alnetro.juketek.bean.ModifyPasswordInfo;
import net.alnetro.juketek.bean.OnboardingResult;
import net.alnetro.juketek.bean.QueryDeviceQrInfoParams;
import net.alnetro.juketek.bean.RegisterInfo;
import net.alnetro.juketek.bean.ShangBaoServiceInfo;
import net.alnetro.juketek.bean.SkinInfo;
import net.alnetro.juketek.bean.UserComfort;
import net.alnetro.juketek.bean.WeatherInfo;
import net.alnetro.linkus.sdk.manager.ManagerFactory;
import net.alnetro.linkus.sdk.onboarding.DeviceQrInfo;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.Cloud;

/** The HTTP calls of the cloud.api classes, against the stand-in cloud, as a logged-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CloudApiTest {
	/**
	 * Shared by all tests in the class; each newMobile call bumps it, and some tests reuse its
	 * current value to make names, addresses and versions unique.
	 */
	private static int seq;
	private Cloud cloud;
	private String uid;
	private String mobile;

	/**
	 * Appends the counter, padded to four digits, to a fixed seven-digit prefix: seq 3 gives
	 * 13712340003; once seq passes 9999 the result grows to twelve digits.
	 */
	private static String newMobile() {
		return String.format("1371234%04d", ++seq);
	}

	/**
	 * Fetches the URL with a plain OkHttp client, outside the SDK, and reads the whole body into
	 * memory, so the bytes are exactly what the cloud serves.
	 */
	private static byte[] download(String url) throws Exception {
		return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
	}

	/**
	 * The digest is read as a positive BigInteger and printed with %032x, which keeps leading
	 * zeros, so the result is always 32 lowercase hex characters, the form the cloud's md5 fields
	 * are compared in.
	 */
	private static String md5(byte[] data) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
	}

	/**
	 * Newest entry of a log the cloud appends to; throws if the list is empty.
	 */
	private static JSONObject last(java.util.List<JSONObject> list) {
		return list.get(list.size() - 1);
	}

	/**
	 * The cloud addresses are set before ManagerFactory.init, and the account is added to cloud
	 * state before login, so the login has a user to match.
	 */
	@Before
	public void logIn() throws Exception {
		cloud = Cloud.get();
		ManagerFactory.setEnvironment(cloud.xmppHost(), cloud.httpBaseUrl());
		ApiBase.cloudUrl = cloud.httpBaseUrl();
		ManagerFactory.init(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getCacheDir(), false);
		mobile = newMobile();
		// The uid is the mobile with a "u" in front, e.g. u13712340001, so it is unique because
		// the mobile is.
		uid = "u" + mobile;
		cloud.state.addAccount(uid, "secret1", mobile);
		ManagerFactory.getConnectionManager().login(uid, "secret1");
	}

	@Test
	public void registerThenResetPasswordThenLogIn() throws Exception {
		RegisterInfo info = new RegisterInfo();
		info.mobile = newMobile();
		info.uid = "r" + info.mobile;
		info.password = info.re_password = "first1";
		UserApi.requestRegisterSms(info);
		// Picks whichever of two codes differs from the one the cloud sent, so this first register
		// attempt is certain to fail with -1011.
		info.smscode = "000000".equals(cloud.http.smsCodes.get(info.mobile)) ? "111111" : "000000";
		assertEquals(-1011, thrown(() -> UserApi.register(info)).getCode());
		info.smscode = cloud.http.smsCodes.get(info.mobile);
		UserApi.register(info);
		// The cloud keeps the registered account under its mobile, with the password as given.
		assertEquals("first1", cloud.state.find(info.mobile).password);

		UserApi.requestResetPwdSms(info);
		info.smscode = cloud.http.smsCodes.get(info.mobile);
		info.password = info.re_password = "second2";
		UserApi.resetPassword(info);
		// Logging in with the new password, and getting the uid back, shows the reset reached the
		// account.
		ManagerFactory.getConnectionManager().login(info.uid, "second2");
		assertEquals(info.uid, ManagerFactory.getConnectionManager().getUid());
	}

	@Test
	public void modifyPasswordNeedsTheOldOneAndChangesTheSign() throws Exception {
		ModifyPasswordInfo m = new ModifyPasswordInfo();
		m.jid = uid;
		m.old_password = "wrong";
		m.new_password = m.re_password = "newpw1";
		// A wrong old password is refused with -1007; the second call with the right one then
		// changes the stored password.
		assertEquals(-1007, thrown(() -> UserApi.modifyPassword(m)).getCode());
		m.old_password = "secret1";
		UserApi.modifyPassword(m);
		assertEquals("newpw1", cloud.state.find(uid).password);
		// the session still signs with the password it logged in with
		assertEquals(-1013, thrown(() -> MaintenanceApi.getWeather("北京")).getCode());
	}

	@Test
	public void changeMobileWithSmsCode() throws Exception {
		ChangePhoneInfo c = new ChangePhoneInfo();
		c.username = uid;
		c.password = "secret1";
		c.old_mobile = mobile;
		c.new_mobile = newMobile();
		UserApi.requestChangeMobileSms(c);
		// The code goes to the new mobile, so it is looked up under c.new_mobile, not the old one.
		c.smscode = cloud.http.smsCodes.get(c.new_mobile);
		UserApi.changeMobile(c);
		assertEquals(c.new_mobile, cloud.state.find(uid).mobile);
	}

	@Test
	public void comfortInfoIsStoredAndReadBack() throws Exception {
		UserComfort info = new UserComfort();
		info.user_name = uid;
		info.name = "张三";
		info.address = "北京路1号";
		info.mobile = mobile;
		UserApi.addUserComfort(info);
		UserComfort back = UserApi.getUserComfort(uid);
		assertEquals("张三", back.name);
		assertEquals("北京路1号", back.address);
		assertEquals(mobile, back.mobile);
	}

	@Test
	public void deviceTypes() throws Exception {
		// contains relies on DeviceType.equals matching a listed type with one built from the
		// number alone.
		assertTrue(ServiceLocator.getDeviceApi().getDeviceTypes().contains(new DeviceType(4051)));
	}

	@Test
	public void skinListDetailDownloadCountAndLatest() throws Exception {
		DeviceApi api = ServiceLocator.getDeviceApi();
		// Takes the first skin listed for device type 4052; its URL, MD5 and ids drive the rest of
		// the test.
		SkinInfo skin = api.getSkinList(4052, false).get(0);
		byte[] zip = download(skin.skin_url);
		// The zip served at skin_url must hash to the MD5 the list advertised.
		assertEquals(skin.skin_md5, md5(zip));
		assertEquals(skin.skin_name, DeviceApi.getSkinDetail(skin.skin_version_id).skin_name);
		long downloads = DeviceApi.getSkinDetail(skin.skin_version_id).downloads;
		// DownloadCountTask is run on this thread, not scheduled, so the count can be checked
		// right after.
		new DownloadCountTask(api, skin.skin_version_id).run();
		assertEquals(downloads + 1, DeviceApi.getSkinDetail(skin.skin_version_id).downloads);
		// Builds a version from the counter, e.g. seq 5 gives 1.6.0, and adds it as a release of
		// the same skin id, which getInstalledLatestSkins must then report as the latest.
		String newer = "1." + (seq + 1) + ".0";
		cloud.http.addSkin(4052, skin.skin_id, skin.skin_name, newer, zip);
		assertEquals(newer, api.getInstalledLatestSkins(Collections.singleton(skin.skin_id)).get(0).skin_version);
	}

	@Test
	public void deviceBarcodeIsKeptPerDevice() throws Exception {
		// A fixed prefix, the type number, the last six digits of the mobile and the cloud's
		// domain, so each test's device jid is its own.
		String jid = "ABCDE4051" + mobile.substring(5) + "@" + cloud.state.domain;
		// A device not added yet has no barcode: the call returns null rather than failing.
		assertNull(DeviceApi.getDeviceBarcode(jid));
		DeviceApi.addDevice("BC" + mobile, jid, uid, 4051);
		assertEquals("BC" + mobile, DeviceApi.getDeviceBarcode(jid));
	}

	@Test
	public void onboardingFindsTheJoinedDeviceAndLogs() throws Exception {
		QueryDeviceQrInfoParams params = new QueryDeviceQrInfoParams();
		// The onboarding window starts at the server's clock, not the phone's, so it lines up with
		// the cloud's record of the join.
		params.onboarding_start = ManagerFactory.getConnectionManager().getServerTimestamp();
		// createRetrieveMd5 fills params.retrieve_md5 from the MAC and IP; the IP varies with seq
		// so earlier joins don't match.
		params.createRetrieveMd5("aa-bb-cc-dd-ee-ff", "192.168.1." + seq);
		// Nothing has joined with this retrieve_md5 yet, so the query finds nothing.
		assertEquals(0, DeviceApi.queryDeviceQrInfo(params).size());
		String lid = "ABCDE4051" + mobile.substring(5) + "@" + cloud.state.domain;
		// The cloud records a join under the same retrieve_md5, which is what the next query
		// matches on.
		cloud.http.deviceJoined(lid, 4051, "dev" + seq, "pw", "x_4051_y", null, params.retrieve_md5);
		ArrayList<DeviceQrInfo> found = DeviceApi.queryDeviceQrInfo(params);
		assertEquals(lid, found.get(0).LID);
		OnboardingResult result = new OnboardingResult();
		result.dev_jid = found.get(0).LID;
		result.err_code = OnboardingResult.ERROR_CODE_SUCCESS;
		MaintenanceApi.addOnboardingLog(result);
		assertEquals(lid, last(cloud.http.onboardingLogs).getString("dev_jid"));
	}

	@Test
	public void weatherComesFromTheCityName() throws Exception {
		WeatherInfo weather = MaintenanceApi.getWeather("杭州");
		assertEquals("杭州", weather.currentCity);
		assertEquals(4, weather.weather_data.size());
		String temperature = weather.weather_data.get(0).temperature;
		// Reads the first day's temperature as "high ~ low℃": high is the text before "~", low
		// starts two characters after it and ends at "℃"; "25 ~ 18℃" gives 25 and 18.
		int high = Integer.parseInt(temperature.substring(0, temperature.indexOf("~")).trim());
		int low = Integer.parseInt(temperature.substring(temperature.indexOf("~") + 2, temperature.indexOf("℃")).trim());
		assertTrue(high > low);
		// A second request gives the same text, so the value is fixed per city rather than new for
		// each call.
		assertEquals(temperature, MaintenanceApi.getWeather("杭州").weather_data.get(0).temperature);
	}

	@Test
	public void feedbackAndAfterSaleAreKept() throws Exception {
		File snapshot = File.createTempFile("shot", ".png");
		// Only the first four bytes look like a PNG header; the upload is compared byte for byte,
		// so the rest need not be an image.
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', 0, 1, 2 };
		Files.write(snapshot.toPath(), png);
		MaintenanceApi.submitFeedback("app", "1.0", "model", "35", uid, "无法连接", "a@b.example", snapshot);
		JSONObject feedback = last(cloud.http.feedback);
		assertEquals("无法连接", feedback.getString("content"));
		// The feedback record holds a key under "snapshot", and cloud.state.files maps that key to
		// the uploaded bytes.
		assertArrayEquals(png, cloud.state.files.get(feedback.getString("snapshot")));

		ShangBaoServiceInfo service = new ShangBaoServiceInfo();
		service.device_id = "ABCDE4051000001";
		service.username = uid;
		service.serve_type = "repair";
		MaintenanceApi.addAfterSale(service);
		assertEquals(uid, last(cloud.http.afterSales).getString("username"));
	}

	@Test
	public void newestAppVersion() throws Exception {
		// The last byte is the counter, so each run uploads a different apk and a different MD5.
		byte[] apk = { 'P', 'K', 3, 4, (byte) seq };
		String pkg = "test.pkg" + seq;
		cloud.http.addAppVersion(pkg, "2.0", 200, "new", ApkVersionInfo.INSTALL_CONTROL_FORCE, apk);
		// Installed 1.0 with code 100 against a stored code of 200, so the newer version comes
		// back.
		ApkVersionInfo newest = ApiBase.fetchNewestApp("1.0", 100, pkg);
		assertEquals(200, newest.version_code);
		assertEquals(newest.app_md5, md5(download(newest.app_url)));
		// Already at code 200: there is nothing newer and the call returns null.
		assertNull(ApiBase.fetchNewestApp("2.0", 200, pkg));
	}
}
