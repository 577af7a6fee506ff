/*
 * Handles the action chosen for one skin row and holds that row's position and view. The function
 * button makes the skin at that position the default, the delete button cancels its download, and
 * other ids are ignored.
 */
package net.alnetro.juketek.activity;

import android.view.View;

import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.SkinInfo;
import net.alnetro.juketek.listener.OnIndexChangedListener;
import net.alnetro.juketek.skin.SkinManager;

/**
 * 皮肤item单击事件监听器，用以处理皮肤item对应的操作
 *
 */
final class SkinItemClickListener implements OnIndexChangedListener {

	final int position;
	final View itemView;
	final SkinMgrItemLongClickListener owner;

	SkinItemClickListener(SkinMgrItemLongClickListener owner, int position, View itemView) {
		this.owner = owner;
		this.position = position;
		this.itemView = itemView;
	}

	@Override
	public final void onIndexChanged(int index) {
		switch (index) {
			case R.id.fun_btn:
				SkinMgrListActivity.setDefaultSkin(owner.activity, (SkinInfo) owner.activity.skinAdapter.getItem(position));
				break;
			case R.id.del_btn:
				// The row view's tag is cast to the download view holder, so the tag must be set
				// before this action runs.
				SkinManager.DownloadViewHolder viewHolder = (SkinManager.DownloadViewHolder) itemView.getTag();
				owner.activity.skinAdapter.cancelDownload(viewHolder, (SkinInfo) owner.activity.skinAdapter.getItem(position));
				break;
			default:
				break;
		}
	}

}
