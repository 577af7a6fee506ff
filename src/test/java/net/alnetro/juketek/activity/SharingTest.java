/*
 * Robolectric tests that drive the app's device-sharing screens and its alarm and notification
 * handling against a test cloud that the tests seed and inspect directly. Each test creates new
 * accounts and devices in cloud.state and logs the phone in as one of them. It then opens an
 * activity with device_lid and authed_user extras, or calls the device manager itself. Results are
 * checked in the app's roster and alarm tables and in the cloud's own rosters and invitations. To
 * receive what the cloud pushes to a second account, a test logs out and then back in as that
 * account. Asynchronous effects are awaited with waitFor rather than asserted at once.
 */
package net.alnetro.juketek.activity;

import static net.alnetro.juketek.TestHost.row;
import static net.alnetro.juketek.TestHost.type;
import static net.alnetro.juketek.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.TestHost;
import net.alnetro.juketek.bean.AlarmInfo;
import net.alnetro.juketek.bean.DeviceInfoDB;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.db.dao.AlarmInfoDao;
import net.alnetro.juketek.db.dao.DeviceInfoDao;
import net.alnetro.juketek.db.dao.RosterItemDao;
import net.alnetro.juketek.service.CoreService;
import net.alnetro.linkus.sdk.bean.AuthedUser;
import net.alnetro.linkus.sdk.manager.ManagerFactory;

import org.jivesoftware.smack.packet.RosterPacket;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import standin.Cloud;
import standin.cloud.CloudState.Account;
import standin.cloud.CloudState.RosterEntry;
import standin.device.Device;

/** Sharing a device between two accounts, and notifications. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {
	/**
	 * Static counter used by device() to make each device id distinct; it is never reset, so ids
	 * keep growing across the tests of one run.
	 */
	private static int seq;
	private Cloud cloud;
	/**
	 * Created before each test and destroyed after it, so every test gets its own CoreService.
	 */
	private ServiceController<CoreService> service;

	@Before
	public void startService() {
		cloud = TestHost.pointAtCloud();
		// the app's service keeps the roster and alarm tables while the user is logged in
		service = Robolectric.buildService(CoreService.class).create();
	}

	@After
	public void stopService() {
		// Tears down the service created in startService; the next test builds a new one.
		service.destroy();
	}

	/**
	 * New account with a fresh mobile from TestHost and the fixed password "secret1" that logIn
	 * relies on; the mobile is also passed as addAccount's third argument.
	 */
	private Account account() {
		String mobile = TestHost.newMobile();
		return cloud.state.addAccount(mobile, "secret1", mobile);
	}

	/** A device of the type on the account's roster with the given right (1 owner, 2 write, 3 read). */
	private Device device(int type, Account account, int auth) {
		// Id is "ABCDE", the type, then seq padded to six digits: type 4051 with seq 7 gives
		// "ABCDE4051000007". The lid adds "@" and the cloud's domain, and the QR text is "qr" plus
		// the id.
		String id = String.format("ABCDE%d%06d", type, ++seq);
		Device d = cloud.state.addDevice(id + "@" + cloud.state.domain, type, id, "qr" + id);
		// Only the given account gets a roster entry; tests that share the device put entries for
		// other accounts by hand.
		account.roster.put(d.lid, new RosterEntry(d.lid, auth));
		return d;
	}

	private static void logIn(Account a) {
		// Uses the same fixed password that account() gives every account.
		SessionTest.logIn(a.mobile, "secret1");
	}

	/** The phone's user logs out; what the cloud pushes meanwhile is held for the account's next login. */
	private static void logOut() {
		// Logging out is not finished when logout returns, so this waits until the connection
		// manager no longer reports a login; the next logIn would otherwise overlap the closing
		// session.
		LinkusApplication.getInstance().logout(null);
		waitFor(() -> !ManagerFactory.getConnectionManager().isLogin(), "the session to close");
	}

	/**
	 * The app's local roster row for the lid, or null until the roster has been synced after
	 * login.
	 */
	private static RosterItemDB stored(String lid) {
		return RosterItemDao.getRosterItemByLid(lid);
	}

	private static void waitForDevice(String lid) {
		// Polls until the device's row appears in the local roster table, meaning the app has
		// synced the roster for the logged-in account.
		waitFor(() -> stored(lid) != null, "the device in the roster table");
	}

	/** Alarms of the logged-in user of the type, newest first. */
	private static ArrayList<AlarmInfo> alarms(AlarmInfo.Type type) {
		// Only the first page from queryPage(0) is scanned, so alarms beyond it are not returned;
		// the order of that page is kept.
		ArrayList<AlarmInfo> found = new ArrayList<AlarmInfo>();
		for (AlarmInfo a : AlarmInfoDao.queryPage(0)) {
			if (a.type == type) {
				found.add(a);
			}
		}
		return found;
	}

	/**
	 * Both extras are always put, so a null user is passed as a null extra; setup() runs the
	 * activity's lifecycle up to resumed, so its views are laid out when returned.
	 */
	private static <T extends Activity> T open(Class<T> cls, String lid, AuthedUser user) {
		Intent intent = new Intent(LinkusApplication.getInstance(), cls);
		intent.putExtra("device_lid", lid);
		intent.putExtra("authed_user", user);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Builds the AuthedUser an edit screen takes, copying uid and mobile from the account and
	 * setting the right it currently holds.
	 */
	private static AuthedUser authed(Account a, int auth) {
		AuthedUser user = new AuthedUser();
		user.uid = a.uid;
		user.mobile = a.mobile;
		user.auth = auth;
		return user;
	}

	private static NotificationManager notifications() {
		// The system notification service; tests wrap it with shadowOf to look up notifications by
		// the alarm row id.
		return (NotificationManager) LinkusApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void ownerSeesWhoTheDeviceIsSharedWith() {
		// Only the reader shares the device, with read right 3, so the owner's list is expected to
		// hold a single row showing the read right.
		Account owner = account(), reader = account();
		Device d = device(4051, owner, 1);
		reader.roster.put(d.lid, new RosterEntry(d.lid, 3));
		logIn(owner);
		waitForDevice(d.lid);
		AuthMgrActivity a = open(AuthMgrActivity.class, d.lid, null);
		waitFor(() -> a.adapter != null, "the authorised users");
		assertEquals(1, a.adapter.getCount());
		ListView list = (ListView) a.findViewById(R.id.listview);
		View row = row(list, 0);
		assertEquals(a.getString(R.string.auth_read), ((android.widget.TextView) row.findViewById(R.id.authed_auth)).getText());
		// Tapping the row must start EditAuthorizeActivity carrying the reader's AuthedUser, and
		// the authorize button must start AuthInviteActivity.
		list.performItemClick(row, 0, 0);
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(EditAuthorizeActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(reader.uid, ((AuthedUser) edit.getSerializableExtra("authed_user")).uid);
		a.findViewById(R.id.authorize_btn).performClick();
		assertEquals(AuthInviteActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void ownerInvitesAnotherAccountToControlTheDevice() {
		Account owner = account(), invitee = account();
		Device d = device(4051, owner, 1);
		logIn(owner);
		waitForDevice(d.lid);
		AuthInviteActivity a = open(AuthInviteActivity.class, d.lid, null);
		// Input that is not in account form is rejected with a toast.
		type(a, R.id.edittext, "not-an-account");
		a.findViewById(R.id.add_authorize_btn).performClick();
		assertEquals(a.getString(R.string.wrong_format_account), ShadowToast.getTextOfLatestToast());
		// without the device's QR code the owner is asked to scan it
		type(a, R.id.edittext, invitee.mobile);
		a.findViewById(R.id.add_authorize_btn).performClick();
		assertTrue(a.scanDialog.isShowing());
		a.scanDialog.dismiss();
		// as a scan of the device's QR code stores it
		DeviceInfoDB info = new DeviceInfoDB();
		// The DeviceInfoDB is filled from the decoded QR and the raw QR text and saved, so the
		// screen now finds the device's QR and sends the invitation instead of asking for a scan.
		info.setDeviceQrInfo(ManagerFactory.getDeviceManager().decodeDeviceInfo(d.qrText()));
		info.qrcode = d.qrText();
		DeviceInfoDao.save(info);
		// Selecting write_layout picks the write right, which the check below expects as auth 2 on
		// the invitation.
		a.findViewById(R.id.write_layout).performClick();
		a.findViewById(R.id.add_authorize_btn).performClick();
		waitFor(a::isFinishing, "the invitation to be sent");
		assertEquals(a.getString(R.string.auth_invite_send_success), ShadowToast.getTextOfLatestToast());
		// Exactly one invitation in the cloud must match this device, this invitee and write
		// right.
		assertEquals(1, cloud.state.invitations.stream()
				.filter(i -> i.lid.equals(d.lid) && i.invitee.equals(invitee.uid) && i.auth == 2).count());
	}

	@Test
	public void ownerChangesTheAccessThenRevokesIt() {
		Account owner = account(), user = account();
		Device d = device(4052, owner, 1);
		user.roster.put(d.lid, new RosterEntry(d.lid, 3));
		logIn(owner);
		// The user holds read right 3, passed as authed(user, 3); choosing write_layout and
		// confirming with fun_btn must raise the cloud roster entry to 2 and finish with
		// RESULT_OK.
		EditAuthorizeActivity edit = open(EditAuthorizeActivity.class, d.lid, authed(user, 3));
		edit.findViewById(R.id.write_layout).performClick();
		edit.findViewById(R.id.fun_btn).performClick();
		waitFor(edit::isFinishing, "the access to be set");
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals(2, user.roster.get(d.lid).auth);

		// Opened again with the user's new right 2. Revoking asks for confirmation through a
		// dialog, finishes with RESULT_CANCELED but still returns the authed_user extra, and
		// removes the user's entry from the cloud roster.
		EditAuthorizeActivity revoke = open(EditAuthorizeActivity.class, d.lid, authed(user, 2));
		revoke.findViewById(R.id.cancel_authorize_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positivebutton).performClick();
		waitFor(revoke::isFinishing, "the access to be revoked");
		assertEquals(Activity.RESULT_CANCELED, shadowOf(revoke).getResultCode());
		assertNotNull(shadowOf(revoke).getResultIntent().getSerializableExtra("authed_user"));
		assertNull(user.roster.get(d.lid));
	}

	@Test
	public void invitationArrivesThenIsAcceptedOrRefused() throws Exception {
		Account owner = account(), invitee = account();
		// Three devices of three types: d is invited with write right 2, the other two with read
		// right 3, chosen by x == d ? 2 : 3.
		Device d = device(4051, owner, 1), other = device(4052, owner, 1), unsupported = device(3001, owner, 1);
		logIn(owner);
		for (Device x : new Device[] {d, other, unsupported}) {
			// Invitations are sent through the device manager while the owner is logged in, each
			// with the same room name text.
			ManagerFactory.getDeviceManager().inviteControlDevice(RosterPacket.Auth.fromInt(x == d ? 2 : 3),
					ManagerFactory.getDeviceManager().decodeDeviceInfo(x.qrText()), "客厅", invitee.uid);
		}
		// Switching to the invitee makes the app receive the invitations queued for that account.
		logOut();
		logIn(invitee);
		// the invitation for a device type the app does not support is dropped
		waitFor(() -> alarms(AlarmInfo.Type.AUTH_INVITE).size() == 2, "the invitations");
		// Of the two stored invitations, the one for d is accepted below and the other one, for
		// other, is refused.
		AlarmInfo invite = null, toRefuse = null;
		for (AlarmInfo a : alarms(AlarmInfo.Type.AUTH_INVITE)) {
			if (a.device_jid.equals(d.lid)) {
				invite = a;
			} else {
				toRefuse = a;
			}
		}
		assertTrue(invite.text.contains(LinkusApplication.getInstance().getString(R.string.auth_write)));
		// The notification id is the alarm's row id cast to int.
		assertNotNull(shadowOf(notifications()).getNotification((int) invite._id));

		// The same intent is reused for the refuse and the reopen screens; putExtra then replaces
		// the alarm id.
		Intent intent = new Intent(LinkusApplication.getInstance(), AuthAcceptActivity.class);
		intent.putExtra("alarm_info_id", invite._id);
		AuthAcceptActivity accept = Robolectric.buildActivity(AuthAcceptActivity.class, intent).setup().get();
		accept.findViewById(R.id.accept_auth).performClick();
		assertTrue(accept.isFinishing());
		// Accepting adds d to the local roster with right 2 and to the invitee's cloud roster, and
		// removes the invitation's notification.
		waitForDevice(d.lid);
		assertEquals(Integer.valueOf(2), stored(d.lid).getAuth());
		assertEquals(2, invitee.roster.get(d.lid).auth);
		assertNull(shadowOf(notifications()).getNotification((int) invite._id));

		intent.putExtra("alarm_info_id", toRefuse._id);
		AuthAcceptActivity refuse = Robolectric.buildActivity(AuthAcceptActivity.class, intent).setup().get();
		refuse.findViewById(R.id.refuse_auth).performClick();
		assertTrue(refuse.isFinishing());
		// Refusing removes the invitation from the cloud and gives the invitee no roster entry for
		// the device.
		assertTrue(cloud.state.invitations.stream().noneMatch(i -> i.lid.equals(other.lid)));
		assertNull(invitee.roster.get(other.lid));
		for (AlarmInfo a : alarms(AlarmInfo.Type.AUTH_INVITE)) {
			// Each remaining invitation alarm records how it was disposed: ACCEPTED for d, REFUSED
			// for the other.
			assertEquals(a.device_jid.equals(d.lid) ? AlarmInfo.DisposeType.ACCEPTED : AlarmInfo.DisposeType.REFUSED, a.disposeType);
		}
		// opened again, a disposed invitation only shows its state
		AuthAcceptActivity again = Robolectric.buildActivity(AuthAcceptActivity.class, intent).setup().get();
		// This is toRefuse's alarm again; it is already disposed, so the accept button is hidden.
		assertEquals(View.GONE, again.findViewById(R.id.accept_auth).getVisibility());
	}

	@Test
	public void anInvitationScreenWhoseAlarmIsGoneCloses() {
		logIn(account());
		// no alarm row has id 0
		Intent intent = new Intent(LinkusApplication.getInstance(), AuthAcceptActivity.class).putExtra("alarm_info_id", 0L);
		// The activity finishes itself during setup when the alarm id matches no row.
		assertTrue(Robolectric.buildActivity(AuthAcceptActivity.class, intent).setup().get().isFinishing());
	}

	@Test
	public void revokedUserIsNotified() throws Exception {
		Account owner = account(), user = account();
		// The user already holds read right 3; while the user is logged out, the owner sends a
		// write invitation and then revokes the user's access.
		Device d = device(4051, owner, 1);
		user.roster.put(d.lid, new RosterEntry(d.lid, 3));
		logIn(owner);
		ManagerFactory.getDeviceManager().inviteControlDevice(RosterPacket.Auth.fromInt(2),
				ManagerFactory.getDeviceManager().decodeDeviceInfo(d.qrText()), "客厅", user.uid);
		// The revocation comes after the invitation, so the still-open invitation alarm is
		// expected to end up CANCELED.
		ManagerFactory.getDeviceManager().cancelAuth(user.uid, d.lid);
		logOut();
		logIn(user);
		waitFor(() -> alarms(AlarmInfo.Type.AUTH_CANCEL).size() == 1, "the revocation");
		// the invitation still open for the device can no longer be accepted
		waitFor(() -> alarms(AlarmInfo.Type.AUTH_INVITE).get(0).disposeType == AlarmInfo.DisposeType.CANCELED, "the invitation to be cancelled");
		AlarmInfo cancel = alarms(AlarmInfo.Type.AUTH_CANCEL).get(0);
		// The cancel alarm names the owner as invite_uid, and a posted notification must carry its
		// text as content.
		assertEquals(owner.uid, cancel.invite_uid);
		assertTrue(shadowOf(notifications()).getAllNotifications().stream()
				.anyMatch(n -> cancel.text.equals(shadowOf(n).getContentText())));
	}

	@Test
	public void deviceAlarmsAndSystemMessagesArrive() throws Exception {
		Account user = account();
		Device d = device(4051, user, 1);
		// A device of type 0 on a separate domain acts as the sender of system messages; the
		// roster entry with right 1 lets its messages reach the user.
		Device system = cloud.state.addDevice("system@messages.example", 0, "system", "system");
		user.roster.put(system.lid, new RosterEntry(system.lid, 1));
		Device foreign = device(3001, user, 1);
		logIn(user);
		waitForDevice(d.lid);
		d.alarm("水压过低");
		// The foreign device of type 3001 sends an alarm too; only d's alarm is expected among the
		// ALARM rows.
		foreign.alarm("不支持的设备");
		waitFor(() -> alarms(AlarmInfo.Type.ALARM).size() == 1, "the alarm");
		AlarmInfo alarm = alarms(AlarmInfo.Type.ALARM).get(0);
		assertEquals("水压过低", alarm.text);
		assertEquals(d.lid, alarm.device_jid);
		// The notification for the alarm, found by its row id, uses the device's display name from
		// the roster table as its title.
		assertEquals(stored(d.lid).displayName,
				shadowOf(shadowOf(notifications()).getNotification((int) alarm._id)).getContentTitle());
		// alarm times are whole seconds: the system message is to be the newest
		Thread.sleep(1100);
		system.alarm("系统维护通知");
		waitFor(() -> alarms(AlarmInfo.Type.SYSTEM).size() == 1, "the system message");
		// the same system message again is not stored twice
		system.alarm("系统维护通知");
		d.alarm("水压恢复");
		waitFor(() -> alarms(AlarmInfo.Type.ALARM).size() == 2, "the second alarm");
		assertEquals(1, alarms(AlarmInfo.Type.SYSTEM).size());
		// Two ALARM rows plus one SYSTEM row make three, so neither the foreign device's alarm nor
		// the duplicate message was stored.
		assertEquals(3, AlarmInfoDao.queryPage(0).size());
	}

	@Test
	public void notificationListMarksReadPagesAndClears() {
		Account user = account();
		Device d = device(4051, user, 1);
		// The home activity is kept for its unread badge.
		HomeTabActivity home = SessionTest.logIn(user.mobile, "secret1");
		waitForDevice(d.lid);
		d.alarm("第一条");
		waitFor(() -> AlarmInfoDao.countUnread() == 1, "the alarm");
		View badge = home.findViewById(R.id.ic_circle2);
		waitFor(() -> badge.getVisibility() == View.VISIBLE, "the unread badge");

		// The notification list opens with no extras.
		NotifiActivity a = Robolectric.buildActivity(NotifiActivity.class).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.listview);
		ListView list = pull.getRefreshableView();
		// Laying out the row at position 1 of the refreshable list is enough to mark the alarm
		// read, which sets the unread count to 0 and hides the badge.
		row(list, 1);
		assertEquals(0, AlarmInfoDao.countUnread());
		waitFor(() -> badge.getVisibility() == View.GONE, "the badge to go");
		// a new alarm joins the open list
		d.alarm("第二条");
		// The adapter count of 3 includes the new alarm; the check accepts it at position 1 or 2
		// rather than fixing the order.
		waitFor(() -> list.getAdapter().getCount() == 3, "the new alarm in the list");
		assertTrue("第二条".equals(((AlarmInfo) list.getAdapter().getItem(1)).text)
				|| "第二条".equals(((AlarmInfo) list.getAdapter().getItem(2)).text));
		// pulling loads the next page; there is none
		long t = SystemClock.uptimeMillis();
		// A press at y 10 and a release at y 400, 100 ms later, form a pull gesture; there is only
		// one page, so the list shows the no_more_data toast.
		pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pull.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400, 0));
		waitFor(() -> a.getString(R.string.no_more_data).equals(ShadowToast.getTextOfLatestToast()), "the next page");
		// clearing asks first
		a.findViewById(R.id.fun_btn).performClick();
		// fun_btn only opens a confirmation dialog, so both rows are still stored until its
		// positive button is pressed.
		assertEquals(2, AlarmInfoDao.queryPage(0).size());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positivebutton).performClick();
		assertTrue(AlarmInfoDao.queryPage(0).isEmpty());
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_notifi).getVisibility());
		// After clearing, the empty view is shown and the adapter holds at most one item.
		assertFalse(list.getAdapter().getCount() > 1);
	}
}
