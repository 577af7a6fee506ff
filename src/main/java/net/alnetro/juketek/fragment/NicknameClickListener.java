/*
 * Opens EditTextActivity to edit the nickname, filled in with the current text and labelled with
 * the nickname string.
 */
package net.alnetro.juketek.fragment;

import android.content.Intent;
import android.view.View;

import net.alnetro.juketek.R;
import net.alnetro.juketek.activity.EditTextActivity;

final class NicknameClickListener implements android.view.View.OnClickListener {
	final SettingFragment fragment;

	@Override
	public final void onClick(View view) {
		String nickname = fragment.nicknameView.getText().toString();
		Intent intent = new Intent(fragment.getActivity(), EditTextActivity.class);
		intent.putExtra("edit_content", fragment.getString(R.string.nickname));
		if (nickname != null) {
			intent.putExtra("edit_data", nickname);
		}
		// Request code 20 is 0x14, the case SettingFragment.onActivityResult matches; that handler
		// also checks the returned edit_content against the nickname label.
		fragment.startActivityForResultWithAnim(intent, 20);
	}

	NicknameClickListener(SettingFragment fragment) {
		this.fragment = fragment;
	}
}
