/*
 * Exercises ConnectionManager through CloudSession, with a fresh account for each test. setUp
 * registers listeners that turn events into strings in the session's queue: login success becomes
 * "token …", a login error becomes "error <code>", a clean close becomes "closed" and a close on
 * error becomes "lost". Tests call an SDK method and then wait for the matching prefix with
 * s.next, which skips unrelated events. The roster and account tests also read the cloud's
 * CloudState directly to check what the SDK wrote there.
 */
package net.alnetro.linkus.sdk.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.bean.RosterItem;
import net.alnetro.linkus.sdk.bean.UserInfo;
import net.alnetro.linkus.sdk.listener.ErrorListener;
import net.alnetro.linkus.sdk.listener.RosterItemsListener;
import net.alnetro.linkus.sdk.listener.SuccessListener;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.cloud.CloudState;
import standin.device.Device;

/** The SDK's session against the cloud stand-in: log in and out, forced logout, recovery, roster sync, account data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConnectionManagerTest {
	CloudSession s;
	CloudState.Account me;

	@Before
	public void setUp() {
		s = new CloudSession();
		me = s.account();
		ConnectionManager c = ManagerFactory.getConnectionManager();
		c.addLoginSuccessListener(new SuccessListener<String>() {
			@Override
			public void onSuccess(String token) {
				s.events.add("token " + token);
			}
		});
		c.addLoginErrorListener(new ErrorListener() {
			@Override
			public void onError(LinkusException e) {
				s.events.add("error " + e.getCode());
			}
		});
		// The reconnection callbacks are left empty, so only closed and lost reach the queue from
		// this listener.
		c.addConnectionListener(new ConnectionListener() {
			public void connectionClosed() {
				s.events.add("closed");
			}

			public void connectionClosedOnError(Exception e) {
				s.events.add("lost");
			}

			public void reconnectingIn(int seconds) {
			}

			public void reconnectionSuccessful() {
			}

			public void reconnectionFailed(Exception e) {
			}
		});
	}

	@Test
	public void logInGivesTheSessionTokenAndServerTime() throws Exception {
		// The test asserts isLogin right after login returns. The token event is awaited
		// separately, since it may still be queued.
		ConnectionManager c = s.login(me);
		assertTrue(c.isLogin());
		assertEquals("token " + me.token, s.next("token"));
		assertEquals(me.token, c.getToken());
		assertEquals(me.uid, c.getUid());
		// The roster LID is the uid at the cloud's domain with resource linkus, and the service
		// name is that domain.
		assertEquals(me.uid + "@cloud.test/linkus", ManagerFactory.getRosterManager().getLID());
		assertEquals("cloud.test", RosterManager.getServiceName());
		// Server time must be within 5 seconds of the local clock.
		assertTrue(Math.abs(c.getServerTimestamp() - System.currentTimeMillis()) < 5000);
		// checkToken on the cloud maps the SDK's uid and token back to this account, which ties
		// the token to the live session.
		assertEquals(me, s.cloud.state.checkToken(c.getUid(), c.getToken()));
	}

	@Test
	public void logOutClosesTheSession() throws Exception {
		ConnectionManager c = s.login(me);
		// After the close, getToken throws -1013 instead of returning the old token.
		c.closeConnectionAndInvoke("user logout");
		assertEquals("closed", s.next("closed"));
		assertFalse(c.isLogin());
		try {
			c.getToken();
			fail("no token after logout");
		} catch (LinkusException e) {
			assertEquals(-1013, e.getCode());
		}
	}

	@Test
	public void wrongPasswordOrNoServerFailsTheLogin() throws Exception {
		// A wrong password and an unknown mobile both give -1007. The code is both thrown from
		// login and delivered to the error listener.
		for (String[] attempt : new String[][] { { me.mobile, "wrong" }, { "nobody", "pw" } }) {
			try {
				ManagerFactory.getConnectionManager().login(attempt[0], attempt[1]);
				fail("login must fail");
			} catch (LinkusException e) {
				assertEquals(-1007, e.getCode());
				assertEquals("error -1007", s.next("error"));
			}
		}
		// Port 1 on localhost has nothing listening, so login fails with -1005. The finally block
		// points the SDK back at the cloud's XMPP host for later steps.
		ManagerFactory.setEnvironment("127.0.0.1:1", "");
		try {
			s.login(me);
			fail("nothing listens there");
		} catch (LinkusException e) {
			assertEquals(-1005, e.getCode());
		} finally {
			ManagerFactory.setEnvironment(s.cloud.xmppHost(), "");
		}
	}

	@Test
	public void aSecondLoginElsewhereLogsThisOneOut() throws Exception {
		ConnectionManager c = s.login(me);
		String host = s.cloud.xmppHost();
		// A second raw Smack connection logs in as the same uid with another resource. It uses TLS
		// and SASL turned off and the port taken from xmppHost's host:port form.
		ConnectionConfiguration cfg = new ConnectionConfiguration("127.0.0.1", Integer.parseInt(host.substring(host.indexOf(':') + 1)));
		cfg.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		cfg.setSASLAuthenticationEnabled(false);
		XMPPConnection otherPhone = new XMPPConnection(cfg);
		otherPhone.connect();
		otherPhone.login(me.uid, me.password, "other");
		// The first session gets -1009 through the error listener and is then closed on error,
		// while the other connection stays authenticated.
		assertEquals("error -1009", s.next("error"));
		assertEquals("lost", s.next("lost"));
		assertFalse(c.isLogin());
		assertTrue(otherPhone.isAuthenticated());
		otherPhone.disconnect();
	}

	@Test
	public void aLostLineIsRecoveredByLoggingInAgain() throws Exception {
		ConnectionManager c = s.login(me);
		String first = s.next("token");
		// drop cuts this uid's line on the cloud side, which shows up as a close on error rather
		// than a clean close. A new login then receives a different token.
		s.cloud.xmpp.drop(me.uid);
		assertEquals("lost", s.next("lost"));
		assertFalse(c.isLogin());
		c.login(me.uid, me.password);
		String second = s.next("token");
		assertNotEquals(first, second);
		assertTrue(c.isLogin());
	}

	@Test
	public void theRosterArrivesWithItsAttributesAndFollowsChanges() throws Exception {
		// boiler is on this account's roster with auth 1. aircon belongs to another account with
		// auth 1 and is shared to this one with auth 3. aircon starts off-line, so only boiler
		// reports presence at first.
		Device boiler = s.device(4051, me, 1), aircon = s.device(4052, null, 0);
		CloudState.Account owner = s.account();
		owner.roster.put(aircon.lid, new CloudState.RosterEntry(aircon.lid, 1));
		me.roster.put(aircon.lid, new CloudState.RosterEntry(aircon.lid, 3));
		me.roster.get(boiler.lid).name = "Hall";
		me.roster.get(boiler.lid).groups.add("Home");
		me.roster.get(boiler.lid).avatar = "/files/b.png";
		aircon.setOnline(false);
		ManagerFactory.getRosterManager().addRosterItemsListener(new RosterItemsListener() {
			public void rosterItemAdded(ArrayList<RosterItem> items) {
				s.events.add(items);
			}

			public void rosterItemUpdated(ArrayList<RosterItem> items) {
				s.events.add("updated " + items.get(0).name + " " + items.get(0).groupNames);
			}

			public void rosterItemRemoved(ArrayList<RosterItem> items) {
				s.events.add("removed " + items.get(0).LID);
			}

			public void presenceChange(RosterItem item) {
				s.events.add("presence " + item.LID + " " + item.presenceType);
			}
		});
		// The listener is added before login, so the first roster load arrives as one
		// rosterItemAdded list holding both devices.
		s.login(me);
		@SuppressWarnings("unchecked")
		ArrayList<RosterItem> items = s.next(ArrayList.class);
		assertEquals(2, items.size());
		// Items can be looked up by full address with the /device resource as well as by bare LID.
		// The relative avatar path becomes a URL on the HTTP base.
		RosterItem hall = ManagerFactory.getRosterManager().getRosterItem(boiler.lid + "/device");
		assertEquals(Integer.valueOf(1), hall.auth);
		assertEquals(4051, hall.devicetype);
		assertEquals("Hall", hall.name);
		assertEquals("[Home]", hall.groupNames.toString());
		assertEquals(s.cloud.httpBaseUrl() + "/files/b.png", hall.avatarUrl);
		RosterItem shared = ManagerFactory.getRosterManager().getRosterItem(aircon.lid);
		assertEquals(Integer.valueOf(3), shared.auth);
		// For the shared device, sharedFromUser names the owning account.
		assertEquals(owner.uid, shared.sharedFromUser);
		assertEquals("presence " + boiler.lid + " available", s.next("presence"));
		assertTrue(PresenceManager.isAvailable(hall));
		assertFalse(PresenceManager.isAvailable(shared));

		aircon.setOnline(true);
		assertEquals("presence " + aircon.lid + " available", s.next("presence"));
		// updateName keeps the existing groups, while updateRoster replaces both the name and the
		// groups from the given item.
		ManagerFactory.getRosterManager().updateName(boiler.lid, "Study");
		assertEquals("updated Study [Home]", s.next("updated"));
		RosterItem edited = new RosterItem(boiler.lid);
		edited.name = "Study";
		edited.groupNames.add("Home");
		edited.groupNames.add("Upstairs");
		ManagerFactory.getRosterManager().updateRoster(edited);
		assertEquals("updated Study [Home, Upstairs]", s.next("updated"));
		ManagerFactory.getRosterManager().removeRoster(aircon.lid);
		assertEquals("removed " + aircon.lid, s.next("removed"));
	}

	@Test
	public void accountNameAvatarAndGroupsAreKeptOnTheCloud() throws Exception {
		// Group A is set on the boiler's roster entry and in the account's group list. So adding A
		// again fails with -1008, and renaming or deleting A shows up in the boiler's groupNames.
		Device boiler = s.device(4051, me, 1);
		me.roster.get(boiler.lid).groups.add("A");
		me.groups.add("A");
		s.login(me);
		RosterManager roster = ManagerFactory.getRosterManager();
		roster.updateName("Ann");
		Bitmap avatar = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		avatar.eraseColor(Color.RED);
		// updateAvatar uploads the bitmap and returns its URL. The bytes served at that URL must
		// equal a PNG of the same bitmap at quality 100.
		String url = roster.updateAvatar(RuntimeEnvironment.getApplication(), avatar);
		UserInfo info = roster.getUserInfo();
		assertEquals("Ann", me.nickname);
		assertEquals(me.mobile, info.mobile);
		assertEquals(url, info.avatarUrl);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		avatar.compress(Bitmap.CompressFormat.PNG, 100, png);
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(png.toByteArray(), in.readAllBytes());
		}

		try {
			roster.addGroupItem("A");
			fail("the group exists");
		} catch (LinkusException e) {
			assertEquals(-1008, e.getCode());
		}
		ManagerFactory.getRosterManager().addRosterItemsListener(new RosterItemsListener() {
			public void rosterItemAdded(ArrayList<RosterItem> items) {
			}

			public void rosterItemUpdated(ArrayList<RosterItem> items) {
				s.events.add("updated " + items.get(0).groupNames);
			}

			public void rosterItemRemoved(ArrayList<RosterItem> items) {
			}

			public void presenceChange(RosterItem item) {
			}
		});
		roster.modifyGroupItem("A", "B");
		assertEquals("updated [B]", s.next("updated"));
		roster.deleteGroupItem("B");
		assertEquals("updated []", s.next("updated"));
		// After the delete, A can be added again, and it is then the account's only group on the
		// cloud.
		roster.addGroupItem("A");
		assertEquals("[A]", me.groups.toString());
	}
}
