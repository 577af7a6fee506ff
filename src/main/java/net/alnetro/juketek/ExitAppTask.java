/*
 * Runnable that closes the SDK connection with reason "user exit app"; LinkusApplication.exitApp
 * runs it on its own thread.
 */
package net.alnetro.juketek;

import net.alnetro.linkus.sdk.manager.ManagerFactory;

final class ExitAppTask implements Runnable {

    final LinkusApplication application;

    ExitAppTask(LinkusApplication application) {
        super();
        this.application = application;
    }

    @Override
    public final void run() {
    	ManagerFactory.getConnectionManager().closeConnectionAndInvoke("user exit app");
    }

}
