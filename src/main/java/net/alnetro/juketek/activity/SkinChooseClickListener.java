package net.alnetro.juketek.activity;

import android.view.View;

/**
 * "Download more" opens the skin manager for the device type.
 */
final class SkinChooseClickListener implements View.OnClickListener {

	final SkinChooseActivity activity;

	SkinChooseClickListener(SkinChooseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// The tapped view is ignored, so any view given this listener opens the skin manager.
		activity.openSkinManager();
	}
}
