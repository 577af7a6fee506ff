/*
 * Highlights the tapped auto-lock delay option. The view id serves as the delay key, so tapping
 * the option that is already selected does nothing.
 */
package net.alnetro.juketek.activity;

import android.view.View;

/**
 * 自动上锁选项单击事件监听器
 *
 */
final class AutolockOptionClickListener implements View.OnClickListener {

	final AutolockSettingActivity activity;

	AutolockOptionClickListener(AutolockSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (v.getId() != activity.selectedDelay) {
			activity.highlightDelay(v.getId());
		}
	}

}
