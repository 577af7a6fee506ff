/*
 * Success callback that ignores its result and posts a JukeDevTitleRunnable to the UI thread to
 * load the brand and refresh the subtitle.
 */
package net.alnetro.juketek.activity;

import net.alnetro.linkus.sdk.listener.SuccessListener;

final class JukeDevSuccessListener implements SuccessListener {

	final JukeDevActivity activity;

	JukeDevSuccessListener(JukeDevActivity activity) {
		this.activity = activity;
	}

	public final void onSuccess(Object isSuccess) {
		this.activity.runOnUiThread(new JukeDevTitleRunnable(this));
	}
}
