/*
 * Home screen that shows the user's devices in a grid, under a weather header and a dealer brand
 * title. onCreateView wires the header and an add-device tip footer, registers a roster
 * ContentObserver and a CWMP RPC listener, loads devices from the DAO, starts the dealer load, and
 * starts location, after a runtime permission grant on Android M and later. WeatherLoadTask
 * fetches weather for a city. On a non-null result it shuts the location client down and fills the
 * header with temperatures, a PM2.5 grade with its colour, and an icon. onDestroyView and
 * onDestroy remove the observer and the listener.
 */
package net.alnetro.juketek.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.activity.BaseActivity;
import net.alnetro.juketek.activity.HomeActivity;
import net.alnetro.juketek.adapter.RosterGridAdapter;
import net.alnetro.juketek.bean.JingXiaoShangInfo;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.bean.WeatherInfo;
import net.alnetro.juketek.cloud.api.ServiceLocator;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.provider.JuketekUris;
import net.alnetro.juketek.view.GridViewWithHeaderAndFooter;
import net.alnetro.juketek.view.avatar.ImageOptions;
import net.alnetro.juketek.view.popup.ListPopup;
import net.alnetro.linkus.helper.PrefsStore;
import net.alnetro.linkus.helper.app.AbstractActivity;
import net.alnetro.linkus.helper.app.DataLoader;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.LinkusLogger;
import net.alnetro.linkus.sdk.cwmprpc.CwmprpcIQ;
import net.alnetro.linkus.sdk.listener.SuccessListener;
import net.alnetro.linkus.sdk.manager.ManagerFactory;

//页首页设备列表
public class MainFragment extends BaseFragment {

    /**
     * Tagged with HomeActivity's full class name, so this fragment's log lines appear under that
     * tag.
     */
    private static LinkusLogger logger = LinkusLogger.getLogger(HomeActivity.class.getName());
    private TextView titleView;
    private TextView headerTitleView;
    private MainDeviceObserver observer;
    private View addTipView;

    private ImageView weatherIconView;//天气图片
    private TextView cityView;
    private TextView tempView;
    private TextView pmView;
    private TextView currentTempView;
    private TextView maxTempView;
    private TextView minTempView;
    private TextView airQualityView;

    /**
     * Built lazily in startLocation and destroyed when weather arrives or in onDestroy. Null means
     * no client is active.
     */
    private AMapLocationClient locationClient;
    private GridViewWithHeaderAndFooter deviceGrid = null;


    ListPopup popup;

    /**
     * refreshDevices clears the list held here, then points the field at the DAO's new list.
     */
    ArrayList<RosterItemDB> devices = new ArrayList<RosterItemDB>();
    ImageView addDeviceButton;

    // Shows the add-device popup anchored at the add button.
    static void showAddPopup(MainFragment fragment) {
        if (fragment.popup == null) {
            fragment.popup = new ListPopup((BaseActivity) fragment.getActivity());
        }
        fragment.popup.show(fragment.addDeviceButton, 10);
    }

    /**
     * Hands the value to a MainTaskRunnable on the UI thread. getActivity() is dereferenced, so
     * the fragment must be attached when this is called.
     */
    static void postToUi(MainFragment fragment, String value) {
        fragment.getActivity().runOnUiThread(new MainTaskRunnable(fragment, value));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View item = inflater.inflate(R.layout.activity_home, container, false);
        // Inflated with no parent, so the header is attached only through addHeaderView below, not
        // placed in the layout directly.
        View viewHead = inflater.inflate(R.layout.weather_style, null);

        //获取设备标题
        headerTitleView = (TextView) viewHead.findViewById(R.id.juke_title);
        RosterItemDB ri = LinkusApplication.getCurrentUser().toRosterItemDB();
        headerTitleView.setText(ri.displayName + getString(R.string.device_title));

        //添加设备
        addDeviceButton = (ImageView)item.findViewById(R.id.juke_home_add_device);
        addDeviceButton.setOnClickListener(clickListener);

        //设备列表
        deviceGrid = (GridViewWithHeaderAndFooter) item.findViewById(R.id.grid_devices);
        // Footer tip, shown or hidden by setAddTipVisible depending on whether any devices exist.
        addTipView = inflater.inflate(R.layout.home_add_tip_layout, null);
        deviceGrid.addHeaderView(viewHead);
        deviceGrid.addFooterView(addTipView);
        gridAdapter = new RosterGridAdapter(getContext(), deviceGrid);
        deviceGrid.setAdapter(gridAdapter);

        weatherIconView = (ImageView) viewHead.findViewById(R.id.juke_weather_icon);//天气图片
        cityView = (TextView) viewHead.findViewById(R.id.juke_city_text);//城市
        tempView = (TextView) viewHead.findViewById(R.id.juke_temp_text);//天气温度
        pmView = (TextView) viewHead.findViewById(R.id.juke_pm_text);//pm值
        currentTempView = (TextView) viewHead.findViewById(R.id.juke_temp_cur_text);
        maxTempView = (TextView) viewHead.findViewById(R.id.juke_max_temp);
        minTempView = (TextView) viewHead.findViewById(R.id.juke_min_temp);
        airQualityView = (TextView) viewHead.findViewById(R.id.juke_temp_qa);
        titleView = (TextView) item.findViewById(R.id.title);

        // Registered here and removed in onDestroyView, tying the listener to the view's lifetime.
        ManagerFactory.getDeviceManager().addCwmprpcIQListener(cwmprpcListener);

        observer = new MainDeviceObserver(new Handler());
        // notifyForDescendants is true, so per-row URIs under rosterItemsUri also trigger the
        // observer. Its Handler belongs to the UI thread.
        getActivity().getContentResolver().registerContentObserver(JuketekUris.rosterItemsUri, true, observer);

        refreshDevices();

        // On success this replaces the title with the first dealer's brand name and caches it for
        // DeviceFragment.
        new BrandLoadTask().startLoading();

        // On M and later, location waits for an ACCESS_FINE_LOCATION grant, and request code 1002
        // is matched in onRequestPermissionsResult. Earlier releases grant the permission at
        // install, so location starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1002);
        } else {
            startLocation();
        }

        return item;
    }

    @Override
    public void onDestroyView() {
        // Undoes both registrations from onCreateView so a recreated view doesn't leave the old
        // observer and listener active.
        getActivity().getContentResolver().unregisterContentObserver(observer);
        ManagerFactory.getDeviceManager().removeCwmprpcIQListener(cwmprpcListener);
        super.onDestroyView();
    }

    public final void setTitle(String title) {
        if (title != null && titleView != null) {
            titleView.setText(title);
        }
    }

    public final void setSubtitle(String subtitle) {
        if (subtitle != null && headerTitleView != null) {
            headerTitleView.setText(subtitle);
        }
    }

    private void refreshDevices() {
        logger.d(" initDeviceViewAndData ");
        devices.clear();
        devices = DaoProvider.getRosterDao().getAllRosterItems();
        // Example: 0 devices calls setAddTipVisible(false), which shows the footer tip. 2 devices
        // calls setAddTipVisible(true), which hides it.
        if (devices.size() <= 0) {
            setAddTipVisible(false);
        } else {
            setAddTipVisible(true);
        }
        gridAdapter.setItems(devices);
        gridAdapter.notifyDataSetChanged();
        // Statuses are refreshed after the grid is told its data changed.
        gridAdapter.refreshAllStatus();

    }

    /**
     * Gated by API level like DeviceFragment's observer. Below Jelly Bean every change reloads
     * everything; from Jelly Bean on, the URI decides between a full reload and a single-row
     * upsert.
     */
    public final class MainDeviceObserver extends ContentObserver {

        public MainDeviceObserver(Handler handler) {
            super(handler);
        }

        @Override
        public final void onChange(boolean selfChange) {
            if (gridAdapter != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                refreshDevices();
            }
        }

        @Override
        public final void onChange(boolean selfChange, Uri uri) {
            if (gridAdapter != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (uri.equals(JuketekUris.rosterItemsUri)) {
                    refreshDevices();
                } else {
                    // Returns null when the row can't be read, for example after a delete, and
                    // that case falls back to a full reload.
                    RosterItemDB dbItem = DaoProvider.getRosterDao().getRosterItem(uri);
                    if (dbItem == null) {
                        refreshDevices();
                    } else {
                        gridAdapter.addOrUpdateItem(dbItem);
                        gridAdapter.queryStatus(dbItem);
                        // devices is the adapter's own list (setItems keeps it), so the upsert
                        // above is counted here.
                        if (devices.size() <= 0) {
                            setAddTipVisible(false);
                        } else {
                            setAddTipVisible(true);
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener and observer again in case onDestroyView didn't run. If weather
        // never arrived, the location client is still alive and is destroyed here.
        ManagerFactory.getDeviceManager().removeCwmprpcIQListener(cwmprpcListener);
        if (observer != null) {
            getActivity().getContentResolver().unregisterContentObserver(observer);
        }
        if (locationClient != null) locationClient.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted result for request 1002 starts location. A denial, or an empty result
        // from a cancelled dialog, leaves the weather header at its layout defaults.
        if (requestCode == 1002 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //获取到了定位的权限
            startLocation();
        }
    }

    /**
     * The flag means "devices exist": true hides the tip and false shows it.
     */
    private void setAddTipVisible(boolean deviceExist) {
        if (deviceExist) {
            addTipView.setVisibility(View.GONE);
        } else {
            addTipView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Assigned in onCreateView before refreshDevices first uses it. The observer checks it for
     * null before acting.
     */
    RosterGridAdapter gridAdapter;

    /**
     * The client is built once, on the application context, with high-accuracy mode and a 2000 ms
     * interval, so fixes repeat about every 2 s until it is stopped. A second call only restarts
     * the existing client.
     */
    private void startLocation() {
        if (locationClient == null) {
            locationClient = new AMapLocationClient(LinkusApplication.getInstance());
            //设置高精度定位模式
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            option.setInterval(2000L);
            locationClient.setLocationOption(option);
            locationClient.setLocationListener(new MainLocationListener(this));
        }

        //启动定位
        locationClient.startLocation();
    }

    //获取品牌名称数据
    public final class BrandLoadTask extends DataLoader {

        /**
         * The cast requires the host activity to be a BaseActivity, and getActivity() must be
         * non-null when the task is built.
         */
        public BrandLoadTask() {
            super((BaseActivity) MainFragment.this.getActivity());
        }

        @Override
        protected final void onPreLoad() {
        }

        @Override
        protected final Object loadData() {
            return ServiceLocator.getMaintenanceApi().getDealers();
        }

        @Override
        protected final void onDataLoaded(Object result) {
            // An unchecked cast. A null or empty list leaves the title unchanged, only the first
            // dealer is used, and an empty brand name is neither shown nor cached.
            ArrayList<JingXiaoShangInfo> list = (ArrayList<JingXiaoShangInfo>) result;
            super.onDataLoaded(list);
            if (list != null && list.size() > 0) {
                JingXiaoShangInfo jxsInfo = list.get(0);
                if (!TextUtils.isEmpty(jxsInfo.brandName)) {
                    titleView.setText(jxsInfo.brandName);
                    //保存到缓存
                    PrefsStore.saveObject(getContext(), jxsInfo);
                }
            }
        }

    }

    //获取天气数据
    final class WeatherLoadTask extends DataLoader {

        /**
         * The city whose weather is requested, fixed when the task is built.
         */
        private String city;

        public WeatherLoadTask(AbstractActivity act, String city) {
            super(act);
            this.city = city;
        }

        @Override
        protected final Object loadData() {
            return fetchWeather();
        }

        @Override
        protected final void onDataLoaded(Object result) {
            WeatherInfo weatherInfo = (WeatherInfo) result;
            super.onDataLoaded(weatherInfo);
            // A null result, which fetchWeather returns on failure, changes nothing and leaves the
            // location client running. tempView is null before onCreateView has run.
            if (tempView != null && weatherInfo != null) {
                // A result arriving stops and tears down the location client, so one fix yields
                // one weather load; a new view builds a new client.
                if (locationClient != null) {
                    locationClient.stopLocation();
                    locationClient.onDestroy();
                    locationClient = null;
                }
                String airQaltyText = "未知";
                if (weatherInfo.weather_data != null && weatherInfo.weather_data.size() != 0) {
                    WeatherInfo.DayWeather todayWeather = weatherInfo.weather_data.get(0);
                    //查找天气里的当前温度
                    String curTemp = weatherInfo.subTemperatureCur(todayWeather.week);
                    if (!TextUtils.isEmpty(curTemp)) {
                        currentTempView.setText(curTemp + "°");
                    }
                    // These bounds assume a range like "30 ~ 22℃". For that string indexOf("~") is
                    // 3 and indexOf("℃") is 7, so the bounds are 0 to 3 for the first number and 5
                    // to 7 for the second. Integer.parseInt throws NumberFormatException if either
                    // trimmed part isn't an integer.
                    String maxTemp = weatherInfo.subTemperature(todayWeather.temperature, 0, todayWeather.temperature.indexOf("~"));
                    String minTemp = weatherInfo.subTemperature(todayWeather.temperature, todayWeather.temperature.indexOf("~") + 2, todayWeather.temperature.indexOf("℃"));
                    int maxNumTem = Integer.parseInt(maxTemp.trim());
                    int minNumTem = Integer.parseInt(minTemp.trim());
                    //pm
                    int pmNum = 0;
                    // An empty pm25 leaves pmNum at 0. It then falls in the first grade, and
                    // pmView is left unchanged by the check further down.
                    if (!weatherInfo.pm25.trim().equals("")) {
                        pmNum = Integer.parseInt(weatherInfo.pm25.trim());
                    }
                    // Text grades: up to 50, 51 to 100, 101 to 150, 151 to 200, 201 to 300, and
                    // above 300. Example: a pm25 of "120" gives 轻度\n污染.
                    if (pmNum <= 50) {
                        airQaltyText = "优";
                    } else if (pmNum > 50 && pmNum <= 100) {
                        airQaltyText = "良";
                    } else if (pmNum > 100 && pmNum <= 150) {
                        airQaltyText = "轻度\n污染";
                    } else if (pmNum > 150 && pmNum <= 200) {
                        airQaltyText = "中度\n污染";
                    } else if (pmNum > 200 && pmNum <= 300) {
                        airQaltyText = "重度\n污染";
                    } else if (pmNum > 300) {
                        airQaltyText = "严重\n污染";
                    }
                    // Only the one-character grades, from the first two bands, get the 36sp size.
                    // The two-line grades keep the view's current size.
                    if (airQaltyText.length() == 1) {
                        airQualityView.setTextSize(36f);
                    }
                    airQualityView.setText(airQaltyText);
                    Resources resources = getContext().getResources();
                    if (resources != null) {
                        // The colour bands split above 300 at 500, unlike the text grades.
                        // Example: 520 keeps the text 严重\n污染 but gets juke_w_7 rather than
                        // juke_w_6.
                        if (pmNum <= 50) {
                            ColorStateList colorsa = resources.getColorStateList(R.color.juke_w_1);
                            if (colorsa != null) {
                                airQualityView.setTextColor(colorsa);
                            }
                        } else if (pmNum > 50 && pmNum <= 100) {
                            ColorStateList colorsa = resources.getColorStateList(R.color.juke_w_2);
                            if (colorsa != null) {
                                airQualityView.setTextColor(colorsa);
                            }
                        } else if (pmNum > 100 && pmNum <= 150) {
                            ColorStateList colorsa = resources.getColorStateList(R.color.juke_w_3);
                            if (colorsa != null) {
                                airQualityView.setTextColor(colorsa);
                            }
                        } else if (pmNum > 150 && pmNum <= 200) {
                            ColorStateList colorsa = resources.getColorStateList(R.color.juke_w_4);
                            if (colorsa != null) {
                                airQualityView.setTextColor(colorsa);
                            }
                        } else if (pmNum > 200 && pmNum <= 300) {
                            ColorStateList colorsa = resources.getColorStateList(R.color.juke_w_5);
                            if (colorsa != null) {
                                airQualityView.setTextColor(colorsa);
                            }
                        } else if (pmNum > 300 && pmNum <= 500) {
                            ColorStateList colorsa = resources.getColorStateList(R.color.juke_w_6);
                            if (colorsa != null) {
                                airQualityView.setTextColor(colorsa);
                            }
                        } else if (pmNum > 500) {
                            ColorStateList colorsa = resources.getColorStateList(R.color.juke_w_7);
                            if (colorsa != null) {
                                airQualityView.setTextColor(colorsa);
                            }
                        }
                    }
                    if (maxTemp != "" && minTemp != "") {
                        // When the first number isn't larger, the two are swapped, so the max view
                        // shows the larger value. Example: "22 ~ 30℃" shows 30° as max and 22° as
                        // min.
                        if (maxNumTem > minNumTem) {
                            maxTempView.setText(maxTemp + "°");
                            minTempView.setText(minTemp + "°");
                        } else {
                            maxTempView.setText(minTemp + "°");
                            minTempView.setText(maxTemp + "°");
                        }
                    }
                    cityView.setText(weatherInfo.currentCity);
                    // A pmNum of 0 leaves pmView unchanged.
                    if (pmNum != 0) {
                        pmView.setText(weatherInfo.pm25);
                    }
                    tempView.setText(todayWeather.weather);
                    //异步加载实时天气图片
                    ImageLoader.getInstance().displayImage(todayWeather.dayPictureUrl, weatherIconView, ImageOptions.getDefaultOptions());
                }
            }
        }

        private WeatherInfo fetchWeather() {
            WeatherInfo wi = null;
            try {
                // A LinkusException is caught, and wi stays null. onDataLoaded then does nothing.
                wi = ServiceLocator.getMaintenanceApi().getWeather(city);
            } catch (LinkusException e) {
            }
            return wi;
        }

    }

    /**
     * Initialized when the fragment is constructed, so it exists before onCreateView attaches it
     * to the add button.
     */
    private View.OnClickListener clickListener = new MainAddDeviceClickListener(MainFragment.this);

    /**
     * Built when the fragment is constructed. It is added in onCreateView and removed in both
     * onDestroyView and onDestroy.
     */
    private SuccessListener<CwmprpcIQ> cwmprpcListener = new MainConfigListener(MainFragment.this);


}
