/*
 * Reacts to SDK errors only while a user is logged in, and only for codes -1007 and -1009. If the
 * app's own package is in the foreground, logout and the login redirect run through the service
 * handler; otherwise the app just logs out.
 */
package net.alnetro.juketek.service;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.linkus.helper.SystemHelper;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.listener.ErrorListener;

final class ErrorHandlerListener implements ErrorListener {

	final CoreService service;
	
	ErrorHandlerListener(CoreService service) {
		this.service = service;
	}
	
	@Override
	public final void onError(LinkusException exception) {
		if (LinkusApplication.isLogined()) {
			if (exception.getCode() == -1007
					|| exception.getCode() == -1009) {
				if (service.getPackageName().equals(SystemHelper.getTopPackageName(service))) {
					service.handler.post(new LoginRedirectTask(this, exception));
				} else {
					LinkusApplication.getInstance().logout(exception);
				}
			}
		}
	}
	
}
