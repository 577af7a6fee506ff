/*
 * Serves a List to an AdapterView: the count, items and ids come from the list, and the subclass's
 * two-argument getView builds each row.
 */
package net.alnetro.linkus.helper.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a List; subclasses build each row in getView(position, convertView).
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	public Context context;

	protected LayoutInflater inflater;

	public List<T> items;

	public BaseListAdapter(Context context, List<T> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list shows as empty, but getItem still needs a list that is not null.
		return items == null ? 0 : items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent is not passed on to subclasses.
		return getView(position, convertView);
	}

	public abstract View getView(int position, View convertView);
}
