/*
 * Shows a list of cities and filters it by typed text. The first filter run copies the adapter's
 * items into cityList, and every later run searches that copy. Narrowing and then widening the
 * query therefore still sees every city, while publishResults swaps only the matches into the
 * adapter's items.
 */
package net.alnetro.juketek.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.City;
import net.alnetro.linkus.helper.view.BaseListAdapter;
import net.alnetro.linkus.helper.view.ViewHolderHelper;

public final class CityListAdapter extends BaseListAdapter<City> implements Filterable {
    private CityFilter filter;
    private ArrayList<City> cityList;
    private final Object lock = new Object();
    
    public CityListAdapter(Context context, List<City> cities) {
        super(context, cities);
    }
    
    @Override
    public final View getView(final int position, View view) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_city_choose, null);
        }
        
        City city = getItem(position);
        ((TextView) ViewHolderHelper.get(view, R.id.name)).setText(city.name);
        return view;
    }

    @Override
    public final Filter getFilter() {
        // One filter is created on the first request and reused after that.
        if (filter == null) {
            filter = new CityFilter();
        }
        return filter;
    }

    final class CityFilter extends Filter {

        @Override
        protected final FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // The snapshot is taken only once, because after publishResults replaces items with a
            // subset, items no longer holds the full list.
            if (cityList == null) {
                synchronized (lock) {
                    cityList = new ArrayList<City>(items);
                }
            }
            
            // A null or empty query gives back a copy of every city.
            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    ArrayList<City> list = new ArrayList<City>(cityList);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                // Only the query is upper-cased, and the fields are compared as stored. A match
                // anywhere in py, name or pinyin counts: typing "bj" keeps any city whose fields
                // contain "BJ".
                String prefixString = prefix.toString().toUpperCase();

                ArrayList<City> values = cityList;
                int count = values.size();

                ArrayList<City> newValues = new ArrayList<City>(count);

                for (int i = 0; i < count; i++) {
                    City city = values.get(i);
                    if (city.py.contains(prefixString) || city.name.contains(prefixString) || city.pinyin.contains(prefixString)) {
                        newValues.add(city);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected final void publishResults(CharSequence constraint, FilterResults results) {
            items = (List<City>) results.values;
            // An empty result invalidates the data set instead of reporting a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
