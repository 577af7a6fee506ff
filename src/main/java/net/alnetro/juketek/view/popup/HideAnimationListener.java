package net.alnetro.juketek.view.popup;

import android.view.animation.Animation;

/**
 * Closes the popup window once the slide-out that hide() starts has finished.
 */
final class HideAnimationListener implements Animation.AnimationListener {

	final BasePopup popup;

	HideAnimationListener(BasePopup basePopup) {
		this.popup = basePopup;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// Dismissed only when the slide-out ends, so the whole animation plays.
		popup.popupWindow.dismiss();
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}
}
