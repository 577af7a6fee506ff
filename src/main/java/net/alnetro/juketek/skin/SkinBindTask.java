package net.alnetro.juketek.skin;

import net.alnetro.juketek.bean.SkinInfo;

/**
 * 应用指定皮肤的后台任务
 * 
 */
final class SkinBindTask implements Runnable {
	/**
	 * Posted to the list's handler by postBind; hands the skin to owner.bindState, which shows its
	 * download state through callback.
	 */
	final SkinManager owner;
	final SkinManager.DownloadViewHolder callback;
	final SkinInfo skinInfo;
	
	/**
	 * All three are fixed here, so the bind uses the skin given when the task was made.
	 */
	SkinBindTask(SkinManager skinManager, SkinManager.DownloadViewHolder callback, SkinInfo skinInfo) {
		this.owner = skinManager;
		this.callback = callback;
		this.skinInfo = skinInfo;
	}

	@Override
	public final void run() {
		owner.bindState(callback, skinInfo);
	}
}
