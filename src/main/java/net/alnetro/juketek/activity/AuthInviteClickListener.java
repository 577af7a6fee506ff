/*
 * Routes clicks on the invite screen by view id. The write and read rows pass true or false to the
 * activity's access-level selection, the add-authorize button sends the invitation, and any other
 * id does nothing.
 */
package net.alnetro.juketek.activity;

import android.view.View;

import net.alnetro.juketek.R;

/**
 * 邀请用户点击事件监听器，点击事件包括选择读写权限、发送邀请
 *
 */
final class AuthInviteClickListener implements View.OnClickListener {

	final AuthInviteActivity activity;

	AuthInviteClickListener(AuthInviteActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
			case R.id.write_layout:
				AuthInviteActivity.selectAccessLevel(activity, true);
				break;
			case R.id.read_layout:
				AuthInviteActivity.selectAccessLevel(activity, false);
				break;
			case R.id.add_authorize_btn:
				AuthInviteActivity.inviteUser(activity);
				break;
			default:
				break;
		}
	}
}
