// Stand-in for the Umeng share SDK (com.umeng.socialize), which is not served on Maven Central.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * Only the two WeChat targets exist here; the real enum lists many more platforms.
     */
    WEIXIN, WEIXIN_CIRCLE
}
