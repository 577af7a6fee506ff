/*
 * Lists device types with their icons. Types whose code is in a shared set of new type codes get a
 * "new" label.
 */
package net.alnetro.juketek.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashSet;
import java.util.List;

import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.DeviceType;
import net.alnetro.juketek.view.avatar.ImageOptions;
import net.alnetro.linkus.helper.view.BaseListAdapter;
import net.alnetro.linkus.helper.view.ViewHolderHelper;

public final class DeviceSkinAdapter extends BaseListAdapter<DeviceType> {
    /**
     * Codes of new types as strings, compared against String.valueOf(device_type). getNewTypes
     * returns this same set, so changes made through it show on the next bind.
     */
    private HashSet<String> newTypes;
    public DeviceSkinAdapter(Context context, List<DeviceType> list, HashSet<String> deviceSkinNewTypes) {
        super(context, list);
        newTypes = deviceSkinNewTypes;
    }

    @Override
    public final View getView(int position, View view) {
        if (view == null) {
            view = inflater.inflate(R.layout.device_type_item, null);
        }
        
        DeviceType type = getItem(position);
        ImageView imgView = (ImageView) ViewHolderHelper.get(view, R.id.item_img);
        // A null or empty icon address falls back to a built-in drawable instead of loading
        // through ImageLoader.
        if(null != type.device_icon && !type.device_icon.equals("")) {
            ImageLoader.getInstance().displayImage(type.device_icon, imgView, ImageOptions.getDefaultOptions());
        }else{
            imgView.setImageResource(R.drawable.btn_default_normal);
        }
        TextView nameText = (TextView) ViewHolderHelper.get(view, R.id.device_name);  
        nameText.setText(type.device_type_name); 
        // Visibility is set in both branches because recycled views keep the previous row's state.
        if (newTypes.contains(String.valueOf(type.device_type))) {
            ViewHolderHelper.get(view, R.id.new_text).setVisibility(View.VISIBLE);
        } else {
            ViewHolderHelper.get(view, R.id.new_text).setVisibility(View.GONE);
        }
        return view;
    }
    
    public final HashSet<String> getNewTypes(){
        return newTypes;
    }
}
