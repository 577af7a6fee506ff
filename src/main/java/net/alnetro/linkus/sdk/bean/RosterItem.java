package net.alnetro.linkus.sdk.bean;

import java.io.Serializable;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * One entry of the user's device roster, with the device's presence. Two items are equal when
 * their LIDs are.
 */
public class RosterItem implements Serializable {
	private static final long serialVersionUID = 1L;

	/** How the app reaches a device: over Wi-Fi (XMPP or LAN), Bluetooth LE, or the cloud's HTTP. */
	public enum DeviceCategory {
		WIFI, BLE, HTTP
	}

	public String LID;
	/**
	 * Copy-on-write: each change copies the set, and iteration reads a snapshot, so the roster can
	 * change it during a loop.
	 */
	public final Set<String> groupNames = new CopyOnWriteArraySet<String>();
	public int devicetype;
	public String name;
	public String avatarUrl;
	/** The subscription (none, to, from, both) and the pending request (subscribe, unsubscribe). */
	public String itemType;
	public String itemStatus;
	/** A Presence.Type name: "available" or "unavailable". */
	public String presenceType;
	public String presenceStatus;
	/** 1 owner, 2 may control, 3 may only read (RosterPacket.Auth); null when unknown. */
	public Integer auth;
	/** The owner's uid when the device is shared with the user; null for the user's own. */
	public String sharedFromUser;

	public RosterItem(String lid) {
		this.LID = lid;
	}

	public Integer getAuth() {
		return auth;
	}

	public boolean isAuthOwner() {
		// A null auth is none of owner, edit or read.
		return auth != null && auth == 1;
	}

	public boolean isAuthEdit() {
		return auth != null && auth == 2;
	}

	public boolean isAuthRead() {
		return auth != null && auth == 3;
	}

	public DeviceCategory getDeviceCategory() {
		return getDeviceCategoryFromType(devicetype);
	}

	public boolean isBLEDevice() {
		return getDeviceCategory() == DeviceCategory.BLE;
	}

	public boolean isHTTPDevice() {
		return getDeviceCategory() == DeviceCategory.HTTP;
	}

	/**
	 * Device types 4054-4056 are Bluetooth LE devices, 4057-4059 cloud (HTTP) devices, the rest
	 * Wi-Fi; all of them lie in the range the app keeps (4050-4059), beside the boiler's and the
	 * air-con's (4051-4053).
	 */
	public static DeviceCategory getDeviceCategoryFromType(int devicetype) {
		// For example, 4055 is BLE, 4058 is HTTP, and 4051 or any type outside 4054-4059 is Wi-Fi.
		if (devicetype >= 4054 && devicetype <= 4056) {
			return DeviceCategory.BLE;
		}
		if (devicetype >= 4057 && devicetype <= 4059) {
			return DeviceCategory.HTTP;
		}
		return DeviceCategory.WIFI;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RosterItem && (LID == null ? ((RosterItem) o).LID == null : LID.equals(((RosterItem) o).LID));
	}

	@Override
	public int hashCode() {
		// Hash and equality rest on LID only, so LID must not change while the item sits in a hash
		// set or map.
		return LID == null ? 0 : LID.hashCode();
	}

	@Override
	public String toString() {
		return "RosterItem[" + LID + " type=" + devicetype + " name=" + name + " auth=" + auth + " groups=" + groupNames
				+ " " + presenceType + "]";
	}
}
