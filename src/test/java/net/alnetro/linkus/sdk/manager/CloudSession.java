package net.alnetro.linkus.sdk.manager;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.Cloud;
import standin.cloud.CloudState;
import standin.device.Device;

/** Test setup: the SDK pointed at the cloud stand-in, fresh accounts and devices, and events to wait for. */
final class CloudSession {
	/**
	 * It is static so that numbers never repeat within a run, even across sessions.
	 */
	private static final AtomicInteger seq = new AtomicInteger();

	final Cloud cloud = Cloud.get();
	final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

	CloudSession() {
		ManagerFactory.setEnvironment(cloud.xmppHost(), cloud.httpBaseUrl());
		ManagerFactory.init(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getCacheDir(), true);
	}

	/** A new account; its uid and mobile number are the same fresh number. */
	CloudState.Account account() {
		// 1380000 plus four counter digits makes eleven digits, for example 13800000003 for the
		// third; past 9999 it becomes twelve.
		String mobile = String.format("1380000%04d", seq.incrementAndGet());
		return cloud.state.addAccount(mobile, "pw" + mobile, mobile);
	}

	/** A new on-line device of the type, on the account's roster with the given right. */
	Device device(int type, CloudState.Account account, int auth) {
		// Type 4051 with counter 12 gives ABCDE4051000012.
		String id = String.format("ABCDE%d%06d", type, seq.incrementAndGet());
		Device d = cloud.state.addDevice(id + "@" + cloud.state.domain, type, id, "qr" + id);
		// A null account leaves the device on no roster.
		if (account != null) {
			account.roster.put(d.lid, new CloudState.RosterEntry(d.lid, auth));
		}
		return d;
	}

	ConnectionManager login(CloudState.Account account) throws Exception {
		ManagerFactory.getConnectionManager().login(account.mobile, account.password);
		return ManagerFactory.getConnectionManager();
	}

	void waitUntil(BooleanSupplier condition, String what) throws InterruptedException {
		// The condition is checked every 20 ms, and the test fails after 10 s naming what was
		// awaited.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("in time: " + what, System.currentTimeMillis() < end);
		}
	}

	/** The next event (10 s at most); pushes held during a login come on the main thread. */
	Object next() throws InterruptedException {
		Object e = null;
		for (long end = System.currentTimeMillis() + 10000; e == null && System.currentTimeMillis() < end;) {
			// Idling the main looper delivers events posted there; polling alone would wait out
			// the full 10 s.
			shadowOf(Looper.getMainLooper()).idle();
			e = events.poll(20, TimeUnit.MILLISECONDS);
		}
		assertNotNull("an event in time", e);
		return e;
	}

	/** The next event that is a string starting with prefix, skipping others. */
	String next(String prefix) throws InterruptedException {
		while (true) {
			Object e = next();
			if (e instanceof String && ((String) e).startsWith(prefix)) {
				return (String) e;
			}
		}
	}

	/** The next event of the type, skipping others. */
	<T> T next(Class<T> type) throws InterruptedException {
		while (true) {
			Object e = next();
			if (type.isInstance(e)) {
				return type.cast(e);
			}
		}
	}
}
