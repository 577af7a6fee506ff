/*
 * Shows devices in a grid that may end with a manager cell. getCount, getItem and getItemId all
 * route through isManagerSlot, so that cell yields a null item and id 0. Each cell stores its
 * ViewHolder as the view tag, and the static showRemoving and showDisplayName use that tag later
 * to change one cell's label and mask in place.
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

import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.view.avatar.AvatarLoader;
import net.alnetro.linkus.sdk.manager.ManagerFactory;
import net.alnetro.linkus.sdk.manager.PresenceManager;

public final class DeviceGridAdapter  extends BaseAdapter {   
    private ArrayList<RosterItemDB> items = new ArrayList<RosterItemDB>();
    private LayoutInflater inflater;
    /**
     * Shared avatar loader from AvatarLoader.getInstance, used for every device cell.
     */
    public AvatarLoader imageLoader;

	public DeviceGridAdapter(Context context) {  
        inflater = LayoutInflater.from(context);
        imageLoader = AvatarLoader.getInstance();
    }
	
	public final ArrayList<RosterItemDB> getItems(){
		return items;
	}
	
	/**
	 * Stores the caller's list itself and makes no notify call, so the grid shows the change only
	 * when it is refreshed.
	 */
	public final void setItems(ArrayList<RosterItemDB> items){
		this.items = items;
	}
	
	// The extra "manager" entry sits after the devices while there are 7 or fewer
	public final boolean isManagerSlot(int position){
		// Example: with 3 items the slot is position 3, with 7 items position 7. With more than 7
		// items there is none.
		return items.size() <= 7 && position == items.size();
	}
	
	@Override
	public final int getCount() {   
        // At 7 items or fewer, one extra cell is added for the manager slot (7 items give 8).
        // Above 7 the count is items.size() alone, and every cell is a device.
        return (items.size() > 7)? items.size() : items.size() + 1;
    }
	
	public final RosterItemDB getRosterItem(int position){
		// Returns null for the manager cell, and any other position indexes items directly.
		return isManagerSlot(position)?null:items.get(position);
	}

    @Override
    public final Object getItem(int position) {   
        return getRosterItem(position);
    }

    @Override
    public final long getItemId(int position) {   
    	// The id is the item's hashCode, or 0 for the manager cell.
    	return isManagerSlot(position)?0:items.get(position).hashCode();
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parentView) {   	
    	// A fresh view is inflated on every call and convertView is ignored. Each cell therefore
    	// gets a new holder, and its mask starts hidden.
    	convertView = inflater.inflate(R.layout.favorite_item, null);
    	ViewHolder holder = new ViewHolder();
        holder.icon = (ImageView) convertView.findViewById(R.id.item_img);           	
        holder.nameText = (TextView) convertView.findViewById(R.id.nickname);
        holder.mask = convertView.findViewById(R.id.mask);
        holder.onlineIcon = (ImageView) convertView.findViewById(R.id.online_icon);
        convertView.setTag(holder);
        holder.mask.setVisibility(View.GONE);
        if(isManagerSlot(position)){
        	holder.nameText.setText(R.string.manager);
        	holder.icon.setImageResource(R.drawable.ic_favorite);
        	holder.onlineIcon.setVisibility(View.GONE);
        }else if(position < items.size()){
        	holder.nameText.setText(getRosterItem(position).displayName);
        	imageLoader.displayAvatar(getRosterItem(position), holder.icon);
        	// A device counts as online if presence reports it available or it is the local
        	// device. Otherwise the indicator is INVISIBLE, which keeps its space in the layout.
        	if(PresenceManager.isAvailable(getRosterItem(position))){
        		holder.onlineIcon.setVisibility(View.VISIBLE);
        	} else if(ManagerFactory.getDeviceManager().isLocalDevice(getRosterItem(position).LID)){
        		holder.onlineIcon.setVisibility(View.VISIBLE);
        	} else {
        		holder.onlineIcon.setVisibility(View.INVISIBLE);
        	}        		
        }
        
        return convertView;   
    }   
    
    /**
     * Marks a cell as being removed: the label switches to the removing text and the mask shows. v
     * must be a cell from getView, since its tag is cast to ViewHolder, and a null v is ignored.
     */
    public static void showRemoving(View v){
    	if(null != v){
    		ViewHolder holder = (ViewHolder) v.getTag();
        	holder.nameText.setText(R.string.removing);
        	holder.mask.setVisibility(View.VISIBLE);
    	}
    }
    /**
     * Undoes showRemoving by restoring the item's name and hiding the mask.
     */
    public static void showDisplayName(RosterItemDB item,View v){
    	if(null != v){
    		ViewHolder holder = (ViewHolder) v.getTag();
        	holder.nameText.setText(item.displayName);
        	holder.mask.setVisibility(View.GONE);
    	}
    }
    
    public final class ViewHolder {     
    	public ImageView icon;     
    	public TextView nameText;
    	public ImageView onlineIcon;
    	public View mask;

    }   
}
