package net.alnetro.juketek.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * Vertical scroll of the skin detail. A touch that starts on the download area (the click area
 * set by the detail screen) goes to that area instead of scrolling the detail.
 */
public class SkinMgrDetailSrcollView extends ScrollView {

	private View downloadInfoView;
	private boolean touchOnDownload;

	public SkinMgrDetailSrcollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDonwloadInfoView(View view) {
		downloadInfoView = view;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int[] origin = new int[2];
		if (downloadInfoView != null && downloadInfoView.isShown()) {
			downloadInfoView.getLocationOnScreen(origin);
			// The hit test runs only on DOWN. The rest of the gesture follows that decision.
			if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
				touchOnDownload = ev.getRawX() >= origin[0] && ev.getRawX() < origin[0] + downloadInfoView.getWidth()
						&& ev.getRawY() >= origin[1] && ev.getRawY() < origin[1] + downloadInfoView.getHeight();
			}
		} else {
			// With no area, or a hidden one, every touch scrolls the detail.
			touchOnDownload = false;
		}
		if (!touchOnDownload) {
			return super.dispatchTouchEvent(ev);
		}
		MotionEvent event = MotionEvent.obtain(ev);
		// Turns the event into coordinates local to the download area: screen position minus the
		// area's screen origin. For example, raw x 300 with origin 250 gives x 50.
		event.offsetLocation(ev.getRawX() - ev.getX() - origin[0], ev.getRawY() - ev.getY() - origin[1]);
		boolean handled = downloadInfoView.dispatchTouchEvent(event);
		// Only the copy is recycled; ev is left untouched.
		event.recycle();
		return handled;
	}
}
