/*
 * Menu popup built on BaseListPopup, whose constructor calls the initViews override to install the
 * fixed rows. The three-argument constructor then puts in an adapter of ListPopupItem rows, each
 * colored by its colorRes. It also clears the click listener until setItemListener links a
 * listener back to this popup.
 */
package net.alnetro.juketek.view.popup;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.activity.BaseActivity;
import net.alnetro.juketek.adapter.PopupItemAdapter;
import net.alnetro.linkus.helper.view.popup.BaseListPopup;

/**
 * Fixed three-row menu whose row order matches the position cases in ListPopupItemListener; or,
 * built with a list of ListPopupItem, a menu of those rows whose clicks go to setItemListener's
 * listener.
 */
public final class ListPopup extends BaseListPopup
{
   /**
    * Labels of the fixed menu, in row order: add device, central control, service.
    */
   private List<String> items;

   public ListPopup(BaseActivity baseActivity)
   {
      super(baseActivity, baseActivity.getResources().getDimensionPixelOffset(R.dimen.AddDevicePopupWidth),
         baseActivity.getResources().getDimensionPixelOffset(R.dimen.AddDevicePopupHeight));

   }


   /**
    * The height wraps the rows instead of using the fixed dimension; focusable decides whether the
    * window takes focus.
    */
   public ListPopup(BaseActivity baseActivity, List<ListPopupItem> popupItems, boolean focusable)
   {
      super(baseActivity, baseActivity.getResources().getDimensionPixelOffset(R.dimen.AddDevicePopupWidth),
         ViewGroup.LayoutParams.WRAP_CONTENT);
      // initViews has put the fixed rows in from the base constructor; these rows replace them.
      getListView().setOnItemClickListener(null);
      getListView().setAdapter(new ArrayAdapter<ListPopupItem>(baseActivity, R.layout.item_pop, R.id.tv, popupItems)
      {
         @Override
         public View getView(int position, View convertView, ViewGroup parent)
         {
            // ArrayAdapter fills R.id.tv with each item's toString(), so each row's text comes
            // from that method.
            TextView row = (TextView) super.getView(position, convertView, parent);
            row.setTextColor(getContext().getResources().getColor(getItem(position).colorRes));
            return row;
         }
      });
      popupWindow.setFocusable(focusable);
   }

   public final void setCanceledTouchOutside(boolean canceled)
   {
      popupWindow.setOutsideTouchable(canceled);
   }

   public final void setItemListener(ListPopupItemListener listener)
   {
      // Gives the listener this popup, so onButtonClicked gets a non-null popup even for a
      // listener built with the public no-argument constructor.
      listener.popup = this;
      getListView().setOnItemClickListener(listener);
   }

   public final void showAsDropDown(View anchor)
   {
      show(anchor, 0);
   }

   public final void dismiss()
   {
      dismissPopup();
   }

   @Override
   protected final void initViews()
   {
      super.initViews();

      items = new ArrayList<>();
      items.add("添加设备");
      items.add("集中控制");
      items.add("服务");
      PopupItemAdapter adapter = new PopupItemAdapter(LinkusApplication.getInstance(), items);
      ListView listView = (ListView) getListView();
      listView.setAdapter(adapter);
      // Rows 0 to 2 map to the cases in ListPopupItemListener.onButtonClicked; adding or
      // reordering labels here must be matched there.
      listView.setOnItemClickListener(new ListPopupItemListener(this));
   }

}
