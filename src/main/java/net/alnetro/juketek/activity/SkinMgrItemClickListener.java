/*
 * Starts SkinMgrDetailActivity through the list screen's animated start, passing the skin at the
 * tapped adapter position under the extra "skin_info". The cast requires the list adapter to hold
 * a SkinInfo at every position.
 */
package net.alnetro.juketek.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import net.alnetro.juketek.bean.SkinInfo;

/**
 * Opens the detail screen of the tapped skin.
 */
final class SkinMgrItemClickListener implements AdapterView.OnItemClickListener {

	final SkinMgrListActivity activity;

	SkinMgrItemClickListener(SkinMgrListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(activity, SkinMgrDetailActivity.class);
		intent.putExtra("skin_info", (SkinInfo) activity.skinAdapter.getItem(position));
		activity.startActivityWithAnim(intent);
	}
}
