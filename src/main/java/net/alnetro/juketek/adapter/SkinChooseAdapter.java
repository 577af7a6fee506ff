/*
 * Lists skins with an icon, a name, the installed version and a checkbox, and checks the row whose
 * skin_id matches the currently selected skin. The selection is held here: the constructor sets
 * it, setSelectedSkin replaces it, and updateSelection changes it and the tapped row together.
 * getView reads it on each bind.
 */
package net.alnetro.juketek.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.SkinInfo;
import net.alnetro.juketek.view.avatar.ImageOptions;
import net.alnetro.linkus.helper.view.BaseListAdapter;

public final class SkinChooseAdapter extends BaseListAdapter<SkinInfo> {
	
	private SkinInfo selectedSkin;

	/**
	 * selectedSkin may be null, in which case no row is checked.
	 */
	public SkinChooseAdapter(Context context, List<SkinInfo> data, SkinInfo selectedSkin) {
		super(context, data);
		this.selectedSkin = selectedSkin;
	}
	
	@Override
	public View getView(int position, View convertView) {
		SkinViewHolder holder = null;
		SkinInfo skinInfo = items.get(position);
		// A new row stores its views in a SkinViewHolder tag, and a recycled row reuses that tag.
		// updateSelection relies on this tag being present.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_skin_choose, null);
			holder = new SkinViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.item_img);
			holder.nameText = (TextView) convertView.findViewById(R.id.skin_name);
			holder.versionText = (TextView) convertView.findViewById(R.id.version_text);
			holder.checkBox= (CheckBox) convertView.findViewById(R.id.checkbox);
			convertView.setTag(holder);
		} else {
			holder = (SkinViewHolder) convertView.getTag();
		}
		
		// The icon is loaded through Universal Image Loader from skin_icon, with the shared
		// default options.
		ImageLoader.getInstance().displayImage(skinInfo.skin_icon, holder.icon, ImageOptions.getDefaultOptions());
		holder.nameText.setText(skinInfo.skin_name);
		// The version line is the version string resource followed directly by installedVersion.
		holder.versionText.setText(context.getResources().getString(R.string.version) + skinInfo.installedVersion);
		
		// The checkbox is set on every bind, so a recycled row never keeps a previous skin's
		// check.
		if (selectedSkin!=null && skinInfo.skin_id == selectedSkin.skin_id) {
			holder.checkBox.setChecked(true);
		}else{
			holder.checkBox.setChecked(false);
		}
		return convertView;
	}

	public SkinInfo getSelectedSkin() {
		return selectedSkin;
	}

	public void setSelectedSkin(SkinInfo selectedSkin) {
		this.selectedSkin = selectedSkin;
	}
	
	/**
	 * The view must be a row made by getView, because its tag is cast to SkinViewHolder. Passing
	 * false only unchecks that row; selectedSkin keeps its earlier value. Other rows pick up a
	 * changed selectedSkin the next time getView binds them.
	 */
	public void updateSelection(boolean selected, View view, int position) {
		if (selected) {
			selectedSkin = items.get(position);
		}
		((SkinViewHolder) view.getTag()).checkBox.setChecked(selected);
	}

	public final class SkinViewHolder {
		public ImageView icon;
		public TextView nameText;
		public TextView versionText;
		public CheckBox checkBox;
	}

}
