// Stand-in for the Umeng share SDK's WeChat callback screen (com.umeng.socialize.weixin.view),
// which is not served on Maven Central. WeChat opens it to return a result; with no WeChat here
// it only closes again.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
