/*
 * Handler for the login activity that passes each message to the base Handler; built without a
 * Looper argument, it uses the constructing thread's Looper.
 */
package net.alnetro.juketek.activity;

import android.os.Handler;
import android.os.Message;

final class LoginHandler extends Handler {

	final LoginActivity activity;

	LoginHandler(LoginActivity activity) {
		this.activity = activity;
	}

	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		}
	}
}
