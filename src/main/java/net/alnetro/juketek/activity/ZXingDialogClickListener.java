/*
 * Dialog button handler on the scan screen that opens the system's app-ops settings through the
 * application context, whichever button index is passed.
 */
package net.alnetro.juketek.activity;

import android.content.DialogInterface;

import net.alnetro.linkus.helper.SystemHelper;

final class ZXingDialogClickListener implements DialogInterface.OnClickListener {

	final ZXingCaptureActivity activity;

	ZXingDialogClickListener(ZXingCaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		SystemHelper.openAppOpsSettings(activity.getApplicationContext());
	}
}
