/*
 * Item handler for the authorization management list. It looks up the clicked row's authorized
 * user in the activity's adapter by position and opens the edit-authorization screen for that
 * user.
 */
package net.alnetro.juketek.activity;

import android.view.View;
import android.widget.AdapterView;

import net.alnetro.linkus.sdk.bean.AuthedUser;

/**
 * 授权用户item点击事件
 *
 */
final class AuthedUserItemClickListener implements AdapterView.OnItemClickListener {

	final AuthMgrActivity activity;

	AuthedUserItemClickListener(AuthMgrActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.openEditAuthorize((AuthedUser) activity.adapter.getItem(position));
	}
}
