/*
 * Picks and shows the avatar for a roster item. displayAvatar sends devicetype 0 items to a
 * portrait download that falls back to the default portrait. Other items use their cloud avatar
 * URL; when that URL is empty, or the download fails (through AvatarLoadListener), showDeviceIcon
 * searches the device-type list and posts either a DeviceIconTask or a DefaultIconTask to the
 * handler. The single instance holds the handler and a lazily fetched device-type list, which all
 * calls share.
 */
package net.alnetro.juketek.view.avatar;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.DeviceType;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.util.AccountManager;
import net.alnetro.linkus.sdk.LinkusLogger;

public class AvatarLoader {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * object.
     */
    private static volatile AvatarLoader instance = null;
    private static LinkusLogger logger = LinkusLogger.getLogger(AvatarLoader.class.getName());
    /**
     * Created with the constructing thread's Looper, so posted icon tasks run on the thread that
     * first called getInstance, and that thread must have a Looper.
     */
    private Handler handler = new Handler();
    /**
     * Fetched from AccountManager on first need; a null result is fetched again on the next call.
     */
    private ArrayList<DeviceType> deviceTypes;

    private AvatarLoader() {
    }

    public static AvatarLoader getInstance() {
        if (instance == null) {
            synchronized (AvatarLoader.class) {
                if (instance == null) {
                    instance = new AvatarLoader();
                }
            }
        }
        return instance;
    }

    public final void displayAvatar(RosterItemDB item, ImageView imageView) {
        // 用户头像
        if (item.devicetype == 0) {
            ImageLoader.getInstance().displayImage(item.avatarUrl, imageView, new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.default_portrait)
                    .showImageOnFail(R.drawable.default_portrait).cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                    .resetViewBeforeLoading(false).build());
        } else {
            // A device with no cloud avatar falls back to its type icon; a download still running
            // for the view's previous item is cancelled so it cannot cover the icon.
            if (TextUtils.isEmpty(item.avatarUrl)) { // 云端没有该设备头像，显示默认头像
                ImageLoader.getInstance().cancelDisplayTask(imageView);
                showDeviceIcon(item, imageView);
            } else {
                ImageLoader.getInstance().displayImage(item.avatarUrl, imageView, ImageOptions.getDefaultOptions(),
                        new AvatarLoadListener(this, item, imageView));
            }
        }
    }

    final void showDeviceIcon(RosterItemDB item, ImageView imageView) {
        if (deviceTypes == null)
            deviceTypes = AccountManager.getInstance().getDeviceTypes();
        // 根据设备类型找出对应的图标，展示
        boolean loadFlag = false;
        if (deviceTypes != null) {
            for (DeviceType deviceType : deviceTypes) {
                // The first entry whose type matches and whose icon is set wins. For example, if
                // type 3 is listed twice, first without an icon and then with one, the second
                // entry is used.
                if (deviceType.device_type == item.devicetype && deviceType.device_icon != null) {
                    loadFlag = true;
                    logger.i(" load image devicetype  " + deviceType.device_type);
                    handler.post(new DeviceIconTask(this, deviceType, imageView));
                    break;
                }
            }
        }
        // 如果找不到对应的设备类型图标，展示默认图标
        if (!loadFlag) {
            handler.post(new DefaultIconTask(this, imageView));
        }
    }

}
