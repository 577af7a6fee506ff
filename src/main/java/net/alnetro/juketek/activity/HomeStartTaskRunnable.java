package net.alnetro.juketek.activity;

/**
 * Posted so that the task starts from whatever thread runs this Runnable, not at construction
 * time. The city is captured once and passed unchanged to the weather task.
 */
final class HomeStartTaskRunnable implements Runnable {
	final HomeActivity activity;
	final String city;

	HomeStartTaskRunnable(HomeActivity activity, String city) {
		this.activity = activity;
		this.city = city;
	}

	public final void run() {
		// WeatherTask is an inner class, so it is built through the activity instance. Each run
		// creates a fresh task.
		this.activity.new WeatherTask(this.activity, city).startLoading();
	}
}
