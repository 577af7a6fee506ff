/*
 * Acts on the choice made in the avatar source popup, chosen by menu id: take a photo with the
 * camera or pick an image from the album.
 */
package net.alnetro.juketek.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Build;

import net.alnetro.juketek.R;
import net.alnetro.juketek.listener.OnIndexChangedListener;

final class AvatarSourceListener implements OnIndexChangedListener {
	final SettingFragment fragment;

	@Override
	public final void onIndexChanged(int index) {
		switch (index) {
		default:
			break;
		case R.id.photograph:
			// From API 23 the camera needs a runtime grant; request 1000 comes back to
			// SettingFragment.onRequestPermissionsResult, which then calls takePhoto.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				fragment.requestPermissions(new String[] { Manifest.permission.CAMERA }, 1000);
			} else {
				fragment.takePhoto();
			}
			break;
		case R.id.from_photo_album:// 相片
			Intent albumIntent = new Intent(Intent.ACTION_GET_CONTENT);
			albumIntent.setType("image/*");
			// 0x11 is matched in SettingFragment.onActivityResult, which opens the picked image in
			// the zoom screen.
			fragment.startActivityForResult(albumIntent, 0x11);
		}
	}

	AvatarSourceListener(SettingFragment fragment) {
		this.fragment = fragment;
	}
}
