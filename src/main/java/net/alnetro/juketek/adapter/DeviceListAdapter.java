/*
 * Shows devices in named groups in an expandable list. Each group header counts all members and
 * online ones. groupNames and childItems run in parallel by index, and setGroups and setChildItems
 * replace them whole. Taps open the device. Long presses, while editable, go through showGroupMenu
 * and GroupMenuListener to openGroupSelect, which needs the context to be a DevicesActivity.
 */
package net.alnetro.juketek.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.alnetro.juketek.R;
import net.alnetro.juketek.activity.DevicesActivity;
import net.alnetro.juketek.activity.SelectGroupActivity;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.view.avatar.AvatarLoader;
import net.alnetro.juketek.view.popup.DeviceMenu;
import net.alnetro.linkus.sdk.manager.ManagerFactory;
import net.alnetro.linkus.sdk.manager.PresenceManager;

public final class DeviceListAdapter extends BaseExpandableListAdapter {  
	/**
	 * Set by setGroups, and long presses act only while it is true.
	 */
	boolean editable;
	private boolean flatMode; 
	final Context context;
	public AvatarLoader imageLoader;
    private final LayoutInflater inflater;
    private ArrayList<String> groupNames = new ArrayList<String>();
    /**
     * One list per group, in the same order as groupNames.
     */
    ArrayList<ArrayList<RosterItemDB>> childItems = new ArrayList<ArrayList<RosterItemDB>>();
    /**
     * Holds the group menu shown most recently.
     */
    DeviceMenu popup;
    
    /**
     * Builds a new DeviceMenu on each call, with a listener bound to this item, and shows it
     * anchored at the pressed row.
     */
    void showGroupMenu(RosterItemDB item, View anchor) {
    	popup = new DeviceMenu((Activity) context, new GroupMenuListener(this, item));
    	popup.show(anchor);
    }
    
	public DeviceListAdapter(Activity activity) {  
		this.context = activity;
        imageLoader = AvatarLoader.getInstance();
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * Replaces the group names and the edit flag together. childItems is set separately and must
     * have one list per name, or the child lookups go out of range.
     */
    public final void setGroups(ArrayList<String> groups, boolean editable){
    	this.editable = editable;
    	this.groupNames = groups;
    }
    
    public final void setChildItems(ArrayList<ArrayList<RosterItemDB>> items){
    	this.childItems = items;
    }

	@Override
	public final int getGroupCount() {
		return groupNames.size();
	}

	@Override
	public final Object getGroup(int groupPosition) {
		return groupNames.get(groupPosition);
	}

	@Override
	public final long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {  
    	View v;
		// In flat mode the header becomes an empty View, which hides group names and counts.
		if (flatMode) {
			v = new View(context);
		} else {
			v = inflater.inflate(R.layout.devices_list_group_item, null);  
            TextView groupname = (TextView) v.findViewById(R.id.group_name);  
            groupname.setText(groupNames.get(groupPosition));
            
            TextView onlineNum = (TextView) v.findViewById(R.id.onlineNum); 
            TextView allNum = (TextView) v.findViewById(R.id.allNum); 
            
            // The online count includes present devices, the local device and HTTP devices. For
            // example, a group of three with one present device and one HTTP device shows 2 of 3.
            int count = 0;
            // With a null list, neither count is written.
            if (childItems.get(groupPosition) != null) {
                allNum.setText(String.valueOf(childItems.get(groupPosition).size()));
            	for (RosterItemDB item : childItems.get(groupPosition)) {
            		if (PresenceManager.isAvailable(item)){
            			count++;
            		} else if(ManagerFactory.getDeviceManager().isLocalDevice(item.LID)){
				        count++;
					} else if(item.isHTTPDevice()){
						count++;
					}
            	}
            	onlineNum.setText(String.valueOf(count));
            }
            ImageView leftIcon = (ImageView) v.findViewById(R.id.list_group_expanded_image);   
            // Minus when the group is expanded, plus when it is collapsed.
            leftIcon.setImageResource(isExpanded? R.drawable.minus : R.drawable.plus);
		}
        return v;   
	}

	@Override
	public final int getChildrenCount(int groupPosition) {
		return childItems.get(groupPosition).size();
	}

	public final RosterItemDB getChildItem(int groupPosition, int childPosition){
		return childItems.get(groupPosition).get(childPosition);
	}
	
	@Override
	public final Object getChild(int groupPosition, int childPosition) {
		return getChildItem(groupPosition, childPosition);
	}

	@Override
	public final long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which matches hasStableIds returning false.
		return childPosition;
	}

	@Override
	public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
		ChildViewHolder holder;   
		// A recycled row keeps its ChildViewHolder in the tag, so the findViewById lookups run
		// only when a row is first inflated.
		if (view == null) {   
			view = inflater.inflate(R.layout.devices_list_item, null);            	
	    	holder = new ChildViewHolder();   
	        holder.icon = (ImageView) view.findViewById(R.id.item_img);           	
	        holder.nameText = (TextView) view.findViewById(R.id.item_name);
	        holder.onlineIcon = (ImageView) view.findViewById(R.id.online_icon);
	        holder.localText = (TextView) view.findViewById(R.id.item_local);
	        holder.onlineText = (TextView) view.findViewById(R.id.item_online);
	        holder.offlineText = (TextView) view.findViewById(R.id.item_offline);
	        holder.httpText = (TextView) view.findViewById(R.id.item_http);
	        holder.mask = (ImageView) view.findViewById(R.id.mask);
         	view.setTag(holder);   
        } else {   
            holder = (ChildViewHolder) view.getTag();   
        }
        
    	// The listeners are re-created on every bind because a recycled row may now show a
    	// different group and child position.
    	view.setOnClickListener(new ChildClickListener(this, groupPosition, childPosition));
		
		view.setOnLongClickListener(new ChildLongClickListener(this, groupPosition, childPosition));

        if(childItems.get(groupPosition) != null && childItems.get(groupPosition).get(childPosition) != null) {
        	RosterItemDB childItem = childItems.get(groupPosition).get(childPosition);
        	holder.nameText.setText(childItem.displayName);
        	imageLoader.displayAvatar(childItem, holder.icon);
        	// Status is checked in order: present, then HTTP device, then local device, else
        	// offline. Exactly one of the four labels is visible, and the online icon shows only
        	// for present or local devices.
        	if(PresenceManager.isAvailable(childItem)){
        		holder.onlineIcon.setVisibility(View.VISIBLE);
        		holder.onlineText.setVisibility(View.VISIBLE);
        		holder.offlineText.setVisibility(View.GONE);
        		holder.localText.setVisibility(View.GONE);
        		holder.httpText.setVisibility(View.GONE);
	        } else {
				if(childItem.isHTTPDevice()){
					holder.onlineIcon.setVisibility(View.INVISIBLE);
					holder.onlineText.setVisibility(View.GONE);
					holder.offlineText.setVisibility(View.GONE);
					holder.localText.setVisibility(View.GONE);
					holder.httpText.setVisibility(View.VISIBLE);
				}else if(ManagerFactory.getDeviceManager().isLocalDevice(childItem.LID)){
					holder.onlineIcon.setVisibility(View.VISIBLE);
					holder.onlineText.setVisibility(View.GONE);
					holder.offlineText.setVisibility(View.GONE);
					holder.localText.setVisibility(View.VISIBLE);
					holder.httpText.setVisibility(View.GONE);
	        	} else {
					holder.onlineIcon.setVisibility(View.INVISIBLE);
					holder.onlineText.setVisibility(View.GONE);
					holder.offlineText.setVisibility(View.VISIBLE);
					holder.localText.setVisibility(View.GONE);
					holder.httpText.setVisibility(View.GONE);
	        	}
	        }
        }

        return view;   
	}
	
	public final void openGroupSelect(RosterItemDB item){
		// The item goes in the "item" extra, and the result returns to DevicesActivity under
		// request code 27.
		Intent intent = new Intent(context, SelectGroupActivity.class);
		intent.putExtra("item", item);
		((DevicesActivity)context).startActivityForResultWithAnim(intent, 27);
	}

	@Override
	public final boolean hasStableIds() {
		return false;
	}

	@Override
	public final boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are not selectable, and taps are handled by the listeners set in getChildView.
		return false;
	}

	/**
	 * Takes effect when group headers are next built, since no notify call is made here.
	 */
	public final void setFlatMode(boolean flat) {
		this.flatMode = flat;
	}

	/**
	 * Cached views of one child row, stored as the row's tag.
	 */
	public final class ChildViewHolder {     
    	public ImageView icon;     
    	public TextView nameText;
    	public ImageView onlineIcon;
    	public TextView localText;
    	public TextView onlineText;
    	public TextView offlineText;
    	public TextView httpText;
    	public ImageView mask;
    }   
}
