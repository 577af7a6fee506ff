/*
 * Shows the current user's display name on the home screens: both fragments get it plus the
 * device-title string as subtitle, and the settings nickname gets the bare name.
 */
package net.alnetro.juketek.activity;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.fragment.SettingFragment;

final class HomeDisplayNameRunnable implements Runnable {
    final HomeInfoSuccessListener parent;

    HomeDisplayNameRunnable(HomeInfoSuccessListener parent) {
	this.parent = parent;
    }

    public final void run() {
	String nickname = LinkusApplication.getCurrentUser().toRosterItemDB().displayName;
	String title = nickname
		+ this.parent.activity.getString(R.string.device_title);
	this.parent.activity.mainFragment.setSubtitle(title);
	this.parent.activity.deviceFragment.setSubtitle(title);
	SettingFragment fragment = this.parent.activity.settingFragment;
	// The nickname view is set only when the name is non-null and the settings fragment has
	// already created that view.
	if (nickname != null && fragment.nicknameView != null) {
	    fragment.nicknameView.setText(nickname);
	}
    }
}
