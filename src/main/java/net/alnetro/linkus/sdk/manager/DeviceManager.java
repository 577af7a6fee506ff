/*
 * Manages the user's devices for the app. TR-069 (CWMP) calls go either to the cloud through
 * ConnectionManager or, when the device answered the last LAN search and its QR info is passed,
 * over a direct TCP link held by an inner LocalDevice. Sharing, QR code and subscribe requests are
 * LinkusIQ actions sent with connections.call, and the firmware check goes over HTTP. Every
 * CwmprpcIQ that arrives, from the cloud packet listener or a LAN reader thread, passes through
 * received() to the CWMP listeners. The localDevices map is the shared state: searchNow rebuilds
 * it, and the LAN calls and queries read it, so a LAN path exists only after a search has found
 * the device.
 */
package net.alnetro.linkus.sdk.manager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.LinkusLogger;
import net.alnetro.linkus.sdk.TaskEngine;
import net.alnetro.linkus.sdk.bean.AuthedUser;
import net.alnetro.linkus.sdk.bean.DeviceInfo;
import net.alnetro.linkus.sdk.bean.FirmwareUpdateInfo;
import net.alnetro.linkus.sdk.bean.RosterItem;
import net.alnetro.linkus.sdk.cwmprpc.CwmprpcIQ;
import net.alnetro.linkus.sdk.cwmprpc.CwmprpcIQProvider;
import net.alnetro.linkus.sdk.cwmprpc.GetParameterValues;
import net.alnetro.linkus.sdk.cwmprpc.SetParameterValues;
import net.alnetro.linkus.sdk.http.HttpManager;
import net.alnetro.linkus.sdk.http.HttpManagerImpl;
import net.alnetro.linkus.sdk.listener.CancelledAuthListener;
import net.alnetro.linkus.sdk.listener.DeviceFirmwareUpdateListener;
import net.alnetro.linkus.sdk.listener.InviteControlDeviceListener;
import net.alnetro.linkus.sdk.listener.RosterItemListener;
import net.alnetro.linkus.sdk.listener.SuccessListener;
import net.alnetro.linkus.sdk.onboarding.DeviceQrInfo;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The user's devices: TR-069 calls to them (over the cloud, or straight over the LAN to a device
 * found by {@link #search()} when its QR code is at hand), firmware updates, QR codes, adding a
 * device and sharing it with other accounts. Every CwmprpcIQ that arrives goes to the CWMP
 * listeners.
 * <p>
 * LAN: search() sends a UDP datagram to the address in the system properties linkus.lan.host
 * (default the broadcast address) and linkus.lan.port (default 7102); devices answer with their
 * JSON. Calls then go over TCP to the port the device named, as Java modified-UTF-8 frames (see
 * README, "Wire formats"); the first frame proves the QR password, and the device's Informs come back on
 * that connection as long as it stays open (the local subscription).
 */
public class DeviceManager {
	static final LinkusLogger LOG = LinkusLogger.getLogger("DeviceManager");
	static final String CWMP = CwmprpcIQ.CWMP_NAMESPACE;
	/** How long a LAN search listens for answers, in ms. */
	static final int SEARCH_MS = 1500;

	/**
	 * Carries the cloud calls and the pushed packets; the constructor registers this manager's
	 * packet listeners on it.
	 */
	private final ConnectionManager connections;
	/**
	 * Copy-on-write lists let the dispatch loops iterate while listeners are added or removed on
	 * other threads; the add methods use addIfAbsent, so a listener is held at most once.
	 */
	private final CopyOnWriteArrayList<SuccessListener<CwmprpcIQ>> cwmprpcListeners = new CopyOnWriteArrayList<SuccessListener<CwmprpcIQ>>();
	private final CopyOnWriteArrayList<DeviceFirmwareUpdateListener> firmwareListeners = new CopyOnWriteArrayList<DeviceFirmwareUpdateListener>();
	private final CopyOnWriteArrayList<InviteControlDeviceListener> inviteListeners = new CopyOnWriteArrayList<InviteControlDeviceListener>();
	private final CopyOnWriteArrayList<CancelledAuthListener> cancelledListeners = new CopyOnWriteArrayList<CancelledAuthListener>();
	private final CopyOnWriteArrayList<RosterItemListener> localListeners = new CopyOnWriteArrayList<RosterItemListener>();
	/**
	 * Devices found by the latest LAN search, keyed by bare LID; a concurrent map because
	 * searches, calls and queries run on different threads.
	 */
	private final Map<String, LocalDevice> localDevices = new ConcurrentHashMap<String, LocalDevice>();

	DeviceManager(final ConnectionManager connections) {
		this.connections = connections;
		connections.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				// The cloud's IQ is acknowledged before any listener runs.
				connections.acknowledge((IQ) packet);
				received((CwmprpcIQ) packet);
			}
		}, new PacketTypeFilter(CwmprpcIQ.class));
		connections.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				LinkusIQ push = (LinkusIQ) packet;
				connections.acknowledge(push);
				// Attributes are read with Node.get, which gives "" when one is absent, so a
				// missing field reaches listeners as an empty string; auth must be present and
				// numeric or Integer.parseInt throws.
				LinkusIQ.Node q = push.query;
				if ("invite".equals(push.action())) {
					DeviceQrInfo device = new DeviceQrInfo();
					device.LID = q.get("jid");
					// The device type is not part of the push; it is derived from the LID.
					device.devicetype = RosterManager.devicetypeOf(device.LID);
					device.deviceid = q.get("deviceid");
					device.password = q.get("password");
					device.extension = q.get("extension");
					for (InviteControlDeviceListener l : inviteListeners) {
						l.onInvite(device, q.get("nick"), q.get("inviter"), q.get("invitername"),
								RosterPacket.Auth.fromInt(Integer.parseInt(q.get("auth"))));
					}
				} else {
					for (CancelledAuthListener l : cancelledListeners) {
						l.beCancelled(q.get("jid"), q.get("nick"), q.get("inviter"), q.get("invitername"));
					}
				}
			}
		}, new PacketFilter() {
			@Override
			public boolean accept(Packet packet) {
				// Only SET pushes with one of these two actions match; other types and actions are
				// not handled by this listener.
				return packet instanceof LinkusIQ && ((LinkusIQ) packet).getType() == IQ.Type.SET
						&& ("invite".equals(((LinkusIQ) packet).action()) || "cancelauth".equals(((LinkusIQ) packet).action()));
			}
		});
	}

	/** Every CwmprpcIQ that arrives, over the cloud or the LAN. */
	private void received(CwmprpcIQ iq) {
		// On the LAN path a call's answer reaches these listeners too, because the reader thread
		// both hands it to the waiting caller and passes it here.
		for (SuccessListener<CwmprpcIQ> l : cwmprpcListeners) {
			l.onSuccess(iq);
		}
		if (iq.downloadResponse != null) {
			for (DeviceFirmwareUpdateListener l : firmwareListeners) {
				// parseBareAddress drops any resource, so firmware listeners get the device's bare
				// LID.
				l.onResponse(StringUtils.parseBareAddress(iq.getFrom()), iq.downloadResponse);
			}
		}
	}

	public static CwmprpcIQ createCwmprpcIQ(String fromJid, String toLid, IQ.Type type) {
		CwmprpcIQ iq = new CwmprpcIQ();
		iq.setFrom(fromJid);
		iq.setTo(toLid);
		iq.setType(type);
		return iq;
	}

	/** Sends the call; the device's answer goes to the CWMP listeners. */
	public void sendCwmprpcIQ(CwmprpcIQ iq, DeviceQrInfo localDevice) throws LinkusException {
		// The LAN link is used only when the caller passes QR info and the target's bare LID is in
		// localDevices; otherwise the IQ goes to the cloud. With wait false the answer can reach
		// the app only through the CWMP listeners.
		LocalDevice local = localDevice == null ? null : localDevices.get(StringUtils.parseBareAddress(iq.getTo()));
		if (local != null) {
			local.call(iq, localDevice.password, false);
		} else {
			connections.getConnection().sendPacket(iq);
		}
	}

	/** Sends the call and returns the device's answer; -1014 when none comes. */
	public CwmprpcIQ sendCwmprpcIQForResponse(CwmprpcIQ iq, DeviceQrInfo localDevice) throws LinkusException {
		LocalDevice local = localDevice == null ? null : localDevices.get(StringUtils.parseBareAddress(iq.getTo()));
		if (local != null) {
			return local.call(iq, localDevice.password, true);
		}
		// Any reply that is not a CwmprpcIQ, including null, becomes a -1015 error.
		IQ reply = connections.request(iq);
		if (!(reply instanceof CwmprpcIQ)) {
			throw new LinkusException(-1015, "the device gave no answer");
		}
		return (CwmprpcIQ) reply;
	}

	public String sendGetParameterValue(String fromJid, String lid, String name) throws LinkusException {
		// Null when the device's answer does not contain the name.
		return sendGetParameterValues(fromJid, lid, name).get(name);
	}

	public Map<String, String> sendGetParameterValues(String fromJid, String lid, String... names) throws LinkusException {
		CwmprpcIQ iq = createCwmprpcIQ(fromJid, lid, IQ.Type.GET);
		iq.getParameterValues = new GetParameterValues();
		for (String name : names) {
			iq.getParameterValues.addParamter(name);
		}
		// Null QR info means parameter reads always go through the cloud, even for a device on the
		// LAN.
		return sendCwmprpcIQForResponse(iq, null).readGetParameterValuesResponse().parameterList;
	}

	/** -1011 when the device does not apply it. */
	public void sendSetParameterValue(String fromJid, String lid, String name, Object value) throws LinkusException {
		CwmprpcIQ iq = createCwmprpcIQ(fromJid, lid, IQ.Type.SET);
		iq.setParameterValues = new SetParameterValues();
		iq.setParameterValues.putParamter(name, String.valueOf(value));
		// A status of 0 means the device applied the value; any other status is thrown as -1011
		// with the number in the message.
		int status = sendCwmprpcIQForResponse(iq, null).readSetParameterValuesResponse().status;
		if (status != 0) {
			throw new LinkusException(-1011, "status " + status);
		}
	}

	/** The device's parameters back to their defaults. */
	public void factoryReset(String fromJid, String lid, DeviceQrInfo localDevice) throws LinkusException {
		CwmprpcIQ iq = createCwmprpcIQ(fromJid, lid, IQ.Type.SET);
		// The body is raw XML in the CWMP namespace; success is judged only by whether the answer
		// holds a FactoryResetResponse.
		iq.setCwmprpcQueryStr("<FactoryReset xmlns=\"" + CWMP + "\"/>");
		if (sendCwmprpcIQForResponse(iq, localDevice).factoryResetResponse == null) {
			throw new LinkusException(-1011, "no FactoryResetResponse");
		}
	}

	public void reboot(String fromJid, String lid, DeviceQrInfo localDevice) throws LinkusException {
		CwmprpcIQ iq = createCwmprpcIQ(fromJid, lid, IQ.Type.SET);
		iq.setCwmprpcQueryStr("<Reboot xmlns=\"" + CWMP + "\"/>");
		if (sendCwmprpcIQForResponse(iq, localDevice).rebootResponse == null) {
			throw new LinkusException(-1011, "no RebootResponse");
		}
	}

	public DeviceInfo getDeviceInfo(String fromJid, String lid, DeviceQrInfo localDevice) throws LinkusException {
		CwmprpcIQ iq = createCwmprpcIQ(fromJid, lid, IQ.Type.GET);
		iq.getParameterValues = new GetParameterValues();
		// The order matters: the answer is read back below by index, names[0] to names[7].
		String[] names = { "Device.DeviceInfo.Manufacturer", "Device.DeviceInfo.ModelName", "Device.DeviceInfo.SerialNumber",
				"Device.DeviceInfo.SoftwareVersion", "Device.WANDevice.1.WANWIFIInterfaceConfig.MACAddress",
				"Device.WANDevice.1.WANWIFIInterfaceConfig.WifiLinkSsid", "Device.DeviceInfo.UpgradeStatus",
				"Device.DeviceInfo.UpgradeProgress" };
		for (String name : names) {
			iq.getParameterValues.addParamter(name);
		}
		Map<String, String> v = sendCwmprpcIQForResponse(iq, localDevice).readGetParameterValuesResponse().parameterList;
		DeviceInfo info = new DeviceInfo();
		info.manufacturer = v.get(names[0]);
		info.modelname = v.get(names[1]);
		info.serialnumber = v.get(names[2]);
		info.firmwareversion = v.get(names[3]);
		info.mac_address = v.get(names[4]);
		info.connect_wifi_ssid = v.get(names[5]);
		// A missing status or progress becomes 0; a value that is not numeric makes
		// Integer.parseInt throw.
		info.upgradeStatus = v.get(names[6]) == null ? 0 : Integer.parseInt(v.get(names[6]));
		info.upgradeProgress = v.get(names[7]) == null ? 0 : Integer.parseInt(v.get(names[7]));
		return info;
	}

	/** Newer firmware for a slave device: the newest image only. */
	public ArrayList<FirmwareUpdateInfo> checkDeviceFirmwareUpdate(String deviceType, String currentVersion)
			throws LinkusException {
		return checkDeviceFirmwareUpdate(deviceType, currentVersion, true);
	}

	/** Firmware newer than currentVersion, newest first; all of them unless latestOnly; null when none is newer. */
	public ArrayList<FirmwareUpdateInfo> checkDeviceFirmwareUpdate(String deviceType, String currentVersion,
			boolean latestOnly) throws LinkusException {
		ArrayList<FirmwareUpdateInfo> updates = new ArrayList<FirmwareUpdateInfo>();
		try {
			String result = HttpManagerImpl.getInstance().postJson(HttpManager.BASE_URL + "/firmware/check",
					HttpManagerImpl.getBaseParamter(),
					new JSONObject().put("device_type", deviceType).put("version", currentVersion).toString());
			// A null HTTP result is treated as an empty array, so the method then returns null.
			JSONArray images = new JSONArray(result == null ? "[]" : result);
			// With latestOnly the condition fails at i = 1, so of three images one is kept;
			// without it all three are kept.
			for (int i = 0; i < images.length() && !(latestOnly && i > 0); i++) {
				JSONObject o = images.getJSONObject(i);
				FirmwareUpdateInfo info = new FirmwareUpdateInfo();
				info.version = o.optString("version");
				info.descript = o.optString("descript");
				// Unlike the other fields, a missing ftp_url stays null instead of becoming "".
				info.ftp_url = o.optString("ftp_url", null);
				info.md5 = o.optString("md5");
				info.file_type = o.optString("file_type");
				updates.add(info);
			}
		} catch (JSONException e) {
			// A JSON error in building the request or reading the answer becomes -1003.
			throw new LinkusException(-1003, e.getMessage());
		}
		// An empty result is returned as null, so callers must check for null rather than for an
		// empty list.
		return updates.isEmpty() ? null : updates;
	}

	/**
	 * Has the device fetch and install the image (and the quick image after it, if any); its
	 * progress comes to the firmware listeners as DownloadResponses.
	 */
	public void startFirmwareUpdate(String fromJid, String lid, FirmwareUpdateInfo image, FirmwareUpdateInfo quickImage)
			throws LinkusException {
		StringBuilder query = new StringBuilder();
		// The image comes first and the quick image second; each non-null one becomes its own
		// Download element, and all of them travel in one IQ.
		for (FirmwareUpdateInfo info : new FirmwareUpdateInfo[] { image, quickImage }) {
			if (info != null) {
				query.append("<Download xmlns=\"").append(CWMP).append("\"><FileType>")
						.append(StringUtils.escapeForXML(info.file_type)).append("</FileType><URL>")
						.append(StringUtils.escapeForXML(info.ftp_url)).append("</URL><MD5>").append(info.md5)
						.append("</MD5><Version>").append(StringUtils.escapeForXML(info.version)).append("</Version></Download>");
			}
		}
		CwmprpcIQ iq = createCwmprpcIQ(fromJid, lid, IQ.Type.SET);
		iq.setCwmprpcQueryStr(query.toString());
		// Sent through the cloud only; the immediate answer must hold a DownloadResponse, and
		// later progress reaches the firmware listeners through received().
		if (sendCwmprpcIQForResponse(iq, null).downloadResponse == null) {
			throw new LinkusException(-1011, "no DownloadResponse");
		}
	}

	/** The device's QR code text; uid is the local part of its LID. */
	public String getDeviceQrCode(String uid) throws LinkusException {
		// The QR text is the text content of the answer's query element.
		return connections.call(new LinkusIQ(IQ.Type.GET, "qrcode").set("uid", uid)).query.text;
	}

	/** A device from QR code text, or null when the text is no device's code. */
	public DeviceQrInfo decodeDeviceInfo(String qrText) {
		return DeviceQrInfo.parseWithJson(qrText);
	}

	/** A WeChat QR ticket for the device. */
	public String createWeiXinQrcode(String lid, String mac) throws LinkusException {
		// "" when the answer has no ticket attribute.
		return connections.call(new LinkusIQ(IQ.Type.GET, "weixin").set("jid", lid).set("mac", mac)).query.get("ticket");
	}

	/** Adds the device to the user's roster; the cloud then pushes its roster item. */
	public void subscribeDevice(DeviceQrInfo device) throws LinkusException {
		subscribeDevice(device, false);
	}

	/**
	 * As subscribeDevice(device), and with waitForResult the cloud's answer is awaited, so a
	 * refusal (-1006: no such device or a wrong password) is thrown rather than logged.
	 */
	public void subscribeDevice(DeviceQrInfo device, boolean waitForResult) throws LinkusException {
		// The bare address is sent, so a resource part of the LID is left out.
		final LinkusIQ iq = new LinkusIQ(IQ.Type.SET, "subscribe").set("jid", StringUtils.parseBareAddress(device.LID))
				.set("deviceid", device.deviceid).set("password", device.password);
		if (waitForResult) {
			connections.call(iq);
		} else {
			// Runs on the caller's thread before the hand-off, so anything it throws reaches the
			// caller; its result is not used.
			connections.getConnection();
			// Failures in the background call are only logged, so the caller learns nothing of a
			// refusal.
			TaskEngine.getInstance().submit(new Runnable() {
				@Override
				public void run() {
					try {
						connections.call(iq);
					} catch (LinkusException e) {
						LOG.e(e);
					}
				}
			});
		}
	}

	public ArrayList<AuthedUser> listAuthedUsers(String lid) throws LinkusException {
		ArrayList<AuthedUser> users = new ArrayList<AuthedUser>();
		// One AuthedUser per user child, in answer order; an answer without users gives an empty
		// list, and a non-numeric auth makes Integer.parseInt throw.
		for (LinkusIQ.Node node : connections.call(new LinkusIQ(IQ.Type.GET, "authedusers").set("jid", lid)).query.all("user")) {
			AuthedUser user = new AuthedUser();
			user.uid = node.get("uid");
			user.mobile = node.get("mobile");
			user.auth = Integer.parseInt(node.get("auth"));
			users.add(user);
		}
		return users;
	}

	/** Changes what another account may do with the user's device (owner only, -1018 otherwise). */
	public void setAuth(String uid, String lid, RosterPacket.Auth auth) throws LinkusException {
		connections.call(new LinkusIQ(IQ.Type.SET, "setauth").set("uid", uid).set("jid", lid).set("auth", auth.getValue()));
	}

	/** Takes the device back from another account, which is told so. */
	public void cancelAuth(String uid, String lid) throws LinkusException {
		connections.call(new LinkusIQ(IQ.Type.SET, "cancelauth").set("uid", uid).set("jid", lid));
	}

	/** Offers the device to another account (uid or mobile number). */
	public void inviteControlDevice(RosterPacket.Auth auth, DeviceQrInfo device, String deviceNickname, String invitee)
			throws LinkusException {
		// The invitee goes as the account attribute, whether it is a uid or a mobile number.
		connections.call(new LinkusIQ(IQ.Type.SET, "invite").set("jid", StringUtils.parseBareAddress(device.LID))
				.set("deviceid", device.deviceid).set("password", device.password).set("nick", deviceNickname)
				.set("account", invitee).set("auth", auth.getValue()));
	}

	public void acceptDeviceControlInvite(DeviceQrInfo device, String inviterUid) throws LinkusException {
		connections.call(new LinkusIQ(IQ.Type.SET, "accept").set("jid", StringUtils.parseBareAddress(device.LID))
				.set("inviter", inviterUid));
	}

	public void rejectDeviceControlInvite(DeviceQrInfo device, String inviterUid) throws LinkusException {
		connections.call(new LinkusIQ(IQ.Type.SET, "reject").set("jid", StringUtils.parseBareAddress(device.LID))
				.set("inviter", inviterUid));
	}

	// ---- LAN ----

	/** Looks for devices on the LAN, in the background; found and lost ones go to the local roster listeners. */
	public void search() {
		// Returns at once; results arrive only through the local roster listeners.
		TaskEngine.getInstance().submit(new Runnable() {
			@Override
			public void run() {
				searchNow();
			}
		});
	}

	/**
	 * Synchronized, so overlapping searches run one after another and each compares against the
	 * map left by the one before.
	 */
	private synchronized void searchNow() {
		Map<String, LocalDevice> found = new HashMap<String, LocalDevice>();
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			// Needed for sending to the default broadcast address.
			socket.setBroadcast(true);
			byte[] ask = "{\"search\":\"linkus\"}".getBytes(StandardCharsets.UTF_8);
			// Integer.getInteger falls back to 7102 when the property is unset or not an integer.
			socket.send(new DatagramPacket(ask, ask.length, InetAddress.getByName(System.getProperty("linkus.lan.host",
					"255.255.255.255")), Integer.getInteger("linkus.lan.port", 7102)));
			long end = System.currentTimeMillis() + SEARCH_MS;
			byte[] buf = new byte[2048];
			// The time left is recomputed after each answer, e.g. one arriving after 400 ms leaves
			// 1100 ms for the next receive; the left > 0 test matters because a timeout of 0 would
			// wait without end.
			for (long left = SEARCH_MS; left > 0; left = end - System.currentTimeMillis()) {
				// The buffer is shared by every answer; each is decoded before the next receive,
				// and one longer than 2048 bytes is cut off, fails to parse and is logged.
				DatagramPacket answer = new DatagramPacket(buf, buf.length);
				socket.setSoTimeout((int) left);
				try {
					socket.receive(answer);
				} catch (SocketTimeoutException e) {
					break;
				}
				try {
					JSONObject o = new JSONObject(new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8));
					RosterItem item = new RosterItem(StringUtils.parseBareAddress(o.getString("LID")));
					// The answer's devicetype wins; without it the type is derived from the LID.
					item.devicetype = o.optInt("devicetype", RosterManager.devicetypeOf(item.LID));
					item.presenceType = "available";
					// LID and port are required, and a missing one throws JSONException so the
					// answer is skipped; a later answer from the same LID replaces the earlier
					// one.
					found.put(item.LID, new LocalDevice(item, answer.getAddress(), o.getInt("port")));
				} catch (JSONException e) {
					LOG.w("not a device's answer: " + e.getMessage());
				}
			}
		} catch (IOException e) {
			LOG.e(e);
			// An I/O failure ends the search before localDevices is touched, so the previous list
			// stays as it was.
			return;
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
		// A new LID is added and reported added; a known LID at a new address is replaced and
		// reported updated; one at the same address keeps its existing LocalDevice, so an open
		// connection survives the search.
		for (LocalDevice device : found.values()) {
			LocalDevice known = localDevices.get(device.item.LID);
			if (known == null || !known.address.equals(device.address)) {
				localDevices.put(device.item.LID, device);
				for (RosterItemListener l : localListeners) {
					if (known == null) {
						l.rosterItemAdded(device.item);
					} else {
						known.close();
						l.rosterItemUpdated(device.item);
					}
				}
			}
		}
		// Devices that did not answer this time are removed and reported removed;
		// ConcurrentHashMap allows removal while its values are iterated.
		for (LocalDevice known : localDevices.values()) {
			if (!found.containsKey(known.item.LID)) {
				localDevices.remove(known.item.LID);
				known.close();
				for (RosterItemListener l : localListeners) {
					l.rosterItemRemoved(known.item);
				}
			}
		}
	}

	public boolean isLocalDevice(String lid) {
		// The bare address lets a full JID with a resource match a found device.
		return lid != null && localDevices.containsKey(StringUtils.parseBareAddress(lid));
	}

	/** Whether the device's Informs reach the app over the LAN. */
	public boolean isLocalDeviceSubscribed(String lid) {
		LocalDevice device = lid == null ? null : localDevices.get(StringUtils.parseBareAddress(lid));
		// Subscribed means the TCP link to the device is open, not merely that the device was
		// found.
		return device != null && device.isOpen();
	}

	public RosterItem getLocalDeviceRoster(String lid) {
		LocalDevice device = lid == null ? null : localDevices.get(StringUtils.parseBareAddress(lid));
		return device == null ? null : device.item;
	}

	public Collection<RosterItem> getAllLocalDeviceRosterItem() {
		ArrayList<RosterItem> all = new ArrayList<RosterItem>();
		for (LocalDevice device : localDevices.values()) {
			all.add(device.item);
		}
		return all;
	}

	/** Opens the LAN connection to the device with its QR password (in the background), so its Informs arrive. */
	public void subscribeLocalDevice(final DeviceQrInfo device) {
		// A device not found by the last search is skipped silently, with no error and no
		// background task.
		final LocalDevice local = localDevices.get(StringUtils.parseBareAddress(device.LID));
		if (local == null) {
			return;
		}
		TaskEngine.getInstance().submit(new Runnable() {
			@Override
			public void run() {
				try {
					// A refused password or a failed connection is only logged.
					local.open(device.password);
				} catch (LinkusException e) {
					LOG.e(e);
				}
			}
		});
	}

	/** Closes every LAN connection. */
	public void unSubscibeLocalDevice() {
		// The devices stay in localDevices; a later LAN call or subscribe opens their links again.
		for (LocalDevice device : localDevices.values()) {
			device.close();
		}
	}

	/** A device that answered the LAN search, and the connection to it. */
	private final class LocalDevice implements Runnable {
		final RosterItem item;
		final InetSocketAddress address;
		private Socket socket;
		private DataOutputStream out;
		/**
		 * Packet id to a one-slot queue; the reader thread puts there the answer to a waiting
		 * call, either a CwmprpcIQ or a LinkusException from an error frame.
		 */
		private final Map<String, BlockingQueue<Object>> waiting = new ConcurrentHashMap<String, BlockingQueue<Object>>();

		LocalDevice(RosterItem item, InetAddress host, int port) {
			this.item = item;
			this.address = new InetSocketAddress(host, port);
		}

		synchronized boolean isOpen() {
			// A closed socket counts as not open, so open() connects again after close().
			return socket != null && !socket.isClosed();
		}

		/** Connects and proves the password, unless already connected; -1013 when the device refuses it. */
		synchronized void open(String password) throws LinkusException {
			if (isOpen()) {
				return;
			}
			// Handshake: connect and read with ConnectionManager.TIMEOUT, send the LID and
			// password as the first frame, and expect "OK"; socket and out are assigned only after
			// that, so a refused or failed attempt leaves the device unopened.
			try {
				Socket s = new Socket();
				s.connect(address, (int) ConnectionManager.TIMEOUT);
				s.setSoTimeout((int) ConnectionManager.TIMEOUT);
				DataOutputStream o = new DataOutputStream(s.getOutputStream());
				DataInputStream in = new DataInputStream(s.getInputStream());
				o.writeUTF(new JSONObject().put("LID", item.LID).put("password", password).toString());
				o.flush();
				if (!"OK".equals(in.readUTF())) {
					s.close();
					throw new LinkusException(-1013, "the device refused the password");
				}
				// The read timeout is cleared for the reader thread, which may wait indefinitely
				// between Informs.
				s.setSoTimeout(0);
				socket = s;
				out = o;
				Thread reader = new Thread(this, "lan-" + item.LID);
				// A daemon thread, so an open LAN link does not keep the JVM running.
				reader.setDaemon(true);
				reader.start();
			} catch (IOException e) {
				throw new LinkusException(-1015, e.getMessage());
			} catch (JSONException e) {
				throw new LinkusException(-1003, e.getMessage());
			}
		}

		synchronized void close() {
			if (socket != null) {
				try {
					// The field keeps the closed socket; isOpen() checks isClosed(). Closing makes
					// the reader's blocked readUTF throw, which ends its thread.
					socket.close();
				} catch (IOException e) {
					LOG.w(e);
				}
			}
		}

		/** Sends the call; with wait, returns the answer (-1014 when none comes in time). */
		CwmprpcIQ call(CwmprpcIQ iq, String password, boolean wait) throws LinkusException {
			// Does nothing when already open, so the password matters only for the first
			// connection.
			open(password);
			BlockingQueue<Object> answer = new ArrayBlockingQueue<Object>(1);
			if (wait) {
				// Registered before the frame is written, so an answer the reader gets straight
				// away still finds its queue.
				waiting.put(iq.getPacketID(), answer);
			}
			try {
				// Writes from concurrent calls are serialized so frames do not interleave;
				// writeUTF length-prefixes the frame, and an XML longer than 65535 encoded bytes
				// fails with an IOException, which gives -1015 and closes the link.
				synchronized (this) {
					out.writeUTF(iq.toXML());
					out.flush();
				}
				if (!wait) {
					return null;
				}
				// An error frame arrives as a LinkusException and is rethrown to the caller with
				// the device's code.
				Object reply = answer.poll(ConnectionManager.TIMEOUT, TimeUnit.MILLISECONDS);
				if (reply instanceof LinkusException) {
					throw (LinkusException) reply;
				}
				if (reply == null) {
					throw new LinkusException(-1014, "no answer from the device");
				}
				return (CwmprpcIQ) reply;
			} catch (IOException e) {
				close();
				throw new LinkusException(-1015, e.getMessage());
			} catch (InterruptedException e) {
				throw new LinkusException(-1014, "interrupted");
			} finally {
				// Removed in every case, so an answer that comes after the timeout finds no queue
				// and goes only to received().
				waiting.remove(iq.getPacketID());
			}
		}

		/** Reads the device's frames: answers to calls, and its Informs. */
		@Override
		public void run() {
			try {
				// The socket field is set in open() before this thread starts.
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					String frame = in.readUTF();
					XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
					parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
					parser.setInput(new StringReader(frame));
					// Moves to the root element, whose type and id attributes describe the whole
					// frame.
					parser.nextTag();
					String type = parser.getAttributeValue(null, "type"), id = parser.getAttributeValue(null, "id");
					Object reply = null;
					// Stops at the first error or query element; an error's code attribute must be
					// numeric.
					while (reply == null && parser.next() != XmlPullParser.END_DOCUMENT) {
						if (parser.getEventType() == XmlPullParser.START_TAG && "error".equals(parser.getName())) {
							reply = new LinkusException(Integer.parseInt(parser.getAttributeValue(null, "code")), parser.nextText());
						} else if (parser.getEventType() == XmlPullParser.START_TAG && "query".equals(parser.getName())) {
							CwmprpcIQ iq = new CwmprpcIQProvider().parseIQ(parser);
							iq.setPacketID(id);
							iq.setType(IQ.Type.fromString(type));
							iq.setFrom(item.LID);
							reply = iq;
						}
					}
					BlockingQueue<Object> queue = id == null ? null : waiting.get(id);
					// Frames of type set come from the device, such as Informs, and never complete
					// a waiting call, even when their id matches.
					if (queue != null && !"set".equals(type)) {
						queue.offer(reply);
					}
					// Error frames go only to the waiting caller; parsed IQs, answers included, go
					// to the listeners.
					if (reply instanceof CwmprpcIQ) {
						received((CwmprpcIQ) reply);
					}
				}
			} catch (Exception e) {
				LOG.i("LAN connection to " + item.LID + " ended: " + e);
				close();
			}
		}
	}

	// ---- listeners ----

	public void addCwmprpcIQListener(SuccessListener<CwmprpcIQ> listener) {
		// A null listener is ignored, and a listener already held is not added again.
		if (listener != null) {
			cwmprpcListeners.addIfAbsent(listener);
		}
	}

	public void removeCwmprpcIQListener(SuccessListener<CwmprpcIQ> listener) {
		cwmprpcListeners.remove(listener);
	}

	public void addFirmwareUpdateListener(DeviceFirmwareUpdateListener listener) {
		if (listener != null) {
			firmwareListeners.addIfAbsent(listener);
		}
	}

	public void removeFirmwarUpdateListener(DeviceFirmwareUpdateListener listener) {
		firmwareListeners.remove(listener);
	}

	public void addInviteControlDeviceListener(InviteControlDeviceListener listener) {
		if (listener != null) {
			inviteListeners.addIfAbsent(listener);
		}
	}

	public void removeInviteControlDeviceListener(InviteControlDeviceListener listener) {
		inviteListeners.remove(listener);
	}

	public void addCancelledAuthListener(CancelledAuthListener listener) {
		if (listener != null) {
			cancelledListeners.addIfAbsent(listener);
		}
	}

	public void removeCancelledAuthListener(CancelledAuthListener listener) {
		cancelledListeners.remove(listener);
	}

	public void addLocalRosterItemListener(RosterItemListener listener) {
		if (listener != null) {
			localListeners.addIfAbsent(listener);
		}
	}

	public void removeLocalRosterItemListener(RosterItemListener listener) {
		localListeners.remove(listener);
	}

	/** Closes the LAN connections: ManagerFactory.init starts over. */
	void shutdown() {
		// Only the LAN links are closed; the listener lists stay with this discarded instance.
		unSubscibeLocalDevice();
	}
}
