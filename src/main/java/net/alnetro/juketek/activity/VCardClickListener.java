/*
 * Dispatches clicks on the profile screen by view id. The avatar row or image opens the photo
 * picker, the Weixin row opens the QR screen for this device, the nickname row starts editing with
 * the current text, and the remaining rows show popups.
 */
package net.alnetro.juketek.activity;

import android.content.Intent;
import android.view.View;

import net.alnetro.juketek.R;

final class VCardClickListener implements View.OnClickListener {

	final VCardActivity activity;

	VCardClickListener(VCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.avatar_layout:
		case R.id.avatar:
			if (activity.avatarImage != null) {
				// Hides the soft keyboard using the avatar image's window token before the picker
				// opens; this step is skipped when the image is null.
				activity.hideKeyboard(activity.avatarImage.getWindowToken());
			}
			activity.showPhotoPicker();
			break;
		case R.id.weixin_qr_code_layout:
			Intent intent = new Intent(activity, WeixinActivity.class);
			intent.putExtra("device_lid", activity.deviceLid);
			activity.startActivityWithAnim(intent);
			break;
		case R.id.nickname_layout:
			activity.startNicknameEdit(activity.nicknameText.getText().toString());
			break;
		case R.id.qr_code_layout:
			activity.showQrPopup();
			break;
		case R.id.home_add_device:
			VCardActivity.showActionPopup(activity);
			break;
		default:
			break;
		}
	}
}
