/*
 * Wraps Android runtime permissions. requestPermissions asks with code 2 only for those in the
 * given set that are not yet granted. handlePermissionResult rechecks an array and splits it into
 * granted and denied for a Callback. openSettings opens the app's system details screen.
 */
package net.alnetro.juketek.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions (Android 6 and later): location, camera and storage.
 */
public final class PermissionUtil {

	public static final String[] permissions = new String[] {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.CAMERA,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	public interface Callback {
		void onGranted(String... permissions);

		void onDenied(String... permissions);
	}

	public interface PermissionCallback {
		void onCancel();

		void onDenied();
	}

	/**
	 * Asks for the permissions not granted yet, with request code 2.
	 */
	public static void requestPermissions(Activity activity, String[] permissions) {
		// Below Android 6 permissions are granted at install, so nothing is asked and no result
		// callback follows.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		List<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		// When every permission is already granted no request is made, so
		// onRequestPermissionsResult never arrives for code 2.
		if (!missing.isEmpty()) {
			activity.requestPermissions(missing.toArray(new String[missing.size()]), 2);
		}
	}

	/**
	 * Tells the callback which of the permissions are granted now and which are not.
	 */
	public static void handlePermissionResult(Activity activity, String[] permissions, Callback callback) {
		List<String> granted = new ArrayList<String>();
		List<String> denied = new ArrayList<String>();
		for (String permission : permissions) {
			// Reads the live grant state instead of request results, so a permission granted
			// earlier counts as granted too.
			if (activity.checkPermission(permission, android.os.Process.myPid(),
					android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
				granted.add(permission);
			} else {
				denied.add(permission);
			}
		}
		// Each callback runs only when its list is non-empty, so an empty array calls neither, and
		// a mixed result calls both, granted first.
		if (!granted.isEmpty()) {
			callback.onGranted(granted.toArray(new String[granted.size()]));
		}
		if (!denied.isEmpty()) {
			callback.onDenied(denied.toArray(new String[denied.size()]));
		}
	}

	/**
	 * Opens the system screen of this app, where its permissions are switched.
	 */
	public static void openSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", context.getPackageName(), null));
		// NEW_TASK lets a non-activity context start this screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
