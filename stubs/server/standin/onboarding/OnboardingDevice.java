package standin.onboarding;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import standin.http.HttpApiServer;

/**
 * Stand-in for a Linkus Wi-Fi device waiting to be set up (not a real one), on 127.0.0.1. It hears
 * the phone's broadcast setup (the network name and password carried in datagram lengths) and,
 * like its own access point would, takes the direct setup over TCP; see
 * README, "Wire formats". Once it has the network it "joins": it reports itself to the
 * cloud stand-in with the md5 that ties it to the phone (so /device/status finds it) and answers
 * the phone with its JSON. {@link #start()} points the SDK's onboarding settings at it.
 */
public final class OnboardingDevice implements Closeable {
	public final String lid;
	public final int devicetype;
	public final String deviceid;
	public final String password;
	public final String mac;
	/** What the phone sent, once heard. */
	public volatile String ssid, wifiPassword, bssid, phoneIp;

	private final HttpApiServer cloud;
	private DatagramSocket udp;
	private ServerSocket tcp;

	public OnboardingDevice(HttpApiServer cloud, String lid, int devicetype, String deviceid, String password, String mac) {
		this.cloud = cloud;
		this.lid = lid;
		this.devicetype = devicetype;
		this.deviceid = deviceid;
		this.password = password;
		this.mac = mac;
	}

	/** Listens for both setups on free ports and sets the SDK's onboarding settings to them. */
	public OnboardingDevice start() throws Exception {
		InetAddress lo = InetAddress.getLoopbackAddress();
		udp = new DatagramSocket(0, lo);
		tcp = new ServerSocket(0, 1, lo);
		System.setProperty("linkus.onboarding.host", lo.getHostAddress());
		System.setProperty("linkus.onboarding.port", String.valueOf(udp.getLocalPort()));
		System.setProperty("linkus.onboarding.direct.host", lo.getHostAddress());
		System.setProperty("linkus.onboarding.direct.port", String.valueOf(tcp.getLocalPort()));
		thread("onboarding-udp", this::hearBroadcast);
		thread("onboarding-ap", this::serveAccessPoint);
		return this;
	}

	private static void thread(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	@Override
	public void close() {
		udp.close();
		try {
			tcp.close();
		} catch (Exception e) {
		}
	}

	/** Guide datagrams are 512..515 bytes, 300 + i announces data byte i, 1 + b carries byte b. */
	private void hearBroadcast() {
		int[] data = new int[212];
		Arrays.fill(data, -1);
		int index = -1;
		DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
		try {
			while (true) {
				udp.receive(p);
				int len = p.getLength();
				if (len >= 300) {
					index = len < 512 ? len - 300 : -1;
				} else if (index >= 0) {
					data[index] = len - 1;
					index = -1;
					if (decode(data)) {
						byte[] answer = joined().getBytes(StandardCharsets.UTF_8);
						udp.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
						return;
					}
				}
			}
		} catch (Exception e) {
			// closed
		}
	}

	/** True once every byte up to the checksum is known and the checksum matches. */
	private boolean decode(int[] d) {
		String[] fields = new String[3];
		int n = 0;
		for (int k = 0; k < 3; k++) {
			byte[] b = known(d, n + 1, n < d.length ? d[n] : -1);
			if (b == null) {
				return false;
			}
			fields[k] = new String(b, StandardCharsets.UTF_8);
			n += 1 + b.length;
		}
		byte[] tail = known(d, n, 5);
		if (tail == null) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < n + 4; i++) {
			sum += d[i];
		}
		if ((sum & 0xff) != (tail[4] & 0xff)) {
			Arrays.fill(d, -1); // left over from another run: start again
			return false;
		}
		ssid = fields[0];
		wifiPassword = fields[1];
		bssid = fields[2];
		phoneIp = (tail[0] & 0xff) + "." + (tail[1] & 0xff) + "." + (tail[2] & 0xff) + "." + (tail[3] & 0xff);
		return true;
	}

	private static byte[] known(int[] d, int from, int count) {
		if (count < 0 || from + count > d.length) {
			return null;
		}
		byte[] b = new byte[count];
		for (int i = 0; i < count; i++) {
			if (d[from + i] < 0) {
				return null;
			}
			b[i] = (byte) d[from + i];
		}
		return b;
	}

	/** The direct setup: one JSON line in, the device's JSON (or an error) out. */
	private void serveAccessPoint() {
		try {
			while (true) {
				try (Socket s = tcp.accept()) {
					JSONObject req = new JSONObject(new BufferedReader(new InputStreamReader(s.getInputStream(),
							StandardCharsets.UTF_8)).readLine());
					String answer;
					if (req.optString("ssid").isEmpty()) {
						answer = new JSONObject().put("error", "no network name").toString();
					} else {
						ssid = req.getString("ssid");
						wifiPassword = req.optString("password");
						bssid = req.optString("bssid");
						phoneIp = req.optString("ip");
						answer = joined();
					}
					OutputStream out = s.getOutputStream();
					out.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
					out.flush();
				} catch (JSONException | NullPointerException e) {
					// not a setup request
				}
			}
		} catch (Exception e) {
			// closed
		}
	}

	/** Joins the network: tells the cloud, and returns what the phone is answered. */
	private String joined() throws Exception {
		String retrieveMd5 = md5("{\"bssid\":\"" + bssid + "\",\"ip\":\"" + phoneIp + "\"}");
		cloud.deviceJoined(lid, devicetype, deviceid, password, "", mac, retrieveMd5);
		return new JSONObject().put("LID", lid).put("devicetype", devicetype).put("deviceid", deviceid)
				.put("password", password).put("extension", "").put("mac", mac).toString();
	}

	static String md5(String s) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
