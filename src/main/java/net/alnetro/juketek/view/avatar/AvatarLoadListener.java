/*
 * Image-loader listener for a device avatar downloaded from its own URL. When that download fails,
 * it hands the roster item and target view back to AvatarLoader.showDeviceIcon, so the view falls
 * back to the device-type icon or the default icon.
 */
package net.alnetro.juketek.view.avatar;

import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.alnetro.juketek.bean.RosterItemDB;

final class AvatarLoadListener extends SimpleImageLoadingListener {

    final AvatarLoader loader;
    final RosterItemDB db;
    final ImageView imageView;

    AvatarLoadListener(AvatarLoader loader, RosterItemDB item, ImageView imageView) {
        this.loader = loader;
        this.db = item;
        this.imageView = imageView;
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        loader.showDeviceIcon(db, imageView);
    }
}
