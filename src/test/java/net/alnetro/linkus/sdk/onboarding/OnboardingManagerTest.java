/*
 * Runs both onboarding flows of OnboardingManager against a simulated device and an in-process
 * cloud server, and checks the broadcast timeout. setUp fakes the phone's Wi-Fi connection through
 * Robolectric, starts the device, and registers a listener that turns each callback into a string
 * on a blocking queue. Each test starts a flow and reads events in order with next(), then checks
 * what the device and cloud received. tearDown stops onboarding and the device and clears the
 * timeout property.
 */
package net.alnetro.linkus.sdk.onboarding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.cloud.CloudState;
import standin.http.HttpApiServer;
import standin.onboarding.OnboardingDevice;

/** Both onboarding flows against the device stand-in, and the broadcast timeout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OnboardingManagerTest {
	/**
	 * Listener callbacks may arrive on other threads, so they are queued and read in order with a
	 * blocking poll.
	 */
	private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
	private final HttpApiServer cloud = new HttpApiServer(new CloudState("cloud.test"));
	private OnboardingDevice device;
	private OnboardingManager onboarding;

	@Before
	public void setUp() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("\"Home Net\"");
		// The device is expected to learn this address as the phone's IP.
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		device = new OnboardingDevice(cloud, "ABCDE4051000001@cloud.test", 4051, "ABCDE4051000001", "qr-pw",
				"c4-cd-45-00-00-01").start();
		onboarding = new OnboardingManager(app);
		onboarding.addOnBoardingListener(new OnBoardingListener() {
			public void onBoardingSuccess(String json) {
				events.add("success " + DeviceQrInfo.parseWithJson(json).LID);
			}

			public void onBoardingError(OnboardingManager.ErrorCode code) {
				events.add("error " + code);
			}

			public void onBoardingTimeout() {
				events.add("timeout");
			}

			public void onWaitingReconnectWiFi(String ssid) {
				events.add("rejoin " + ssid);
			}

			public void onSendDeviceSearchData() {
				events.add("search");
			}

			public void onSendDeviceConfirmData() {
				events.add("confirm");
			}
		});
	}

	@After
	public void tearDown() {
		onboarding.stopOnBoarding();
		device.close();
		System.clearProperty(OnboardingManager.PROP_TIMEOUT);
	}

	/**
	 * The 20-second cap returns "nothing" so a missing event fails the assertion instead of
	 * hanging the test.
	 */
	private String next() throws InterruptedException {
		String e = events.poll(20, TimeUnit.SECONDS);
		return e == null ? "nothing" : e;
	}

	@Test
	public void broadcastCarriesTheNetworkToTheDevice() throws Exception {
		// The password has a non-ASCII letter and a space, to check it reaches the device
		// unchanged.
		onboarding.onbdStart("Home Net", "pässword 1", "aa-bb-cc-dd-ee-ff");
		assertEquals("search", next());
		assertEquals("confirm", next());
		assertEquals("success ABCDE4051000001@cloud.test", next());
		assertEquals("Home Net", device.ssid);
		assertEquals("pässword 1", device.wifiPassword);
		assertEquals("aa-bb-cc-dd-ee-ff", device.bssid);
		assertEquals("192.168.1.23", device.phoneIp);
		assertEquals(1, cloud.joinedDevices.size());
	}

	@Test
	public void broadcastTimesOutWhenNoDeviceAnswers() throws Exception {
		// Binding port 0 picks a free port; closing it leaves nothing listening there, so
		// broadcasts sent to it get no reply.
		DatagramSocket nobody = new DatagramSocket();
		System.setProperty(OnboardingManager.PROP_PORT, String.valueOf(nobody.getLocalPort()));
		nobody.close();
		// A 1500 ms onboarding timeout fires well inside next()'s 20-second wait.
		System.setProperty(OnboardingManager.PROP_TIMEOUT, "1500");
		onboarding.onbdStart("Home Net", "pw", "aa-bb-cc-dd-ee-ff");
		assertEquals("search", next());
		assertEquals("confirm", next());
		assertEquals("timeout", next());
	}

	@Test
	public void directSetupAsksToRejoinThenSucceeds() throws Exception {
		// An empty SSID makes the device refuse.
		onboarding.onbdDirectStartV2("pw", "", "aa-bb-cc-dd-ee-ff", "192.168.1.23", 5000);
		assertEquals("error DEVICE_REFUSED", next());
		// With the SSID given, the phone is first asked to rejoin that network, then success
		// follows.
		onboarding.onbdDirectStartV2("pw", "Home Net", "aa-bb-cc-dd-ee-ff", "192.168.1.23", 5000);
		assertEquals("rejoin Home Net", next());
		assertEquals("success ABCDE4051000001@cloud.test", next());
		assertEquals("pw", device.wifiPassword);
		assertEquals(1, cloud.joinedDevices.size());
	}
}
