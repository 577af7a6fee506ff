package net.alnetro.linkus.zxing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import net.alnetro.juketek.R;

/**
 * Code scanner screen. It asks for the camera; a decoded text is handed to handleDecodeResult,
 * which returns it to the caller as RESULT_OK with the extra "result".
 */
public class CaptureActivity extends Activity {
	private static final int REQUEST_CAMERA = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		// Asks only when the camera is not granted yet; an existing grant needs nothing more.
		if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A cancelled request answers with an empty grant array, which is treated as a denial.
		if (requestCode == REQUEST_CAMERA
				&& (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
			onCameraPermissionDenied();
		}
	}

	/**
	 * The camera may not be used; subclasses tell the user how to allow it.
	 */
	public void onCameraPermissionDenied() {
	}

	/**
	 * Ends the scanner; the caller finds the text under the extra "result".
	 */
	protected void handleDecodeResult(String result) {
		Intent data = new Intent();
		data.putExtra("result", result);
		setResult(RESULT_OK, data);
		finish();
	}
}
