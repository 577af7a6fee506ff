package net.alnetro.linkus.sdk.onboarding;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a device's QR code says: its LID, type, hardware id, the password that proves the holder
 * may add it, and an extension field. The code's text is this as JSON.
 */
public class DeviceQrInfo implements Serializable {
	/**
	 * Kept fixed so serialized copies stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	public String LID;
	public int devicetype;
	public String deviceid;
	public String password;
	public String extension;

	/** The QR text {"LID","devicetype","deviceid","password","extension"}; null when it is not that. */
	public static DeviceQrInfo parseWithJson(String json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject o = new JSONObject(json);
			DeviceQrInfo info = new DeviceQrInfo();
			// getString throws when LID is missing, which gives null below. The other fields
			// default to 0 or "".
			info.LID = o.getString("LID");
			info.devicetype = o.optInt("devicetype");
			info.deviceid = o.optString("deviceid");
			info.password = o.optString("password");
			info.extension = o.optString("extension");
			// An empty LID means the text is not a device code.
			return info.LID.length() == 0 ? null : info;
		} catch (JSONException e) {
			return null;
		}
	}
}
