package net.alnetro.linkus.helper.view;

import android.util.SparseArray;
import android.view.View;

/**
 * Caches the child views of a list row in a SparseArray kept as the row's tag.
 */
public final class ViewHolderHelper {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		// The row's tag must be free for this cache; any other tag object makes this cast fail.
		SparseArray<View> views = (SparseArray<View>) convertView.getTag();
		if (views == null) {
			views = new SparseArray<View>();
			convertView.setTag(views);
		}
		View child = views.get(id);
		if (child == null) {
			child = convertView.findViewById(id);
			views.put(id, child);
		}
		return (T) child;
	}
}
