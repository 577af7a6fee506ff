/*
 * Sends a click on the title bar's back button to the activity's handleBack, so it behaves like
 * the back key.
 */
package net.alnetro.linkus.helper.app;

import android.view.View;

final class BackClickListener implements View.OnClickListener {

	final AbstractActivity activity;
	
	BackClickListener(AbstractActivity activity) {
		
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		
		this.activity.handleBack();
	}
}
