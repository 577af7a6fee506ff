/*
 * Tests the account screens against the cloud from TestHost.pointAtCloud, which each test gets
 * again in its @Before method. Each test builds activities with Robolectric, types into fields and
 * clicks buttons. It then checks the toast shown, the intents started and what the cloud recorded.
 * Work that reaches the network is awaited with waitFor, which idles the main looper between
 * checks. Forms opened for a result hand that result back through receiveResult on the screen that
 * asked. Logging in goes through LoginActivity or the SessionTest helpers.
 */
package net.alnetro.juketek.activity;

import static net.alnetro.juketek.TestHost.type;
import static net.alnetro.juketek.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.TestHost;
import net.alnetro.linkus.zxing.QrCodeEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import standin.Cloud;
import standin.cloud.CloudState.Account;

/** Register, reset and change the password, change the mobile, personal info, profile, QR code. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Set before every test, so helpers such as currentAccount read the cloud of the running test.
	 */
	private Cloud cloud;

	@Before
	public void pointAtCloud() {
		cloud = TestHost.pointAtCloud();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void toastIs(Activity a, int res) {
		// Validation toasts are shown at once on the click, so this compares the resource text
		// with the latest toast without waiting.
		assertEquals(a.getString(res), ShadowToast.getTextOfLatestToast());
	}

	/** Waits for the answer of a background call that ends in a toast. */
	private static void waitForToast() {
		// Clearing first means only a toast shown after this point ends the wait; an older toast
		// would otherwise satisfy it at once.
		ShadowToast.reset();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null, "a toast");
	}

	private <T extends Activity> T open(Activity from, Class<T> cls) {
		// Skips started intents that have no component, then checks that the screen started is of
		// the expected class before building it.
		Intent next = TestHost.nextStarted(from);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	private Account currentAccount() {
		// Looks the logged-in user's uid up in the cloud's accounts, so assertions see what the
		// server holds rather than the app's copy.
		return cloud.state.find(LinkusApplication.getCurrentUser().uid);
	}

	/** The sheet of the login screen that leads to register/reset; result goes back to login. */
	private void fillCodeForm(LoginActivity login, int button, int requestCode, String mobile) {
		click(login, button);
		IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(requestCode, request.requestCode);
		// Request code 10 opens RegisterActivity and any other code ResetPsdActivity, which the
		// declared type shows is a RegisterActivity subclass.
		Class<? extends RegisterActivity> screen = requestCode == 10 ? RegisterActivity.class : ResetPsdActivity.class;
		RegisterActivity form = Robolectric.buildActivity(screen, request.intent).setup().get();
		// The form's checks run in order: an empty mobile first, then a mobile of the wrong format
		// ("1234"), then a valid one that makes the cloud send a code.
		click(form, R.id.send_code_btn);
		toastIs(form, R.string.plz_input_mobile);
		type(form, R.id.mobile, "1234");
		click(form, R.id.send_code_btn);
		toastIs(form, R.string.wrong_format_mobile);
		type(form, R.id.mobile, mobile);
		click(form, R.id.send_code_btn);
		// The cloud records the code it sent for each mobile; the form is filled with that code
		// later.
		waitFor(() -> cloud.http.smsCodes.containsKey(mobile), "the code");
		type(form, R.id.password, "newpw1");
		type(form, R.id.re_password, "newpw2");
		type(form, R.id.sms_code, cloud.http.smsCodes.get(mobile));
		click(form, R.id.submit_btn);
		// Unequal passwords are refused locally, before any code is checked by the cloud.
		toastIs(form, R.string.password_not_same);
		type(form, R.id.re_password, "newpw1");
		// a code that was not sent is refused by the cloud
		type(form, R.id.sms_code, cloud.http.smsCodes.get(mobile).equals("000000") ? "111111" : "000000");
		click(form, R.id.submit_btn);
		// The cloud's refusal of the wrong code arrives as a toast, and the form must stay open
		// after it.
		waitForToast();
		assertFalse(form.isFinishing());
		type(form, R.id.sms_code, cloud.http.smsCodes.get(mobile));
		click(form, R.id.submit_btn);
		waitFor(form::isFinishing, "the form to close");
		// The form's result intent carries the account that the login screen uses next.
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		// the login screen logs in with the account the form returns
		shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
		waitFor(login::isFinishing, "the login");
		assertTrue(LinkusApplication.isLogined());
	}

	@Test
	public void registerThenLogIn() {
		String mobile = TestHost.newMobile();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Code 10 is the register sheet; the new account is then stored under the mobile as its
		// name.
		fillCodeForm(login, R.id.register_btn, 10, mobile);
		assertEquals("newpw1", cloud.state.find(mobile).password);
	}

	@Test
	public void resetPasswordThenLogIn() {
		String mobile = TestHost.newMobile();
		// The account exists with an old password and this mobile, so the reset sheet has an
		// account to change.
		cloud.state.addAccount(mobile, "forgotten", mobile);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		fillCodeForm(login, R.id.find_pass_btn, 11, mobile);
		assertEquals("newpw1", cloud.state.find(mobile).password);
	}

	@Test
	public void changePassword() {
		HomeTabActivity home = SessionTest.newAccountLoggedIn(cloud);
		((GridView) home.findViewById(R.id.grid_setting)).performItemClick(null, 2, 0);
		// Grid position 2 on the settings grid leads to the change-password screen.
		ChangePasswordActivity a = open(home, ChangePasswordActivity.class);
		click(a, R.id.submit_btn);
		toastIs(a, R.string.plz_input_old_password);
		type(a, R.id.old_password, "wrong1");
		type(a, R.id.new_password, "newpw1");
		type(a, R.id.re_password, "newpw2");
		click(a, R.id.submit_btn);
		toastIs(a, R.string.password_not_same);
		type(a, R.id.re_password, "newpw1");
		click(a, R.id.submit_btn);
		waitForToast();
		// A wrong old password passes the local checks and is refused by the cloud.
		toastIs(a, R.string.wrong_account_or_password);
		// secret1 is the password newAccountLoggedIn is expected to use, so this attempt succeeds.
		type(a, R.id.old_password, "secret1");
		click(a, R.id.submit_btn);
		// A successful change ends the session, and the app then opens the login screen.
		waitFor(() -> !LinkusApplication.isLogined(), "the logout");
		assertEquals(LoginActivity.class.getName(), TestHost.nextStarted(a).getComponent().getClassName());
		assertFalse(LinkusApplication.isLogined());
		// The current user object stays readable after logout; its username finds the account,
		// whose password is now the new one.
		assertEquals("newpw1", cloud.state.find(LinkusApplication.getCurrentUser().username).password);
	}

	@Test
	public void changePhoneNumber() {
		String old = TestHost.newMobile();
		// The account name differs from the mobile ("u" plus the number), so the later login shows
		// that the mobile is what logs in.
		cloud.state.addAccount("u" + old, "secret1", old);
		HomeTabActivity home = SessionTest.logIn(old, "secret1");
		((GridView) home.findViewById(R.id.grid_setting)).performItemClick(null, 5, 0);
		ChangePhoneNumberActivity a = open(home, ChangePhoneNumberActivity.class);
		type(a, R.id.new_mobile, "2345678");
		click(a, R.id.send_code_btn);
		// "2345678" is too short for a mobile, so no code is requested.
		toastIs(a, R.string.wrong_format_mobile);
		String mobile = TestHost.newMobile();
		type(a, R.id.new_mobile, mobile);
		click(a, R.id.send_code_btn);
		waitFor(() -> cloud.http.smsCodes.containsKey(mobile), "the code");
		click(a, R.id.submit_btn);
		// Submitting with no code typed is refused before anything is sent.
		toastIs(a, R.string.plz_input_smscode);
		// A code that differs from the one sent: "111111" when the sent code is "000000",
		// otherwise "000000".
		type(a, R.id.sms_code, cloud.http.smsCodes.get(mobile).equals("000000") ? "111111" : "000000");
		type(a, R.id.password, "secret1");
		click(a, R.id.submit_btn);
		waitForToast();
		// After the refusal, the cloud still holds the old mobile for the account.
		assertFalse(mobile.equals(currentAccount().mobile));
		type(a, R.id.sms_code, cloud.http.smsCodes.get(mobile));
		click(a, R.id.submit_btn);
		waitFor(a::isFinishing, "the change");
		assertEquals(mobile, currentAccount().mobile);
		assertEquals(mobile, LinkusApplication.getCurrentUser().mobile);
		// the next login, as after a relaunch, uses the new number
		LinkusApplication.getInstance().logout(null);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Only the password is typed; the user name is whatever the login screen fills in on its
		// own, which must now be the new mobile.
		type(login, R.id.password, "secret1");
		click(login, R.id.login_btn);
		waitFor(login::isFinishing, "the login with the new number");
		assertTrue(LinkusApplication.isLogined());
	}

	@Test
	public void theCloudsNicknameIsShownAfterLogin() {
		String mobile = TestHost.newMobile();
		// addAccount returns the stored account, so the nickname is set on the cloud's side before
		// the app logs in.
		cloud.state.addAccount(mobile, "secret1", mobile).nickname = "Mimi_2";
		HomeTabActivity home = SessionTest.logIn(mobile, "secret1");
		waitFor(() -> "Mimi_2".equals(home.settingFragment.nicknameView.getText().toString()), "the nickname");
	}

	@Test
	public void fillPersonalInfo() throws Exception {
		HomeTabActivity home = SessionTest.newAccountLoggedIn(cloud);
		((GridView) home.findViewById(R.id.grid_setting)).performItemClick(null, 1, 0);
		ComfortInfoActivity a = open(home, ComfortInfoActivity.class);
		// The starting intent is kept so the form can be opened again with the same extras.
		Intent start = a.getIntent();
		click(a, R.id.submit_btn);
		// This check is a literal text in the test rather than a string resource.
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		type(a, R.id.name, "张三");
		type(a, R.id.address, "北京市海淀区");
		type(a, R.id.mobile, "2345");
		click(a, R.id.submit_btn);
		toastIs(a, R.string.wrong_format_mobile);
		type(a, R.id.mobile, "13911112222");
		click(a, R.id.submit_btn);
		waitFor(a::isFinishing, "the submit");
		String uid = LinkusApplication.getCurrentUser().uid;
		// The cloud keeps the submitted info as JSON under the user's uid.
		assertEquals("北京市海淀区", cloud.http.comfortInfo.get(uid).getString("address"));
		// opened again, the form shows what the cloud holds
		ComfortInfoActivity again = Robolectric.buildActivity(ComfortInfoActivity.class, start).setup().get();
		EditText name = (EditText) again.findViewById(R.id.name);
		waitFor(() -> "张三".equals(name.getText().toString()), "the stored info");
	}

	@Test
	public void editNicknameAndAvatarOnTheMeTab() throws Exception {
		HomeTabActivity home = SessionTest.newAccountLoggedIn(cloud);
		click(home, R.id.modify_pic);
		IntentForResult edit = shadowOf(home).getNextStartedActivityForResult();
		EditTextActivity editor = Robolectric.buildActivity(EditTextActivity.class, edit.intent).setup().get();
		// An empty nickname is refused with a toast before the editor returns.
		type(editor, R.id.edittext, "");
		click(editor, R.id.fun_btn);
		toastIs(editor, R.string.plz_input_nickname);
		type(editor, R.id.edittext, "小明");
		click(editor, R.id.fun_btn);
		// The editor's result is handed to the Me tab, which sends the nickname to the cloud.
		shadowOf(home).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		waitFor(() -> "小明".equals(currentAccount().nickname), "the nickname");

		// the album is a device: its stand-in hands back a picture file
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
		Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		click(home, R.id.avatar);
		home.settingFragment.avatarPopup.contentView.findViewById(R.id.from_photo_album).performClick();
		IntentForResult album = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		// The album's answer is a file Uri to the PNG written above; the app then asks for a crop.
		shadowOf(home).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
		ImageZoomActivity zoom = Robolectric.buildActivity(ImageZoomActivity.class, crop.intent).setup().get();
		click(zoom, R.id.fun_btn);
		// Confirming the crop returns RESULT_OK with the cropped picture, which is handed back to
		// the Me tab.
		assertEquals(Activity.RESULT_OK, shadowOf(zoom).getResultCode());
		shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(zoom).getResultIntent());
		// the app keeps the address the cloud gives the uploaded picture
		waitFor(() -> !currentAccount().avatarUrl.isEmpty() && LinkusApplication.getCurrentUser().avatarUrl != null
				&& LinkusApplication.getCurrentUser().avatarUrl.endsWith(currentAccount().avatarUrl), "the avatar upload");
	}

	@Test
	public void ownQrCodeHoldsTheAccountAddress() throws Exception {
		HomeTabActivity home = SessionTest.newAccountLoggedIn(cloud);
		// the Me tab does not wire the row, so it does not show it
		assertEquals(View.GONE, home.settingFragment.getView().findViewById(R.id.qr_code_layout).getVisibility());
		// The profile screen is opened directly, since the Me tab hides the QR row.
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(settings, R.id.qr_code_layout);
		// The QR bitmap the screen drew is decoded back and must equal the user's bare address.
		assertEquals(LinkusApplication.getCurrentUser().userBareAddress, QrCodeEncoder.decode(settings.qrBitmap));
		assertTrue(settings.qrPopup != null);
	}

	@Test
	public void aCancelledCameraRequestLeavesTheProfileOpen() {
		SessionTest.newAccountLoggedIn(cloud);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Clicking the avatar opens the photo picker popup, whose photograph item asks for the
		// camera permission.
		click(settings, R.id.avatar);
		settings.photoPickerPopup.contentView.findViewById(R.id.photograph).performClick();
		// a cancelled request answers with no grants
		settings.onRequestPermissionsResult(1000, new String[] {Manifest.permission.CAMERA}, new int[0]);
		// the camera is not started
		assertNull(settings.photoUri);
	}
}
