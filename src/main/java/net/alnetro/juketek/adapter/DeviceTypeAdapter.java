/*
 * Shows device type rows from strings whose second underscore-separated part is a numeric type id.
 * Each id is looked up in the account manager's device types, fetched once when the adapter is
 * built, to get an icon URL and a display name. Rows whose id is missing, unparsable or unknown
 * fall back to the default icon and show the raw string.
 */
package net.alnetro.juketek.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.DeviceType;
import net.alnetro.juketek.util.AccountManager;
import net.alnetro.juketek.view.avatar.ImageOptions;
import net.alnetro.linkus.helper.view.BaseListAdapter;
import net.alnetro.linkus.helper.view.ViewHolderHelper;

public final class DeviceTypeAdapter extends BaseListAdapter<String> {
	private List<DeviceType> deviceTypes = AccountManager.getInstance().getDeviceTypes();

	public DeviceTypeAdapter(Context context, List<String> list) {
		super(context, list);
	}

	@Override
	public final View getView(int position, View convertView) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.device_type_item, null);
		}
		String item = getItem(position);
		// For example, "a_12_3" gives id 12 and suffix "3", so the name shown is that type's name
		// followed by 3.
		final String[] strs = item.split("_");
		DeviceType type = null;
		// A missing second part or a non-numeric id throws here. The exception is caught, and type
		// stays null.
		try {
			int index = deviceTypes.indexOf(new DeviceType(Integer.valueOf(strs[1])));
			if (index != -1) {
				type = deviceTypes.get(index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		final ImageView itemImg = ViewHolderHelper.get(convertView, R.id.item_img);
		if (type == null || type.device_icon == null || type.device_icon.equals("")) {
			itemImg.setImageResource(R.drawable.btn_default_normal);
		} else {
			ImageLoader.getInstance().displayImage(type.device_icon, itemImg, ImageOptions.getDefaultOptions());
		}

		TextView nameText = ViewHolderHelper.get(convertView, R.id.device_name);
		nameText.setMaxWidth(1000);
		if (type != null) {
			if (strs.length > 2) {
				item = type.device_type_name + strs[2];
			} else {
				item = type.device_type_name;
			}
		}
		nameText.setText(item);
		final TextView newText = ViewHolderHelper.get(convertView, R.id.new_text);
		// The new-item marker is always hidden by this adapter.
		newText.setVisibility(View.GONE);
		return convertView;
	}

}
