/*
 * Shows a short toast for each outcome of the WeChat share started by ShareClickListener (success,
 * failure or cancel), using the recommend dialog's context.
 */
package net.alnetro.juketek.view.popup;

import android.widget.Toast;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

final class ShareResultListener implements UMShareListener {
    final ShareClickListener owner;

    ShareResultListener(ShareClickListener shareClickListener) {
        this.owner = shareClickListener;
    }

    @Override
    public final void onResult(SHARE_MEDIA platform) {
        Toast.makeText(owner.dialog.context, "微信分享成功啦", Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * The Throwable is not shown; the user only sees the failure toast.
     */
    @Override
    public final void onError(SHARE_MEDIA platform, Throwable t) {
        Toast.makeText(owner.dialog.context, "微信分享失败啦", Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public final void onCancel(SHARE_MEDIA platform) {
        Toast.makeText(owner.dialog.context, "微信分享取消了", Toast.LENGTH_SHORT)
                .show();
    }
}
