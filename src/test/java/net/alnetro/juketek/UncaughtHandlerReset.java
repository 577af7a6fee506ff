package net.alnetro.juketek;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * The host's part between two tests (surefire's listener): each test makes a new application,
 * whose CrashHandler takes the thread default handler it finds as the one a crash goes on to.
 * Robolectric loads the app's classes once per sandbox, so without this reset the handlers of two
 * sandboxes take each other and a crash goes round between them. A process of its own would
 * start with the JVM's handler, which is put back here after every test.
 */
public class UncaughtHandlerReset extends RunListener {
	/**
	 * Read once, when the listener is made; it is put back after every test.
	 */
	private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

	@Override
	public void testFinished(Description description) {
		Thread.setDefaultUncaughtExceptionHandler(original);
	}
}
