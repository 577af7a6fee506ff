/*
 * Shows one short toast through the activity's application context; showToastMessage posts it to
 * the UI thread.
 */
package net.alnetro.linkus.helper.app;

import android.widget.Toast;

final class ToastRunnable implements Runnable {

	final AbstractActivity activity;
	final String message;
	
	ToastRunnable(AbstractActivity activity, String message) {
		this.activity = activity;
		this.message = message;
	}
	
	@Override
	public final void run() {
		
		Toast.makeText(this.activity.getApplicationContext(), this.message, Toast.LENGTH_SHORT).show();
	}
}
