/*
 * Installs a downloaded skin archive on a TaskEngine thread. The archive is unzipped into a folder
 * named by skin_md5 under SkinManager's skin cache, after checking that the folder and every entry
 * resolve inside their parent. On success, the version and folder are saved and cached, an older
 * folder is deleted, the skin is set for its device type and listeners are told. On any exception,
 * the skin is reset and uncached, and in both cases the path leaves pendingPaths.
 */
package net.alnetro.juketek.skin;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.alnetro.juketek.bean.SkinInfo;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.linkus.helper.CacheDirectory;

final class SkinInstallTask implements Runnable {

    final SkinManager owner;
    final String path;
    final SkinInfo skinInfo;

    SkinInstallTask(SkinManager owner, String path, SkinInfo skinInfo) {
        this.owner = owner;
        this.path = path;
        this.skinInfo = skinInfo;
    }

    @Override
    public final void run() {
        try {
            SkinManager.logger.e("FilePath: " + path);
            owner.downloadManager.notifyInstallStart(skinInfo);
            // Marks the archive as in progress so SkinManager.bind does not schedule a second
            // install of the same file; the finally block undoes it.
            owner.pendingPaths.add(path);

            File skinCacheDirectory = owner.getSkinCacheDirectory();
            String destination = new File(skinCacheDirectory, skinInfo.skin_md5).getAbsolutePath();
            // A skin_md5 value such as ../x would place the folder outside the cache, so such a
            // value is rejected here.
            if (!isWithin(skinCacheDirectory, new File(destination))) {
                throw new ZipException("皮肤目录不合法.");
            }
            String filePath = path;
            String password = null;

            File unzipFile = new File(filePath);

            // Initiate ZipFile object with the zip file.
            ZipFile zipFile = new ZipFile(unzipFile);

            if (!zipFile.isValidZipFile()) {
                throw new ZipException("压缩文件不合法,可能被损坏.");
            }
            File destinationPath = new File(destination);
            if (destinationPath.isDirectory() && !destinationPath.exists()) {
                destinationPath.mkdir();
            }

            // If zip file is password protected then set the password
            if (zipFile.isEncrypted()) {
                zipFile.setPassword(password.toCharArray());
            }
            // Every entry name is checked before anything is extracted, so an entry like ../../a
            // stops the whole install instead of writing outside the folder; a null name is
            // rejected as well.
            for (Object header : zipFile.getFileHeaders()) {
                String entryName = ((FileHeader) header).getFileName();
                if (entryName == null || !isWithin(destinationPath, new File(destinationPath, entryName))) {
                    throw new ZipException("压缩文件条目路径不合法.");
                }
            }
            zipFile.extractAll(destination);

            skinInfo.installedVersion = skinInfo.downloadVersion;

            // The old folder is deleted only when it differs from the new one; reinstalling with
            // the same md5 extracts over the existing folder.
            if(!TextUtils.isEmpty(skinInfo.localUri) && !skinInfo.localUri.equals(destination)) {
                CacheDirectory.delete(new File(skinInfo.localUri));
            }

            skinInfo.localUri = destination;
            SkinManager.logger.e("localUri: " + skinInfo.localUri);
            DaoProvider.getSkinDao().saveSkinInfo(skinInfo);
            owner.cacheSkin(skinInfo);
            DaoProvider.getRosterDao().setSkinIdByDeviceType(skinInfo.device_type, skinInfo.skin_id);
            owner.downloadManager.notifyInstallComplete(skinInfo);
        } catch (Exception e) {
            // A downloadId of 0 makes bindState show the idle state.
            skinInfo.downloadId = 0;
            owner.removeCachedSkin(skinInfo.skin_id);
            owner.downloadManager.notifyInstallError(skinInfo);
            e.printStackTrace();
        } finally {
            owner.pendingPaths.remove(path);
            owner.downloadManager.remove(new long[]{skinInfo.downloadId});
        }
    }

    private static boolean isWithin(File base, File target) throws IOException {
        // Compares canonical paths, which resolve .. and links, against the base plus a separator.
        // With base /c/.skinCache, /c/.skinCache/ab passes, but /c/.skinCacheX and the base itself
        // do not.
        String basePath = base.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return target.getCanonicalPath().startsWith(prefix);
    }
}
