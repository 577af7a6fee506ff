/*
 * Records which HTTP server the environment-switch screen should use. Each of the two radio ids
 * stores its fixed base address in the activity's field, and any other id leaves the previous
 * choice unchanged.
 */
package net.alnetro.juketek.activity;

import android.widget.RadioGroup;

import net.alnetro.juketek.R;

final class HttpServerRadioListener implements RadioGroup.OnCheckedChangeListener {

	final SwitchEnvironmentActivity activity;

	HttpServerRadioListener(SwitchEnvironmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.http_public_radio:
			activity.httpEnv = "http://api.service-one.example:8080";
			break;
		case R.id.http_test_radio:
			activity.httpEnv = "http://api.service-two.example:8080";
			break;
		default:
			break;
		}
	}

}
