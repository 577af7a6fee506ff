package net.alnetro.juketek.activity;

import android.os.Bundle;

import net.alnetro.juketek.R;

/**
 * Tips on what the device and the home Wi-Fi need before activation.
 */
public class JukeWifiNoticeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This is a static page: no intent extras are read and no button is wired up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_juke_wifi_notice);
		initTitleBar();
		hideFunButton();
		setTitleResource(R.string.activate_tips);
	}
}
