/*
 * List adapter for popup menu rows: each string in the constructor's list is shown in one text
 * view. The row holder is stored as the view's tag, so recycled rows skip findViewById.
 */
package net.alnetro.juketek.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.alnetro.juketek.R;

public final class PopupItemAdapter extends BaseAdapter
{
  Context context;
  private List<String> items = new ArrayList<String>();

  public PopupItemAdapter(Context context, List<String> items)
  {
    this.context = context;
    // Keeps a reference to the caller's list rather than a copy.
    this.items = items;
  }

  @Override
  public final int getCount()
  {
    return this.items.size();
  }

  @Override
  public final Object getItem(int position)
  {
    return this.items.get(position);
  }

  @Override
  public final long getItemId(int position)
  {
    // Every row reports id 0, so ids cannot tell rows apart.
    return 0L;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    PopupItemHolder holder;
    if (convertView == null)
    {
      convertView = LayoutInflater.from(this.context).inflate(R.layout.item_pop, null);
      holder = new PopupItemHolder();
      holder.nameText = ((TextView)convertView.findViewById(R.id.tv));
      convertView.setTag(holder);
    }
    else
    {
      holder = (PopupItemHolder)convertView.getTag();
    }
    holder.nameText.setText(this.items.get(position).toString());
    return convertView;
  }

  /**
   * Caches the row's text view between binds of a recycled row.
   */
  final class PopupItemHolder
  {
    TextView nameText;
  }
}
