package net.alnetro.juketek.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list with the fast-scroll thumb on (fastScrollEnabled); with a SectionIndexer adapter the
 * thumb shows and jumps to the adapter's letter sections.
 */
public class FastScrollListView extends ListView {

	/**
	 * Only the constructor used when inflating from XML exists, so the view can't be made from a
	 * context alone.
	 */
	public FastScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
