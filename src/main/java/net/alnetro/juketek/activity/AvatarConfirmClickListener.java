/*
 * Click handler that returns the zoomed image to the caller as a thumbnail and then closes the
 * screen.
 */
package net.alnetro.juketek.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import net.alnetro.linkus.helper.BitmapLoader;

final class AvatarConfirmClickListener implements View.OnClickListener {
	final ImageZoomActivity activity;

	AvatarConfirmClickListener(ImageZoomActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		Bitmap bitmap = null;
		// When there is no image view, or it holds no bitmap, no result is set and the screen
		// stays open.
		if (this.activity.imageView != null) {
			bitmap = this.activity.imageView.getBitmap();
		}
		if (bitmap != null) {
			Intent intent = new Intent();
			// The caller reads the thumbnail from the "head_protrait" extra, spelled exactly as
			// here.
			intent.putExtra("head_protrait", BitmapLoader.createThumbnail(bitmap));
			this.activity.setResult(Activity.RESULT_OK, intent);
			this.activity.finishWithAnim();
		}
	}
}
