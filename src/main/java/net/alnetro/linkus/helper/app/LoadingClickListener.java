/*
 * Turns a tap on the loading overlay into a retry: only when the icon exists but is not visible,
 * as after showLoadingTextOnly, does it show the spinner again and call onRetry.
 */
package net.alnetro.linkus.helper.app;

import android.view.View;

final class LoadingClickListener implements View.OnClickListener {

	final AbstractActivity activity;
	
	LoadingClickListener(AbstractActivity activity) {
		
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		
		if (this.activity.loadingIcon != null && 
				this.activity.loadingIcon.getVisibility() != View.VISIBLE) {

			// 重新开始显示loading图标
			this.activity.showLoading();
			// loading图标的点击事件
			this.activity.onRetry();
		}
	}
}
