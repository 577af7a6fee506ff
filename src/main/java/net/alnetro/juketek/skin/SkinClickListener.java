/*
 * Handles a tap on a skin row's action button and chooses the action from the button tag that
 * SkinManager sets when binding the row. "download" enqueues the skin archive and records the
 * download on the SkinInfo, both in memory and in the database. "pause" and "continue" act on the
 * recorded download id, and "cancel" hands over to SkinManager.deleteSkin.
 */
package net.alnetro.juketek.skin;

import android.net.Uri;
import android.view.View;

import net.alnetro.juketek.bean.SkinInfo;
import net.alnetro.linkus.helper.download.DownloadController;

final class SkinClickListener implements View.OnClickListener {

    final SkinManager owner;
    final SkinInfo skinInfo;
    final SkinManager.DownloadViewHolder holder;

    SkinClickListener(SkinManager owner, SkinInfo skinInfo, SkinManager.DownloadViewHolder holder) {
        this.owner = owner;
        this.skinInfo = skinInfo;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        try {
            if("download".equals(v.getTag())) {
                Uri srcUri = Uri.parse(skinInfo.skin_url);
                DownloadController.DownloadRequest request = new DownloadController.DownloadRequest(srcUri);
                request.setDestination(Uri.withAppendedPath(Uri.fromFile(owner.getSkinCacheDirectory()), "/"));
                request.setTitle(skinInfo.skin_name);
                request.setMd5(skinInfo.skin_md5);
                // SkinManager.onDownloadCompleted only installs downloads that carry this exact
                // description.
                request.setDescription("skinDescription");
                skinInfo.downloadId = owner. downloadManager.enqueue(request);
                // Remembers which version was enqueued; SkinInstallTask copies it into
                // installedVersion, and bindState compares against it.
                skinInfo.downloadVersion = skinInfo.skin_version;
                owner.cacheSkin(skinInfo);
                owner.skinDao.saveSkinInfo(skinInfo);
            } else if("pause".equals(v.getTag())) {
                owner.downloadManager.pause(new long[]{skinInfo.downloadId});
            } else if("continue".equals(v.getTag())) {
                // Re-cached before resuming because a failed install drops the skin from the map
                // that findSkinByDownload searches first.
                owner.cacheSkin(skinInfo);
                owner.downloadManager.resume(new long[]{skinInfo.downloadId});
            } else if("cancel".equals(v.getTag())) {
                owner.deleteSkin(holder,skinInfo);
            }
        } catch (Exception e) {
            // Failures are only printed, and the row is not rebound here.
            e.printStackTrace();
        }
    }

}
