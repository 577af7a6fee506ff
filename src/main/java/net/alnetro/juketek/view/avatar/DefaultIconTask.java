/*
 * Runnable posted by AvatarLoader.showDeviceIcon when no device-type icon matches; when run, it
 * sets the fixed default drawable on the target view.
 */
package net.alnetro.juketek.view.avatar;

import android.widget.ImageView;

import net.alnetro.juketek.R;

final class DefaultIconTask implements Runnable {
    final AvatarLoader loader;
    final ImageView imageView;

    DefaultIconTask(AvatarLoader loader, ImageView imageView) {
        this.loader = loader;
        this.imageView = imageView;
    }

    @Override
    public final void run() {
        imageView.setImageResource(R.drawable.btn_default_normal);
    }
}
