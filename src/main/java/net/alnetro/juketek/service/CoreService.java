/*
 * Background service that restores the login and mirrors device events into the local database.
 * Each start command queues a RecoverLoginTask on a single-thread executor. onCreate registers
 * roster, login, device-RPC, invite and auth-cancel listeners with the ManagerFactory managers,
 * plus a screen-state receiver, and onDestroy removes them all. Roster add, update, remove and
 * presence events go to a separate single-thread background executor. Alarm informs are stored
 * through the alarm DAO and shown as notifications. A screen-off while logged in schedules an
 * AutoLockTask, and unlocking cancels it. Static fields carry onboarding state and the lid that is
 * waiting for DeviceFillActivity.
 */
package net.alnetro.juketek.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.activity.DeviceFillActivity;
import net.alnetro.juketek.bean.AlarmInfo;
import net.alnetro.juketek.bean.OnboardingResult;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.db.dao.AlarmInfoDao;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.db.dao.RosterItemDao;
import net.alnetro.juketek.db.tables.AlarmInfoTableColumns;
import net.alnetro.juketek.provider.JuketekUris;
import net.alnetro.juketek.util.AccountManager;
import net.alnetro.juketek.util.NotificationHelper;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.LinkusLogger;
import net.alnetro.linkus.sdk.TaskEngine;
import net.alnetro.linkus.sdk.bean.RosterItem;
import net.alnetro.linkus.sdk.cwmprpc.CwmprpcIQ;
import net.alnetro.linkus.sdk.cwmprpc.Inform;
import net.alnetro.linkus.sdk.listener.CancelledAuthListener;
import net.alnetro.linkus.sdk.listener.ErrorListener;
import net.alnetro.linkus.sdk.listener.InviteControlDeviceListener;
import net.alnetro.linkus.sdk.listener.RosterItemsListener;
import net.alnetro.linkus.sdk.listener.SuccessListener;
import net.alnetro.linkus.sdk.manager.ManagerFactory;
import net.alnetro.linkus.sdk.onboarding.DeviceQrInfo;
import net.alnetro.linkus.sdk.onboarding.WifiHelper;

import org.jivesoftware.smack.util.StringUtils;

public class CoreService extends Service implements RosterItemsListener {

	static LinkusLogger logger = LinkusLogger.getLogger(CoreService.class
			.getSimpleName());

	/**
	 * When a roster insert or a presence change arrives for this lid, openDeviceFillIfPending
	 * opens DeviceFillActivity once and then clears this field.
	 */
	public static String currentDeviceLid = null;

	public static DeviceQrInfo deviceQrInfo = null;

	public static OnboardingResult onboardingResult = null;

	/**
	 * Static, so the flag outlives a single service instance; it is read and set through
	 * isInitialized and setInitialized.
	 */
	private static AtomicBoolean initialized = new AtomicBoolean(false);

	/**
	 * submitBackground creates this single-thread pool lazily, so roster tasks run one at a time
	 * in the order they were submitted.
	 */
	private static ExecutorService backgroundExecutor;

	/**
	 * Non-null while an auto-lock is scheduled; scheduleLock checks it to avoid a second timer,
	 * and the user-present branch cancels and clears it.
	 */
	ScheduledFuture<?> pendingLockTask;

	/**
	 * Kept apart from backgroundExecutor, so shutting down login recovery leaves roster processing
	 * running.
	 */
	private static ExecutorService executor;

	/**
	 * A single scheduler thread shared by all instances runs the auto-lock timers.
	 */
	private static final ScheduledExecutorService scheduler = new ScheduledThreadPoolExecutor(
			1);

	boolean active = true;

	private boolean restartPending = false;

	Handler handler = new Handler();

	private ScreenStateReceiver screenStateReceiver = new ScreenStateReceiver();
	/**
	 * getRecentLids returns this set itself rather than a copy, so callers change the shared set
	 * directly.
	 */
	static Set<String> recentLids = new HashSet<String>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		logger.e("CoreService onCreate....");
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		// Screen on/off broadcasts reach only receivers registered in code, which is why this
		// receiver is registered here and not in the manifest.
		registerReceiver(this.screenStateReceiver, filter);
		ManagerFactory.getRosterManager().addRosterItemsListener(this);
		ManagerFactory.getConnectionManager().addLoginSuccessListener(
				loginSuccessListener);
		ManagerFactory.getConnectionManager()
				.addLoginErrorListener(loginErrorListener);

		// Sets the application singleton if the service starts before it has been assigned,
		// because handleAlarm and addOrUpdateRoster call LinkusApplication.getInstance().
		if (LinkusApplication.getInstance() == null) {
			LinkusApplication.setInstance((LinkusApplication) getApplication());
		}
		ManagerFactory.getDeviceManager().addCwmprpcIQListener(cwmprpcListener);
		ManagerFactory.getDeviceManager().addInviteControlDeviceListener(
				inviteControlListener);
		ManagerFactory.getDeviceManager().addCancelledAuthListener(
				cancelledAuthListener);
		wifiHelper = new WifiHelper(this);
		// The first wifi scan runs through TaskEngine 2000 ms after creation.
		TaskEngine.getInstance().schedule(new WifiScanTask(this), 2000);
	}

	@Override
	public void onDestroy() {
		logger.e("CoreService onDestory...");
		super.onDestroy();
		// Only the login-recovery executor is stopped here; backgroundExecutor is stopped
		// separately through shutdownBackground.
		shutdownExecutor();
		ManagerFactory.getRosterManager().removeRosterItemsListener(this);
		ManagerFactory.getConnectionManager().removeLoginSuccessListener(
				loginSuccessListener);
		ManagerFactory.getConnectionManager().removeLoginErrorListener(
				loginErrorListener);

		ManagerFactory.getDeviceManager().removeCwmprpcIQListener(
				cwmprpcListener);
		ManagerFactory.getDeviceManager().removeInviteControlDeviceListener(
				inviteControlListener);
		ManagerFactory.getDeviceManager().removeCancelledAuthListener(
				cancelledAuthListener);
		// This pairs with registerReceiver in onCreate; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(this.screenStateReceiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		logger.i("CoreService onStartCommand.......");
		RecoverLoginTask task = new RecoverLoginTask(this);
		// The pool is recreated because shutdownExecutor, called for example after
		// RecoverLoginTask stops on error -1007, leaves a pool that would reject new tasks.
		if (executor == null || executor.isShutdown()) {
			executor = Executors.newFixedThreadPool(1);
		}
		executor.execute(task);
		// The default Service result is START_STICKY, so the system may restart the service after
		// killing it.
		return super.onStartCommand(intent, flags, startId);
	}

	public static void shutdownExecutor() {
		if (executor != null) {
			executor.shutdownNow();
		}
	}

	/**
	 * These listener instances are created with the service object, and onDestroy passes the same
	 * instances to the remove calls so the managers can match them.
	 */
	private SuccessListener<CwmprpcIQ> cwmprpcListener = new CwmprpcSuccessListener(
			CoreService.this);

	private SuccessListener<String> loginSuccessListener = new LoginSuccessListener(
			CoreService.this);

	private ErrorListener loginErrorListener = new ErrorHandlerListener(
			CoreService.this);

	/**
	 * Only informs whose reason is Alarm are handled. The bare sender address, with the resource
	 * stripped, identifies the device, and interceptMsgByLid can drop the message before anything
	 * is stored or shown.
	 */
	public final void handleAlarm(CwmprpcIQ iq) {
		if ((iq.inform != null) && (iq.inform.reason == Inform.Reason.Alarm)) {
			String device_jid = StringUtils.parseBareAddress(iq.getFrom());
			if (AlarmInfo.interceptMsgByLid(device_jid)) {
				return;
			}
			String text = "";
			if (!TextUtils.isEmpty(iq.inform.alarm.text)) {
				// The alarm text arrives as Base64-encoded UTF-8; missing or empty text stays as
				// "".
				text = StringUtils.decodeBase64UTF8(iq.inform.alarm.text);
			}
			AlarmInfo alarmInfo;
			// Messages from the fixed system address are deduplicated against the newest stored
			// alarm: if that row's text equals the new text, nothing is stored or shown.
			if (device_jid.equalsIgnoreCase("system@messages.example")) {
				AlarmInfoDao dao = DaoProvider.getAlarmInfoDao();
				Cursor cursor = LinkusApplication
						.getInstance()
						.getContentResolver()
						.query(JuketekUris.alarmInfoUri,
								AlarmInfoTableColumns
										.listColumns(AlarmInfoTableColumns.class),
								null, null, "time desc limit 1");
				alarmInfo = null;
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						alarmInfo = dao.fromCursor(cursor);
					}
					cursor.close();
				}
				if (alarmInfo != null && alarmInfo.text.equals(text)) {
					return;
				}
				alarmInfo = new AlarmInfo(AlarmInfo.Type.SYSTEM);
			} else {
				alarmInfo = new AlarmInfo(AlarmInfo.Type.ALARM);
			}
			alarmInfo.device_jid = device_jid;
			alarmInfo.text = text;
			// The inform time is in seconds, so a value of 1500 becomes 1500000 ms.
			alarmInfo.time = iq.inform.alarm.time * 1000L;
			Uri uri = DaoProvider.getAlarmInfoDao().insert(alarmInfo);
			try {
				// If the insert yields a null URI or one with no numeric id, the error is logged
				// and _id is left unchanged, but the notification is still shown.
				alarmInfo._id = ContentUris.parseId(uri);
			} catch (Exception e) {
				logger.e(e);
			}
			String tips;
			if (alarmInfo.type == AlarmInfo.Type.SYSTEM) {
				tips = getString(R.string.system);
			} else {
				// 正常警报
				String alias = "";
				// For device alarms the title is the stored display name; if the device is not in
				// the roster table, it falls back to the part of the sender address before '@'.
				RosterItemDB dbentry = DaoProvider.getRosterDao().getRosterItemByLid(
						alarmInfo.device_jid);
				if (dbentry == null) {
					alias = StringUtils.parseName(iq.getFrom());
				} else {
					alias = dbentry.displayName;
				}
				tips = alias;
			}
			NotificationHelper.getInstance().showAlarmNotification(
					getApplicationContext(), alarmInfo, tips);
		}
	}

	private void handleRosterItems(ArrayList<RosterItem> rosterItems) {
		submitBackground(new RosterAddTask(this, rosterItems));
	}

	/**
	 * Items that isAppSupportDevice rejects are skipped, and a missing auth defaults to 2 for BLE
	 * devices and 3 otherwise. A new lid is inserted through the provider, with favorite and
	 * skin_id added to the DAO's values, and may then open DeviceFillActivity. A known lid is
	 * saved through the DAO; for BLE devices the stored name, displayName and compareSpell replace
	 * the incoming values first.
	 */
	protected final void addOrUpdateRoster(RosterItem rosterItem) throws LinkusException, SQLException {
		RosterItemDB itemDB = new RosterItemDB(rosterItem);
		logger.i("device addOrUpdateRoster: " + itemDB.LID + "  and devicetype "
				+ itemDB.devicetype);
		if (!itemDB.isAppSupportDevice()) {
			logger.i("device addOrUpdateRoster not lumora ");
			return;
		}
		RosterItemDB dbroster = DaoProvider.getRosterDao().getRosterItemByLid(
				itemDB.LID);
		if (itemDB.getAuth() == null) {
			if (itemDB.isBLEDevice()) {
				itemDB.auth = 2;
			} else {
				itemDB.auth = 3;
			}
		}
		if (dbroster == null) {
			RosterItemDao rosterDao = DaoProvider.getRosterDao();
			ContentResolver resolver = LinkusApplication.getInstance().getContentResolver();
			ContentValues values = rosterDao.toContentValues(itemDB);
			values.put("favorite", itemDB.favorite);
			values.put("skin_id", itemDB.skinId);
			resolver.insert(JuketekUris.rosterItemsUri, values);
			openDeviceFillIfPending(itemDB.LID);
		} else {
			if (itemDB.isBLEDevice()) {
				itemDB.name = dbroster.name;
				itemDB.displayName = dbroster.displayName;
				itemDB.compareSpell = dbroster.compareSpell;
			}
			DaoProvider.getRosterDao().saveRosterItem(itemDB);
		}
	}

	/**
	 * The pool is created again after shutdownBackground, so later events start a fresh pool
	 * instead of being rejected.
	 */
	private static void submitBackground(Runnable runnable) {
		if (backgroundExecutor == null || backgroundExecutor.isShutdown()) {
			backgroundExecutor = Executors.newFixedThreadPool(1);
		}
		backgroundExecutor.submit(runnable);
	}

	public static void shutdownBackground() {
		if (backgroundExecutor != null) {
			backgroundExecutor.shutdownNow();
		}
	}
	/**
	 * Polls the login flag once a second. It returns true at once if already logged in, true as
	 * soon as the flag turns on, and false after the 10th failed check, about 10 s later. An
	 * interrupt during sleep reaches the caller.
	 */
	protected static boolean waitForUserInit() throws InterruptedException{
		boolean finished = false;
		int count = 0;
		while(!LinkusApplication.isLogined()){
			logger.e("waitUserInit ... 1s");
			Thread.sleep(1000);
			if (++count == 10){
				return finished;
			} 
		}
		finished = true;
		return finished;
	}
	@Override
	public void presenceChange(RosterItem item) {
		logger.e(item.LID + "  Presence: " + item.presenceType + " "
				+ item.presenceStatus);
		// The database update runs on the background executor, while the DeviceFillActivity check
		// runs on the calling thread, so the activity can open before the presence row is written.
		submitBackground(new RosterPresenceUpdateTask(CoreService.this, item));
		openDeviceFillIfPending(item.LID);
	}

	@Override
	public void rosterItemAdded(ArrayList<RosterItem> rosterItems) {
		logger.e("entriesAdded。。。。。。");
		handleRosterItems(rosterItems);
	}

	@Override
	public void rosterItemUpdated(ArrayList<RosterItem> rosterItems) {
		handleRosterItems(rosterItems);
	}

	@Override
	public void rosterItemRemoved(ArrayList<RosterItem> rosterItems) {
		logger.e("entriesDeleted。。。。。。");
		submitBackground(new RosterRemoveTask(CoreService.this, rosterItems));
	}

	/**
	 * synchronized on the service, so two concurrent callers for the same lid see the cleared
	 * field and only one of them opens the activity.
	 */
	private synchronized void openDeviceFillIfPending(String lid) {
		if (!TextUtils.isEmpty(currentDeviceLid)
				&& currentDeviceLid.equals(lid)) {
			String deviceLid = currentDeviceLid;
			Intent intent = new Intent(this,
					DeviceFillActivity.class);
			intent.putExtra("device_lid", deviceLid);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			currentDeviceLid = null;
		}
	}

	private InviteControlDeviceListener inviteControlListener = new InviteDeviceListener(
			this);
	// wifi
	WifiHelper wifiHelper = null;

	public static boolean isInitialized() {
		return initialized.get();
	}

	public static void setInitialized(boolean flag) {
		initialized.set(flag);
	}

	private CancelledAuthListener cancelledAuthListener = new CancelAuthListener(
			CoreService.this);

	public static Set<String> getRecentLids() {
		return recentLids;
	}

	/**
	 * A screen-off while logged in starts the auto-lock countdown, a user-present (unlock) cancels
	 * and clears it, and a screen-on does nothing.
	 */
	private final class ScreenStateReceiver extends BroadcastReceiver {

		final String reasonKey = "reason";
		final String globalActionsKey = "globalactions";
		final String recentAppsKey = "recentapps";
		final String homeKeyKey = "homekey";

		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) {

			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				if (LinkusApplication.isLogined()) {

					CoreService.this.scheduleLock();
				}

			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				if (pendingLockTask != null) {
					// cancel(true) also interrupts AutoLockTask if it has already started running.
					pendingLockTask.cancel(true);
					pendingLockTask = null;
				}
			}

		}

	}

	/**
	 * AutoLockTask runs after the account's auto-lock delay in minutes; for example, a delay of 5
	 * locks five minutes after screen-off. A second screen-off while a timer is pending keeps the
	 * first timer.
	 */
	synchronized void scheduleLock() {
		if (pendingLockTask == null) {
			pendingLockTask = scheduler.schedule(new AutoLockTask(this),
					AccountManager.getInstance().getAutoLockDelay(),
					TimeUnit.MINUTES);
		}
	}

}
