package net.alnetro.juketek.skin;

import net.alnetro.juketek.bean.SkinInfo;

/**
 * 应用指定皮肤的后台任务
 * 
 */
final class SkinApplyTask implements Runnable {
	/**
	 * Runs off the UI thread and hands the skin to owner.apply, which reports progress through
	 * callback.
	 */
	final SkinManager owner;
	final SkinManager.DownloadViewHolder callback;
	final SkinInfo skinInfo;
	
	SkinApplyTask(SkinManager skinManager, SkinManager.DownloadViewHolder callback, SkinInfo skinInfo) {
		this.owner = skinManager;
		this.callback = callback;
		this.skinInfo = skinInfo;
	}

	@Override
	public final void run() {
		owner.bindState(callback, skinInfo);
	}
}
