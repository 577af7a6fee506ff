package net.alnetro.juketek.activity;

import android.content.Intent;
import android.view.View;

/**
 * Picks an image to decode a code from; the result comes back to onActivityResult as request 17.
 */
final class ZXingLocalImageClickListener implements View.OnClickListener {
	final ZXingCaptureActivity activity;

	ZXingLocalImageClickListener(ZXingCaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// If 17 changes here, the request code checked in onActivityResult must change with it.
		activity.startActivityForResult(intent, 17);
	}
}
