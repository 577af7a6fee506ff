package net.alnetro.juketek.fragment;

import net.alnetro.juketek.activity.BaseActivity;

/**
 * Starts MainFragment's WeatherLoadTask with the stored text. It needs the host activity as a
 * BaseActivity.
 */
final class MainTaskRunnable implements Runnable {
	final MainFragment fragment;

	public final void run() {
		(fragment.new WeatherLoadTask((BaseActivity) fragment.getActivity(), text)).startLoading();
	}

	MainTaskRunnable(MainFragment fragment, String text) {
		this.fragment = fragment;
		this.text = text;
	}

	final String text;
}
