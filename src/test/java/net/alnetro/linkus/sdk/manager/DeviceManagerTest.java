/*
 * Exercises DeviceManager against the cloud and its simulated devices. The calls covered are
 * parameter reads and writes over CWMP RPC IQs, reboot and factory reset, QR subscription, LAN
 * discovery, sharing between accounts and firmware updates. setUp does not log in. It creates an
 * account owning one device of type 4051 with auth 1, and routes every incoming CwmprpcIQ and
 * every roster change into the session's event queue, as objects or prefixed strings. Tests log
 * in, issue a call, then pick the reply they need with s.next or inform, which skip everything
 * else. user gives the full address the IQs are sent from.
 */
package net.alnetro.linkus.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Map;

import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.bean.AuthedUser;
import net.alnetro.linkus.sdk.bean.DeviceInfo;
import net.alnetro.linkus.sdk.bean.FirmwareUpdateInfo;
import net.alnetro.linkus.sdk.bean.RosterItem;
import net.alnetro.linkus.sdk.cwmprpc.CwmprpcIQ;
import net.alnetro.linkus.sdk.cwmprpc.DownloadResponse;
import net.alnetro.linkus.sdk.cwmprpc.Inform;
import net.alnetro.linkus.sdk.cwmprpc.SetParameterValues;
import net.alnetro.linkus.sdk.listener.CancelledAuthListener;
import net.alnetro.linkus.sdk.listener.DeviceFirmwareUpdateListener;
import net.alnetro.linkus.sdk.listener.InviteControlDeviceListener;
import net.alnetro.linkus.sdk.listener.RosterItemListener;
import net.alnetro.linkus.sdk.listener.RosterItemsListener;
import net.alnetro.linkus.sdk.listener.SuccessListener;
import net.alnetro.linkus.sdk.onboarding.DeviceQrInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.util.StringUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.cloud.CloudState;
import standin.device.Device;

/** The SDK's device calls against the cloud and device stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceManagerTest {
	CloudSession s;
	CloudState.Account me;
	Device boiler;
	DeviceManager devices;

	@Before
	public void setUp() throws Exception {
		s = new CloudSession();
		me = s.account();
		boiler = s.device(4051, me, 1);
		devices = ManagerFactory.getDeviceManager();
		devices.addCwmprpcIQListener(new SuccessListener<CwmprpcIQ>() {
			@Override
			public void onSuccess(CwmprpcIQ iq) {
				s.events.add(iq);
			}
		});
		ManagerFactory.getRosterManager().addRosterItemsListener(new RosterItemsListener() {
			public void rosterItemAdded(ArrayList<RosterItem> items) {
				for (RosterItem i : items) {
					s.events.add("added " + i.LID + " " + i.auth);
				}
			}

			public void rosterItemUpdated(ArrayList<RosterItem> items) {
				s.events.add("updated " + items.get(0).LID + " " + items.get(0).auth);
			}

			public void rosterItemRemoved(ArrayList<RosterItem> items) {
				s.events.add("removed " + items.get(0).LID);
			}

			public void presenceChange(RosterItem item) {
				s.events.add("presence " + item.LID + " " + item.presenceType);
			}
		});
	}

	String user() {
		return me.uid + "@" + s.cloud.state.domain;
	}

	/** The next Inform of the reason, skipping other events. */
	Inform inform(Inform.Reason reason) throws Exception {
		// The sender check makes an Inform of the same reason from another device fail the test
		// instead of being skipped.
		while (true) {
			CwmprpcIQ iq = s.next(CwmprpcIQ.class);
			if (iq.inform != null && iq.inform.reason == reason) {
				assertEquals(boiler.lid, StringUtils.parseBareAddress(iq.getFrom()));
				return iq.inform;
			}
		}
	}

	@Test
	public void switchingADeviceOnIsAnsweredAndInformed() throws Exception {
		s.login(me);
		// A hand-built SET IQ goes to the boiler's LID. sendCwmprpcIQForResponse waits for the
		// reply, whose status must be 0. The device then pushes a ConfigChanged Inform carrying
		// the new value, and its own params hold it too.
		CwmprpcIQ iq = new CwmprpcIQ();
		iq.setTo(boiler.lid);
		iq.setFrom(user());
		iq.setType(IQ.Type.SET);
		iq.setParameterValues = new SetParameterValues();
		iq.setParameterValues.putParamter("Device.FloorHeat.Switch", "1");
		assertEquals(0, devices.sendCwmprpcIQForResponse(iq, null).readSetParameterValuesResponse().status);
		assertEquals("1", inform(Inform.Reason.ConfigChanged).configChangedList.get("Device.FloorHeat.Switch"));
		assertEquals("1", boiler.params.get("Device.FloorHeat.Switch"));
	}

	@Test
	public void parametersAreReadAndWritten() throws Exception {
		s.login(me);
		// Names the device lacks are left out of the map, while a known but unset name maps to an
		// empty string.
		Map<String, String> values = devices.sendGetParameterValues(user(), boiler.lid, "Device.FloorHeat.CityId",
				"Device.WANDevice.1.WANWIFIInterfaceConfig.WifiLinkSsid", "No.Such.Name");
		assertEquals("", values.get("Device.FloorHeat.CityId"));
		assertEquals("home-wifi", values.get("Device.WANDevice.1.WANWIFIInterfaceConfig.WifiLinkSsid"));
		assertFalse(values.containsKey("No.Such.Name"));
		// A non-ASCII value must come back unchanged.
		devices.sendSetParameterValue(user(), boiler.lid, "Device.FloorHeat.CityId", "杭州");
		assertEquals("杭州", devices.sendGetParameterValue(user(), boiler.lid, "Device.FloorHeat.CityId"));
		try {
			// Writing the measured temperature is refused with -1011.
			devices.sendSetParameterValue(user(), boiler.lid, "Device.FloorHeat.CurTemper", "30");
			fail("the temperature is measured, not set");
		} catch (LinkusException e) {
			assertEquals(-1011, e.getCode());
		}
		// getDeviceInfo with a null QR still answers, and its serial number is the device id.
		DeviceInfo info = devices.getDeviceInfo(user(), boiler.lid, null);
		assertEquals("1.0.0", info.firmwareversion);
		assertEquals(boiler.deviceid, info.serialnumber);

		// createCwmprpcIQ plus a raw query string sends XML the SDK has no field for.
		// sendCwmprpcIQ does not return the reply, so the reply is found among queued IQs by its
		// XML text.
		CwmprpcIQ page = DeviceManager.createCwmprpcIQ(user(), boiler.lid, IQ.Type.GET);
		page.setCwmprpcQueryStr("<GetParameterValues><ParameterNames><string>D.Sjk.Mode</string></ParameterNames></GetParameterValues>");
		devices.sendCwmprpcIQ(page, null);
		String xml;
		do {
			xml = s.next(CwmprpcIQ.class).getChildElementXML();
		} while (!xml.contains("D.Sjk.Mode"));
		assertTrue(xml, xml.contains("<Name>D.Sjk.Mode</Name><Value>1</Value>"));
	}

	@Test
	public void rebootTakesTheDeviceOffLineAndBack() throws Exception {
		s.login(me);
		// Presence must be available first, so the unavailable-then-available pair that follows
		// belongs to the reboot.
		assertEquals("presence " + boiler.lid + " available", s.next("presence"));
		devices.reboot(user(), boiler.lid, null);
		assertEquals("presence " + boiler.lid + " unavailable", s.next("presence"));
		assertEquals("presence " + boiler.lid + " available", s.next("presence"));
	}

	@Test
	public void factoryResetBringsBackTheDefaults() throws Exception {
		// WorkMode is set to 3 before login, and the reset pushes it back to 1. Writing 3 again
		// and then setting ResetMode to the int 1 restores it once more, so the read gives 1.
		boiler.change("Device.FloorHeat.WorkMode", "3");
		s.login(me);
		devices.factoryReset(user(), boiler.lid, null);
		assertEquals("1", inform(Inform.Reason.ConfigChanged).configChangedList.get("Device.FloorHeat.WorkMode"));
		devices.sendSetParameterValue(user(), boiler.lid, "Device.FloorHeat.WorkMode", "3");
		devices.sendSetParameterValue(user(), boiler.lid, "Device.FloorHeat.ResetMode", 1);
		assertEquals("1", devices.sendGetParameterValue(user(), boiler.lid, "Device.FloorHeat.WorkMode"));
	}

	@Test
	public void aRemovedDeviceCanNoLongerBeControlled() throws Exception {
		s.login(me);
		// After removal, the item is gone locally and the cloud refuses further control with
		// -1018.
		ManagerFactory.getRosterManager().removeRoster(boiler.lid);
		assertEquals("removed " + boiler.lid, s.next("removed"));
		assertNull(ManagerFactory.getRosterManager().getRosterItem(boiler.lid));
		try {
			devices.sendGetParameterValue(user(), boiler.lid, "Device.FloorHeat.Switch");
			fail("not the user's device any more");
		} catch (LinkusException e) {
			assertEquals(-1018, e.getCode());
		}
	}

	@Test
	public void qrCodesAddTheDeviceAndAreShownAgain() throws Exception {
		Device fresh = s.device(4052, null, 0);
		s.login(me);
		// Swapping the password in the QR text makes subscribeDevice fail with -1006. The real QR
		// text adds the device with auth 1.
		DeviceQrInfo wrong = devices.decodeDeviceInfo(fresh.qrText().replace(fresh.password, "guess"));
		try {
			devices.subscribeDevice(wrong, true);
			fail("a wrong QR password");
		} catch (LinkusException e) {
			assertEquals(-1006, e.getCode());
		}
		devices.subscribeDevice(devices.decodeDeviceInfo(fresh.qrText()));
		assertEquals("added " + fresh.lid + " 1", s.next("added " + fresh.lid));

		// getDeviceQrCode takes the node part of the LID. It returns QR text that decodes back to
		// the same LID, type and password.
		DeviceQrInfo shown = devices.decodeDeviceInfo(devices.getDeviceQrCode(StringUtils.parseName(fresh.lid)));
		assertEquals(fresh.lid, shown.LID);
		assertEquals(4052, shown.devicetype);
		assertEquals(fresh.password, shown.password);
		// createWeiXinQrcode returns a ticket longer than 10 characters. The same device and
		// second argument give the same ticket again.
		String ticket = devices.createWeiXinQrcode(fresh.lid, "c4cd45000001");
		assertTrue(ticket.length() > 10);
		assertEquals(ticket, devices.createWeiXinQrcode(fresh.lid, "c4cd45000001"));
	}

	@Test
	public void anAlarmArrivesWithItsTextAndTime() throws Exception {
		s.login(me);
		// Alarm text travels Base64-encoded UTF-8. Its time is in seconds and must be within 5 of
		// the time taken before the alarm.
		long now = System.currentTimeMillis() / 1000;
		boiler.alarm("水温过高");
		Inform alarm = inform(Inform.Reason.Alarm);
		assertEquals("水温过高", StringUtils.decodeBase64UTF8(alarm.alarm.text));
		assertTrue(Math.abs(alarm.alarm.time - now) < 5);
	}

	@Test
	public void aChangeOnTheDeviceIsPushed() throws Exception {
		s.login(me);
		boiler.change("Device.FloorHeat.CurTemper", "23");
		assertEquals("23", inform(Inform.Reason.ConfigChanged).configChangedList.get("Device.FloorHeat.CurTemper"));
	}

	@Test
	public void devicesOnTheLanAreFoundAndControlledWithTheirQrPassword() throws Exception {
		// No login happens in this test. Discovery uses search, and every control call passes the
		// QR info instead.
		boiler.local = true;
		devices.addLocalRosterItemListener(new RosterItemListener() {
			public void rosterItemAdded(RosterItem item) {
				s.events.add("local " + item.LID + " " + item.devicetype);
			}

			public void rosterItemUpdated(RosterItem item) {
			}

			public void rosterItemRemoved(RosterItem item) {
			}

			public void presenceChange(RosterItem item) {
			}
		});
		devices.search();
		assertEquals("local " + boiler.lid + " 4051", s.next("local"));
		// The local item is found by full address with the /device resource, and exactly one local
		// device is listed.
		assertTrue(devices.isLocalDevice(boiler.lid + "/device"));
		assertEquals(1, devices.getAllLocalDeviceRosterItem().size());

		DeviceQrInfo qr = DeviceQrInfo.parseWithJson(boiler.qrText());
		qr.password = "guess";
		// With a wrong password in the QR info, reboot fails with -1013.
		try {
			devices.reboot(user(), boiler.lid, qr);
			fail("a wrong QR password");
		} catch (LinkusException e) {
			assertEquals(-1013, e.getCode());
		}
		qr.password = boiler.password;
		// subscribeLocalDevice completes in the background, so the test polls
		// isLocalDeviceSubscribed. Once subscribed, the device's alarms arrive through the same
		// CwmprpcIQ listener.
		devices.subscribeLocalDevice(qr);
		s.waitUntil(() -> devices.isLocalDeviceSubscribed(boiler.lid), "the local subscription");
		boiler.alarm("LAN");
		assertEquals("LAN", StringUtils.decodeBase64UTF8(inform(Inform.Reason.Alarm).alarm.text));
		boiler.change("Device.FloorHeat.WorkMode", "3");
		// factoryReset with the QR info takes effect on the device, which is checked on its
		// params.
		devices.factoryReset(user(), boiler.lid, qr);
		assertEquals("1", boiler.params.get("Device.FloorHeat.WorkMode"));
		devices.unSubscibeLocalDevice();
		assertFalse(devices.isLocalDeviceSubscribed(boiler.lid));
		// When the device stops answering, a new search drops it from the local list. This is also
		// polled, since it is not immediate.
		boiler.local = false;
		devices.search();
		s.waitUntil(() -> !devices.isLocalDevice(boiler.lid), "the device to leave the LAN");
	}

	@Test
	public void aDeviceIsSharedAndTakenBack() throws Exception {
		// Only one session exists at a time, so the test switches accounts by closing c and
		// logging in again. The invitation and the cancellation, sent while the friend is logged
		// out, are delivered at the friend's next login.
		CloudState.Account friend = s.account();
		devices.addInviteControlDeviceListener(new InviteControlDeviceListener() {
			public void onInvite(DeviceQrInfo device, String nick, String inviter, String inviterNick, RosterPacket.Auth auth) {
				s.events.add("invite " + device.LID + " " + device.password + " " + nick + " " + inviter + " " + auth);
			}
		});
		devices.addCancelledAuthListener(new CancelledAuthListener() {
			public void beCancelled(String deviceJid, String nick, String inviter, String inviterNick) {
				s.events.add("cancelled " + deviceJid + " " + nick + " " + inviter);
			}
		});
		me.roster.get(boiler.lid).name = "Boiler";
		ConnectionManager c = s.login(me);
		DeviceQrInfo qr = DeviceQrInfo.parseWithJson(boiler.qrText());
		// The invite names the write right. The friend receives it with the device's QR password,
		// the given nick and the inviter's uid.
		devices.inviteControlDevice(RosterPacket.Auth.write, qr, "Boiler", friend.mobile);
		c.closeConnectionAndInvoke("user logout");

		s.login(friend);
		assertEquals("invite " + boiler.lid + " " + boiler.password + " Boiler " + me.uid + " write", s.next("invite"));
		devices.acceptDeviceControlInvite(qr, me.uid);
		// Accepting adds the device to the friend's roster with auth 2, the value the write right
		// gives here.
		assertEquals("added " + boiler.lid + " 2", s.next("added " + boiler.lid));
		c.closeConnectionAndInvoke("user logout");

		s.login(me);
		// The owner sees the friend as the only authorised user, with auth 2. setAuth with read
		// changes it to 3 in the cloud's roster for the friend.
		ArrayList<AuthedUser> users = devices.listAuthedUsers(boiler.lid);
		assertEquals(1, users.size());
		assertEquals(friend.uid, users.get(0).uid);
		assertEquals(2, users.get(0).auth);
		devices.setAuth(friend.uid, boiler.lid, RosterPacket.Auth.read);
		assertEquals(3, friend.roster.get(boiler.lid).auth);
		devices.cancelAuth(friend.uid, boiler.lid);
		c.closeConnectionAndInvoke("user logout");

		s.login(friend);
		assertEquals("cancelled " + boiler.lid + " Boiler " + me.uid, s.next("cancelled"));
		// After cancellation, the friend's roster item is gone and listing authorised users is
		// refused with -1018.
		assertNull(ManagerFactory.getRosterManager().getRosterItem(boiler.lid));
		try {
			devices.listAuthedUsers(boiler.lid);
			fail("only the owner sees who shares the device");
		} catch (LinkusException e) {
			assertEquals(-1018, e.getCode());
		}
	}

	@Test
	public void firmwareIsFoundAndInstalledWithProgress() throws Exception {
		// Two images for type 4051 are registered. The full list comes newest first, and the
		// two-argument check returns one entry. Asking from the newest version returns null.
		s.cloud.http.addFirmware(4051, "1.1.0", "fixes", "1 Firmware Upgrade Image", "image 1.1.0".getBytes());
		s.cloud.http.addFirmware(4051, "1.2.0", "more fixes", "1 Firmware Upgrade Image", "image 1.2.0".getBytes());
		devices.addFirmwareUpdateListener(new DeviceFirmwareUpdateListener() {
			public void onResponse(String lid, DownloadResponse r) {
				s.events.add("firmware " + lid + " " + r.status + " " + r.progress);
			}
		});
		s.login(me);
		ArrayList<FirmwareUpdateInfo> all = devices.checkDeviceFirmwareUpdate("4051", "1.0.0", false);
		assertEquals(2, all.size());
		assertEquals("1.2.0", all.get(0).version);
		assertEquals(1, devices.checkDeviceFirmwareUpdate("4051", "1.0.0").size());
		assertNull(devices.checkDeviceFirmwareUpdate("4051", "1.2.0", false));

		// startFirmwareUpdate gets both images. The first report must be status 9801 at progress
		// 0. Reports then go on until status 0 at 100, and no report may carry status 9800.
		devices.startFirmwareUpdate(user(), boiler.lid, all.get(0), all.get(1));
		String done = "firmware " + boiler.lid + " 0 100";
		String last = s.next("firmware");
		assertEquals("firmware " + boiler.lid + " 9801 0", last);
		while (!last.equals(done)) {
			last = s.next("firmware");
			assertFalse(last, last.contains(" 9800 "));
		}
		// The device afterwards reports the newest version, and the chosen image has an ftp_url
		// set.
		assertEquals("1.2.0", devices.sendGetParameterValue(user(), boiler.lid, "Device.DeviceInfo.SoftwareVersion"));
		assertNotNull(all.get(0).ftp_url);
	}
}
