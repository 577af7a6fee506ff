/*
 * Pager adapter over a fixed list of fragments with a parallel list of tab titles: page i shows
 * fragments[i] under titles[i]. The page count comes from the fragment list, so titles needs at
 * least as many entries. The constructor is protected, limiting construction to this package and
 * subclasses.
 */
package net.alnetro.juketek.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class WebRTCHistoryPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments;
	private ArrayList<String> titles;

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}

	@Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {  
		return this.fragments.size();
    }

	protected WebRTCHistoryPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<String> titles) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}

}
