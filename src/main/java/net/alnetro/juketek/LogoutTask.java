/*
 * Thread started last by LinkusApplication.logout; it unsubscribes the local device, then closes
 * the connection with reason "user logout".
 */
package net.alnetro.juketek;

import net.alnetro.linkus.sdk.manager.ManagerFactory;

final class LogoutTask extends Thread {

    final LinkusApplication application;

    LogoutTask(LinkusApplication application) {
        super();
        this.application = application;
    }

    @Override
    public final void run() {
    	ManagerFactory.getDeviceManager().unSubscibeLocalDevice();
    	ManagerFactory.getConnectionManager().closeConnectionAndInvoke("user logout");
    }
}
