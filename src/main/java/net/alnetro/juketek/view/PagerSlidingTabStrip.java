/*
 * Builds one equal-width TextView tab for each page of the ViewPager's adapter and keeps tabs and
 * pager in step both ways. A click reads the page index from the tab's tag and sets the pager's
 * current item; the pager's page-selected callback recolours every tab. setViewPager must come
 * after the pager has its adapter.
 */
package net.alnetro.juketek.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.alnetro.juketek.R;

/**
 * One tab per page title of a ViewPager: tapping a tab opens its page, and the title of the page
 * shown is coloured.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener,
		View.OnClickListener {

	private LinearLayout tabsContainer;
	private ViewPager pager;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Lets the weight-1 tabs stretch across the strip's full width.
		setFillViewport(true);
		tabsContainer = new LinearLayout(context);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// Adds this strip as a listener on every call.
		pager.addOnPageChangeListener(this);
		// Clears the old tabs so a repeat call does not stack a second set.
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTag(i);
			tab.setOnClickListener(this);
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		// Colours the current page's tab at once, because the pager reports only later selections.
		onPageSelected(pager.getCurrentItem());
	}

	@Override
	public void onClick(View v) {
		// The tag is the boxed page index set in setViewPager.
		pager.setCurrentItem((Integer) v.getTag());
	}

	@Override
	public void onPageSelected(int position) {
		// Child i is tab i, so only the tab at position gets the base colour.
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(getResources().getColor(
					i == position ? R.color.base_color : R.color.text_gray));
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
