/*
 * Background pass over the skin descriptions bundled in assets. For each skin not yet installed
 * locally, it copies the matching zip from assets into the skin cache directory and hands the file
 * to the skin manager to apply. An I/O failure for one skin is logged, and the loop moves on to
 * the next.
 */
package net.alnetro.juketek.activity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import net.alnetro.juketek.bean.SkinInfo;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.db.dao.SkinDao;
import net.alnetro.juketek.skin.SkinManager;

/**
 * 遍历assets目录下的皮肤文件，将本地未安装的皮肤安装
 *
 */
final class SkinAssetInstallThread extends Thread {

	final SplashActivity activity;

	SkinAssetInstallThread(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		DaoProvider.getSkinDao();
		for (SkinInfo skinInfo : SkinDao.loadSkinsFromAssets(activity.getApplicationContext())) {
			SkinInfo localSkinInfo = DaoProvider.getSkinDao().getSkinInfoById(skinInfo.skin_id);
			// A skin with no local record, or with a record that is not installed, is copied.
			if (localSkinInfo != null && localSkinInfo.isInstalled()) {
				continue;
			}
			try {
				String pkgName = skinInfo.skin_id + ".zip";
				InputStream in = activity.getAssets().open(pkgName);
				if (in != null) {
					File file = new File(SkinManager.getInstance().getSkinCacheDirectory(), pkgName);
					org.apache.commons.io.FileUtils.copyInputStreamToFile(in, file);
					SkinManager.getInstance().scheduleApply(skinInfo, file.getAbsolutePath());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
