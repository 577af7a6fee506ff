// Stand-in for the Umeng share SDK (com.umeng.socialize), which is not served on Maven Central.
// Holds the app id and secret a platform was configured with.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {
    private static final Map<SHARE_MEDIA, String[]> configs = new EnumMap<SHARE_MEDIA, String[]>(SHARE_MEDIA.class);

    public static void setWeixin(String appId, String appSecret) {
        String[] keys = new String[] {appId, appSecret};
        configs.put(SHARE_MEDIA.WEIXIN, keys);
        configs.put(SHARE_MEDIA.WEIXIN_CIRCLE, keys);
    }

    static boolean isConfigured(SHARE_MEDIA platform) {
        String[] keys = configs.get(platform);
        return keys != null && keys[0] != null && !keys[0].isEmpty();
    }
}
