/*
 * Responds to the other-user option on the gesture unlock screen by only showing a tip resource;
 * no navigation happens here.
 */
package net.alnetro.juketek.activity;

import android.view.View;

import net.alnetro.juketek.R;

/**
 * 其他用户点击事件监听器
 *
 */
final class LoginOtherUserClickListener implements View.OnClickListener {

	final UnlockGesturePasswordActivity activity;

	LoginOtherUserClickListener(UnlockGesturePasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.showTipRes(R.string.login_other_user_tips);
	}
}
