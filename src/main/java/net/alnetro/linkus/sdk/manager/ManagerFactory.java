/*
 * Static entry point holding one instance of each manager. setEnvironment changes the XMPP host
 * and the HTTP base URL; init registers the IQ providers, shuts down the previous managers, if
 * any, and builds new ones that share one ConnectionManager. The getters return null until init
 * has run, and after a later init they return the new instances, so references kept from before
 * point at the old ones.
 */
package net.alnetro.linkus.sdk.manager;

import android.content.Context;

import java.io.File;

import net.alnetro.linkus.sdk.LinkusLogger;
import net.alnetro.linkus.sdk.cwmprpc.CwmprpcIQ;
import net.alnetro.linkus.sdk.cwmprpc.CwmprpcIQProvider;
import net.alnetro.linkus.sdk.http.HttpManager;
import net.alnetro.linkus.sdk.onboarding.OnboardingManager;

import org.jivesoftware.smack.provider.ProviderManager;

/**
 * Entry to the SDK: init creates the managers (again on each call, closing the previous
 * connection), setEnvironment picks the servers.
 */
public class ManagerFactory {
	/** The XMPP server, "host" or "host:port" (port 5222 by default). */
	static volatile String xmppHost = "xmpp.service-one.example";

	private static ConnectionManager connectionManager;
	private static RosterManager rosterManager;
	private static DeviceManager deviceManager;
	private static BlueToothDeviceManager blueToothDeviceManager;
	private static OnboardingManager onboardingManager;

	private ManagerFactory() {
	}

	/** The XMPP host ("host" or "host:port") and the HTTP base URL; "" keeps the current one. */
	public static void setEnvironment(String xmppServer, String httpBaseUrl) {
		// A null or empty argument leaves that setting unchanged.
		if (xmppServer != null && xmppServer.length() > 0) {
			xmppHost = xmppServer;
		}
		if (httpBaseUrl != null && httpBaseUrl.length() > 0) {
			// BASE_URL is a shared static, read at the time each later HTTP request is built.
			HttpManager.BASE_URL = httpBaseUrl;
		}
	}

	public static synchronized void init(Context context, File rootDir, boolean debug) {
		LinkusLogger.setDebug(debug);
		// The providers are registered on every init call, for the CWMP element and for the
		// cloud's query element.
		ProviderManager.getInstance().addIQProvider(CwmprpcIQ.ELEMENT, CwmprpcIQ.NAMESPACE, new CwmprpcIQProvider());
		ProviderManager.getInstance().addIQProvider("query", LinkusIQ.NAMESPACE, new LinkusIQ.Provider());
		// connectionManager is null only before the first init; after that the old connection and
		// the LAN links are shut down before new managers replace them.
		if (connectionManager != null) {
			connectionManager.shutdown();
			deviceManager.shutdown();
		}
		// The application context is kept by the Bluetooth and onboarding managers instead of
		// whatever context the caller passed.
		Context appContext = context.getApplicationContext();
		connectionManager = new ConnectionManager();
		rosterManager = new RosterManager(connectionManager);
		deviceManager = new DeviceManager(connectionManager);
		blueToothDeviceManager = new BlueToothDeviceManager(appContext);
		// Bluetooth roster events go to rosterManager.pairedDevices.
		blueToothDeviceManager.addBLERosterItemListener(rosterManager.pairedDevices);
		onboardingManager = new OnboardingManager(appContext);
	}

	public static ConnectionManager getConnectionManager() {
		return connectionManager;
	}

	public static RosterManager getRosterManager() {
		return rosterManager;
	}

	public static DeviceManager getDeviceManager() {
		return deviceManager;
	}

	public static BlueToothDeviceManager getBlueToothDeviceManager() {
		return blueToothDeviceManager;
	}

	public static OnboardingManager getOnboardingManager() {
		return onboardingManager;
	}
}
