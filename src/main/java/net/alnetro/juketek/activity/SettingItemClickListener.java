/*
 * Maps a tap on SettingActivity's settings grid to an action by position alone, so the grid's
 * items must stay in the order of these cases. Some cases call the activity's own openers, some
 * call its static helpers with the activity passed in, and two start a screen through the
 * activity's animated start.
 */
package net.alnetro.juketek.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import net.alnetro.juketek.R;
import net.alnetro.juketek.view.dialog.DialogHelper;

/**
 * The settings grid of SettingActivity: the same positions as the Me tab's grid
 * (fragment.SettingItemClickListener), using SettingActivity's own openers.
 */
final class SettingItemClickListener implements AdapterView.OnItemClickListener {
	final SettingActivity activity;

	SettingItemClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 8 only shows a tip with the logout confirmation text. Any position past 8 falls
		// to default and does nothing.
		switch (position) {
		case 0:
			activity.openNotifications();
			break;
		case 1:
			activity.openComfortInfo();
			break;
		case 2:
			activity.startActivityWithAnim(new Intent(activity, ChangePasswordActivity.class));
			break;
		case 3:
			activity.startActivityWithAnim(new Intent(activity, ServeActivity.class));
			break;
		case 4:
			DialogHelper.showAgreementDialog(activity);
			break;
		case 5:
			SettingActivity.openChangePhoneNumber(activity);
			break;
		case 6:
			SettingActivity.showRecommendDialog(activity);
			break;
		case 7:
			SettingActivity.openUserGuide(activity);
			break;
		case 8:
			activity.showTipText(activity.getString(R.string.plz_confirm_logout));
			break;
		default:
			break;
		}
	}
}
