/*
 * Saves the Weixin QR code to the gallery on click, whichever view the listener is attached to.
 */
package net.alnetro.juketek.activity;

import android.view.View;

final class WeixinClickListener implements View.OnClickListener {

	final WeixinActivity activity;

	WeixinClickListener(WeixinActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.saveQrCodeToGallery();
	}

}
