/*
 * Keeps skin rows in step with the shared DownloadController and installs finished skin archives.
 * bind fills a row's DownloadViewHolder and attaches a SkinClickListener. bindState then picks the
 * idle, installing, paused, waiting or downloading look from downloadId, skin_version,
 * downloadVersion, installedVersion and the current DownloadInfo. Installation goes through
 * SkinInstallTask on TaskEngine, started either from onDownloadCompleted or from bind when a
 * finished download is not yet installed. skinInfoMap and pendingPaths are shared with the install
 * and click classes.
 */
package net.alnetro.juketek.skin;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.SkinInfo;
import net.alnetro.juketek.cloud.api.ServiceLocator;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.db.dao.SkinDao;
import net.alnetro.juketek.provider.JuketekUris;
import net.alnetro.juketek.view.avatar.ImageOptions;
import net.alnetro.linkus.helper.CacheDirectory;
import net.alnetro.linkus.helper.download.DownloadController;
import net.alnetro.linkus.helper.download.DownloadInfo;
import net.alnetro.linkus.helper.download.DownloadListener;
import net.alnetro.linkus.helper.download.Helpers;
import net.alnetro.linkus.sdk.LinkusLogger;
import net.alnetro.linkus.sdk.TaskEngine;

public class SkinManager implements DownloadListener {

    private static SkinManager instance;
    /**
     * Package-private so that SkinInstallTask logs through it.
     */
    static LinkusLogger logger = LinkusLogger.getLogger(SkinManager.class.getName());

    private Context context;
    /**
     * SkinClickListener and SkinInstallTask use this shared controller directly through the field.
     */
    DownloadController downloadManager;
    SkinDao skinDao;
    /**
     * Skins keyed by skin_id, where a later cacheSkin for the same id replaces the entry;
     * findSkinByDownload searches this map before the database.
     */
    private HashMap<Long, SkinInfo> skinInfoMap = new HashMap<>();
    private Resources resources;

    /**
     * Archive paths whose install is running; bind skips scheduling for any path found here.
     */
    ArrayList<String> pendingPaths = new ArrayList<>();

    private SkinManager(Context context, SkinDao skinDao) {
        this.skinDao = skinDao;
        this.downloadManager = DownloadController.getInstance();
        this.context = context;
        resources = context.getResources();
        // Registered once, when the singleton is built; finalize removes the listener again.
        this.downloadManager.addListener(this);
    }

    public static SkinManager getInstance() {
        if (instance == null) {
            instance = new SkinManager(LinkusApplication.getInstance(), DaoProvider.getSkinDao());
        }
        return instance;
    }

    /**
     * There are three cases. An available update shows the update button with the new version and
     * size, and an installed skin hides the button and shows its installed version. Any other skin
     * gets a download button. Both button cases carry the download tag, so a tap starts a fresh
     * download.
     */
    private void bindIdleState(DownloadViewHolder holder, SkinInfo skinInfo) {
        if(skinInfo.needUpdate()) {
            holder.actionButton.setText(R.string.update);
            holder.versionText.setVisibility(View.VISIBLE);
            holder.versionText.setText(resources.getString(R.string.version)+ skinInfo.skin_version);
            holder.sizeRow.setVisibility(View.VISIBLE);
            holder.sizeText.setVisibility(View.VISIBLE);
            holder.sizeText.setText(Helpers.formatSize(context, skinInfo.skin_size));

            holder.hintView.setVisibility(View.VISIBLE);
            holder.actionButton.setTag("download");
            holder.actionButton.setVisibility(View.VISIBLE);
        } else if(skinInfo.isInstalled()){
            holder.actionButton.setVisibility(View.INVISIBLE);
            holder.sizeRow.setVisibility(View.VISIBLE);
            holder.sizeText.setVisibility(View.VISIBLE);
            holder.sizeText.setText(resources.getString(R.string.installed));
            holder.hintView.setVisibility(View.GONE);
            holder.versionText.setText(resources.getString(R.string.version)+ skinInfo.installedVersion);
        } else {
            holder.versionText.setVisibility(View.VISIBLE);
            holder.versionText.setText(resources.getString(R.string.version)+ skinInfo.skin_version);
            holder.sizeText.setText(Helpers.formatSize(context, skinInfo.skin_size));

            holder.hintView.setVisibility(View.GONE);
            holder.actionButton.setText(R.string.download);
            holder.actionButton.setTag("download");
            holder.actionButton.setVisibility(View.VISIBLE);
        }
        // Progress, speed and extra views are hidden in every idle case, and optional views are
        // null-checked; speedText is only touched when speedRow exists.
        if(holder.progressBar != null) holder.progressBar.setVisibility(View.INVISIBLE);
        if(holder.speedRow != null) {
            holder.speedRow.setVisibility(View.GONE);
            holder.speedText.setVisibility(View.GONE);
        }

        if (holder.extraView != null) {
            holder.extraView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Does not check pendingPaths itself, because bind does that before calling.
     */
    public final void scheduleApply(SkinInfo info, String path) {
        Runnable task = new SkinInstallTask(this, path, info);
        TaskEngine.getInstance().submit(task);
    }

    public final void bindState(DownloadViewHolder holder, SkinInfo skinInfo) {
        // A downloadId of 0 means nothing is downloading.
        if(skinInfo.downloadId == 0) {
            bindIdleState(holder, skinInfo);
            return;
        }

        DownloadInfo downloadInfo = downloadManager.getDownload(skinInfo.downloadId);
        if(downloadInfo != null) {
            int status = DownloadController.toStatusCategory(downloadInfo.status);

            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                // If this download is already installed, the row shows as idle. Otherwise the
                // archive awaits SkinInstallTask, so the row shows installing with the button
                // hidden.
                if(skinInfo.installedVersion != null
                        && skinInfo.installedVersion.equals(skinInfo.downloadVersion)) {
                    bindIdleState(holder, skinInfo);
                    return;
                }
                holder.actionButton.setVisibility(View.INVISIBLE);
                holder.versionText.setText(resources.getString(R.string.version)+ skinInfo.skin_version);
                holder.sizeRow.setVisibility(View.VISIBLE);
                holder.sizeText.setVisibility(View.VISIBLE);
                holder.sizeText.setText(R.string.installing);
                if(holder.speedRow != null) {
                    holder.speedRow.setVisibility(View.GONE);
                    holder.speedText.setVisibility(View.GONE);
                }
                if(holder.progressBar != null) holder.progressBar.setVisibility(View.INVISIBLE);
            }
            else if (status == DownloadManager.STATUS_FAILED) {
                // The failed record keeps its downloadId, but the idle row offers a new download.
                bindIdleState(holder, skinInfo);
            }
            else if (status == DownloadManager.STATUS_PAUSED) {
                holder.versionText.setText(resources.getString(R.string.version)+ skinInfo.skin_version);
                if(holder.speedRow != null) {
                    holder.speedRow.setVisibility(View.GONE);
                    holder.speedText.setVisibility(View.GONE);
                }

                // A paused download can be resumed only while it is for the current skin_version.
                // For example, skin_version 3 with downloadVersion 2 means a newer skin exists, so
                // deleteSkin discards the download and rebinds the row as idle.
                if (skinInfo.skin_version.equals(skinInfo.downloadVersion)) {
                    holder.actionButton.setTag("continue");
                    holder.actionButton.setVisibility(View.VISIBLE);
                    if (holder.tintBackground) {
                        holder.actionButton.setBackgroundResource(R.drawable.tran_btn_bg);
                    }

                    holder.actionButton.setText(R.string.continue_);

                    // Paused progress uses the download's own totalBytes, while the running branch
                    // below uses skin_size.
                    int percent = Helpers.calculateProgress(downloadInfo.totalBytes, downloadInfo.currentBytes);
                    if (holder.progressBar != null) {
                        holder.progressBar.setProgress(percent);
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }

                    holder.sizeRow.setVisibility(View.VISIBLE);
                    holder.sizeText.setVisibility(View.VISIBLE);
                    holder.sizeText.setText(Helpers.formatSize(context, skinInfo.skin_size));
                } else {
                    deleteSkin(holder, skinInfo);
                }

            }
            else if (status == DownloadManager.STATUS_PENDING){
                holder.sizeRow.setVisibility(View.VISIBLE);
                holder.sizeText.setVisibility(View.VISIBLE);
                holder.sizeText.setText(R.string.waiting);

                if(holder.speedText != null) {
                    holder.speedText.setVisibility(View.GONE);
                }
                if(holder.speedRow != null) {
                    holder.speedRow.setVisibility(View.GONE);
                }
            }
            else {
                // The remaining statuses are running downloads, shown with their size and
                // per-second speed.
                holder.sizeRow.setVisibility(View.VISIBLE);
                holder.sizeText.setVisibility(View.VISIBLE);
                holder.sizeText.setText(Helpers.formatSize(context, skinInfo.skin_size));

                if(holder.speedRow != null) {
                    holder.speedRow.setVisibility(View.VISIBLE);
                    holder.speedText.setVisibility(View.VISIBLE);
                    holder.speedText.setText(Helpers.formatSize(context, downloadInfo.speed)+ "/s");
                }
            }

            // Pending and running rows both get a progress bar and a pause button.
            if (status != DownloadManager.STATUS_SUCCESSFUL && status != DownloadManager.STATUS_FAILED
                    && status != DownloadManager.STATUS_PAUSED) {
                if (holder.progressBar != null) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    int percent = Helpers.calculateProgress(skinInfo.skin_size, downloadInfo.currentBytes);
                    holder.progressBar.setProgress(percent);
                }

                holder.actionButton.setTag("pause");
                holder.actionButton.setVisibility(View.VISIBLE);
                if (holder.tintBackground) {
                    holder.actionButton.setBackgroundResource(R.drawable.tran_btn_bg);
                }

                holder.actionButton.setText(R.string.pause);
                holder.hintView.setVisibility(View.GONE);
            }
        } else {
            bindIdleState(holder, skinInfo);
        }
    }

    /**
     * A null holder or skin leaves the row untouched. Each bind replaces the button's listener, so
     * a reused holder acts on the current skin.
     */
    public final void bind(DownloadViewHolder holder, SkinInfo skinInfo) {
        if (holder == null || skinInfo == null) {
            return;
        }
        holder.nameText.setText(skinInfo.skin_name);
        if(skinInfo.skin_icon!=null && !skinInfo.skin_icon.equals("")) {
            ImageLoader.getInstance().displayImage(skinInfo.skin_icon, holder.iconView, ImageOptions.getDefaultOptions());
        }
        holder.versionText.setText(resources.getString(R.string.version)+skinInfo.skin_version);
        holder.sizeText.setText(Helpers.formatSize(context, skinInfo.skin_size));
        if(holder.langsText != null && !TextUtils.isEmpty(skinInfo.langs)) {
            holder.langsText.setVisibility(View.VISIBLE);
            holder.langsText.setText(context.getString(R.string.langs) + skinInfo.langs);
        }

        holder.actionButton.setOnClickListener(new SkinClickListener(this, skinInfo, holder));

        DownloadInfo downloadInfo = downloadManager.getDownload(skinInfo.downloadId);
        if(downloadInfo != null) {
            int status = DownloadController.toStatusCategory(downloadInfo.status);
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                // A finished download whose version is not installed, and is not being installed,
                // is installed now, so this does not depend on onDownloadCompleted having run.
                if (skinInfo.installedVersion == null || !skinInfo.installedVersion.equals(skinInfo.downloadVersion)) {
                    if (!pendingPaths.contains(downloadInfo._data)) {
                        scheduleApply(skinInfo,downloadInfo._data);
                    }
                }
            }
        }

        bindState(holder,skinInfo);
    }
    
    /**
     * Resets the skin to idle by removing its download and clearing downloadId and
     * installedVersion. A stored skin (skin_id not 0) is also saved and its roster items are
     * reassigned. A SkinDeleteTask is then submitted, and the row is rebound, which now takes the
     * idle path.
     */
    public final void deleteSkin(DownloadViewHolder holder, SkinInfo skinInfo){
        if (skinInfo.downloadId != 0) {
            downloadManager.remove(new long[]{skinInfo.downloadId});
        }

        skinInfo.downloadId = 0;
        skinInfo.installedVersion = null;

        if (skinInfo.skin_id!= 0) {
            skinDao.saveSkinInfo(skinInfo);

            // Detach the deleted skin from all roster items that use it
            DaoProvider.getRosterDao();
            ContentResolver contentResolver = LinkusApplication.getInstance().getContentResolver();
            String[] selectionArgs = {String.valueOf(skinInfo.skin_id)};
            ContentValues values = new ContentValues();
            values.putNull("skin_id");
            // Clears skin_id on every roster row that uses this skin; for skin_id 42, the
            // selection is skin_id = ? with the argument "42".
            contentResolver.update(JuketekUris.rosterItemsUri, values, "skin_id = ?", selectionArgs);

            // Afterwards, if the device type has a default skin, roster items of that type are
            // pointed to it.
            SkinInfo genericSkin = skinDao.getDefaultSkin(skinInfo.device_type);
            if(genericSkin != null) {
                DaoProvider.getRosterDao().setSkinIdByDeviceType(skinInfo.device_type, genericSkin.skin_id);
            }
        }

        Runnable task = new SkinDeleteTask(this, skinInfo);
        TaskEngine.getInstance().submit(task);

        bindState(holder, skinInfo);
    }

    public final void postBind(Handler handler, final DownloadViewHolder holder, final SkinInfo skinInfo) {
        // The bind work runs later on the handler's thread as a SkinBindTask.
        handler.post(new SkinBindTask(this, holder, skinInfo));
    }

    @Override
    public final void onDownloadCompleted(DownloadInfo downloadInfo) {
        // Only downloads tagged with the description set by SkinClickListener are treated as
        // skins, and other downloads on the shared controller are ignored.
        if("skinDescription".equals(downloadInfo.description)) {
            SkinInfo skinInfo = findSkinByDownload(downloadInfo);
            if(skinInfo != null) {
                scheduleApply(skinInfo, downloadInfo._data);
                ServiceLocator.getDeviceApi().reportDownload(skinInfo.skin_version_id);
            } else {
                // A skin download with no matching SkinInfo, in either the cache or the database,
                // is removed from the controller.
                downloadManager.remove(new long[]{downloadInfo._id});
            }
        }
    }

    @Override
    public final void onDownloadStarted(DownloadInfo downloadInfo) {
    }

    @Override
    public final void onDownloadPaused(DownloadInfo downloadInfo) {
    }

    @Override
    public final void onDownloadProgress(DownloadInfo downloadInfo) {

    }

    @Override
    public final void onDownloadFailed(DownloadInfo downloadInfo) {
    }

    @Override
    public final void onDownloadQueued(DownloadInfo downloadInfo) {
    }

    @Override
    public final void onDownloadCancelled(DownloadInfo downloadInfo) {
    }

    @Override
    protected void finalize() throws Throwable {
        downloadManager.removeListener(this);
        super.finalize();
    }

    /**
     * Null is ignored, which matters because findSkinByDownload caches the database result as it
     * is.
     */
    public final void cacheSkin(SkinInfo skinInfo) {
        if (skinInfo != null) {
            skinInfoMap.put(skinInfo.skin_id, skinInfo);
        }
    }

    public final void removeCachedSkin(long skin_id) {
        skinInfoMap.remove(skin_id);
    }

    /**
     * Searches the cache linearly by downloadId. On a miss, it asks the DAO with a probe SkinInfo
     * that holds only the download id, and caches the answer. Returns null for a null
     * DownloadInfo.
     */
    public final SkinInfo findSkinByDownload(DownloadInfo downloadInfo) {
        if (downloadInfo != null) {
            for (Long theKey : skinInfoMap.keySet()) {
                SkinInfo skinInfo = skinInfoMap.get(theKey);
                if (skinInfo.downloadId == downloadInfo._id) {
                    return skinInfo;
                }
            }
            SkinInfo theSkinInfo = new SkinInfo();
            theSkinInfo.downloadId = downloadInfo._id;
            SkinInfo skinInfo = skinDao.findMatchingSkin(theSkinInfo);
            cacheSkin(skinInfo);
            return skinInfo;
        }
        return null;
    }

    public final File getSkinCacheDirectory() {
        // The .skinCache folder under the root cache directory is created with a single mkdir when
        // it is missing.
        File skinCache = new File(CacheDirectory.getRootDir(context), ".skinCache");
        if (!skinCache.exists()) {
            skinCache.mkdir();
        }
        return skinCache;
    }

    /**
     * Views of one skin row, filled by the caller. progressBar, speedRow, speedText, langsText and
     * extraView may be null, and tintBackground gives the pause and continue buttons the
     * tran_btn_bg background.
     */
    public static final class DownloadViewHolder {
        public ImageView iconView;
        public TextView nameText;
        public TextView versionText;
        public View sizeRow;
        public TextView sizeText;

        public View speedRow;
        public TextView speedText;
        public ProgressBar progressBar;

        public TextView hintView;
        public TextView langsText;

        public View root;
        public Button actionButton;
        public boolean tintBackground;

        public View extraView;
        public ImageView arrowView;
    }
}
