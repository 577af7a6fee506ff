/*
 * Lets the user choose which roster items are favorites, keeping no more than seven. onCreate
 * loads every roster item into rosterItems, clears the favorite flag on any past the seventh, and
 * binds RosterAdapter to a fast-scrolling list indexed by "#" and A to Z. The item click listener
 * and the confirm button share the same rosterItems list. SaveFavoritesTask then writes each
 * item's flag to the database and closes with RESULT_OK.
 */
package net.alnetro.juketek.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;

import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.db.dao.RosterItemDao;
import net.alnetro.juketek.util.StringMatcher;
import net.alnetro.juketek.view.FastScrollListView;
import net.alnetro.juketek.view.avatar.AvatarLoader;
import net.alnetro.linkus.helper.app.DataLoader;
import net.alnetro.linkus.sdk.LinkusException;

/**
 * 收藏设置
 * 
 */
public class AddFavoriteActivity extends BaseActivity {
	private FastScrollListView listView;
	/**
	 * The in-memory flags are the pending edits; nothing reaches the database until
	 * SaveFavoritesTask runs.
	 */
	ArrayList<RosterItemDB> rosterItems;
	int favoriteCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_favorite);
		initTitleBar();
		DaoProvider.getRosterDao();
		rosterItems = RosterItemDao.getAllRosterItems();

		// Keeps the first seven favorites in list order. Example: with nine favorites, the eighth
		// raises the count to 8, is unmarked, and the count drops back to 7; the ninth does the
		// same, so favoriteCount ends at 7.
		for (RosterItemDB rosterItemDB : rosterItems) {
			if (rosterItemDB.favorite) {
				favoriteCount++;
                if (favoriteCount > 7) {
                	rosterItemDB.favorite = false;
                	favoriteCount--;
                }
			}
		}

		RosterAdapter rosterAdapter = new RosterAdapter(this);
		listView = (FastScrollListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(new AddFavoriteItemClickListener(this));
		listView.setAdapter(rosterAdapter);
		listView.setFastScrollEnabled(true);
	}

	@Override
	public void onRetry() {
	}

	public final class ViewHolder {
		public ImageView avatarView;
		public TextView nicknameView;
		public CheckBox checkBox;
	}

	/**
	 * Roster适配器
	 */
	private final class RosterAdapter extends BaseAdapter implements SectionIndexer {
		/**
		 * Section i is the character at index i; section 0, "#", stands for names whose spelling
		 * starts with a digit.
		 */
		private String indexChars = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		public AvatarLoader avatarLoader = AvatarLoader.getInstance();

		private LayoutInflater inflater;

		public RosterAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return rosterItems.size();
		}

		@Override
		public Object getItem(int position) {
			return getRosterItem(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		private RosterItemDB getRosterItem(int position) {
			return rosterItems.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.add_favorite_item, null);
				holder = new ViewHolder();
				holder.avatarView = (ImageView) convertView.findViewById(R.id.item_img);
				holder.nicknameView = (TextView) convertView.findViewById(R.id.nickname);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Both branches set the box because a recycled row still shows the previous item's
			// state.
			if (getRosterItem(position).favorite) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			holder.nicknameView.setText(getRosterItem(position).displayName);
			avatarLoader.displayAvatar(getRosterItem(position), holder.avatarView);

			return convertView;
		}

		@Override
		public int getPositionForSection(int section) {
			// Scans from the requested section down to section 0 and returns the first item whose
			// compareSpell matches that letter, or any digit for section 0; items with an empty
			// spelling are skipped. Example: tapping "C" with no C names but some B names returns
			// the first B item's position.
			for (int i = section; i >= 0; i--) {
				for (int j = 0; j < getCount(); j++) {
					if (getRosterItem(j).compareSpell.length() > 0) {
						if (i == 0) { // For numeric section
							for (int k = 0; k <= 9; k++) {
								if (StringMatcher.isPrefixMatch(
										String.valueOf(getRosterItem(j).compareSpell.charAt(0)), String.valueOf(k)))
									return j;
							}
						} else {
							if (StringMatcher.isPrefixMatch(
									String.valueOf(getRosterItem(j).compareSpell.charAt(0)), String.valueOf(indexChars
											.charAt(i))))
								return j;
						}
					}
				}
			}
			// No item matched even the digit section, so the list goes to the top.
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		@Override
		public Object[] getSections() {
			// Builds one single-character string per index character, 27 in all, in the same order
			// getPositionForSection uses.
			String[] sections = new String[indexChars.length()];
			for (int i = 0; i < indexChars.length(); i++)
				sections[i] = String.valueOf(indexChars.charAt(i));
			return sections;
		}
	}

	@Override
	public void initTitleBar() {
		super.initTitleBar();
		super.setFunText(R.string.confirm);
		super.setTitleResource(R.string.manage_favorites);
		funcButton.setOnClickListener(new AddFavoriteClickListener(this));
	}

	final class SaveFavoritesTask extends DataLoader {

		public SaveFavoritesTask() {
			super(AddFavoriteActivity.this);
		}

		@Override
		protected void onPreLoad() {
			super.onPreLoad();
			showLoading();
			// The button stays disabled until onDataLoaded, so a second tap cannot start another
			// save while one is running.
			funcButton.setEnabled(false);
		}

		@Override
		protected Object loadData() {
			// Every item is written, not only the changed ones, so the trimming done in onCreate
			// is saved too.
			for (RosterItemDB rosterItem : rosterItems) {
				DaoProvider.getRosterDao();
				RosterItemDao.setFavorite(rosterItem.LID, rosterItem.favorite);

			}
			return null;
		}

		@Override
		protected final void onDataLoaded(Object data) {
			// A null result counts as success: RESULT_OK is set for the caller and the screen
			// closes, while a LinkusException is shown and keeps the screen open.
			final LinkusException lastError = (LinkusException) data;
			super.onDataLoaded(lastError);
			hideLoading();
			funcButton.setEnabled(true);
			if (lastError == null) {
				setResult(RESULT_OK);
				finishWithAnim();
			} else {
				showError(lastError);
			}
		}
	}

}
