/*
 * Opens Bluetooth pairing from the scan screen, sliding it in from the left, and finishes the
 * scanner so it is not left on the back stack.
 */
package net.alnetro.juketek.activity;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import net.alnetro.juketek.R;

/**
 * 蓝牙配网点击事件监听器
 *
 */
final class ZXingBluetoothClickListener implements View.OnClickListener {

	final ZXingCaptureActivity activity;

	ZXingBluetoothClickListener(ZXingCaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Below Android 4.3 only a toast saying BLE is required is shown, and the scanner stays
		// open.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Toast.makeText(activity.getApplicationContext(), R.string.supoort_ble_only, Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(activity, BluetoothPairActivity.class);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			activity.finish();
		}
	}
}
