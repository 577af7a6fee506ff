/*
 * Wraps another expandable-list adapter and forwards nearly every call to it, adding two things on
 * the way. It keeps a per-position record of which groups are expanded; getGroupView,
 * onGroupExpanded and onGroupCollapsed write to it, and isGroupExpanded reads it back. It also
 * resets recycled group header views that were tagged as having their visibility changed. Data-set
 * observers are registered on the wrapped adapter, so change notifications raised through either
 * object reach the same listeners. A section indexer can be stored and returned alongside.
 */
package net.alnetro.juketek.view;

import android.database.DataSetObserver;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.SectionIndexer;

import net.alnetro.juketek.R;

/**
 * wrap the ExpandableListAdapter
 * <li>keep the expand states.
 * <li>restore the visibility of recycled group header views.
 */
public final class GroupedListAdapterWrapper extends BaseExpandableListAdapter {

	/**
	 * Held only for callers through the getter and setter; no adapter method here reads it.
	 */
	private SectionIndexer sectionIndexer;

	/** the original adapter */
	private final BaseExpandableListAdapter adapter;

	/** to keep the expaned states. */
	private final SparseBooleanArray expandedStates;

	public GroupedListAdapterWrapper(BaseExpandableListAdapter adapter) {
		this.adapter = adapter;
		expandedStates = new SparseBooleanArray();
	}

	public final SectionIndexer getSectionIndexer() {
		return sectionIndexer;
	}

	public final void setSectionIndexer(SectionIndexer sectionIndexer) {
		this.sectionIndexer = sectionIndexer;
	}

	/**
	 * Observers go to the wrapped adapter rather than this object's own list. That is why
	 * notifyDataSetChanged and notifyDataSetInvalidated below also delegate: both must reach those
	 * same observers.
	 */
	@Override
	public final void registerDataSetObserver(DataSetObserver observer) {
		adapter.registerDataSetObserver(observer);
	}

	@Override
	public final void unregisterDataSetObserver(DataSetObserver observer) {
		adapter.unregisterDataSetObserver(observer);
	}

	@Override
	public final void notifyDataSetInvalidated() {
		adapter.notifyDataSetInvalidated();
	}

	@Override
	public final void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public final int getGroupCount() {
		return adapter.getGroupCount();
	}

	@Override
	public final int getChildrenCount(int groupPosition) {
		return adapter.getChildrenCount(groupPosition);
	}

	@Override
	public final Object getGroup(int groupPosition) {
		return adapter.getGroup(groupPosition);
	}

	@Override
	public final Object getChild(int groupPosition, int childPosition) {
		return adapter.getChild(groupPosition, childPosition);
	}

	@Override
	public final long getGroupId(int groupPosition) {
		return adapter.getGroupId(groupPosition);
	}

	@Override
	public final long getChildId(int groupPosition, int childPosition) {
		return adapter.getChildId(groupPosition, childPosition);
	}

	@Override
	public final boolean hasStableIds() {
		return adapter.hasStableIds();
	}

	@Override
	public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled header may have been hidden elsewhere and tagged true; it is made visible
		// again before reuse. The tag is cleared in every case, so a later reuse does not act on a
		// stale flag. A view with no tag, or tagged false, keeps its current visibility.
		if (convertView != null) {
			final Object tag = convertView.getTag(R.id.fgelv_tag_changed_visibility);
			if (tag instanceof Boolean) {
				if ((Boolean) tag) {
					convertView.setVisibility(View.VISIBLE);
				}
			}
			convertView.setTag(R.id.fgelv_tag_changed_visibility, null);
		}
		// keep expand states
		expandedStates.put(groupPosition, isExpanded);
		return adapter.getGroupView(groupPosition, isExpanded, convertView, parent);
	}

	@Override
	public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return adapter.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
	}

	@Override
	public final boolean isChildSelectable(int groupPosition, int childPosition) {
		return adapter.isChildSelectable(groupPosition, childPosition);
	}

	@Override
	public final boolean areAllItemsEnabled() {
		return adapter.areAllItemsEnabled();
	}

	@Override
	public final boolean isEmpty() {
		return adapter.isEmpty();
	}

	@Override
	public final void onGroupExpanded(int groupPosition) {
		// keep expand states
		expandedStates.put(groupPosition, true);
		adapter.onGroupExpanded(groupPosition);
	}

	@Override
	public final void onGroupCollapsed(int groupPosition) {
		// keep expand states
		expandedStates.put(groupPosition, false);
		adapter.onGroupCollapsed(groupPosition);
	}

	@Override
	public final long getCombinedGroupId(long groupId) {
		return adapter.getCombinedGroupId(groupId);
	}

	@Override
	public final long getCombinedChildId(long groupId, long childId) {
		return adapter.getCombinedChildId(groupId, childId);
	}

	@Override
	public final int getGroupType(int groupPosition) {
		return adapter.getGroupType(groupPosition);
	}

	@Override
	public final int getGroupTypeCount() {
		return adapter.getGroupTypeCount();
	}

	@Override
	public final int getChildType(int groupPosition, int childPosition) {
		return adapter.getChildType(groupPosition, childPosition);
	}

	@Override
	public final int getChildTypeCount() {
		return adapter.getChildTypeCount();
	}

	/**
	 * Returns false for any position never seen through getGroupView, onGroupExpanded or
	 * onGroupCollapsed, since the sparse array's lookup yields false for missing keys; for
	 * example, before the first header is bound every group reads as collapsed.
	 */
	public final boolean isGroupExpanded(int groupPosition) {
		final Boolean isExpanded = expandedStates.get(groupPosition);
		return isExpanded != null ? isExpanded : false;
	}
}
