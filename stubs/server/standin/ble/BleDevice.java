package standin.ble;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * Stand-in for a Linkus Bluetooth LE device (not a real one), acting through Robolectric's
 * Bluetooth shadows: it advertises the Linkus service with its device type, accepts connections,
 * offers the Device Information service, a state characteristic the control page reads and
 * writes, and the OTA service (see BlueToothDeviceManager for the OTA exchange). An image is
 * taken when its CRC matches and its first line is a version newer than the running one.
 * Connections are answered on the device's own thread, as a radio would.
 */
public final class BleDevice {
	public static final UUID LINKUS_SERVICE = UUID.fromString("8e4f0001-3c2a-4b5d-9e61-2f1a7c3d5b90");
	public static final UUID STATE = UUID.fromString("8e4f0002-3c2a-4b5d-9e61-2f1a7c3d5b90");
	static final UUID OTA_SERVICE = UUID.fromString("8e4f0010-3c2a-4b5d-9e61-2f1a7c3d5b90");
	static final UUID OTA_CONTROL = UUID.fromString("8e4f0011-3c2a-4b5d-9e61-2f1a7c3d5b90");
	static final UUID OTA_DATA = UUID.fromString("8e4f0012-3c2a-4b5d-9e61-2f1a7c3d5b90");
	static final UUID DEVICE_INFO = uuid16(0x180A);

	public final String address;
	public final int devicetype;
	public final String name;
	public volatile String firmwareVersion;
	/** The last firmware image the device took. */
	public volatile byte[] installedImage;
	public final BluetoothGattCharacteristic state = characteristic(STATE, new byte[] { 0 });

	private final BluetoothAdapter adapter;
	private final BluetoothDevice device;
	private final List<BluetoothGattService> services = new CopyOnWriteArrayList<BluetoothGattService>();
	private final List<BluetoothGatt> connections = new CopyOnWriteArrayList<BluetoothGatt>();
	private final BluetoothGattCharacteristic firmware;
	private final ExecutorService radio = Executors.newSingleThreadExecutor();
	private volatile int rssi = -59;

	private final ByteArrayOutputStream otaBuffer = new ByteArrayOutputStream();
	private int otaLength;
	private long otaCrc;

	public BleDevice(String address, int devicetype, String name, String firmwareVersion) {
		this.address = address;
		this.devicetype = devicetype;
		this.name = name;
		this.firmwareVersion = firmwareVersion;
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
				Manifest.permission.BLUETOOTH_CONNECT);
		adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);

		BluetoothGattService info = new BluetoothGattService(DEVICE_INFO, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		info.addCharacteristic(characteristic(uuid16(0x2A29), bytes("Linkus stand-in")));
		info.addCharacteristic(characteristic(uuid16(0x2A24), bytes(name)));
		info.addCharacteristic(characteristic(uuid16(0x2A25), bytes("SN" + address.replace(":", ""))));
		firmware = characteristic(uuid16(0x2A26), bytes(firmwareVersion));
		info.addCharacteristic(firmware);
		BluetoothGattService control = new BluetoothGattService(LINKUS_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		control.addCharacteristic(state);
		BluetoothGattService ota = new BluetoothGattService(OTA_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		ota.addCharacteristic(new OtaControl());
		ota.addCharacteristic(new OtaData());
		services.add(info);
		services.add(control);
		services.add(ota);

		shadowOf(device).setGattConnectionInterceptor(gatt -> radio.execute(() -> accept(gatt)));
	}

	/** Starts advertising: scans under way and scans started later find the device. */
	public void advertise() {
		ByteBuffer adv = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
		adv.put(new byte[] { 2, 0x01, 0x06 });
		adv.put((byte) 17).put((byte) 0x07).putLong(LINKUS_SERVICE.getLeastSignificantBits())
				.putLong(LINKUS_SERVICE.getMostSignificantBits());
		adv.put((byte) 5).put((byte) 0xFF).putShort((short) 0xFFFF).putShort((short) devicetype);
		byte[] n = bytes(name);
		adv.put((byte) (n.length + 1)).put((byte) 0x09).put(n);
		byte[] record = new byte[adv.position()];
		adv.flip();
		adv.get(record);
		ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), rssi, SystemClock.elapsedRealtimeNanos());
		ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
		scanner.addScanResult(result);
		for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
			ScanCallback callback = scan.scanCallback();
			if (callback != null && (scan.scanFilters().isEmpty() || scan.scanFilters().stream().anyMatch((ScanFilter f) -> f.matches(result)))) {
				callback.onScanResult(1, result);
			}
		}
	}

	private void accept(BluetoothGatt gatt) {
		for (BluetoothGattService s : services) {
			shadowOf(gatt).addDiscoverableService(s);
		}
		shadowOf(gatt).setRssi(rssi);
		connections.add(gatt);
		shadowOf(gatt).notifyConnection(address);
	}

	/** The signal strength the phone reads, in dBm (-59 is about 1 m away). */
	public void setRssi(int rssi) {
		this.rssi = rssi;
		for (BluetoothGatt gatt : connections) {
			shadowOf(gatt).setRssi(rssi);
		}
	}

	/** Goes out of range: every connection drops. */
	public void disconnect() {
		for (BluetoothGatt gatt : connections) {
			radio.execute(() -> shadowOf(gatt).notifyDisconnection(address));
		}
		connections.clear();
	}

	private byte[] otaCommand(byte[] command) {
		ByteBuffer b = ByteBuffer.wrap(command).order(ByteOrder.LITTLE_ENDIAN);
		if (command.length == 9 && command[0] == 1) {
			otaLength = b.getInt(1);
			otaCrc = b.getInt(5) & 0xffffffffL;
			otaBuffer.reset();
			return command;
		}
		if (command.length == 1 && command[0] == 2) {
			byte[] image = otaBuffer.toByteArray();
			CRC32 crc = new CRC32();
			crc.update(image);
			if (image.length != otaLength || crc.getValue() != otaCrc) {
				return new byte[] { 1 };
			}
			String header = new String(image, StandardCharsets.US_ASCII).split("\n", 2)[0];
			if (!header.matches("\\d+(\\.\\d+)*") || compare(header, firmwareVersion) <= 0) {
				return new byte[] { 2 };
			}
			firmwareVersion = header;
			firmware.setValue(bytes(header));
			installedImage = image;
			return new byte[] { 0 };
		}
		return new byte[] { 1 };
	}

	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private final class OtaControl extends BluetoothGattCharacteristic {
		OtaControl() {
			super(OTA_CONTROL, PROPERTY_READ | PROPERTY_WRITE, PERMISSION_READ | PERMISSION_WRITE);
		}

		@Override
		public boolean setValue(byte[] value) {
			// Unlike the platform's BluetoothGattCharacteristic, whose setValue only stores the
			// bytes it is given, this one runs them as an OTA command and stores the reply
			// instead. A 9-byte command starting with 1 is stored as written, a single byte 2
			// becomes 0, 1 or 2, and anything else becomes 1, so reading the value after a write
			// returns that reply.
			return super.setValue(otaCommand(value));
		}
	}

	private final class OtaData extends BluetoothGattCharacteristic {
		OtaData() {
			super(OTA_DATA, PROPERTY_WRITE, PERMISSION_WRITE);
		}

		@Override
		public boolean setValue(byte[] value) {
			// Unlike the platform class, where setValue only replaces the stored value, each write
			// here is also appended to the image buffer that the commit command checks. Chunks
			// therefore count in the order they are set, and only the start command clears them.
			otaBuffer.write(value, 0, value.length);
			return super.setValue(value);
		}
	}

	private static BluetoothGattCharacteristic characteristic(UUID uuid, byte[] value) {
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
				BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		c.setValue(value);
		return c;
	}

	private static UUID uuid16(int id) {
		return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
