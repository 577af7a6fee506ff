/*
 * Sets up process-wide services when the app starts and tears them down on exit or logout.
 * onCreate installs the crash handler and points ManagerFactory at the servers saved in default
 * preferences. It then prepares the HTTP cache, the image loader and the shared
 * DownloadController. Activities added through addActivity are finished together by exitApp and
 * logout. The current user is held in a static field that is loaded lazily from AccountManager,
 * and logout edits that same object before persisting it and stopping database, background and
 * connection work.
 */
package net.alnetro.juketek;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import net.alnetro.juketek.bean.User;
import net.alnetro.juketek.db.DatabaseManager;
import net.alnetro.juketek.service.CoreService;
import net.alnetro.juketek.util.AccountManager;
import net.alnetro.juketek.util.AppConstants;
import net.alnetro.juketek.util.NotificationHelper;
import net.alnetro.linkus.helper.CacheDirectory;
import net.alnetro.linkus.helper.app.CrashHandler;
import net.alnetro.linkus.helper.download.DownloadController;
import net.alnetro.linkus.helper.view.ViewHelper;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.LinkusLogger;
import net.alnetro.linkus.sdk.http.HttpManagerImpl;
import net.alnetro.linkus.sdk.manager.ManagerFactory;

/**
 * 应用实例
 */
public class LinkusApplication extends Application {

    private static LinkusLogger logger = LinkusLogger.getLogger(LinkusApplication.class.getName());

    /**
     * Set in onCreate or through setInstance; getInstance returns null before that, and
     * ApkVersionCache and SkinManager use it as their Context when first created.
     */
    private static LinkusApplication instance = null;
    /**
     * Null means not loaded yet, and getCurrentUser then asks AccountManager again on every call
     * until a saved user exists.
     */
    private static User currentUser;
    /**
     * Only ever switched to true, when the installed APK is marked debuggable, and then passed to
     * ManagerFactory.init.
     */
    public static boolean isDebug = false;

    private List<Activity> activities = new LinkedList<Activity>();
    private ViewHelper viewHelper;
    private long lastActiveTime;

    @Override
    public void onCreate() {
        logger.e("Application onCreate....");
        super.onCreate();
        instance = this;
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            isDebug = true;
        }

        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(instance);

        SharedPreferences sharedPreferences =  PreferenceManager.getDefaultSharedPreferences(this);
        // Saved server addresses fall back to empty strings when none are stored, and they are
        // handed over before ManagerFactory.init runs.
        ManagerFactory.setEnvironment(sharedPreferences.getString(AppConstants.xmppServerKeyName, ""), sharedPreferences.getString(AppConstants.httpServerKeyName, ""));
        ManagerFactory.init(this, CacheDirectory.getRootDir(getApplicationContext()), isDebug);
        HttpManagerImpl manager = HttpManagerImpl.getInstance();
        // The HTTP cache lives in .Cache under the root cache directory and is capped at 10485760
        // bytes, that is 10 × 1024 × 1024 = 10 MiB.
        manager.initOkHttpClient(new File(CacheDirectory.getRootDir(getApplicationContext()), ".Cache"),
                10485760L);

        //初始化图片缓存管理器
        File imgCacheDir = new File(CacheDirectory.getRootDir(instance), "imgCache");
        Log.d("imgCacheDir", imgCacheDir.getPath());
        // Three loader threads run at priority NORM_PRIORITY - 2 (5 - 2 = 3). The memory cache is
        // weakly held and keeps one size per image, files get MD5 names in an unbounded imgCache
        // directory, and LIFO order makes the most recently requested image load first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCache(new UnlimitedDiscCache(imgCacheDir))
                .build();
        ImageLoader.getInstance().init(config);

        // Download manager must be started here because SkinManager and ApkVersionCache
        // register with and enqueue on this shared instance.
        DownloadController downloadManager = DownloadController.getInstance();
        downloadManager.init(this);
        downloadManager.useDefaultNotificationIcon();

        viewHelper = new ViewHelper(this);

        StatService.setDebugOn(false);
    }

    @Override
    public void onTerminate() {
        logger.e("Application onTerminate....");
        // Android calls onTerminate only in emulated processes, so on devices this receiver
        // cleanup does not run.
        DownloadController.getInstance().unregisterReceiver();
        super.onTerminate();
    }

    public static LinkusApplication getInstance() {
        return instance;
    }

    /**
     * 加入activity
     */
    public final void addActivity(Activity act) {
        this.activities.add(act);
    }

    /**
     * 移出activity
     */
    public final void removeActivity(Activity act) {
        this.activities.remove(act);
    }

    /**
     * 结束所有Activity
     */
    private void finishAllActivities() {
        // Finishes every registered non-null activity, then empties the list so the same
        // references are not finished again later.
        for (Activity activity : this.activities) {
            if (activity != null) {
                activity.finish();
            }
        }
        this.activities.clear();
    }

    public static User getCurrentUser() {
        if (null == currentUser) {
            currentUser = AccountManager.getInstance().getSavedUser();
        }
        return currentUser;
    }

    public static void setCurrentUser(User user) {
        LinkusApplication.currentUser = user;
    }

    public static boolean isLogined() {
        User user = getCurrentUser();
        // A missing user counts as not logged in.
        return user == null ? false : user.isLogined();
    }

    /**
     * 设置app实例
     */
    public static void setInstance(LinkusApplication app) {
        instance = app;
    }

    public final void exitApp() {
        // The connection close starts on its own thread and is not joined; this thread goes on to
        // finish activities and stop CoreService before the process is killed.
        Thread thread = new Thread(new ExitAppTask(this));
        thread.start();
        finishAllActivities();

        stopService(new Intent(this, CoreService.class));

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public final void logout(LinkusException exception) {

        // 设置数据库登录信息
        User user = getCurrentUser();
        // Edits the cached currentUser object itself, so later getCurrentUser calls see the
        // blanked password and uid and the exitLogin flag without reloading.
        user.exitLogin = true;
        user.password = "";
        user.uid = "";
        // Without an exception, the previous logoutErrorCode and logoutErrorMsg stay as they were.
        if (null != exception) {
            user.logoutErrorCode = exception.getCode();
            user.logoutErrorMsg = exception.getMessage();
        }

        AccountManager.getInstance().saveUser(user);

        // 关闭服务进程、线程池事务
        DatabaseManager.getInstance().close();
        CoreService.shutdownBackground();
        CoreService.shutdownExecutor();

        // 清除缓存内存中的数据
        ImageLoader.getInstance().clearMemoryCache();
        // Only in-memory caches are cleared here, and the image disk cache stays on disk.
        ManagerFactory.getRosterManager().clearRosterItemCache();

        // 关闭全部界面
        finishAllActivities();

        // 取消全部Notification
        NotificationHelper.getInstance().cancelAllNotifications();

        // Device unsubscribe and connection close run last, on a separate thread, after local
        // state has been reset.
        Thread thread = new LogoutTask(this);
        thread.start();

    }

    public final ViewHelper getViewHelper() {
        return viewHelper;
    }

    /**
     * 记录最后活动时间
     */
    public final void refreshActiveTime() {
        // Stores wall-clock milliseconds; onActivityResumed calls this, so each resume counts as
        // activity.
        lastActiveTime = System.currentTimeMillis();
    }

    public final void onActivityResumed() {
        refreshActiveTime();
    }
}
