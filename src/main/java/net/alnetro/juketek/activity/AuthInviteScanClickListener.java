/*
 * Dialog button handler that closes the invite screen's scan dialog if the activity holds one,
 * then starts the activity's barcode scan, passing 12.
 */
package net.alnetro.juketek.activity;

import android.content.DialogInterface;

final class AuthInviteScanClickListener implements DialogInterface.OnClickListener {

	final AuthInviteActivity activity;

	AuthInviteScanClickListener(AuthInviteActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (activity.scanDialog != null) {
			activity.scanDialog.dismiss();
		}
		activity.scanBarCode(12);
	}
}
