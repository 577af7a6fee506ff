/*
 * Reloads the notification screen's alarm list whenever the user pulls the list down; the
 * refreshView argument is not read.
 */
package net.alnetro.juketek.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pull-to-refresh callback.
 */
final class NotifiRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
	final NotifiActivity activity;

	NotifiRefreshListener(NotifiActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Each pull starts a new AlarmLoadTask.
		this.activity.new AlarmLoadTask().startLoading();
	}
}
