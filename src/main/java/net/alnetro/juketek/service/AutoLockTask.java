/*
 * Marks CoreService as initialized, then asks the service to schedule its lock.
 */
package net.alnetro.juketek.service;

final class AutoLockTask implements Runnable {

	final CoreService service;
	
	AutoLockTask(CoreService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		CoreService.setInitialized(true);
		service.scheduleLock();
	}
}
