/*
 * Keeps Bluetooth LE devices paired, connected and reachable. The constructor restores paired
 * devices from preferences, reconnects them and starts the periodic RSSI poll. Pairing runs from
 * startPairingDevice's scan through found and connectGatt to GattCallback, which completes it once
 * services are discovered. Characteristic reads and writes wait in exchange on a per-device latch,
 * which GattCallback's read, write and disconnect events release; they run on the single "ble"
 * worker thread or, for OTA, on a thread per device. The devices map is shared by all these
 * threads, while the pairing fields and the pair listener are touched only under the manager's
 * monitor.
 */
package net.alnetro.linkus.sdk.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.ParcelUuid;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.LinkusLogger;
import net.alnetro.linkus.sdk.bean.DeviceInfo;
import net.alnetro.linkus.sdk.bean.RosterItem;
import net.alnetro.linkus.sdk.listener.BleDeviceDistanceChangeListener;
import net.alnetro.linkus.sdk.listener.BleDevicePairListener;
import net.alnetro.linkus.sdk.listener.BleOTAListener;
import net.alnetro.linkus.sdk.listener.BleValueUpdatedListener;
import net.alnetro.linkus.sdk.listener.RosterItemListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bluetooth LE devices: pairing (scan for the Linkus service, connect, discover), their
 * characteristics (values travel base64-encoded), distance from the signal strength, and firmware
 * updates over the air. A device's LID is its Bluetooth address; paired devices are kept across
 * runs and reconnected, and show up as roster items with auth 2.
 * <p>
 * OTA, on the OTA service: write [1, image length (4 bytes LE), CRC-32 (4 bytes LE)] to the
 * control characteristic, the image in 20-byte writes to the data characteristic, then [2] to the
 * control characteristic; reading it back gives the device's verdict: 0 done, 1 corrupted, 2 the
 * image's version is not valid for the device.
 */
public class BlueToothDeviceManager {
	static LinkusLogger LOG = LinkusLogger.getLogger("BlueToothDeviceManager");

	/** Every Linkus device advertises this service. */
	public static final UUID LINKUS_SERVICE = UUID.fromString("8e4f0001-3c2a-4b5d-9e61-2f1a7c3d5b90");
	/**
	 * The OTA service and its control and data characteristics, driven by sendImage in the steps
	 * the class comment sets out.
	 */
	public static final UUID OTA_SERVICE = UUID.fromString("8e4f0010-3c2a-4b5d-9e61-2f1a7c3d5b90");
	public static final UUID OTA_CONTROL = UUID.fromString("8e4f0011-3c2a-4b5d-9e61-2f1a7c3d5b90");
	public static final UUID OTA_DATA = UUID.fromString("8e4f0012-3c2a-4b5d-9e61-2f1a7c3d5b90");
	/** The standard Device Information service and its characteristics. */
	public static final UUID DEVICE_INFO_SERVICE = uuid16(0x180A);
	/**
	 * Expanded from 16-bit ids by uuid16; getDeviceInfo reads each one as UTF-8 text through
	 * readString.
	 */
	static final UUID MODEL_NUMBER = uuid16(0x2A24), SERIAL_NUMBER = uuid16(0x2A25), FIRMWARE_REVISION = uuid16(0x2A26),
			MANUFACTURER_NAME = uuid16(0x2A29);
	/** Manufacturer data under this company id holds the device type (2 bytes LE). */
	public static final int COMPANY_ID = 0xFFFF;
	/** Signal strength at 1 m, and the path-loss exponent, for the distance estimate. */
	static final int TX_POWER_AT_1M = -59;
	/**
	 * Used in onReadRemoteRssi: distance = 10^((TX_POWER_AT_1M - rssi) / (10 * PATH_LOSS)) metres.
	 */
	static final double PATH_LOSS = 2.0;
	/**
	 * PAIR_TIMEOUT_MS bounds a whole pairing run from the start of its scan. OP_TIMEOUT_MS bounds
	 * each wait in exchange. RSSI_PERIOD_MS is both the first delay and the gap between polls.
	 */
	static final long PAIR_TIMEOUT_MS = 30000, OP_TIMEOUT_MS = 5000, RSSI_PERIOD_MS = 2000;
	/**
	 * Bytes per data write in sendImage, so a 45-byte image goes out as 20, 20 and 5 bytes.
	 */
	static final int OTA_CHUNK = 20;

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * The Context handed to every connectGatt call.
	 */
	private final Context appContext;
	/**
	 * Null when the system gives no BluetoothManager; the constructor and startPairingDevice test
	 * it before use.
	 */
	private final BluetoothAdapter adapter;
	/** Paired devices: address -> device type, a tab, name. */
	private final SharedPreferences store;
	/**
	 * Keyed by Bluetooth address. It holds the paired devices and, during a run, the one being
	 * paired. It is a concurrent map because callbacks, the worker, OTA threads and callers read
	 * it without the manager's lock.
	 */
	private final Map<String, Device> devices = new ConcurrentHashMap<String, Device>();
	/**
	 * A single thread, so queued characteristic operations, scan results, the pairing timeout and
	 * RSSI polls run one after another. It is a daemon thread, so it does not keep the process
	 * alive.
	 */
	private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ble");
			t.setDaemon(true);
			return t;
		}
	});
	/**
	 * One callback serves every connection; deviceOf maps each event back to its Device by
	 * address.
	 */
	private final GattCallback gattCallback = new GattCallback();

	private BleDevicePairListener pairListener;
	/**
	 * Copy-on-write lists are iterated on callback and worker threads while other threads add or
	 * remove listeners; addIfAbsent keeps a listener from being registered twice.
	 */
	private final CopyOnWriteArrayList<RosterItemListener> rosterListeners = new CopyOnWriteArrayList<RosterItemListener>();
	private final CopyOnWriteArrayList<BleValueUpdatedListener> valueListeners = new CopyOnWriteArrayList<BleValueUpdatedListener>();
	private final CopyOnWriteArrayList<BleDeviceDistanceChangeListener> distanceListeners = new CopyOnWriteArrayList<BleDeviceDistanceChangeListener>();
	private final CopyOnWriteArrayList<BleOTAListener> otaListeners = new CopyOnWriteArrayList<BleOTAListener>();

	/** The pairing run under way: its scan, its time limit and the device it found. */
	private ScanCallback pairScan;
	private ScheduledFuture<?> pairTimeout;
	/**
	 * Set by found and cleared on success or by stopPairingDevice. It sits in devices but is not
	 * yet paired, so isDeviceConnected reports false for it.
	 */
	private Device pairing;

	/**
	 * Per-device state. Roster listeners receive this RosterItem, so they see the presenceType
	 * changes made on it.
	 */
	private final class Device {
		final RosterItem item;
		/**
		 * Written by the constructor, found and deviceOf and read on other threads, hence
		 * volatile.
		 */
		volatile BluetoothGatt gatt;
		/**
		 * paired becomes true once the device is stored in preferences; connected becomes true
		 * only after services are discovered and is cleared on any disconnect.
		 */
		volatile boolean paired, connected;
		/**
		 * The running OTA thread, or null. While it is set, startOTA refuses another update and
		 * pollDistances skips the device.
		 */
		volatile Thread ota;
		/** The operation waiting for its callback (GATT does one at a time). */
		CountDownLatch pending;
		/**
		 * -1 until a callback reports; exchange reads it after the latch opens.
		 */
		int pendingStatus;

		Device(RosterItem item) {
			this.item = item;
		}

		/**
		 * Called by the read and write callbacks with their GATT status, and with -1 on
		 * disconnect, so a waiting exchange fails at once instead of waiting out its timeout. With
		 * nothing waiting, only the status is stored.
		 */
		void completed(int status) {
			// Read once into a local so that exchange clearing pending in its finally block cannot
			// null it between the test and countDown. The status is stored before countDown so the
			// woken thread sees it.
			CountDownLatch latch = pending;
			pendingStatus = status;
			if (latch != null) {
				latch.countDown();
			}
		}
	}

	public BlueToothDeviceManager(Context appContext) {
		this.appContext = appContext;
		BluetoothManager manager = (BluetoothManager) appContext.getSystemService(Context.BLUETOOTH_SERVICE);
		adapter = manager == null ? null : manager.getAdapter();
		store = appContext.getSharedPreferences("linkus_ble_devices", Context.MODE_PRIVATE);
		// Each entry maps an address to "type\tname", and split with a limit of 2 keeps a name
		// that contains a tab whole. "4054\tLamp" gives type 4054 and name "Lamp"; "4054\t" gives
		// name ""; a value with no tab gives a null name. A non-numeric type throws
		// NumberFormatException out of the constructor.
		for (Map.Entry<String, ?> e : store.getAll().entrySet()) {
			String[] saved = String.valueOf(e.getValue()).split("\t", 2);
			Device d = new Device(newItem(e.getKey(), Integer.parseInt(saved[0]), saved.length > 1 ? saved[1] : null));
			d.paired = true;
			devices.put(e.getKey(), d);
			// With autoConnect true, the system connects when the device comes in range and the
			// result arrives in GattCallback. If Bluetooth is off at construction, gatt stays null
			// and the device stays unavailable.
			if (adapter != null && adapter.isEnabled()) {
				d.gatt = adapter.getRemoteDevice(e.getKey()).connectGatt(appContext, true, gattCallback);
			}
		}
		// A fixed delay on the worker, so each poll starts RSSI_PERIOD_MS after the previous one
		// ended.
		worker.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				pollDistances();
			}
		}, RSSI_PERIOD_MS, RSSI_PERIOD_MS, TimeUnit.MILLISECONDS);
	}

	/**
	 * Puts the id into the Bluetooth base UUID as four lower-case hex digits, so 0x180A gives
	 * 0000180a-0000-1000-8000-00805f9b34fb.
	 */
	private static UUID uuid16(int id) {
		return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
	}

	private static RosterItem newItem(String lid, int devicetype, String name) {
		RosterItem item = new RosterItem(lid);
		item.devicetype = devicetype;
		item.name = name;
		// Every Bluetooth device gets auth 2 (may control) and starts unavailable until its
		// services are discovered.
		item.auth = 2;
		item.presenceType = "unavailable";
		return item;
	}

	// ---- pairing

	public synchronized void setBleDevicePairListener(BleDevicePairListener listener) {
		// Set under the manager's lock because the pairing code and GattCallback read pairListener
		// under it.
		pairListener = listener;
	}

	public synchronized void removeBleDevicePairListener() {
		pairListener = null;
	}

	/** Starts a new pairing run (ending any under way): the first unpaired Linkus device found. */
	public synchronized void startPairingDevice() {
		// Clears the previous run first, dropping its scan, its timeout and any half-paired
		// device. With Bluetooth off, pairFailed is reported at once and no timeout is scheduled.
		stopPairingDevice();
		BluetoothLeScanner scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
		if (scanner == null) {
			LOG.e("Bluetooth is off");
			if (pairListener != null) {
				pairListener.pairFailed();
			}
			return;
		}
		final ScanCallback scan = new ScanCallback() {
			@Override
			public void onScanResult(int callbackType, final ScanResult result) {
				// Scan results are handed to the worker. found then checks that this callback
				// still belongs to the current run, so late results from a stopped scan are
				// dropped.
				final ScanCallback self = this;
				worker.execute(new Runnable() {
					@Override
					public void run() {
						found(self, result);
					}
				});
			}
		};
		pairScan = scan;
		// The timeout carries its own run's scan, so pairingFailed ignores it once another run has
		// replaced pairScan.
		pairTimeout = worker.schedule(new Runnable() {
			@Override
			public void run() {
				pairingFailed(scan);
			}
		}, PAIR_TIMEOUT_MS, TimeUnit.MILLISECONDS);
		// Only devices that advertise LINKUS_SERVICE are reported.
		ScanFilter filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(LINKUS_SERVICE)).build();
		scanner.startScan(Collections.singletonList(filter), new ScanSettings.Builder().build(), scan);
	}

	/**
	 * Serves a user cancel, a new run and a failure alike, and reports nothing to pairListener. A
	 * device that has finished pairing is not touched, because success already cleared pairing.
	 */
	public synchronized void stopPairingDevice() {
		if (pairScan != null) {
			stopScan(pairScan);
			pairScan = null;
		}
		if (pairTimeout != null) {
			pairTimeout.cancel(false);
			pairTimeout = null;
		}
		if (pairing != null) {
			devices.remove(pairing.item.LID);
			if (pairing.gatt != null) {
				pairing.gatt.close();
			}
			pairing = null;
		}
	}

	/**
	 * Reached only while a scan is under way, and startPairingDevice starts one only when there is
	 * an adapter. If Bluetooth has been turned off since, no scanner is returned and the stop is
	 * skipped.
	 */
	private void stopScan(ScanCallback scan) {
		BluetoothLeScanner scanner = adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
		if (scanner != null) {
			scanner.stopScan(scan);
		}
	}

	private synchronized void found(ScanCallback scan, ScanResult result) {
		String lid = result.getDevice().getAddress();
		Device known = devices.get(lid);
		// Skips results from a stale run, every result after the first device was chosen, and
		// devices already paired, so at most one device pairs per run.
		if (scan != pairScan || pairing != null || (known != null && known.paired)) {
			return;
		}
		stopScan(scan);
		ScanRecord record = result.getScanRecord();
		byte[] type = record == null ? null : record.getManufacturerSpecificData(COMPANY_ID);
		// The device type comes from the first two manufacturer-data bytes, low byte first, so D6
		// 0F gives 0x0FD6 = 4054. Missing or short data gives 0, which RosterItem classes as
		// Wi-Fi.
		int devicetype = type != null && type.length >= 2 ? (type[0] & 0xff) | (type[1] & 0xff) << 8 : 0;
		pairing = new Device(newItem(lid, devicetype, record == null ? null : record.getDeviceName()));
		// Put into devices before connectGatt so deviceOf can match the first connection event.
		devices.put(lid, pairing);
		if (pairListener != null) {
			pairListener.pairStarted(lid);
		}
		// With autoConnect false this is a direct attempt; onConnectionStateChange reports the
		// result, and a failure there ends the run.
		pairing.gatt = result.getDevice().connectGatt(appContext, false, gattCallback);
	}

	private synchronized void pairingFailed(ScanCallback scan) {
		// Acts only while scan is still the current run's, whether called from the timeout or from
		// a disconnect of the device being paired.
		if (scan == pairScan) {
			stopPairingDevice();
			if (pairListener != null) {
				pairListener.pairFailed();
			}
		}
	}

	// ---- connection events

	private final class GattCallback extends BluetoothGattCallback {
		/**
		 * Synchronized on the manager because it reads and changes pairing state. A connection
		 * alone does not mark the device connected; discoverServices must succeed first.
		 */
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			synchronized (BlueToothDeviceManager.this) {
				Device d = deviceOf(gatt);
				if (d == null) {
					return;
				}
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					if (d == pairing && pairListener != null) {
						pairListener.connected(d.item.LID);
					}
					gatt.discoverServices();
					return;
				}
				// Any state other than connected is handled as a loss of connection.
				d.connected = false;
				// Releases an exchange waiting on this device, which then returns false.
				d.completed(-1);
				if (d == pairing) {
					// The device being paired has dropped, so the whole run fails, which removes
					// the device and closes its connection.
					pairingFailed(pairScan);
				} else if (d.paired) {
					d.item.presenceType = "unavailable";
					for (RosterItemListener l : rosterListeners) {
						l.presenceChange(d.item);
					}
				}
			}
		}

		/**
		 * A failed discovery disconnects, so the disconnect branch of onConnectionStateChange runs
		 * next and, during pairing, fails the run.
		 */
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			synchronized (BlueToothDeviceManager.this) {
				Device d = deviceOf(gatt);
				if (d == null) {
					return;
				}
				if (status != BluetoothGatt.GATT_SUCCESS) {
					gatt.disconnect();
					return;
				}
				d.connected = true;
				d.item.presenceType = "available";
				// On success the pairing fields are cleared by hand rather than through
				// stopPairingDevice, which would remove the device and close its connection.
				if (d == pairing) {
					pairing = null;
					pairScan = null;
					pairTimeout.cancel(false);
					d.paired = true;
					// Uses the same "type\tname" format the constructor parses; a null name is
					// stored as "" and so comes back as "".
					store.edit().putString(d.item.LID, d.item.devicetype + "\t" + (d.item.name == null ? "" : d.item.name)).apply();
					if (pairListener != null) {
						pairListener.pairSuccessed(d.item.LID);
					}
					for (RosterItemListener l : rosterListeners) {
						l.rosterItemAdded(d.item);
					}
				} else if (d.paired) {
					for (RosterItemListener l : rosterListeners) {
						l.presenceChange(d.item);
					}
				}
			}
		}

		/**
		 * Not synchronized on the manager, since it only touches the Device. The waiter is
		 * released first; then the value listeners get the value base64-encoded, with the service
		 * and characteristic UUID strings.
		 */
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
			Device d = deviceOf(gatt);
			if (d != null) {
				d.completed(status);
				if (status == BluetoothGatt.GATT_SUCCESS) {
					String value = base64(ch.getValue());
					for (BleValueUpdatedListener l : valueListeners) {
						l.onBleValueUpdated(d.item.LID, ch.getService().getUuid().toString(), ch.getUuid().toString(), value);
					}
				}
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
			Device d = deviceOf(gatt);
			if (d != null) {
				d.completed(status);
			}
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			Device d = deviceOf(gatt);
			if (d != null && status == BluetoothGatt.GATT_SUCCESS) {
				// For rssi -79: (-59 + 79) / 20 = 1, so 10 m. An rssi of -59 gives 1 m, and -65
				// gives about 2 m.
				float distance = (float) Math.pow(10, (TX_POWER_AT_1M - rssi) / (10 * PATH_LOSS));
				for (BleDeviceDistanceChangeListener l : distanceListeners) {
					l.onBleDistanceChanged(d.item.LID, distance);
				}
			}
		}
	}

	/** The device this connection belongs to; null for a connection that was given up. */
	private Device deviceOf(BluetoothGatt gatt) {
		// Null when the address is no longer in devices (removed, or a dropped pairing) or when
		// the device already holds another BluetoothGatt, so events from a superseded connection
		// are ignored.
		Device d = devices.get(gatt.getDevice().getAddress());
		if (d == null || (d.gatt != null && d.gatt != gatt)) {
			return null;
		}
		// Adopts the connection while gatt is still null, which covers an event that arrives
		// before connectGatt's result was stored.
		d.gatt = gatt;
		return d;
	}

	private void pollDistances() {
		// Makes no RSSI reads while nobody is listening. Devices under OTA are skipped so RSSI
		// requests do not interleave with image writes. Results come back through
		// onReadRemoteRssi.
		if (!distanceListeners.isEmpty()) {
			for (Device d : devices.values()) {
				if (d.connected && d.ota == null) {
					d.gatt.readRemoteRssi();
				}
			}
		}
	}

	public boolean isDeviceConnected(String lid) {
		Device d = devices.get(lid);
		// A device being paired is already in devices but reports false until it is paired.
		return d != null && d.paired && d.connected;
	}

	/** Forgets a paired device: disconnects it and removes it from the roster. */
	public synchronized void removeBleDevice(String lid) {
		// Removed from devices first, so deviceOf ignores its later callbacks and no
		// presenceChange follows the disconnect. An unknown lid does nothing.
		Device d = devices.remove(lid);
		if (d == null) {
			return;
		}
		store.edit().remove(lid).apply();
		if (d.gatt != null) {
			d.gatt.disconnect();
			d.gatt.close();
		}
		d.connected = false;
		for (RosterItemListener l : rosterListeners) {
			l.rosterItemRemoved(d.item);
		}
	}

	// ---- characteristics

	private BluetoothGattCharacteristic characteristic(Device d, String serviceUuid, String charUuid) {
		// Null for an unknown or unconnected device, an absent service or characteristic, or a
		// string that is not a UUID. Uses the services found at discovery; nothing is read from
		// the device.
		try {
			BluetoothGattService service = d == null || !d.connected ? null : d.gatt.getService(UUID.fromString(serviceUuid));
			return service == null ? null : service.getCharacteristic(UUID.fromString(charUuid));
		} catch (IllegalArgumentException e) {
			LOG.e("not a UUID: " + serviceUuid + " / " + charUuid);
			return null;
		}
	}

	/**
	 * Reads (value null) or writes one characteristic and waits for the device's answer.
	 * 
	 * @return whether the device confirmed it
	 */
	private boolean exchange(Device d, BluetoothGattCharacteristic ch, byte[] value) {
		// Locked on the device so only one operation per device waits at a time. pending is set
		// before the operation starts so a fast callback cannot miss it, and pendingStatus is
		// reset so a stale status is not taken. Returns false when the stack refuses to start the
		// operation, on timeout, on interruption or on a non-success status.
		synchronized (d) {
			CountDownLatch latch = new CountDownLatch(1);
			d.pending = latch;
			d.pendingStatus = -1;
			boolean started;
			if (value == null) {
				started = d.gatt.readCharacteristic(ch);
			} else {
				ch.setValue(value);
				started = d.gatt.writeCharacteristic(ch);
			}
			try {
				return started && latch.await(OP_TIMEOUT_MS, TimeUnit.MILLISECONDS) && d.pendingStatus == BluetoothGatt.GATT_SUCCESS;
			} catch (InterruptedException e) {
				return false;
			} finally {
				// Cleared so that a late callback for this operation finds no latch.
				d.pending = null;
			}
		}
	}

	/** Reads a characteristic; the value arrives through the BleValueUpdatedListeners. */
	public void readCharacteristicValue(final String lid, final String serviceUuid, final String charUuid) {
		// Runs on the worker. A failure is only logged; a success surfaces through
		// onCharacteristicRead's listeners.
		worker.execute(new Runnable() {
			@Override
			public void run() {
				Device d = devices.get(lid);
				BluetoothGattCharacteristic ch = characteristic(d, serviceUuid, charUuid);
				if (ch == null || !exchange(d, ch, null)) {
					LOG.e("read failed: " + lid + " " + charUuid);
				}
			}
		});
	}

	/**
	 * The value is decoded with NO_WRAP; the write runs on the worker and failures are only
	 * logged.
	 */
	public void writeCharacteristicValueBase64(final String lid, final String serviceUuid, final String charUuid, final String base64) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				Device d = devices.get(lid);
				BluetoothGattCharacteristic ch = characteristic(d, serviceUuid, charUuid);
				if (ch == null || !exchange(d, ch, Base64.decode(base64, Base64.NO_WRAP))) {
					LOG.e("write failed: " + lid + " " + charUuid);
				}
			}
		});
	}

	/**
	 * The last known values, at once: {@code [{"sid","cid"}, ...]} (or one such object), with the
	 * device named by "lid" or else any connected device that has the characteristic, gives the
	 * same with "value" (base64) added; "" for a characteristic no device has.
	 */
	public String getCharacteristicValues(String json) {
		// Values come from the characteristics' cached bytes, from their last read or write;
		// nothing is read from the device. The parsed request objects get "value" added and are
		// serialized again, so an array in gives an array out. For example, {"sid":S,"cid":C} with
		// cached bytes 01 02 gives the same object with "value":"AQI=". A lid not in devices gives
		// "", and malformed JSON gives "".
		try {
			Object request = json.trim().startsWith("[") ? new JSONArray(json) : new JSONObject(json);
			// A lone object is wrapped so one loop serves both cases. It is the same object
			// request holds, so the put shows up in the result.
			JSONArray items = request instanceof JSONArray ? (JSONArray) request : new JSONArray().put(request);
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				String lid = item.optString("lid", null);
				String value = "";
				for (Device d : lid == null ? devices.values() : Collections.singletonList(devices.get(lid))) {
					BluetoothGattCharacteristic ch = characteristic(d, item.optString("sid"), item.optString("cid"));
					if (ch != null) {
						value = base64(ch.getValue());
						break;
					}
				}
				item.put("value", value);
			}
			return request.toString();
		} catch (JSONException e) {
			LOG.e(e);
			return "";
		}
	}

	/**
	 * A characteristic never read or written has no bytes and gives "".
	 */
	private static String base64(byte[] value) {
		return value == null ? "" : Base64.encodeToString(value, Base64.NO_WRAP);
	}

	/** The device's Device Information service, read now. */
	public DeviceInfo getDeviceInfo(String lid) throws LinkusException {
		// Blocks the caller: the four reads go one after another through exchange on the caller's
		// thread, each waiting up to OP_TIMEOUT_MS. An absent characteristic leaves its field
		// null; a failed read throws -1014.
		Device d = devices.get(lid);
		if (d == null || !d.connected) {
			throw new LinkusException(-1015);
		}
		DeviceInfo info = new DeviceInfo();
		info.manufacturer = readString(d, MANUFACTURER_NAME);
		info.modelname = readString(d, MODEL_NUMBER);
		info.serialnumber = readString(d, SERIAL_NUMBER);
		info.firmwareversion = readString(d, FIRMWARE_REVISION);
		// The LID is the Bluetooth address.
		info.mac_address = lid;
		return info;
	}

	private String readString(Device d, UUID charUuid) throws LinkusException {
		BluetoothGattCharacteristic ch = characteristic(d, DEVICE_INFO_SERVICE.toString(), charUuid.toString());
		if (ch == null) {
			return null;
		}
		if (!exchange(d, ch, null)) {
			throw new LinkusException(-1014);
		}
		return ch.getValue() == null ? null : new String(ch.getValue(), UTF8);
	}

	// ---- OTA

	/**
	 * Sends a firmware image to the device in the background; progress and the outcome go to the
	 * BleOTAListeners.
	 * 
	 * @throws LinkusException -1015 when the device is not connected, -1016 when an update is
	 *             already running on it
	 */
	public void startOTA(final String lid, File image) throws LinkusException, FileNotFoundException {
		// The file is read before the lock is taken, so file I/O does not hold the manager's
		// monitor. d.ota is checked and set under the lock, so two callers cannot both start an
		// update.
		final byte[] data = readFile(image);
		synchronized (this) {
			final Device d = devices.get(lid);
			if (d == null || !d.paired || !d.connected) {
				throw new LinkusException(-1015);
			}
			if (d.ota != null) {
				throw new LinkusException(-1016);
			}
			d.ota = new Thread("ota-" + lid) {
				@Override
				public void run() {
					int code = sendImage(d, data);
					// Cleared before the listeners run, so a listener may start another update
					// from onSuccess or onError.
					d.ota = null;
					for (BleOTAListener l : otaListeners) {
						if (code == 0) {
							l.onSuccess(lid);
						} else {
							l.onError(lid, new LinkusException(code));
						}
					}
				}
			};
			d.ota.start();
		}
	}

	/**
	 * Sized by file.length(). The read loops because read may return fewer bytes than asked. An
	 * IOException while reading becomes -1000; a missing file throws FileNotFoundException.
	 */
	private static byte[] readFile(File file) throws LinkusException, FileNotFoundException {
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] data = new byte[(int) file.length()];
			int n = 0;
			while (n < data.length) {
				int r = in.read(data, n, data.length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
			return data;
		} catch (IOException e) {
			throw new LinkusException(-1000, e.getMessage());
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/** @return 0 when the device took the image, else the error code */
	private int sendImage(Device d, byte[] image) {
		// Both characteristics must exist, or -1015 is returned before anything is sent.
		BluetoothGattCharacteristic control = characteristic(d, OTA_SERVICE.toString(), OTA_CONTROL.toString());
		BluetoothGattCharacteristic data = characteristic(d, OTA_SERVICE.toString(), OTA_DATA.toString());
		if (control == null || data == null) {
			return -1015;
		}
		CRC32 crc = new CRC32();
		crc.update(image);
		// The start packet is [1, length, CRC-32], with each number as 4 bytes, low byte first. A
		// 45-byte image gives 1, then 2D 00 00 00, then the CRC's four bytes from lowest to
		// highest.
		byte[] start = new byte[9];
		start[0] = 1;
		for (int i = 0; i < 4; i++) {
			start[1 + i] = (byte) (image.length >> (8 * i));
			start[5 + i] = (byte) (crc.getValue() >> (8 * i));
		}
		if (!exchange(d, control, start)) {
			return -1015;
		}
		int reported = -1;
		for (int offset = 0; offset < image.length; offset += OTA_CHUNK) {
			byte[] chunk = new byte[Math.min(OTA_CHUNK, image.length - offset)];
			System.arraycopy(image, offset, chunk, 0, chunk.length);
			if (!exchange(d, data, chunk)) {
				return -1015;
			}
			// Percent sent after each chunk, computed in long so offset * 100 cannot overflow on
			// large images. A 45-byte image reports 44, 88 and 100, and a repeated percent is not
			// reported again. An empty image sends no chunks and reports no progress.
			int progress = (int) ((offset + chunk.length) * 100L / image.length);
			if (progress != reported) {
				reported = progress;
				for (BleOTAListener l : otaListeners) {
					l.onProgress(d.item.LID, progress);
				}
			}
		}
		// Writes the end marker, then reads the control characteristic back so the device's
		// verdict lands in control's value.
		if (!exchange(d, control, new byte[] { 2 }) || !exchange(d, control, null)) {
			return -1015;
		}
		byte[] verdict = control.getValue();
		int status = verdict == null || verdict.length == 0 ? -1 : verdict[0];
		// 0 means success, 2 (version not valid) maps to -1017, and 1 (corrupted), an empty value
		// or anything else maps to -1015.
		return status == 0 ? 0 : status == 2 ? -1017 : -1015;
	}

	// ---- listeners

	public void addBLERosterItemListener(RosterItemListener listener) {
		rosterListeners.addIfAbsent(listener);
	}

	public void removeBLERosterItemListener(RosterItemListener listener) {
		rosterListeners.remove(listener);
	}

	public void addBleDeviceDistanceChangeListener(BleDeviceDistanceChangeListener listener) {
		distanceListeners.addIfAbsent(listener);
	}

	public void removeBleDeviceDistanceChangeListener(BleDeviceDistanceChangeListener listener) {
		distanceListeners.remove(listener);
	}

	public void addBleCharacteristicChangeListener(BleValueUpdatedListener listener) {
		valueListeners.addIfAbsent(listener);
	}

	public void removeBleCharacteristicChangeListener(BleValueUpdatedListener listener) {
		valueListeners.remove(listener);
	}

	public void addOTAListener(BleOTAListener listener) {
		otaListeners.addIfAbsent(listener);
	}

	public void removeOTAListener(BleOTAListener listener) {
		otaListeners.remove(listener);
	}
}
