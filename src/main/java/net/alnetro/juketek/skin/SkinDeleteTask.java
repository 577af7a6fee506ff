/*
 * Runnable that, when run, passes the file at the skin's localUri path to CacheDirectory.delete;
 * the owning SkinManager is kept alongside the skin.
 */
package net.alnetro.juketek.skin;

import java.io.File;

import net.alnetro.juketek.bean.SkinInfo;
import net.alnetro.linkus.helper.CacheDirectory;

/**
 * 删除指定皮肤的后台任务
 * 
 */
final class SkinDeleteTask implements Runnable {
	final SkinManager owner;
	final SkinInfo skinInfo;

	SkinDeleteTask(SkinManager skinManager, SkinInfo skinInfo) {
		this.owner = skinManager;
		this.skinInfo = skinInfo;
	}

	@Override
	public final void run() {
		File myFile = new File(skinInfo.localUri);
		CacheDirectory.delete(myFile);
	}
}
