/*
 * Drives BlueToothDeviceManager against an advertised BleDevice and checks what its listeners
 * report. Every listener adds a string to the events queue, and next takes them in order. next
 * waits up to 10 seconds and returns "nothing" on timeout, so a missing event fails as an equality
 * mismatch instead of hanging. pair must run first in each test: it installs the pair and roster
 * listeners and starts pairing. The later tests then drain events until the roster item is added
 * before touching the device.
 */
package net.alnetro.linkus.sdk.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.bean.RosterItem;
import net.alnetro.linkus.sdk.listener.BleDevicePairListener;
import net.alnetro.linkus.sdk.listener.BleOTAListener;
import net.alnetro.linkus.sdk.listener.BleValueUpdatedListener;
import net.alnetro.linkus.sdk.listener.RosterItemListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.ble.BleDevice;

/** Pairing, characteristic values and OTA against the BLE device stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BlueToothDeviceManagerTest {
	static final String LID = "C4:CD:45:00:00:01";
	private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
	private BleDevice device;
	private BlueToothDeviceManager ble;

	@Before
	public void setUp() {
		// A fresh device is built and advertised before each test so that pairing finds it. Its
		// 4054 becomes the roster item's devicetype and "Lamp" its name, as the first test checks.
		device = new BleDevice(LID, 4054, "Lamp", "1.0");
		device.advertise();
		ble = new BlueToothDeviceManager(RuntimeEnvironment.getApplication());
	}

	private String next() throws InterruptedException {
		String e = events.poll(10, TimeUnit.SECONDS);
		return e == null ? "nothing" : e;
	}

	private void pair() {
		ble.setBleDevicePairListener(new BleDevicePairListener() {
			public void pairStarted(String lid) {
				events.add("started " + lid);
			}

			public void connected(String lid) {
				events.add("connected " + lid);
			}

			public void pairSuccessed(String lid) {
				events.add("paired " + lid);
			}

			public void pairFailed() {
				events.add("failed");
			}
		});
		ble.addBLERosterItemListener(new RosterItemListener() {
			public void rosterItemAdded(RosterItem item) {
				events.add("added " + item.LID + " " + item.devicetype + " " + item.name + " " + item.auth + " " + item.presenceType);
			}

			public void rosterItemUpdated(RosterItem item) {
			}

			public void rosterItemRemoved(RosterItem item) {
				events.add("removed " + item.LID);
			}

			public void presenceChange(RosterItem item) {
				events.add(item.presenceType);
			}
		});
		ble.startPairingDevice();
	}

	@Test
	public void pairingMakesARosterItemWithAuth2() throws Exception {
		pair();
		assertEquals("started " + LID, next());
		assertEquals("connected " + LID, next());
		assertEquals("paired " + LID, next());
		// The added item carries auth 2 and presence available. The string is LID, type, name,
		// auth and presence in that order.
		assertEquals("added " + LID + " 4054 Lamp 2 available", next());
		assertTrue(ble.isDeviceConnected(LID));

		// A disconnect from the device side only changes presence, which presenceChange reports as
		// the bare presenceType string. The item stays on the roster until removeBleDevice.
		device.disconnect();
		assertEquals("unavailable", next());
		ble.removeBleDevice(LID);
		assertEquals("removed " + LID, next());
	}

	@Test
	public void writtenValueReadsBack() throws Exception {
		pair();
		// Skips the pairing events up to the roster add, so the value listener registered next
		// sees only value updates.
		while (!next().startsWith("added")) {
		}
		ble.addBleCharacteristicChangeListener(new BleValueUpdatedListener() {
			public void onBleValueUpdated(String lid, String sid, String cid, String value) {
				events.add(lid + " " + cid + " " + value);
			}
		});
		String sid = BleDevice.LINKUS_SERVICE.toString(), cid = BleDevice.STATE.toString();
		String value = Base64.encodeToString(new byte[] { 1, 42 }, Base64.NO_WRAP);
		// The write is checked three ways. The read makes the listener report the value back in
		// Base64. The device's STATE characteristic holds the raw bytes 1 and 42.
		// getCharacteristicValues takes a JSON array of sid/cid pairs and answers with the same
		// pairs plus their value.
		ble.writeCharacteristicValueBase64(LID, sid, cid, value);
		ble.readCharacteristicValue(LID, sid, cid);
		assertEquals(LID + " " + cid + " " + value, next());
		assertArrayEquals(new byte[] { 1, 42 }, device.state.getValue());
		assertEquals("[{\"sid\":\"" + sid + "\",\"cid\":\"" + cid + "\",\"value\":\"" + value + "\"}]",
				ble.getCharacteristicValues("[{\"sid\":\"" + sid + "\",\"cid\":\"" + cid + "\"}]"));
	}

	/**
	 * Builds a firmware file whose first line is the version in ASCII, followed by 1000 zero
	 * bytes. The OTA test varies only the version line.
	 */
	private File image(String version) throws Exception {
		File f = File.createTempFile("firmware", ".bin");
		f.deleteOnExit();
		FileOutputStream out = new FileOutputStream(f);
		out.write((version + "\n").getBytes("US-ASCII"));
		out.write(new byte[1000]);
		out.close();
		return f;
	}

	@Test
	public void otaRejectsAnOldVersionThenTakesANewOne() throws Exception {
		pair();
		while (!next().startsWith("added")) {
		}
		ble.addOTAListener(new BleOTAListener() {
			public void onSuccess(String lid) {
				events.add("success");
			}

			public void onError(String lid, LinkusException e) {
				events.add("error " + e.getCode());
			}

			public void onProgress(String lid, int progress) {
				events.add("progress " + progress);
			}
		});
		// An image with version 1.0, the version the device was built with, ends in -1017 after
		// any number of progress events, which the loop skips.
		ble.startOTA(LID, image("1.0"));
		String e;
		while ((e = next()).startsWith("progress")) {
		}
		assertEquals("error -1017", e);

		// A newer image must report strictly rising progress that ends at exactly 100, then
		// success. After that, the device info shows the new firmware version.
		ble.startOTA(LID, image("1.2.1"));
		int last = -1;
		while ((e = next()).startsWith("progress")) {
			int p = Integer.parseInt(e.substring(9));
			assertTrue(p > last);
			last = p;
		}
		assertEquals(100, last);
		assertEquals("success", e);
		assertEquals("1.2.1", ble.getDeviceInfo(LID).firmwareversion);
	}
}
