/*
 * Receives a successful SDK response, casts it to CwmprpcIQ and hands it to
 * CoreService.handleAlarm; any other object type throws ClassCastException.
 */
package net.alnetro.juketek.service;

import net.alnetro.linkus.sdk.cwmprpc.CwmprpcIQ;
import net.alnetro.linkus.sdk.listener.SuccessListener;

final class CwmprpcSuccessListener implements SuccessListener {

	final CoreService service;
	
	CwmprpcSuccessListener(CoreService service) {
		this.service = service;
	}

	@Override
	public final void onSuccess(Object obj) {
		CwmprpcIQ iq = (CwmprpcIQ) obj;
		service.handleAlarm(iq);
	}
	
}
