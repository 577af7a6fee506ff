/*
 * An empty activity subclass that takes all its behaviour from WXCallbackActivity.
 */
package net.alnetro.juketek.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
