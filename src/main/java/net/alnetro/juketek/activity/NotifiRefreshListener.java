package net.alnetro.juketek.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pull-to-refresh callback. The library's short interface and method names are used as they stand.
 */
final class NotifiRefreshListener implements PullToRefreshBase.c<ListView> {
	final NotifiActivity activity;

	NotifiRefreshListener(NotifiActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void a() {
		// Each pull starts a new AlarmLoadTask.
		this.activity.new AlarmLoadTask().startLoading();
	}
}
