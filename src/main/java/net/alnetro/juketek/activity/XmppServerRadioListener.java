/*
 * Records which XMPP server the environment-switch screen should use. Each of the two radio ids
 * stores its host name in the activity's selection, and other ids keep the previous value.
 */
package net.alnetro.juketek.activity;

import android.widget.RadioGroup;

import net.alnetro.juketek.R;

final class XmppServerRadioListener implements RadioGroup.OnCheckedChangeListener {

	final SwitchEnvironmentActivity activity;

	XmppServerRadioListener(SwitchEnvironmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_alnetro:
			activity.selectedServer = "xmpp.service-one.example";
			break;
		case R.id.radio_148:
			activity.selectedServer = "xmpp.service-two.example";
			break;
		default:
			break;
		}
	}
}
