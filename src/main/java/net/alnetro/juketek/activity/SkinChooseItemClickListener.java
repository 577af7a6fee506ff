package net.alnetro.juketek.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * Ticks the tapped skin; the other rows are rebound so only one stays ticked.
 */
final class SkinChooseItemClickListener implements AdapterView.OnItemClickListener {

	final SkinChooseActivity activity;

	SkinChooseItemClickListener(SkinChooseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.skinAdapter.updateSelection(true, view, position);
		// Every row is rebound by this redraw, which is what clears the tick on the previously
		// chosen row.
		activity.skinAdapter.notifyDataSetChanged();
	}
}
