/*
 * Backs a grid of roster devices; each cell shows avatar, name, online state and heating work
 * status. Items are kept sorted by RosterItemDB's natural order. StatusQueryTask fetches work
 * status per device in the background, then copies the result into the stored item and redraws
 * that cell if it is visible. addOrUpdateItem and updateWorkStatus redraw single cells through the
 * grid's visible children, and refresh the whole grid only when the order may change.
 */
package net.alnetro.juketek.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.util.ModeHelper;
import net.alnetro.juketek.view.avatar.AvatarLoader;
import net.alnetro.linkus.helper.app.AbstractActivity;
import net.alnetro.linkus.helper.app.DataLoader;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.LinkusLogger;
import net.alnetro.linkus.sdk.cwmprpc.CwmprpcIQ;
import net.alnetro.linkus.sdk.cwmprpc.GetParameterValues;
import net.alnetro.linkus.sdk.cwmprpc.GetParameterValuesResponse;
import net.alnetro.linkus.sdk.manager.ManagerFactory;
import net.alnetro.linkus.sdk.manager.PresenceManager;

import org.jivesoftware.smack.packet.IQ;

public class RosterGridAdapter extends BaseAdapter {
    private static LinkusLogger logger = LinkusLogger.getLogger(RosterGridAdapter.class.getName());
	public AvatarLoader imageLoader;
	final Context context;
	private final LayoutInflater inflater;
	/**
	 * Sorted roster devices. Entries are found with indexOf, so matching uses RosterItemDB.equals.
	 */
	ArrayList<RosterItemDB> rosterItems = new ArrayList<RosterItemDB>();
	/**
	 * Needed to reach on-screen cells for partial updates; while it is null, addOrUpdateItem does
	 * nothing.
	 */
	private GridView gridView;

	public RosterGridAdapter(Context context, GridView gridView) {
		this.context = context;
		imageLoader = AvatarLoader.getInstance();
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.gridView = gridView;
	}

	/**
	 * Adopts the given list itself and sorts it in place, so the caller's list order changes too.
	 * No refresh is requested here.
	 */
	public final void setItems(final ArrayList<RosterItemDB> items) {
		this.rosterItems = items;
		Collections.sort(rosterItems);
	}

	@Override
	public int getCount() {
		return rosterItems.size();
	}

	@Override
	public Object getItem(int position) {
		return rosterItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from RosterItemDB.hashCode, so they are not guaranteed unique.
		return rosterItems.get(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.devices_list_item_juke, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.item_u_img);
			holder.statusIcon = (ImageView) convertView.findViewById(R.id.item_u_sta);
			holder.localText = (TextView) convertView.findViewById(R.id.item_local);
			holder.bottomLayout = convertView.findViewById(R.id.item_layout_bottom);
			holder.modeText = (TextView) convertView.findViewById(R.id.mode);
			holder.tempText = (TextView) convertView.findViewById(R.id.temp);
			holder.offlineText = (TextView) convertView.findViewById(R.id.offline_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A new listener is set on every bind because a recycled cell must point at its current
		// position.
		convertView.setOnClickListener(new DeviceItemClickListener(this, position));
		if (rosterItems.get(position) != null) {
			RosterItemDB device = rosterItems.get(position);
			this.bindPresence(holder, device);
			this.bindWorkStatus(holder, device);
		}

		return convertView;
	}

	public final class ViewHolder {
		public ImageView icon, statusIcon;
		public TextView localText, modeText, offlineText;
		public TextView tempText;
		public View bottomLayout;
	}

	/**
	 * Background status query for one device: loadData runs the query, and onDataLoaded applies
	 * the result to the grid. The adapter's context must be an AbstractActivity, because it is
	 * cast for DataLoader.
	 */
	public final class StatusQueryTask extends DataLoader {
		private RosterItemDB device;

		public StatusQueryTask(RosterItemDB device) {
			super((AbstractActivity) context);
			this.device = device;
		}

		@Override
		protected final Object loadData() {
			return queryDevice();
		}

		/**
		 * Builds a GET request to the device's LID from the current user's bare address. It asks
		 * for floor-heat parameters when the device supports them, and for air-conditioner mode
		 * parameters when those are supported. Answered values are stored on this same device
		 * object. Returns null when device is null or the SDK throws LinkusException.
		 */
		private RosterItemDB queryDevice() {
			try {
				if (device != null) {
					CwmprpcIQ cwmprpcIQ = new CwmprpcIQ();
					cwmprpcIQ.setTo(device.LID);
					cwmprpcIQ.setFrom(LinkusApplication.getCurrentUser().userBareAddress);
					cwmprpcIQ.setType(IQ.Type.GET);
					GetParameterValues getParameterValues = new GetParameterValues();
					if (device.isAppSupportDevice()) {
						getParameterValues.addParamter("Device.FloorHeat.Switch");
						getParameterValues.addParamter("Device.FloorHeat.CurTemper");
						getParameterValues.addParamter("Device.FloorHeat.WorkMode");
						getParameterValues.addParamter("Device.FloorHeat.HeatStatus");
					}
					if (device.isSupportAirConditioner()) {
						getParameterValues.addParamter("D.Sjk.Ac.Qmode");
						getParameterValues.addParamter("D.Sjk.Mode");
					}
					cwmprpcIQ.getParameterValues = getParameterValues;

					GetParameterValuesResponse response = ManagerFactory.getDeviceManager()
							.sendCwmprpcIQForResponse(cwmprpcIQ, null).readGetParameterValuesResponse();
					// Values are written onto the task's device, which may be the very object the
					// grid holds.
					device.jukepower = response.getParameter("Device.FloorHeat.Switch");
					device.jukeworkmode = response.getParameter("Device.FloorHeat.WorkMode");
					if (device.isSupportAirConditioner()) {
						device.jukeMode = response.getParameter("D.Sjk.Mode");
						device.jukeQmode = response.getParameter("D.Sjk.Ac.Qmode");
					}
					device.jukecurTemp = response.getParameter("Device.FloorHeat.CurTemper");
					device.jukeHeatsta = response.getParameter("Device.FloorHeat.HeatStatus");
					return device;
				}
			} catch (LinkusException e) {
				logger.e(e);
			}
			return null;

		}

		@Override
		protected final void onDataLoaded(Object result) {
			// The result is null after a failed query; updateWorkStatus ignores null.
			RosterItemDB device = (RosterItemDB) result;
			super.onDataLoaded(device);
			updateWorkStatus(device);
		}
	}

	/**
	 * Maps a data position to the holder of its on-screen cell, after first adding one row's worth
	 * of columns. For example, pos 3 with 2 columns gives 5, and if cells 4 to 9 are visible this
	 * reads child 1. Returns null when the shifted position is off screen, and the bind methods
	 * then draw nothing.
	 */
	private ViewHolder getViewHolder(int pos) {
		int item = pos + gridView.getNumColumns();
		int first = this.gridView.getFirstVisiblePosition();
		int last = this.gridView.getLastVisiblePosition();
		if (first <= item && item <= last) {
            return (ViewHolder) this.gridView.getChildAt(item - first).getTag();
		}
		return null;

	}

	/**
	 * A new device (no equal item) is appended, the list is re-sorted and refreshed, and its
	 * status query starts. For a known device the new data is copied in. A name change can move
	 * the device in the sorted order, so the list is then re-sorted and fully refreshed; otherwise
	 * only the visible cell's presence part is redrawn.
	 */
	public final void addOrUpdateItem(RosterItemDB device) {
		if (gridView != null) {
			if (device != null) {
				int index = this.rosterItems.indexOf(device);
				if (index < 0) {
					this.rosterItems.add(device);
					Collections.sort(rosterItems);
					this.notifyDataSetChanged();
					new StatusQueryTask(device).startLoading();
				} else {
					RosterItemDB oldItem = this.rosterItems.get(index);
					// Compared before copy, because copy overwrites the old name.
					boolean nameChanged = !oldItem.displayName.equals(device.displayName);
					oldItem.copy(device);
					if (nameChanged) {
						Collections.sort(rosterItems);
						this.notifyDataSetChanged();
					} else {
						this.bindPresence(getViewHolder(index), oldItem);
					}

				}
			}
		}

	}

	/**
	 * Online devices show the wifi icon and the status row. Offline devices hide the status row
	 * and show the offline text instead. Avatar and name are set in both cases. A null holder
	 * means the cell is off screen, so nothing is drawn.
	 */
	private void bindPresence(ViewHolder holder, RosterItemDB device) {
		if (holder != null && device != null) {
			boolean available = PresenceManager.isAvailable(device);
			if (available) {
				holder.statusIcon.setImageResource(R.drawable.ic_wifi);
				holder.bottomLayout.setVisibility(View.VISIBLE);
				holder.offlineText.setVisibility(View.GONE);
			} else {
				holder.statusIcon.setImageResource(R.drawable.ic_nowifi);
				holder.bottomLayout.setVisibility(View.GONE);
				holder.offlineText.setVisibility(View.VISIBLE);
			}
			this.imageLoader.displayAvatar(device, holder.icon);
			holder.localText.setText(device.displayName);
		}
	}

	/**
	 * Finds the stored item equal to d, copies only its work status fields, and redraws that cell
	 * if it is visible. Devices not in the grid are ignored.
	 */
	public final void updateWorkStatus(RosterItemDB d) {
		if (d != null) {
			int index = this.rosterItems.indexOf(d);
			if (index != -1) {
				RosterItemDB device = this.rosterItems.get(index);
				device.copyWorkStatus(d);
                this.bindWorkStatus(getViewHolder(index), device);
			}
		}
	}

	private void bindWorkStatus(ViewHolder holder, RosterItemDB device) {
		if (holder != null && device != null) {
			logger.d("updateRosterItemView 设置mode " + device.jukeworkmode + "  updateRosterItemView 设置heatst" + device.jukeHeatsta);

			// Power on: the mode text uses the accent color, and the temperature shows a work icon
			// only while the heat status equals heatStatusOn. An empty temperature leaves the text
			// as it was.
			if (ModeHelper.isTrueValue(device.jukepower)) {
				holder.modeText.setTextColor(context.getResources().getColor(R.color.base_color));
				ModeHelper.showModeText(holder.modeText, device);
				holder.tempText.setVisibility(View.VISIBLE);
				if (ModeHelper.heatStatusOn.equals(device.jukeHeatsta))
					ModeHelper.setCompoundDrawable(holder.tempText, true, R.drawable.ic_work);
				else
					ModeHelper.setCompoundDrawable(holder.tempText, true, 0);
				if (!TextUtils.isEmpty(device.jukecurTemp))
					holder.tempText.setText(device.jukecurTemp + "°");
			} else {
				// Power off: a fixed off label in gray with the turn-off drawable. The temperature
				// is still shown when known, without an icon.
				ModeHelper.setCompoundDrawable(holder.modeText, false, R.drawable.mode_turnoff);
				holder.modeText.setText("关机");
				holder.modeText.setTextColor(context.getResources().getColor(R.color.text_gray));
				if (!TextUtils.isEmpty(device.jukecurTemp)) {
					holder.tempText.setVisibility(View.VISIBLE);
					holder.tempText.setText(device.jukecurTemp + "°");
				}
				ModeHelper.setCompoundDrawable(holder.tempText, true, 0);
			}
		}
	}

	/**
	 * Starts one background query per stored device. Each query finishes on its own and updates
	 * only its own cell.
	 */
	public final void refreshAllStatus() {
		for (RosterItemDB device : rosterItems) {
			logger.d(" getDeviceStatus " + device.LID);
			new StatusQueryTask(device).startLoading();
		}
	}

	/**
	 * Single-device form of refreshAllStatus. The result is applied only if an equal item is in
	 * the grid.
	 */
	public final void queryStatus(RosterItemDB item) {
		new StatusQueryTask(item).startLoading();

	}

}
