/*
 * Success callback that casts the result to a User. When the user is not null, it converts it to a
 * roster item and updates the profile screen with it.
 */
package net.alnetro.juketek.activity;

import net.alnetro.juketek.bean.User;
import net.alnetro.linkus.sdk.listener.SuccessListener;

final class VCardUserSuccessListener implements SuccessListener {

	final VCardActivity activity;

	VCardUserSuccessListener(VCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSuccess(Object object) {
		User user = (User) object;
		if (user != null) {
			activity.updateRoster(user.toRosterItemDB());
		}
	}
}
