/*
 * Builds a fixed set of settings menu rows once, in the constructor, and serves them by position.
 * It also keeps the indicator view from the first row, so setCircleVisibility can show or hide it
 * later. The order of the add calls decides the row at each position.
 */
package net.alnetro.juketek.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.alnetro.juketek.R;

public final class SettingsMenuAdapter extends BaseAdapter {

	private List<View> itemViews = new ArrayList<View>();
	private LayoutInflater inflater;
	/**
	 * Indicator inside the notify-center row, found once from item_ic_circe. It stays null if that
	 * layout has no ic_circle view.
	 */
	private View circleView;

	public SettingsMenuAdapter(Context context) {
		inflater=LayoutInflater.from(context);
		
		View notifyCenter= inflater.inflate(R.layout.item_ic_circe, null);
		circleView=notifyCenter.findViewById(R.id.ic_circle);
		bindItem(notifyCenter, R.drawable.ic_message, R.string.notify_center);

		View perfectInfo=inflater.inflate(R.layout.setting_grid, null);
		bindItem(perfectInfo, R.drawable.ic_userinfo, R.string.perfect_info);

		View changPwd=inflater.inflate(R.layout.setting_grid, null);
		bindItem(changPwd, R.drawable.ic_modifypassword, R.string.modify_pwd);

		View changePhone= inflater.inflate(R.layout.setting_grid, null);
		bindItem(changePhone, R.drawable.ic_mobile, R.string.modify_phone);

		View appUpdate= inflater.inflate(R.layout.setting_grid, null);
		// This row shows the user_agreement title under the download icon.
		bindItem(appUpdate, R.drawable.ic_download, R.string.user_agreement);
		
		View introduce=inflater.inflate(R.layout.setting_grid, null);
		bindItem(introduce,R.drawable.ic_gift,R.string.tuijianyouli);
		
		//商城中心
		View shops= inflater.inflate(R.layout.setting_grid, null);
		bindItem(shops, R.drawable.ic_store, R.string.shop_center);
		
		View friendShare=inflater.inflate(R.layout.setting_grid, null);
		bindItem(friendShare,R.drawable.ic_gift,R.string.fr_share);
		
		View customerService=inflater.inflate(R.layout.setting_grid, null);
		bindItem(customerService, R.drawable.ic_shouhou, R.string.service);

		View aboutUs= inflater.inflate(R.layout.setting_grid, null);
		// This row shows the user_guide title under the about-us icon.
		bindItem(aboutUs, R.drawable.ic_aboutus, R.string.user_guide);

		View logOut= inflater.inflate(R.layout.setting_grid, null);
		bindItem(logOut, R.drawable.ic_logout, R.string.exit_user);

		// Resulting positions: 0 notify center, 1 profile, 2 password, 3 customer service, 4 user
		// agreement, 5 phone, 6 recommendation, 7 user guide, 8 log out. Click handlers depend on
		// these positions.
		itemViews.add(notifyCenter);
		itemViews.add(perfectInfo);
		itemViews.add(changPwd);
		itemViews.add(customerService);
		itemViews.add(appUpdate);
		itemViews.add(changePhone);
		itemViews.add(introduce);
		itemViews.add(aboutUs);
		itemViews.add(logOut);

	}

	/**
	 * The icon is set as a background resource, and the title comes from a string resource id.
	 */
	private static void bindItem(View item, int resId, int titleId) {
		ImageView imgSource = (ImageView)item.findViewById(R.id.item_img_source);
		imgSource.setBackgroundResource(resId);
		TextView title = (TextView)item.findViewById(R.id.set_type);
		title.setText(titleId);
	}

	@Override
	public int getCount() {
		return itemViews.size();
	}

	@Override
	public Object getItem(int position) {
		return itemViews.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are always 0, so callers must use the position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			return itemViews.get(position);
	}
	/**
	 * A type of 0 makes the indicator INVISIBLE, so it keeps its space. Any other value, for
	 * example 3, makes it VISIBLE. The call does nothing when the indicator was not found.
	 */
	public void setCircleVisibility(int type){
		if(circleView!=null){
			if(type==0){
				circleView.setVisibility(View.INVISIBLE);
			}else{
				circleView.setVisibility(View.VISIBLE);
			}
		}
	}
}
