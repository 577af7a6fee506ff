/*
 * Runs on the service handler after a session error. It logs out, starts LoginActivity in a new
 * task with the exception under the "LinkusException" extra, then ends the process with
 * System.exit(-1).
 */
package net.alnetro.juketek.service;

import android.content.Intent;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.activity.LoginActivity;
import net.alnetro.linkus.sdk.LinkusException;

final class LoginRedirectTask implements Runnable {
	
	final ErrorHandlerListener errorListener;
	
	final LinkusException exception;
	
	LoginRedirectTask(ErrorHandlerListener errorListener, LinkusException exception) {
		this.errorListener = errorListener;
		this.exception = exception;
	}

	@Override
	public final void run() {
		LinkusApplication.getInstance().logout(exception);
		Intent intent = new Intent(errorListener.service, LoginActivity.class);
		intent.putExtra("LinkusException", exception);
		// NEW_TASK is required because the activity is started from a service context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		errorListener.service.startActivity(intent);
		System.exit(-1);
	}
	
}
