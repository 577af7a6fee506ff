package net.alnetro.juketek.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;

import net.alnetro.juketek.bean.SkinInfo;
import net.alnetro.juketek.db.dao.RosterItemDao;
import net.alnetro.juketek.db.tables.RosterItemTableColumns;

/**
 * Title "confirm": the chosen skin becomes the device's skin (the roster change reloads an open
 * device page) and goes back to the caller under "skin_info".
 */
final class SkinChooseConfirmClickListener implements View.OnClickListener {

	final SkinChooseActivity activity;

	SkinChooseConfirmClickListener(SkinChooseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		SkinInfo skin = activity.skinAdapter.getSelectedSkin();
		// With no skin selected, nothing is saved and no result is set. The caller then gets no
		// skin_info extra.
		if (skin != null) {
			ContentValues values = new ContentValues();
			values.put(RosterItemTableColumns.KEY_ROSTER_ITEM_SKIN_ID, skin.skin_id);
			RosterItemDao.updateRosterItem(activity.deviceLid, values);
			Intent data = new Intent();
			data.putExtra("skin_info", skin);
			// The result must be set before finishing, or the caller would not receive it.
			activity.setResult(Activity.RESULT_OK, data);
		}
		activity.finishWithAnim();
	}
}
