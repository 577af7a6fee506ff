/*
 * Loads the brand on the device screen and sets its subtitle to the current user's display name
 * followed by the device-title string.
 */
package net.alnetro.juketek.activity;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;

final class JukeDevTitleRunnable implements Runnable {

    final JukeDevSuccessListener parent;

    JukeDevTitleRunnable(JukeDevSuccessListener parent) {
	this.parent = parent;
    }

    public final void run() {
	this.parent.activity.loadBrandOnce();
	// The subtitle is skipped while its view is null; loadBrandOnce runs either way.
	if (this.parent.activity.subtitleView != null) {
	    String nickname = LinkusApplication.getCurrentUser().toRosterItemDB().displayName;
	    String title = nickname
		    + this.parent.activity.getString(R.string.device_title);
	    this.parent.activity.subtitleView.setText(title);
	}
    }
}
