/*
 * Full-screen popup base whose content panel slides in from the bottom. The constructor builds the
 * root layout and PopupWindow through initView, then loads the two slide animations. show()
 * displays the window over the activity's decor view and animates the panel in. hide() starts the
 * slide-out, whose end is handled by HideAnimationListener. A tap on the root and the back key
 * both call hide().
 */
package net.alnetro.juketek.view.popup;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import net.alnetro.juketek.R;

public class BasePopup {

	public LinearLayout contentView;
	public RelativeLayout rootView;
	public PopupWindow popupWindow;
	public Activity activity;
	public Resources resources;
	public LayoutInflater inflater;
	private Animation showAnimation, hideAnimation;

	public BasePopup(Activity activity) {
		this.activity = activity;
		this.resources = activity.getResources();
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
		hideAnimation = AnimationUtils.loadAnimation(this.activity,
				R.anim.slide_out_to_bottom);

		hideAnimation.setAnimationListener(new HideAnimationListener(this));
		showAnimation = AnimationUtils.loadAnimation(this.activity,
				R.anim.slide_in_from_bottom);
	}

	private void initView() {
		if (popupWindow == null) {

			rootView = (RelativeLayout) inflater.inflate(
					R.layout.action_sheet_base, null);
			contentView = (LinearLayout) rootView
					.findViewById(R.id.action_sheet_contentView);

			rootView.setOnClickListener(new PopupDismissListener(this));

			// The root must be focusable in touch mode to receive key events, so that
			// PopupKeyListener can catch the back key.
			rootView.setFocusableInTouchMode(true);
			rootView.setOnKeyListener(new PopupKeyListener(this));

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			// Match-parent in both directions and focusable, so the window covers the whole
			// activity and takes key input from it.
			popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			popupWindow.setFocusable(true);
			popupWindow.setAnimationStyle(R.style.PopupAnimation);
		}
	}

	public final void hide() {
		// Only starts the slide-out animation; this method does not dismiss the window itself.
		if (contentView != null) {
			contentView.startAnimation(hideAnimation);
		}
	}

	public final void show() {
		if (popupWindow == null) {
			initView();
		}
		popupWindow.showAtLocation(activity.getWindow().getDecorView(),
				Gravity.NO_GRAVITY, 0, 0);
		if (contentView != null)
			contentView.startAnimation(showAnimation);
	}

}
