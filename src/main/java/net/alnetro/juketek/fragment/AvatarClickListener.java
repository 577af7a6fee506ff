/*
 * Opens the avatar source popup for SettingFragment when the avatar is clicked.
 */
package net.alnetro.juketek.fragment;

import android.view.View;

import net.alnetro.juketek.view.popup.PhotoPickerPopup;

final class AvatarClickListener implements android.view.View.OnClickListener {
	final SettingFragment fragment;

	@Override
	public final void onClick(View view) {
		// The popup is built once, wired to AvatarSourceListener, and kept on the fragment so
		// later clicks reuse it.
		if (fragment.avatarPopup == null) {
			fragment.avatarPopup = new PhotoPickerPopup(fragment.getActivity(), new AvatarSourceListener(fragment));
		}
		fragment.avatarPopup.show();
	}

	AvatarClickListener(SettingFragment fragment) {
		this.fragment = fragment;
	}
}
