/*
 * Runnable posted by AvatarLoader.showDeviceIcon for a matched device type; when run, it loads
 * that type's icon URI into the view. No AvatarLoadListener is passed, so a failure here does not
 * lead back into showDeviceIcon.
 */
package net.alnetro.juketek.view.avatar;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.alnetro.juketek.bean.DeviceType;

final class DeviceIconTask implements Runnable {

    final AvatarLoader loader;
    final DeviceType deviceType;
    final ImageView imageView;

    DeviceIconTask(AvatarLoader loader, DeviceType deviceType, ImageView imageView) {
        this.loader = loader;
        this.deviceType = deviceType;
        this.imageView = imageView;
    }

    @Override
    public final void run() {
        ImageLoader.getInstance().displayImage(deviceType.device_icon, imageView, ImageOptions.getDefaultOptions());
    }
}
