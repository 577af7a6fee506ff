// Stand-in for the Umeng share SDK (com.umeng.socialize), which is not served on Maven Central.
// There is no share service here: share() checks the request (platform chosen and configured
// through PlatformConfig, something to share) and reports the outcome to the callback on the
// main thread: onResult when it could be handed on, onError with the reason otherwise.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.c;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private String text;
    private String title;
    private String targetUrl;
    private c media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(c media) {
        this.media = media;
        return this;
    }

    public void share() {
        final SHARE_MEDIA target = platform;
        final UMShareListener listener = callback;
        final String error;
        if (activity == null || target == null) {
            error = "no activity or platform";
        } else if (!PlatformConfig.isConfigured(target)) {
            error = target + " is not configured";
        } else if (text == null && title == null && targetUrl == null && media == null) {
            error = "nothing to share";
        } else {
            error = null;
        }
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onResult(target);
                } else {
                    listener.onError(target, new IllegalStateException(error));
                }
            }
        });
    }
}
