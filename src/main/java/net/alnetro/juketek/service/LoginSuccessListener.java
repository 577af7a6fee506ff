/*
 * On login success, stores the returned session token, sets the service's active flag and submits
 * a Bluetooth presence sync to TaskEngine. If a device QR was queued before login, it subscribes
 * that device and records its LID as current.
 */
package net.alnetro.juketek.service;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.TaskEngine;
import net.alnetro.linkus.sdk.listener.SuccessListener;
import net.alnetro.linkus.sdk.manager.ManagerFactory;

final class LoginSuccessListener implements SuccessListener {

	final CoreService service;
	
	LoginSuccessListener(CoreService service) {
		this.service = service;
	}

	@Override
	public final void onSuccess(Object response) {
		String token = (String) response;
		LinkusApplication.getInstance().getViewHelper().setSessionToken(token);
		service.active = true;
		
		TaskEngine.getInstance().submit(new PresenceSyncTask(this));
		
		if (CoreService.deviceQrInfo != null) {
			try {
				CoreService.logger.e("add device after login:" + CoreService.deviceQrInfo.LID);
				CoreService.currentDeviceLid = CoreService.deviceQrInfo.LID;
				ManagerFactory.getDeviceManager().subscribeDevice(CoreService.deviceQrInfo, true);
				// Cleared only after the subscription succeeds; on LinkusException the QR info
				// stays queued.
				CoreService.deviceQrInfo = null;
			} catch (LinkusException e) {
				e.printStackTrace();
			}
		}
	}
	
}
