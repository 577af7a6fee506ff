package net.alnetro.linkus.helper.view;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Per-user store of the gesture lock pattern. A pattern is kept as the string of its cell
 * indexes (row * 3 + column), under the uid selected with init.
 */
public final class ViewHelper {

	private static ViewHelper instance;

	private final SharedPreferences prefs;

	private String uid;

	private String sessionToken;

	public ViewHelper(Context context) {
		this.prefs = context.getSharedPreferences("gesture_pattern", Context.MODE_PRIVATE);
		// The last ViewHelper constructed is the one the static helpers use.
		instance = this;
	}

	/**
	 * The store made by the application, for the static gesture helpers.
	 */
	public static ViewHelper getInstance() {
		return instance;
	}

	/**
	 * Selects the user whose pattern is read and written.
	 */
	public void init(String uid) {
		this.uid = uid;
	}

	public void setSessionToken(String token) {
		this.sessionToken = token;
	}

	public boolean isPatternSet() {
		return uid != null && prefs.contains(uid);
	}

	public void saveLockPattern(String pattern) {
		// commit writes before returning, so an immediate check sees the new pattern.
		prefs.edit().putString(uid, pattern).commit();
	}

	public boolean checkPattern(String pattern) {
		// False while no user is selected, or when that user has no stored pattern.
		return uid != null && pattern != null && pattern.equals(prefs.getString(uid, null));
	}

	public void clearPattern() {
		prefs.edit().remove(uid).commit();
	}
}
