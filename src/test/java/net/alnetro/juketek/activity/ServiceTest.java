/*
 * Robolectric tests of the consent dialog, the Me tab's service menu, feedback and fault-repair
 * forms, sharing, the About screen's update check and the help pages. Each test points at a fresh
 * test cloud. Requests are checked by reading the lists the cloud's HTTP side records, at the
 * index equal to their size before the action, so earlier entries do not matter. Toasts that
 * follow a cloud reply are awaited with toastIs instead of read at once. The static debug flag is
 * saved and put back within the test that changes it.
 */
package net.alnetro.juketek.activity;

import static net.alnetro.juketek.TestHost.type;
import static net.alnetro.juketek.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.TestHost;
import net.alnetro.juketek.bean.ApkVersionInfo;
import net.alnetro.juketek.util.AccountManager;
import net.alnetro.linkus.helper.ResourceIds;
import net.alnetro.linkus.helper.dialog.BaseDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Cloud;
import standin.device.Device;

/** Agreement, service menu, feedback, fault repair, recommending the app, about, help pages. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
	private Cloud cloud;

	@Before
	public void pointAtCloud() {
		// A fresh cloud for each test, held for the request lists that the assertions read.
		cloud = TestHost.pointAtCloud();
	}

	private static String started(Activity a) {
		// Takes the next started activity off Robolectric's queue, so each call sees the following
		// start; it throws if nothing was started.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static void toastIs(String text) {
		// The failure message names the latest toast actually shown, to tell which message
		// appeared instead.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), "the toast " + text + ", not " + ShadowToast.getTextOfLatestToast());
	}

	/** The Me tab's entry at the position, clicked; returns the home screen. */
	private HomeTabActivity meTab(int position) {
		// Logs a new account in, then clicks the Me tab's grid entry at the given position and
		// returns the home screen.
		HomeTabActivity home = SessionTest.newAccountLoggedIn(cloud);
		((GridView) home.findViewById(R.id.grid_setting)).performItemClick(null, position, 0);
		return home;
	}

	@Test
	public void theAgreementOpensItsPagesAndDecliningExits() throws Exception {
		// Building the login screen shows the consent dialog, which is the latest dialog right
		// after setup.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Dialog agreement = ShadowDialog.getLatestDialog();
		assertTrue(agreement.isShowing());
		// The text is the first child of the dialog's custom area; its first two clickable spans
		// open agreement.html and privacy.html in that order.
		TextView text = (TextView) ((ViewGroup) agreement.findViewById(ResourceIds.id.dialog_custom)).getChildAt(0);
		Spanned spans = (Spanned) text.getText();
		String[] pages = {"agreement.html", "privacy.html"};
		for (int i = 0; i < 2; i++) {
			spans.getSpans(0, spans.length(), ClickableSpan.class)[i].onClick(text);
			assertEquals("file:///android_asset/" + pages[i], shadowOf(login).getNextStartedActivity().getStringExtra("webview_url"));
			// Opening each asset fails with an exception if the page named in the intent is not in
			// the app's assets.
			login.getAssets().open(pages[i]).close();
		}
		// Declining must end the process with status 0, as caught by TestHost.exitStatusOf;
		// accepting must then close the dialog.
		assertEquals(0, TestHost.exitStatusOf(() -> agreement.findViewById(ResourceIds.id.dialog_negativebutton).performClick()));
		agreement.findViewById(ResourceIds.id.dialog_positivebutton).performClick();
		assertFalse(agreement.isShowing());
	}

	@Test
	public void theServiceMenuLeadsToFeedbackRepairHelpAndAbout() {
		HomeTabActivity home = meTab(3);
		// TestHost.follow builds the activity that the Me tab entry started, which here is the
		// service menu.
		Activity serve = TestHost.follow(home);
		int[] rows = {R.id.feedback_layout, R.id.guzhangbaoxiu_layout, R.id.help_layout, R.id.about_us_layout};
		Class<?>[] screens = {FeedbackActivity.class, GuZhangBaoXiuActivity.class, HelpActivity.class, AboutUsActivity.class};
		// The row and screen arrays are paired by index; each row click must start its screen,
		// taken off the queue so the next check sees only the next start.
		for (int i = 0; i < rows.length; i++) {
			serve.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), started(serve));
		}
	}

	@Test
	public void feedbackWithAPictureReachesTheCloud() throws Exception {
		SessionTest.newAccountLoggedIn(cloud);
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// The snapshot button opens a popup, and its album entry must start a GET_CONTENT pick for
		// a result.
		feedback.findViewById(R.id.snapshot).performClick();
		feedback.popupWindow.contentView.findViewById(R.id.from_photo_album).performClick();
		Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A real 8 by 8 PNG is written to the cache directory and returned as the pick's data, so
		// the activity has a file to read and upload.
		File file = new File(feedback.getCacheDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		type(feedback, R.id.edittext, "设备无法连接");
		type(feedback, R.id.your_email, "user@mail.com");
		// The entry this submit adds sits at the index equal to the list's size before it.
		int sent = cloud.http.feedback.size();
		feedback.findViewById(R.id.submit_feedback).performClick();
		toastIs(feedback.getString(R.string.feedback_success));
		JSONObject entry = cloud.http.feedback.get(sent);
		assertEquals("设备无法连接", entry.getString("content"));
		assertEquals("user@mail.com", entry.getString("email"));
		// The upload stored under the entry's snapshot key must be as long as the picked file, and
		// the text field must be cleared after success.
		assertEquals(file.length(), cloud.state.files.get(entry.getString("snapshot")).length);
		assertEquals("", ((TextView) feedback.findViewById(R.id.edittext)).getText().toString());
	}

	@Test
	public void incompleteFeedbackAndRepairFormsAreRefused() {
		// Counts taken before anything is sent; no one is logged in, so only the screens' own
		// checks can be involved.
		int feedbackSent = cloud.http.feedback.size(), repairsSent = cloud.http.afterSales.size();
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		feedback.findViewById(R.id.submit_feedback).performClick();
		// An empty form is refused first; with text present, an email with no part after its
		// domain dot is refused next.
		toastIs(feedback.getString(R.string.input_feedback));
		type(feedback, R.id.edittext, "设备无法连接");
		type(feedback, R.id.your_email, "user@mail");
		feedback.findViewById(R.id.submit_feedback).performClick();
		toastIs(feedback.getString(R.string.wrong_email_format));

		GuZhangBaoXiuActivity repair = Robolectric.buildActivity(GuZhangBaoXiuActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) repair.findViewById(R.id.juke_setdate_date);
		ExpandableListAdapter form = list.getExpandableListAdapter();
		// Unchecks every child of group 0, so no fault is chosen; the save button sits in group
		// 2's view.
		for (int i = 0; i < form.getChildrenCount(0); i++) {
			((CheckBox) form.getChildView(0, i, false, null, list).findViewById(R.id.show_pass)).setChecked(false);
		}
		form.getGroupView(2, false, null, list).findViewById(R.id.save_btn).performClick();
		toastIs(repair.getString(R.string.plz_choose_fault));
		// Neither refused form may have added a request to the cloud's lists.
		assertEquals(feedbackSent, cloud.http.feedback.size());
		assertEquals(repairsSent, cloud.http.afterSales.size());
	}

	@Test
	public void aFaultRepairIsSentForTheCheckedDevice() throws Exception {
		Device boiler = HomeScreenTest.device(cloud, 4051);
		HomeScreenTest.logIn(cloud, 1, boiler);
		GuZhangBaoXiuActivity repair = Robolectric.buildActivity(GuZhangBaoXiuActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) repair.findViewById(R.id.juke_setdate_date);
		ExpandableListAdapter form = list.getExpandableListAdapter();
		((CheckBox) form.getChildView(0, 1, false, null, list).findViewById(R.id.show_pass)).setChecked(false);
		int sent = cloud.http.afterSales.size();
		form.getGroupView(2, false, null, list).findViewById(R.id.save_btn).performClick();
		toastIs(repair.getString(R.string.repair_submitted));
		JSONObject request = cloud.http.afterSales.get(sent);
		// The request carries serve_type "134", the logged-in device's id and the current user's
		// name.
		assertEquals("134", request.getString("serve_type"));
		assertEquals(boiler.deviceid, request.getString("device_id"));
		assertEquals(LinkusApplication.getCurrentUser().username, request.getString("username"));
	}

	@Test
	public void recommendingTheAppSharesToWeChat() {
		meTab(6);
		// The Me tab entry at position 6 shows a sheet as the latest dialog; its share button must
		// toast success and close it.
		Dialog sheet = ShadowDialog.getLatestDialog();
		sheet.findViewById(R.id.wechat).performClick();
		toastIs("微信分享成功啦");
		assertFalse(sheet.isShowing());
	}

	/** Whether the About screen shows the update offer for the version. */
	private static boolean offers(AboutUsActivity about, String versionName) {
		// Scans every dialog shown so far for a BaseDialog of this About screen that is still
		// showing, with a title ending in the version. A title ending in "9.10" does not match
		// "9.1".
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			View title = d.findViewById(ResourceIds.id.dialog_title);
			if (d instanceof BaseDialog && ((BaseDialog) d).context == about && d.isShowing() && title != null
					&& ((TextView) title).getText().toString().endsWith(versionName)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aboutShowsTheVersionMarksAnUpdateAndTogglesDebug() {
		SessionTest.newAccountLoggedIn(cloud);
		// Registers version "9.1" with code 91 on the cloud; About must mark the update, and the
		// installed name must read "1.0".
		JSONObject newer = cloud.http.addAppVersion(LinkusApplication.getInstance().getPackageName(), "9.1", 91,
				"new things", 0, "apk".getBytes(StandardCharsets.UTF_8));
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		View mark = about.findViewById(R.id.new_text);
		waitFor(() -> mark.getVisibility() == View.VISIBLE, "the update mark");
		assertEquals("1.0", ((TextView) about.findViewById(R.id.version_text)).getText().toString());
		mark.performClick();
		waitFor(() -> offers(about, "9.1"), "the update offer");
		// Taken off the cloud's app list once the offer has been seen.
		cloud.http.apps.remove(newer);
		// Ten taps on the text flip the static debug flag, checked by comparing with the value
		// saved before; the flag is then put back for later tests.
		boolean debug = LinkusApplication.isDebug;
		for (int i = 0; i < 10; i++) {
			about.findViewById(R.id.textView2).performClick();
		}
		assertEquals(!debug, LinkusApplication.isDebug);
		toastIs(debug ? "debug模式关闭" : "debug模式打开");
		LinkusApplication.isDebug = debug;
	}

	@Test
	public void aboutPutsANewerReleaseBeforeAnOlderCachedOne() {
		SessionTest.newAccountLoggedIn(cloud);
		// Names and codes are chosen to disagree as text: "9.9" sorts after "9.10", while code 99
		// is below 100. The newer release must still win.
		ApkVersionInfo older = new ApkVersionInfo();
		older.version_name = "9.9";
		older.version_code = 99;
		AccountManager.getInstance().saveApkVersionInfo(older);
		JSONObject newer = cloud.http.addAppVersion(LinkusApplication.getInstance().getPackageName(), "9.10", 100,
				"new things", 0, "apk".getBytes(StandardCharsets.UTF_8));
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		// The check on opening About must drop the older cached record.
		waitFor(() -> AccountManager.getInstance().getApkVersionInfo() == null, "the older record dropped by the check");
		// cached again, it is passed over on the update tap as well
		AccountManager.getInstance().saveApkVersionInfo(older);
		about.findViewById(R.id.new_text).performClick();
		waitFor(() -> offers(about, "9.10"), "the newer release offered");
		cloud.http.apps.remove(newer);
	}

	@Test
	public void helpAndTheUserGuideOpenTheirPages() {
		HomeTabActivity home = meTab(7);
		// Entry 7 starts the user guide; that intent is used to build the web view screen, so its
		// URL and title extras are read as the app sent them.
		Intent guide = shadowOf(home).getNextStartedActivity();
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, guide).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webview);
		assertEquals("https://guide.example/user-guide", shadowOf(web).getLastLoadedUrl());
		assertEquals(page.getString(R.string.user_guide), page.titleView.getText().toString());
		// Finishing the page through the web view client must hide the loading view.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, page.loadingView.getVisibility());

		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// The instructions row starts the web view screen with a URL and a title extra.
		help.findViewById(R.id.instructions_layout).performClick();
		Intent instructions = shadowOf(help).getNextStartedActivity();
		assertEquals("http://www.appliance-help.example/", instructions.getStringExtra("webview_url"));
		assertEquals(help.getString(R.string.instructions), instructions.getStringExtra("activityTitle"));
	}
}
