package net.alnetro.juketek.view.popup;

import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.activity.BaseActivity;
import net.alnetro.juketek.adapter.PopupItemAdapter;
import net.alnetro.linkus.helper.view.popup.BaseListPopup;

/**
 * Fixed three-row menu whose row order matches the position cases in ListPopupItemListener.
 */
public final class ListPopup extends BaseListPopup
{
   private List<String> items;

   public ListPopup(BaseActivity baseActivity)
   {
      super(baseActivity, baseActivity.getResources().getDimensionPixelOffset(R.dimen.AddDevicePopupWidth),
         baseActivity.getResources().getDimensionPixelOffset(R.dimen.AddDevicePopupHeight));

   }


   @Override
   protected final void initViews()
   {
      super.initViews();

      // If the rows are changed or reordered, the switch in ListPopupItemListener must match.
      items = new ArrayList<>();
      items.add("添加设备");
      items.add("集中控制");
      items.add("服务");
      // Uses the application context for the adapter, so it does not keep the activity.
      PopupItemAdapter listPopup = new PopupItemAdapter(LinkusApplication.getInstance(), items);
      ListView listView = (ListView) getListView();
      listView.setAdapter(listPopup);
      listView.setOnItemClickListener(new ListPopupItemListener(this));
   }

}
