package net.alnetro.linkus.sdk;

import android.util.Log;

/**
 * Log lines under one tag. d and v are written only in debug mode (ManagerFactory.init);
 * a Throwable is written with its stack trace.
 */
public class LinkusLogger {
	/**
	 * Volatile, so a setDebug call on one thread takes effect for loggers on every thread; it is
	 * on until turned off.
	 */
	static volatile boolean debug = true;

	private final String tag;

	private LinkusLogger(String tag) {
		this.tag = tag;
	}

	public static LinkusLogger getLogger(String tag) {
		return new LinkusLogger(tag);
	}

	public static void setDebug(boolean on) {
		debug = on;
	}

	private static String text(Object o) {
		// A null argument is logged as "null".
		return o instanceof Throwable ? Log.getStackTraceString((Throwable) o) : String.valueOf(o);
	}

	public void d(Object o) {
		if (debug) {
			Log.d(tag, text(o));
		}
	}

	public void v(Object o) {
		if (debug) {
			Log.v(tag, text(o));
		}
	}

	public void i(Object o) {
		Log.i(tag, text(o));
	}

	public void w(Object o) {
		Log.w(tag, text(o));
	}

	public void e(Object o) {
		Log.e(tag, text(o));
	}
}
