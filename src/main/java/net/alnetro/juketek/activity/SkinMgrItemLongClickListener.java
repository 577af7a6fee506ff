package net.alnetro.juketek.activity;

import android.view.View;
import android.widget.AdapterView;

import net.alnetro.juketek.R;
import net.alnetro.juketek.view.popup.BasePopup;

/**
 * Long press on a skin row shows the option menu (set as default / delete); the chosen row id
 * goes to a SkinItemClickListener made for that row.
 */
final class SkinMgrItemLongClickListener implements AdapterView.OnItemLongClickListener, View.OnClickListener {

	final SkinMgrListActivity activity;
	private BasePopup menu;
	private SkinItemClickListener itemListener;

	SkinMgrItemLongClickListener(SkinMgrListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The menu is built once on the first long press and reused afterwards. Only the target
		// row changes between presses.
		if (menu == null) {
			menu = new BasePopup(activity);
			View sheet = menu.inflater.inflate(R.layout.popup_skin_menu, menu.contentView, true);
			sheet.findViewById(R.id.fun_btn).setOnClickListener(this);
			sheet.findViewById(R.id.del_btn).setOnClickListener(this);
			sheet.findViewById(R.id.cancel_btn).setOnClickListener(this);
		}
		// A fresh item listener on each press binds the menu buttons to this row's position and
		// view.
		itemListener = new SkinItemClickListener(this, position, view);
		menu.show();
		// Returning true consumes the long press, so no ordinary item click follows it.
		return true;
	}

	@Override
	public final void onClick(View v) {
		// Cancel only closes the menu. The other two buttons pass their view id on as the chosen
		// option.
		if (v.getId() != R.id.cancel_btn) {
			itemListener.onIndexChanged(v.getId());
		}
		menu.hide();
	}
}
