/*
 * Builds a swipeable pager of favorite roster items. onCreate copies the favorites once, in the
 * order getAllRosterItems returns them, into the list the adapter reads for its count and pages,
 * then moves to the entry whose LID matches the "lid" extra. Each page shows the item's display
 * name and avatar, and a tap opens that item with DevicesActivity. The list is never reloaded
 * while the screen is open.
 */
package net.alnetro.juketek.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.db.dao.RosterItemDao;
import net.alnetro.juketek.view.avatar.AvatarLoader;

/**
 * The favorite devices, one page each, to slide between; it opens on the device of extra "lid",
 * and a tap on a page opens that device.
 */
public class SliderActivity extends BaseActivity {

	final ArrayList<RosterItemDB> favorites = new ArrayList<RosterItemDB>();
	ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slider);
		initTitleBar();
		for (RosterItemDB item : RosterItemDao.getAllRosterItems()) {
			if (item.favorite) {
				favorites.add(item);
			}
		}
		pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new FavoritePagerAdapter());
		String lid = getIntent().getStringExtra("lid");
		// If the extra is missing or no favorite has that LID, the pager stays on the first page.
		// With duplicate LIDs the last match wins.
		for (int i = 0; i < favorites.size(); i++) {
			if (favorites.get(i).LID.equals(lid)) {
				pager.setCurrentItem(i);
			}
		}
	}

	@Override
	public final void initTitleBar() {
		super.initTitleBar();
		super.setTitleResource(R.string.favorite_devices);
		super.hideFunButton();
	}

	private final class FavoritePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return favorites.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final RosterItemDB item = favorites.get(position);
			// Inflated without attaching to the container and added by hand below, so destroyItem
			// removes exactly the view returned here.
			View page = getLayoutInflater().inflate(R.layout.favorite_item, container, false);
			((TextView) page.findViewById(R.id.nickname)).setText(item.displayName);
			AvatarLoader.getInstance().displayAvatar(item, (ImageView) page.findViewById(R.id.item_img));
			page.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openDeviceData(item, DevicesActivity.class);
				}
			});
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
