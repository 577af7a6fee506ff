package net.alnetro.juketek.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that keeps the header of the expanded group being scrolled through drawn
 * at its top; the next group's header pushes it up as it arrives.
 */
public class FloatingGroupExpandableListView extends ExpandableListView {

	private View floatingGroupView;

	public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children, so the floating header sits on top of them.
		super.dispatchDraw(canvas);
		ExpandableListAdapter adapter = getExpandableListAdapter();
		int first = getFirstVisiblePosition();
		long position = getExpandableListPosition(first);
		// List header views have no group; a group's own header fully in view needs no copy.
		if (adapter == null || getChildCount() == 0 || getPackedPositionType(position) == PACKED_POSITION_TYPE_NULL) {
			return;
		}
		int group = getPackedPositionGroup(position);
		if (!isGroupExpanded(group) || (getPackedPositionType(position) == PACKED_POSITION_TYPE_GROUP
				&& getChildAt(0).getTop() >= getPaddingTop())) {
			return;
		}
		// The last header is passed back as convertView, so no new view is built on each frame.
		floatingGroupView = adapter.getGroupView(group, true, floatingGroupView, this);
		// Width matches the list's content area; the header's own layout decides its height.
		floatingGroupView.measure(MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = floatingGroupView.getMeasuredHeight();
		floatingGroupView.layout(0, 0, floatingGroupView.getMeasuredWidth(), height);
		int top = getPaddingTop();
		if (group + 1 < adapter.getGroupCount()) {
			// The next header's index among the visible children; when it is outside them, it
			// can't push.
			int next = getFlatListPosition(getPackedPositionForGroup(group + 1)) - first;
			if (next >= 0 && next < getChildCount()) {
				// Height 40 with the next header's top at 30 gives top -10, sliding the header up
				// 10 pixels.
				top = Math.min(top, getChildAt(next).getTop() - height);
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), top);
		floatingGroupView.draw(canvas);
		canvas.restore();
	}
}
