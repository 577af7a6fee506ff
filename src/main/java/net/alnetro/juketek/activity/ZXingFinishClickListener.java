/*
 * Finishes the scan screen on any click, without setting a result or starting another screen.
 */
package net.alnetro.juketek.activity;

import android.view.View;

/**
 * 点击后关闭当前Activity
 *
 */
final class ZXingFinishClickListener implements View.OnClickListener {

	final ZXingCaptureActivity activity;

	ZXingFinishClickListener(ZXingCaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
