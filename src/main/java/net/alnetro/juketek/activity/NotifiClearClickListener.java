/*
 * Click handler that clears nothing itself; it shows the confirm-clear-notification tip on the
 * notification screen.
 */
package net.alnetro.juketek.activity;

import android.view.View;

import net.alnetro.juketek.R;

final class NotifiClearClickListener implements View.OnClickListener {
	final NotifiActivity activity;

	NotifiClearClickListener(NotifiActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		this.activity.showTipRes(R.string.confirm_clear_notification);
	}
}
