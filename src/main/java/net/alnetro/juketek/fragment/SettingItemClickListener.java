/*
 * Maps a tap on the settings grid, by position, to its screen or dialog; positions outside 0 to 8
 * do nothing.
 */
package net.alnetro.juketek.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import net.alnetro.juketek.R;
import net.alnetro.juketek.activity.BaseActivity;
import net.alnetro.juketek.activity.ChangePasswordActivity;
import net.alnetro.juketek.activity.ChangePhoneNumberActivity;
import net.alnetro.juketek.activity.ServeActivity;
import net.alnetro.juketek.activity.WebViewActivity;
import net.alnetro.juketek.view.dialog.DialogHelper;
import net.alnetro.juketek.view.popup.ActionSheetRecommendDialog;

final class SettingItemClickListener implements android.widget.AdapterView.OnItemClickListener {
	final SettingFragment fragment;

	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
		// The positions are fixed here, so reordering the grid's menu entries needs a matching
		// change to these cases.
		switch (index) {
		default:
			break;
		// Cases 0, 1 and 8 call BaseActivity methods, so the host activity must be a BaseActivity.
		case 0:
			((BaseActivity) fragment.getActivity()).openNotifications();
			break;
		case 1:
			((BaseActivity) fragment.getActivity()).openComfortInfo();
			break;
		case 2:
			fragment.startActivityWithAnim(new Intent(fragment.getActivity(), ChangePasswordActivity.class));
			break;
		case 3:
			Intent intent = new Intent(fragment.getContext(), ServeActivity.class);
			fragment.startActivityWithAnim(intent);
			break;
		// Opens the agreement dialog over the current screen rather than starting a new activity.
		case 4:
			DialogHelper.showAgreementDialog(fragment.getContext());
			break;
		case 5:
			fragment.startActivityWithAnim(new Intent(fragment.getActivity(), ChangePhoneNumberActivity.class));
			break;
		case 6:
			(new ActionSheetRecommendDialog(fragment.getActivity())).build().show();
			break;
		case 7:
			Intent guideIntent = new Intent(fragment.getActivity(), WebViewActivity.class);
			// WebViewActivity takes its title and page address from these extras.
			guideIntent.putExtra("activityTitle", fragment.getString(R.string.user_guide));
			guideIntent.putExtra("webview_url", "https://guide.example/user-guide");
			fragment.startActivityWithAnim(guideIntent);
			break;
		// Only asks for logout confirmation through the activity's tip text; the logout itself is
		// not done here.
		case 8:
			((BaseActivity) fragment.getActivity()).showTipText(fragment.getString(R.string.plz_confirm_logout));
			break;
		}
	}

	SettingItemClickListener(SettingFragment fragment) {
		this.fragment = fragment;
	}
}
