package net.alnetro.linkus.sdk.onboarding;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.concurrent.CopyOnWriteArrayList;

import net.alnetro.linkus.sdk.LinkusLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts a new device on the user's Wi-Fi network, in one of two ways:
 * <ul>
 * <li>broadcast ({@link #onbdStart}): the device listens to the air before it has a network, so
 * the network name and password are carried in the lengths of UDP datagrams sent to the
 * broadcast address; once on the network the device answers the sender with its JSON;</li>
 * <li>direct ({@link #onbdDirectStartV2}): the phone has joined the device's own access point and
 * hands it the settings over TCP; the device answers with its JSON and leaves for the network.</li>
 * </ul>
 * Addresses, ports and the broadcast timeout are settings (system properties, see the PROP_
 * constants). One run at a time; events go to every {@link OnBoardingListener} from the run's
 * thread.
 */
public class OnboardingManager {
	static LinkusLogger LOG = LinkusLogger.getLogger("OnboardingManager");

	public enum ErrorCode {
		/** The phone could not send to or hear from the device. */
		NETWORK_ERROR,
		/** The network name, password and extra do not fit in one broadcast round. */
		DATA_TOO_LONG,
		/** The device refused the settings it was given. */
		DEVICE_REFUSED
	}

	/** Where the broadcast datagrams go; default the broadcast address. */
	public static final String PROP_HOST = "linkus.onboarding.host";
	public static final String PROP_PORT = "linkus.onboarding.port";
	/** How long the broadcast run waits for the device's answer, in ms. */
	public static final String PROP_TIMEOUT = "linkus.onboarding.timeout";
	/** The device's address on its own access point; default the phone's gateway there. */
	public static final String PROP_DIRECT_HOST = "linkus.onboarding.direct.host";
	public static final String PROP_DIRECT_PORT = "linkus.onboarding.direct.port";

	/** Guide datagrams are 515, 514, 513 and 512 bytes long. */
	static final int GUIDE_LENGTH = 512;
	/** A datagram 300 + i bytes long says that the next one carries data byte i. */
	static final int INDEX_BASE = 300;
	/** A datagram 1 + b bytes long carries the byte b. */
	static final int MAX_DATA = GUIDE_LENGTH - INDEX_BASE;
	/** Guide datagrams alone are sent this long before the data. */
	static final long GUIDE_ONLY_MS = 1000;

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final Context appContext;
	private final CopyOnWriteArrayList<OnBoardingListener> listeners = new CopyOnWriteArrayList<OnBoardingListener>();
	/**
	 * Guarded by this manager's lock. Only the current run may fire events.
	 */
	private Run run;

	public OnboardingManager(Context appContext) {
		this.appContext = appContext;
	}

	public void addOnBoardingListener(OnBoardingListener listener) {
		if (listener != null) {
			listeners.addIfAbsent(listener);
		}
	}

	public void removeOnBoardingListener(OnBoardingListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Starts the broadcast setup. {@code extra} (the router's BSSID) and the phone's IP address
	 * travel with the network name and password, so the device can tell the cloud which phone
	 * set it up.
	 */
	public void onbdStart(String ssid, String password, String extra) {
		byte[] data = encode(ssid, password, extra, new WifiHelper(appContext).getIPAddress());
		start(new BroadcastRun(data));
	}

	/** Starts the direct setup; {@code timeout} is in ms. */
	public void onbdDirectStartV2(String password, String ssid, String bssid, String ip, long timeout) {
		start(new DirectRun(password, ssid, bssid, ip, timeout));
	}

	public synchronized void stopOnBoarding() {
		if (run != null) {
			run.cancel();
			run = null;
		}
	}

	private synchronized void start(Run next) {
		// The old run is cancelled first, so its late events fail live() and are dropped.
		stopOnBoarding();
		run = next;
		next.start();
	}

	/**
	 * [ssid length][ssid][password length][password][extra length][extra][4 bytes of IP, first
	 * octet first][checksum = sum of all earlier bytes, low 8 bits]; strings in UTF-8.
	 */
	static byte[] encode(String ssid, String password, String extra, int ipLittleEndian) {
		byte[][] fields = { bytes(ssid), bytes(password), bytes(extra) };
		// Three length bytes, four IP bytes and one checksum. With ssid "ab" and the rest empty: 2
		// + 0 + 0 + 3 + 4 + 1 = 10 bytes.
		byte[] data = new byte[fields[0].length + fields[1].length + fields[2].length + 3 + 4 + 1];
		int n = 0;
		for (byte[] field : fields) {
			// A field over 255 bytes wraps this byte. Such data also exceeds MAX_DATA, so the
			// broadcast run stops with DATA_TOO_LONG before sending.
			data[n++] = (byte) field.length;
			System.arraycopy(field, 0, data, n, field.length);
			n += field.length;
		}
		for (int i = 0; i < 4; i++) {
			// The int holds the first octet in its low byte, so shifting from 0 up sends the first
			// octet first.
			data[n++] = (byte) (ipLittleEndian >> (8 * i));
		}
		int sum = 0;
		for (int i = 0; i < n; i++) {
			sum += data[i] & 0xff;
		}
		// Only the low 8 bits are kept: a sum of 300 gives 44.
		data[n] = (byte) sum;
		return data;
	}

	private static byte[] bytes(String s) {
		return s == null ? new byte[0] : s.getBytes(UTF8);
	}

	private static String setting(String name, String dflt) {
		String value = System.getProperty(name);
		// An empty property counts as unset.
		return value == null || value.length() == 0 ? dflt : value;
	}

	/** The phone's gateway, which is the device itself while the phone is on its access point. */
	private String gateway() {
		WifiManager wifi = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifi == null ? null : wifi.getDhcpInfo();
		int g = dhcp == null ? 0 : dhcp.gateway;
		return (g & 0xff) + "." + (g >> 8 & 0xff) + "." + (g >> 16 & 0xff) + "." + (g >> 24 & 0xff);
	}

	private abstract class Run extends Thread {
		volatile boolean cancelled;
		volatile Closeable socket;

		void cancel() {
			cancelled = true;
			// cancelled is set first. The interrupt ends a sleep, and closing the socket ends a
			// blocked send, receive or connect with an IOException; events from either are then
			// dropped.
			interrupt();
			close(socket);
		}

		/** Events of a cancelled run are dropped. */
		boolean live() {
			synchronized (OnboardingManager.this) {
				return !cancelled && run == this;
			}
		}

		void finished() {
			synchronized (OnboardingManager.this) {
				// A newer run may already be current, and it must not be cleared.
				if (run == this) {
					run = null;
				}
			}
			close(socket);
		}

		void fireSuccess(String json) {
			// finished() comes before the listeners, so a listener may start a new run from inside
			// the event. live() is false afterwards, which ends the run's loop.
			if (live()) {
				finished();
				for (OnBoardingListener l : listeners) {
					l.onBoardingSuccess(json);
				}
			}
		}

		void fireError(ErrorCode code) {
			if (live()) {
				finished();
				for (OnBoardingListener l : listeners) {
					l.onBoardingError(code);
				}
			}
		}

		void fireTimeout() {
			if (live()) {
				finished();
				for (OnBoardingListener l : listeners) {
					l.onBoardingTimeout();
				}
			}
		}
	}

	private static void close(Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
		}
	}

	private final class BroadcastRun extends Run {
		final byte[] data;

		BroadcastRun(byte[] data) {
			this.data = data;
		}

		@Override
		public void run() {
			// Checked on the run's thread, so this error arrives on that thread like every other
			// event.
			if (data.length > MAX_DATA) {
				fireError(ErrorCode.DATA_TOO_LONG);
				return;
			}
			try {
				DatagramSocket ds = new DatagramSocket();
				socket = ds;
				ds.setBroadcast(true);
				// receive waits at most 20 ms per round, so the guide and the data keep repeating
				// while the answer is awaited.
				ds.setSoTimeout(20);
				InetAddress host = InetAddress.getByName(setting(PROP_HOST, "255.255.255.255"));
				int port = Integer.parseInt(setting(PROP_PORT, "7100"));
				long start = System.currentTimeMillis();
				long deadline = start + Long.parseLong(setting(PROP_TIMEOUT, "60000"));
				boolean sendingData = false;
				for (OnBoardingListener l : listeners) {
					l.onSendDeviceSearchData();
				}
				// The bytes sent are all zero; only the datagram lengths carry information.
				byte[] buf = new byte[2048];
				while (live()) {
					// Lengths 515 down to 512.
					for (int i = 3; i >= 0; i--) {
						ds.send(new DatagramPacket(buf, GUIDE_LENGTH + i, host, port));
					}
					// The first GUIDE_ONLY_MS send the guide alone. From then on, each round adds
					// the data after the guide.
					if (!sendingData && System.currentTimeMillis() - start >= GUIDE_ONLY_MS) {
						sendingData = true;
						for (OnBoardingListener l : listeners) {
							l.onSendDeviceConfirmData();
						}
					}
					// Each data byte goes as a pair: its index as 300 + i, then its value as 1 +
					// b. For example, byte 2 with value 0x61 goes as lengths 302 and 98.
					for (int i = 0; sendingData && i < data.length; i++) {
						ds.send(new DatagramPacket(buf, INDEX_BASE + i, host, port));
						ds.send(new DatagramPacket(buf, 1 + (data[i] & 0xff), host, port));
						Thread.sleep(1);
					}
					DatagramPacket reply = new DatagramPacket(new byte[2048], 2048);
					try {
						ds.receive(reply);
						String json = new String(reply.getData(), 0, reply.getLength(), UTF8);
						// Parsing only checks that the datagram is JSON. Any other datagram is
						// logged and the rounds go on.
						new JSONObject(json);
						fireSuccess(json);
					} catch (SocketTimeoutException e) {
					} catch (JSONException e) {
						LOG.e("not a device answer: " + e.getMessage());
					}
					// After a success live() is false, so the loop ends and no timeout fires.
					if (System.currentTimeMillis() > deadline) {
						fireTimeout();
					}
				}
			} catch (IOException e) {
				// This also catches the IOException a cancel causes by closing the socket;
				// fireError drops it then.
				LOG.e(e);
				fireError(ErrorCode.NETWORK_ERROR);
			} catch (InterruptedException e) {
			} finally {
				close(socket);
			}
		}
	}

	private final class DirectRun extends Run {
		final String request;
		final String ssid;
		final long timeout;

		DirectRun(String password, String ssid, String bssid, String ip, long timeout) {
			JSONObject req = new JSONObject();
			try {
				req.put("ssid", ssid).put("password", password).put("bssid", bssid).put("ip", ip);
			} catch (JSONException e) {
			}
			this.request = req.toString();
			this.ssid = ssid;
			this.timeout = timeout;
		}

		@Override
		public void run() {
			// One deadline covers all attempts: the connects and the wait for the answer.
			long deadline = System.currentTimeMillis() + timeout;
			String host = setting(PROP_DIRECT_HOST, gateway());
			int port = Integer.parseInt(setting(PROP_DIRECT_PORT, "7101"));
			// The device's access point may still be coming up: try again until the deadline.
			while (live() && System.currentTimeMillis() < deadline) {
				Socket s = new Socket();
				socket = s;
				try {
					// Each connect is capped at 3 s, so a silent device does not use up the
					// deadline.
					s.connect(new InetSocketAddress(host, port), 3000);
					// At least 1 ms, because a timeout of 0 would mean waiting forever.
					s.setSoTimeout((int) Math.max(1, deadline - System.currentTimeMillis()));
					OutputStream out = s.getOutputStream();
					// One JSON line is sent each way.
					out.write((request + "\n").getBytes(UTF8));
					out.flush();
					String line = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF8)).readLine();
					// A connection closed without an answer counts as a failed attempt and is
					// retried.
					if (line != null) {
						// Any answer with an "error" member is a refusal, and the run ends without
						// retrying.
						if (new JSONObject(line).has("error")) {
							fireError(ErrorCode.DEVICE_REFUSED);
						} else {
							// The reconnect event comes before success, so the app can switch
							// networks. It is skipped once the run is cancelled.
							if (live()) {
								for (OnBoardingListener l : listeners) {
									l.onWaitingReconnectWiFi(ssid);
								}
							}
							fireSuccess(line);
						}
						return;
					}
				} catch (IOException e) {
					LOG.e("device not reached: " + e.getMessage());
				} catch (JSONException e) {
					LOG.e("not a device answer: " + e.getMessage());
				} finally {
					close(s);
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					// An interrupt from cancel ends the run with no event.
					return;
				}
			}
			// Dropped if the run has already ended or was cancelled.
			fireTimeout();
		}
	}
}
