/*
 * Shows one ImageView per snapshot URL in a scrollable row, each loaded with the shared
 * ImageLoader options. The detail scroll view and the page pager are passed in from outside. While
 * a gesture on the strip is under way, it asks both of them not to intercept touches, and it frees
 * them on up or cancel.
 */
package net.alnetro.juketek.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.alnetro.juketek.view.avatar.ImageOptions;

/**
 * Sideways strip of skin snapshots. While it is dragged, neither the page pager nor the detail
 * scroll takes the gesture over.
 */
public class SkinMgrDetailShotHorSrcollView extends HorizontalScrollView {

	private LinearLayout shotsLayout;
	private SkinMgrDetailSrcollView detailSrcollView;
	private ViewPager viewPager;

	public SkinMgrDetailShotHorSrcollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		shotsLayout = new LinearLayout(context);
		// Wrap-content width lets the row grow wider than the strip so it can scroll.
		addView(shotsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setDetailSrcollView(SkinMgrDetailSrcollView view) {
		detailSrcollView = view;
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
	}

	public void setSnapshots(String[] urls) {
		// Clears the old shots first; a null array leaves the strip empty.
		shotsLayout.removeAllViews();
		if (urls == null) {
			return;
		}
		for (String url : urls) {
			ImageView shot = new ImageView(getContext());
			// Keeps each shot's aspect ratio at the row's height.
			shot.setAdjustViewBounds(true);
			shotsLayout.addView(shot, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			ImageLoader.getInstance().displayImage(url, shot, ImageOptions.getDefaultOptions());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// True for down, move and pointer events; up or cancel gives false, which frees both
		// parents again.
		boolean dragging = ev.getActionMasked() != MotionEvent.ACTION_UP
				&& ev.getActionMasked() != MotionEvent.ACTION_CANCEL;
		if (viewPager != null) {
			viewPager.requestDisallowInterceptTouchEvent(dragging);
		}
		if (detailSrcollView != null) {
			detailSrcollView.requestDisallowInterceptTouchEvent(dragging);
		}
		return super.onTouchEvent(ev);
	}
}
