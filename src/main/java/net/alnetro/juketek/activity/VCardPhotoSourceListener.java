/*
 * Starts the photo source chosen for the avatar: either the camera, or a content picker for images
 * with request code 17.
 */
package net.alnetro.juketek.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;

import net.alnetro.juketek.R;
import net.alnetro.juketek.listener.OnIndexChangedListener;

final class VCardPhotoSourceListener implements OnIndexChangedListener {

	final VCardActivity activity;

	VCardPhotoSourceListener(VCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onIndexChanged(int index) {
		switch (index) {
		case R.id.photograph:
			// From Android M on, the camera permission is requested with code 1000 and the camera
			// is not opened here; older versions open it directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
    			activity.requestPermissions(new String[]{Manifest.permission.CAMERA},1000);
			} else {
				activity.startCamera();
			}
			break;
		case R.id.from_photo_album:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*"); // 从相册里选择图片文件
			activity.startActivityForResult(intent, 17);
			break;
		default:
			break;
		}
	}
}
