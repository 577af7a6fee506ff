package net.alnetro.juketek.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.bean.ApkVersionInfo;
import net.alnetro.juketek.bean.DeviceType;
import net.alnetro.juketek.bean.QueryDeviceQrInfoParams;
import net.alnetro.juketek.bean.User;
import net.alnetro.linkus.helper.JsonUtils;
import net.alnetro.linkus.sdk.listener.SuccessListener;

/**
 * The account and the settings kept with it, in one preferences file: the user, the device type
 * catalogue, the pending app update, Wi-Fi passwords, gesture lock settings, device groups and the
 * firmware version being installed on each device. Device groups are kept per user.
 */
public final class AccountManager {

	private static AccountManager instance;

	/**
	 * Copy-on-write, so a listener may add or remove listeners while saveUser walks the list.
	 */
	private final List<SuccessListener<User>> userListeners = new CopyOnWriteArrayList<SuccessListener<User>>();

	private SuccessListener<HashSet<String>> rosterGroupListener;

	/**
	 * Cache of the catalogue; after the first read only saveDeviceTypes replaces it.
	 */
	private ArrayList<DeviceType> deviceTypes;

	public static synchronized AccountManager getInstance() {
		if (instance == null) {
			instance = new AccountManager();
		}
		return instance;
	}

	private static SharedPreferences prefs() {
		return LinkusApplication.getInstance().getSharedPreferences("account", Context.MODE_PRIVATE);
	}

	/**
	 * Stores the user as the current one, selects its gesture pattern and tells the user listeners.
	 */
	public void saveUser(User user) {
		// commit() writes at once, so the user is stored before the listeners run.
		prefs().edit().putString("user", JsonUtils.toJson(user)).commit();
		LinkusApplication.setCurrentUser(user);
		// A logged-out user (no uid) keeps the last user's pattern selected, for "forgot gesture".
		if (LinkusApplication.getInstance().getViewHelper() != null && !TextUtils.isEmpty(user.uid)) {
			LinkusApplication.getInstance().getViewHelper().init(user.uid);
		}
		for (SuccessListener<User> listener : userListeners) {
			listener.onSuccess(user);
		}
	}

	/**
	 * Null when no user was saved.
	 */
	public User getSavedUser() {
		return JsonUtils.fromJson(prefs().getString("user", ""), User.class);
	}

	/**
	 * Keeps the identity of the last account that logged in.
	 */
	public void saveLoginedUser(User user) {
		// A separate key from "user", so saveUser never overwrites this entry.
		prefs().edit().putString("logined_user", JsonUtils.toJson(user)).commit();
	}

	public void addUserListener(SuccessListener<User> listener) {
		// Null and repeated listeners are ignored, so each one is told once per save.
		if (listener != null && !userListeners.contains(listener)) {
			userListeners.add(listener);
		}
	}

	public void removeUserListener(SuccessListener<User> listener) {
		userListeners.remove(listener);
	}

	/**
	 * Null until the catalogue was saved once.
	 */
	public synchronized ArrayList<DeviceType> getDeviceTypes() {
		if (deviceTypes == null) {
			// When parsing gives null the field stays null, so the preferences are read again on
			// the next call.
			deviceTypes = (ArrayList<DeviceType>) JsonUtils.fromJsonType(prefs().getString("device_types", ""),
					new TypeToken<ArrayList<DeviceType>>() {}.getType());
		}
		return deviceTypes;
	}

	public synchronized void saveDeviceTypes(ArrayList<DeviceType> types) {
		deviceTypes = types;
		prefs().edit().putString("device_types", JsonUtils.toJson(types)).commit();
	}

	public DeviceType getDeviceType(int type) {
		ArrayList<DeviceType> types = getDeviceTypes();
		if (types != null) {
			for (DeviceType deviceType : types) {
				// The first match wins if a type repeats; null when the catalogue is missing or
				// lacks the type.
				if (deviceType.device_type == type) {
					return deviceType;
				}
			}
		}
		return null;
	}

	/**
	 * The known type of a device access point named prefix_type_mac, or null.
	 */
	public static DeviceType getDeviceTypeByName(String ssid) {
		QueryDeviceQrInfoParams params = QueryDeviceQrInfoParams.parseFromSSID(ssid);
		return params == null ? null : getInstance().getDeviceType(params.devicetype);
	}

	public ApkVersionInfo getApkVersionInfo() {
		return JsonUtils.fromJson(prefs().getString("apk_version_info", ""), ApkVersionInfo.class);
	}

	public void saveApkVersionInfo(ApkVersionInfo info) {
		prefs().edit().putString("apk_version_info", JsonUtils.toJson(info)).commit();
	}

	public void clearApkVersionInfo() {
		prefs().edit().remove("apk_version_info").commit();
	}

	public String getHomeWifiPassword(String ssid) {
		// Keyed by SSID alone, so networks with the same name share one password.
		return prefs().getString("wifi_password_" + ssid, "");
	}

	public void saveHomeWifiPassword(String ssid, String password) {
		prefs().edit().putString("wifi_password_" + ssid, password).commit();
	}

	/**
	 * Minutes, one of R.array.autolock_delay; 5 until chosen.
	 */
	public int getAutoLockDelay() {
		return prefs().getInt("auto_lock_delay", 5);
	}

	public void setAutoLockDelay(int minutes) {
		prefs().edit().putInt("auto_lock_delay", minutes).commit();
	}

	/** The logged-in user's device groups. */
	public HashSet<String> getRosterGroups() {
		// A copy, because the set getStringSet returns must not be changed, and callers such as
		// cleanStaleRosterItems add to the result.
		return new HashSet<String>(prefs().getStringSet(rosterGroupsKey(), new HashSet<String>()));
	}

	public void saveRosterGroups(HashSet<String> groups) {
		// A copy is stored, so later changes to groups do not reach the stored set.
		prefs().edit().putStringSet(rosterGroupsKey(), new HashSet<String>(groups)).commit();
		// Read once into a local, so setRosterGroupListener(null) on another thread can't clear it
		// between the check and the call.
		SuccessListener<HashSet<String>> listener = rosterGroupListener;
		if (listener != null) {
			listener.onSuccess(groups);
		}
	}

	private static String rosterGroupsKey() {
		// Needs a current user; a null uid gives the key "roster_groups_null".
		return "roster_groups_" + LinkusApplication.getCurrentUser().uid;
	}

	/**
	 * One listener at a time; null removes it.
	 */
	public void setRosterGroupListener(SuccessListener<HashSet<String>> listener) {
		rosterGroupListener = listener;
	}

	/**
	 * The firmware version being installed on the device, or null.
	 */
	public String getSoftwareUpdateVersion(String lid) {
		// Default is null, not empty, so "no update running" differs from every version string.
		return prefs().getString("software_update_version_" + lid, null);
	}

	public void saveSoftwareUpdateVersion(String lid, String version) {
		// Putting a null version removes the entry.
		prefs().edit().putString("software_update_version_" + lid, version).commit();
	}

	public int getFailedPatternAttempts() {
		return prefs().getInt("failed_pattern_attempts", 0);
	}

	public void setFailedPatternAttempts(int attempts) {
		prefs().edit().putInt("failed_pattern_attempts", attempts).commit();
	}

	public boolean isStealthMode() {
		return prefs().getBoolean("stealth_mode", false);
	}

	public void setStealthMode(boolean stealth) {
		prefs().edit().putBoolean("stealth_mode", stealth).commit();
	}

	public boolean isCityDatabaseInit() {
		return prefs().getBoolean("city_database_init", false);
	}

	public void markCityDatabaseInit() {
		// Only ever set to true; nothing in this class resets it.
		prefs().edit().putBoolean("city_database_init", true).commit();
	}
}
