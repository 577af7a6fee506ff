package net.alnetro.juketek.activity;

/**
 * Posted so that the task starts from whatever thread runs this Runnable, not at construction
 * time. The device id is captured once and passed unchanged.
 */
final class HomeStartTaskRunnable implements Runnable {
	final HomeActivity activity;
	final String deviceId;

	HomeStartTaskRunnable(HomeActivity activity, String deviceId) {
		this.activity = activity;
		this.deviceId = deviceId;
	}

	public final void run() {
		// HomeStartTask is an inner class, so it is built through the activity instance. Each run
		// creates a fresh task.
		this.activity.new HomeStartTask(this.activity, deviceId).execute();
	}
}
