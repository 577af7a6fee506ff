/*
 * Retries CoreService's login for up to two passes, one second apart, while
 * LinkusApplication.isLogined() is true. On each pass with a network available, it returns at once
 * if the connection is already logged in and otherwise calls login. Error code -1007 shuts down
 * CoreService's executor and ends the task, while other failures are logged and retried on the
 * next pass.
 */
package net.alnetro.juketek.service;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.bean.User;
import net.alnetro.linkus.helper.NetworkHelper;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.manager.ManagerFactory;

final class RecoverLoginTask implements Runnable {
	final CoreService service;

	RecoverLoginTask(CoreService service) {
		this.service = service;
	}

	public final void run() {
		int count = 0;
		while (count < 2 && LinkusApplication.isLogined()) {
			User user = LinkusApplication.getCurrentUser();
			if (NetworkHelper.isNetworkAvailable(service)) {
				if (ManagerFactory.getConnectionManager().isLogin()){
					return;
				}
					
				CoreService.logger.i("recoverLogin..." + count + "....");
				try {
					ManagerFactory.getConnectionManager().login(user.username,
							user.password);
				} catch (LinkusException e) {
					if (e.getCode() == -1007) {
						CoreService.shutdownExecutor();
						return;
					}
					CoreService.logger.e(e);
				} catch (Throwable e) {
					CoreService.logger.e(e);
				}
			}
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				CoreService.logger.e(e);
			}
			count++;
		}
	}
}
