/*
 * Shows the user's devices as a sorted list of rows and keeps each row in step with the device's
 * presence and heating state. getView fills rows through bindPresence and bindPowerState.
 * QueryStatusTask asks a device for its switch, temperature, mode and heat status, then passes the
 * filled device to updateItem, which redraws that row only if it is on screen. upsertItem adds or
 * refreshes a device from outside, and SetPowerTask sends the power toggle. The context must be
 * both an AbstractActivity and a BaseActivity, because the tasks and listeners cast it to those
 * types.
 */
package net.alnetro.juketek.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.activity.BaseActivity;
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
import net.alnetro.linkus.sdk.cwmprpc.SetParameterValues;
import net.alnetro.linkus.sdk.manager.ManagerFactory;
import net.alnetro.linkus.sdk.manager.PresenceManager;

public final class JukeDeviceListAdapter extends BaseAdapter {
    private static LinkusLogger logger = LinkusLogger.getLogger(JukeDeviceListAdapter.class.getName());
    /**
     * Kept in RosterItemDB's own sort order; setItems and upsertItem re-sort it after they change
     * it, and row positions index straight into it.
     */
    ArrayList<RosterItemDB> devices = new ArrayList();
    /**
     * Used to find which rows are on screen, so a single row can be redrawn without
     * notifyDataSetChanged.
     */
    private ListView listView;
    private final LayoutInflater inflater;
    final Context context;
    public AvatarLoader imageLoader;

    public JukeDeviceListAdapter(Context context, ListView listView) {

        this.context = context;
        this.imageLoader = AvatarLoader.getInstance();
        this.inflater = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        this.listView = listView;
    }

    /**
     * Keeps the given list itself rather than a copy, so the sort also reorders the caller's list.
     * It does not call notifyDataSetChanged.
     */
    public final void setItems(ArrayList<RosterItemDB> items) {
        this.devices = items;
        Collections.sort(this.devices);
    }

    @Override
    public final int getCount() {
        return this.devices.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.devices.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0, so rows are identified only by position.
        return 0L;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A new row inflates its views once and stores them in a ViewHolder tag; a recycled row
        // reuses that holder.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.device_list_item_juke, null);
            holder = new ViewHolder();
            holder.jukeImage = ((ImageView) convertView
                    .findViewById(R.id.juke_item_img));
            holder.wifiIcon = ((ImageView) convertView
                    .findViewById(R.id.item_u_sta));
            holder.localNameText = ((TextView) convertView
                    .findViewById(R.id.item_local_name));
            holder.statusText = ((TextView) convertView
                    .findViewById(R.id.item_sta));
            holder.statusLayout = convertView
                    .findViewById(R.id.status_layout);
            holder.modeText = ((TextView) convertView
                    .findViewById(R.id.item_mode));
            holder.tempText = ((TextView) convertView
                    .findViewById(R.id.item_temp));
            holder.modeLayout = convertView
                    .findViewById(R.id.mode_layout);
            holder.offlineText = ((TextView) convertView
                    .findViewById(R.id.offline_text));
            holder.switchImage = ((ImageView) convertView
                    .findViewById(R.id.enter_img));
            holder.leftText = ((TextView) convertView
                    .findViewById(R.id.juke_left));
            holder.rightText = ((TextView) convertView
                    .findViewById(R.id.juke_right));

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The click listener and the switch listener are set on every bind, because a recycled row
        // may now show a different position and device.
        convertView.setOnClickListener(new JukeDeviceItemClickListener(this, position));
        if (this.devices.get(position) != null) {
            RosterItemDB device = this.devices.get(position);
            holder.switchImage.setOnClickListener(new PowerSwitchClickListener(this, device, holder));
            // Presence is bound before power state. Both calls work on the same holder, so where
            // they set the same views, the later call's settings win.
            bindPresence(holder, device);
            bindPowerState(holder, device);
        }

        return convertView;
    }

    /**
     * Starts one QueryStatusTask per device; each result arrives on its own and is drawn through
     * updateItem.
     */
    public final void refreshStatuses() {
        for (RosterItemDB device : this.devices) {
            new QueryStatusTask(device).startLoading();
        }
    }

    public final void queryStatus(RosterItemDB device) {
        new QueryStatusTask(device).startLoading();
    }

    /**
     * Merges fresh work status into the list's own entry, found with indexOf and so with
     * RosterItemDB.equals, and redraws that row only when it is visible. For example, with rows 4
     * to 9 on screen and the device at index 6, the row view is child 6 - 4 = 2 of the ListView. A
     * null item, or one not in the list, is ignored; a status query that returned null ends here.
     */
    public final void updateItem(RosterItemDB updateitem) {
        if (updateitem != null) {
            int i = this.devices.indexOf(updateitem);
            if (i != -1) {
                RosterItemDB rosterItem = this.devices.get(i);
                rosterItem.copyWorkStatus(updateitem);
                int mOldFirstVisibleItem = this.listView.getFirstVisiblePosition();
                int mOldLastVisibleItem = this.listView.getLastVisiblePosition();
                if ((mOldFirstVisibleItem <= i) && (i <= mOldLastVisibleItem)) {
                    View itemView = this.listView.getChildAt(i
                            - mOldFirstVisibleItem);
                    if (itemView != null)
                        bindPowerState((ViewHolder) itemView.getTag(), rosterItem);
                }
            }
        }
    }

    /**
     * Adds a device that is not yet listed, or refreshes one that is. A new device is appended,
     * the list is re-sorted and redrawn, and its status is queried. For a known device the data is
     * copied into the existing entry. If the display name changed, the whole list is re-sorted and
     * redrawn; otherwise only the presence part of the visible row is rebound. Nothing happens
     * without a ListView or with a null item.
     */
    public final void upsertItem(RosterItemDB item) {
        if ((this.listView != null) && (item != null)) {
            int i = this.devices.indexOf(item);
            if (i < 0) {
                this.devices.add(item);
                Collections.sort(this.devices);
                notifyDataSetChanged();
                new QueryStatusTask(item).startLoading();
            } else {
                RosterItemDB rosterItem = this.devices.get(i);
                boolean update = !rosterItem.displayName
                        .equals(item.displayName);
                rosterItem.copy(item);
                if (update) {
                    Collections.sort(this.devices);
                    notifyDataSetChanged();
                } else {
                    int mOldFirstVisibleItem = this.listView
                            .getFirstVisiblePosition();
                    int mOldLastVisibleItem = this.listView
                            .getLastVisiblePosition();
                    // Stays null when the row is off screen, and bindPresence does nothing for a
                    // null holder.
                    ViewHolder viewHolder = null;
                    if ((mOldFirstVisibleItem <= i)
                            && (i <= mOldLastVisibleItem)) {
                        View currentItem = this.listView.getChildAt(i
                                - mOldFirstVisibleItem);
                        viewHolder = (ViewHolder) currentItem.getTag();
                    }
                    bindPresence(viewHolder, rosterItem);
                }
            }
        }
    }

    /**
     * Draws the power switch, mode text, heating indicator and temperature from the device's
     * cached fields. With power on, the status layout shows only when jukeHeatsta equals
     * ModeHelper.heatStatusOn. With power off, the status layout is hidden and the mode text shows
     * the fixed off label in gray. The temperature gets a degree sign, so "23" shows as "23°"; an
     * empty temperature leaves that view's visibility as it was.
     */
    private void bindPowerState(ViewHolder holder, RosterItemDB device) {
        if ((holder != null) && (device != null)) {
            if (ModeHelper.isTrueValue(device.jukepower)) {
                holder.switchImage.setImageResource(R.drawable.switchon);
                holder.modeText.setTextColor(this.context.getResources()
                        .getColor(R.color.base_color));
                ModeHelper.showModeText(holder.modeText, device);
                if (ModeHelper.heatStatusOn.equals(device.jukeHeatsta))
                    holder.statusLayout.setVisibility(View.VISIBLE);
                else {
                    holder.statusLayout.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(device.jukecurTemp)) {
                    holder.tempText.setVisibility(View.VISIBLE);
                    holder.tempText.setText(device.jukecurTemp + "°");
                }
            } else {
                holder.switchImage.setImageResource(R.drawable.switchoff);
                holder.statusLayout.setVisibility(View.GONE);
                ModeHelper.setCompoundDrawable(holder.modeText, false, R.drawable.mode_turnoff);
                holder.modeText.setText("关机");
                holder.modeText.setTextColor(this.context.getResources().getColor(R.color.text_gray));
                if (!TextUtils.isEmpty(device.jukecurTemp)) {
                    holder.tempText.setVisibility(View.VISIBLE);
                    holder.tempText.setText(device.jukecurTemp + "°");
                }
            }
        }
    }

    /**
     * Draws the avatar, name and online state. An available device gets the Wi-Fi icon, a black
     * name, the mode area and the switch. An unavailable one gets the no-Wi-Fi icon, a gray name
     * and the offline text, and its status, mode, switch and temperature views are hidden. The
     * name is set in both cases.
     */
    private void bindPresence(ViewHolder holder, RosterItemDB device) {
        if (holder != null) {

            this.imageLoader.displayAvatar(device, holder.jukeImage);
            if (PresenceManager.isAvailable(device)) {
                holder.wifiIcon.setImageResource(R.drawable.ic_wifi);
                holder.localNameText.setTextColor(this.context.getResources()
                        .getColor(R.color.text_black));
                holder.modeLayout.setVisibility(View.VISIBLE);
                holder.offlineText.setVisibility(View.GONE);
                holder.switchImage.setVisibility(View.VISIBLE);

            } else {
                holder.wifiIcon.setImageResource(R.drawable.ic_nowifi);
                holder.localNameText.setTextColor(this.context.getResources()
                        .getColor(R.color.text_gray));
                holder.statusLayout.setVisibility(View.GONE);
                holder.modeLayout.setVisibility(View.GONE);
                holder.offlineText.setVisibility(View.VISIBLE);
                holder.switchImage.setVisibility(View.GONE);
                holder.tempText.setVisibility(View.INVISIBLE);
            }
            holder.localNameText.setText(device.displayName);
            return;
        }
    }

    /**
     * Asks one device for its current state: loadData returns the filled device or null, and
     * onDataLoaded passes that to updateItem.
     */
    public final class QueryStatusTask extends DataLoader {
        private RosterItemDB device;

        @Override
        protected final void onDataLoaded(Object obj) {
            RosterItemDB result = (RosterItemDB) obj;
            super.onDataLoaded(result);
            JukeDeviceListAdapter.this.updateItem(result);
        }

        @Override
        protected final Object loadData() {
            return queryDeviceStatus();
        }

        public QueryStatusTask(RosterItemDB device) {
            super((AbstractActivity) JukeDeviceListAdapter.this.context);
            this.device = device;
        }

        /**
         * Builds a GET request from the current user to the device's LID. It names the floor-heat
         * parameters when isAppSupportDevice is true and the two air-conditioner parameters when
         * isSupportAirConditioner is true. The answers are written into this same device object,
         * which is returned; the air-conditioner fields are copied only when the device is also
         * app-supported. The result is null when there is no device, no response or no parameter
         * list, or when the call throws LinkusException.
         */
        private RosterItemDB queryDeviceStatus() {
            RosterItemDB result = null;
            try {
                if (this.device != null) {
                    CwmprpcIQ iq = new CwmprpcIQ();
                    iq.setTo(this.device.LID);
                    iq.setFrom(LinkusApplication.getCurrentUser().userBareAddress);
                    iq.setType(org.jivesoftware.smack.packet.IQ.Type.GET);
                    GetParameterValues values = new GetParameterValues();
                    if (this.device.isAppSupportDevice()) {
                        values
                                .addParamter("Device.FloorHeat.Switch");
                        values
                                .addParamter("Device.FloorHeat.CurTemper");
                        values
                                .addParamter("Device.FloorHeat.WorkMode");
                        values
                                .addParamter("Device.FloorHeat.HeatStatus");
                    }
                    if (this.device.isSupportAirConditioner()) {
                        values.addParamter("D.Sjk.Ac.Qmode");
                        values.addParamter("D.Sjk.Mode");
                    }
                    iq.getParameterValues = values;
                    CwmprpcIQ ret = ManagerFactory.getDeviceManager()
                            .sendCwmprpcIQForResponse(iq, null);
                    GetParameterValuesResponse response = null;
                    if (ret != null)
                        response = ret
                                .readGetParameterValuesResponse();
                    if ((response != null)
                            && (response.parameterList != null)
                            && (this.device != null)) {
                        if (this.device.isAppSupportDevice()) {
                            this.device.jukepower = response
                                    .getParameter("Device.FloorHeat.Switch");
                            if (this.device.isSupportAirConditioner()) {
                                this.device.jukeMode = response
                                        .getParameter("D.Sjk.Mode");
                                this.device.jukeQmode = response
                                        .getParameter("D.Sjk.Ac.Qmode");
                            }
                            this.device.jukeworkmode = response
                                    .getParameter("Device.FloorHeat.WorkMode");
                            this.device.jukecurTemp = response
                                    .getParameter("Device.FloorHeat.CurTemper");
                            this.device.jukeHeatsta = response
                                    .getParameter("Device.FloorHeat.HeatStatus");
                        }
                        result = this.device;
                    }
                }
            } catch (LinkusException e) {
            }
            return result;
        }
    }

    /**
     * Sends a power toggle for one device and keeps the tapped view disabled while the request
     * runs. The response content is not read; only a thrown LinkusException is kept, and it is
     * shown to the user afterwards. This task does not change the device's cached jukepower.
     */
    public final class SetPowerTask extends DataLoader {
        private LinkusException error;
        private RosterItemDB device;
        private View view;

        @Override
        protected final void onDataLoaded(Object obj) {
            super.onDataLoaded(obj);
            if (this.view != null)
                this.view.setEnabled(true);
            if (this.error != null)
                ((BaseActivity) JukeDeviceListAdapter.this.context)
                        .showError(this.error);
        }

        @Override
        protected final Object loadData() {
            return sendPowerSwitch();
        }

        public SetPowerTask(RosterItemDB device, View view) {
            super((AbstractActivity) JukeDeviceListAdapter.this.context);
            this.device = device;
            this.view = view;
        }

        /**
         * Disabling the view blocks repeated taps until onDataLoaded enables it again; the view is
         * used here without a null check, so it must not be null.
         */
        @Override
        protected final void onPreLoad() {
            super.onPreLoad();
            this.view.setEnabled(false);
        }

        /**
         * Always returns null, because the outcome travels in the error field. For example, a
         * device whose jukepower reads as true is sent ModeHelper.falseText.
         */
        private Void sendPowerSwitch() {
            try {
                if (this.device != null) {
                    CwmprpcIQ iq = new CwmprpcIQ();
                    iq.setTo(this.device.LID);
                    iq.setFrom(LinkusApplication.getCurrentUser().userBareAddress);
                    iq.setType(org.jivesoftware.smack.packet.IQ.Type.SET);
                    SetParameterValues values = new SetParameterValues();
                    // toggle: send the opposite of the current power state
                    String value = ModeHelper.isTrueValue(this.device.jukepower)?ModeHelper.falseText
                            : ModeHelper.trueText;
                    values.putParamter("Device.FloorHeat.Switch", value);
                    iq.setParameterValues = values;
                    ManagerFactory.getDeviceManager()
                            .sendCwmprpcIQForResponse(iq, null);
                }
            } catch (LinkusException e) {
                this.error = e;
            }
            return null;
        }
    }

    /**
     * Caches a row's child views so that getView and the partial redraws in updateItem and
     * upsertItem reach them through the row's tag.
     */
    public final class ViewHolder {
        public ImageView jukeImage;
        public TextView localNameText;
        public TextView statusText;
        public TextView modeText;
        public TextView tempText;
        public View statusLayout;
        public View modeLayout;
        public ImageView switchImage;
        public ImageView wifiIcon;
        public TextView offlineText;
        public TextView leftText;
        public TextView rightText;

        public ViewHolder() {

        }
    }
}
