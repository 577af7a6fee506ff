package net.alnetro.juketek.activity;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.DeviceInfoDB;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.bean.User;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.db.dao.DeviceInfoDao;
import net.alnetro.juketek.db.dao.RosterItemDao;
import net.alnetro.juketek.provider.JuketekUris;
import net.alnetro.juketek.util.AccountManager;
import net.alnetro.juketek.view.dialog.DialogHelper;
import net.alnetro.juketek.view.avatar.AvatarLoader;
import net.alnetro.juketek.view.popup.ImagePopup;
import net.alnetro.juketek.view.popup.ListPopup;
import net.alnetro.juketek.view.popup.PhotoPickerPopup;
import net.alnetro.linkus.helper.CacheDirectory;
import net.alnetro.linkus.helper.dialog.ConfirmDialog;
import net.alnetro.linkus.helper.app.AbstractActivity;
import net.alnetro.linkus.helper.app.DataLoader;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.LinkusLogger;
import net.alnetro.linkus.sdk.bean.RosterItem;
import net.alnetro.linkus.sdk.listener.SuccessListener;
import net.alnetro.linkus.sdk.manager.ManagerFactory;
import net.alnetro.linkus.sdk.onboarding.DeviceQrInfo;
import net.alnetro.linkus.zxing.QrCodeEncoder;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Base screen for showing a roster entry's profile, either the signed-in user or a device named by
 * the "device_lid" extra. Subclasses must call initViews after setting their layout, because every
 * view field stays null until then.
 */
public abstract class VCardActivity extends BaseActivity {
	private static LinkusLogger logger = LinkusLogger.getLogger(VCardActivity.class.getSimpleName());
	ListPopup actionPopup;
	ImageView homeAddButton;
	public String deviceLid;
	public RosterItemDB rosterItem;
	public ImageView avatarImage;
	public ProgressBar avatarProgress;
	public ImageView avatarEnterImage;
	public TextView nicknameText;
	public ProgressBar nicknameProgress;
	public ImageView nicknameEnterImage;
	public View avatarLayout;
	public View nicknameLayout;
	public View qrCodeLayout;
	public View weixinQrCodeLayout;
	public TextView uidText;
	public ImagePopup qrPopup;
	public Bitmap qrBitmap;
	public Uri photoUri = null;
	protected String qrCodeContent = null;
	protected DeviceInfoDB deviceInfo = null;
	private ImageView qrCodeImage = null;
	protected String pendingPhotoPath = null;
	private ImageView placeholderImage = null;
	public PhotoPickerPopup photoPickerPopup;
	public RosterObserver rosterObserver;
	private ConfirmDialog loadingTask = null;
	private View.OnClickListener clickListener = new VCardClickListener(this);
	private SuccessListener<User> userChangeListener = new VCardUserSuccessListener(this);

	/**
	 * Builds the popup on first use and reuses it afterwards. The anchor is homeAddButton, so this
	 * must not run before initViews has looked that button up.
	 */
	static void showActionPopup(VCardActivity activity) {
		if (activity.actionPopup == null) {
			activity.actionPopup = new ListPopup(activity);
		}
		activity.actionPopup.show(activity.homeAddButton, 10);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Both registrations are removed here. The observer exists only for a device found in the
	 * roster table. Removing the user listener when it was never added is expected to have no
	 * effect.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (rosterObserver != null) {
			getContentResolver().unregisterContentObserver(rosterObserver);
		}
		AccountManager.getInstance().removeUserListener(userChangeListener);
	}

	/**
	 * Request codes used here: 16 camera capture, 17 gallery pick, 19 cropped avatar, 20 nickname
	 * edit, 12 QR scan. Code 29 is sent by startSkinChoose but has no case here. Every result
	 * other than RESULT_OK is ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			case 16: {
				// The camera returns no data for an output URI, so the URI saved in startCamera is
				// used. If the activity was recreated in between, photoUri is not restored and is
				// null here.
				startImageZoom(photoUri);
				break;
			}
			case 17: {
				startImageZoom(data.getData());
				break;
			}
			case 19: {
				// The zoom screen returns the cropped bitmap under this extra key. If the bitmap
				// is missing, or this layout has no avatar view, the user sees an error tip
				// instead.
				Bitmap bitmap = data.getParcelableExtra("head_protrait");
				if (avatarImage != null && bitmap != null) {
					new AvatarUploadTask(bitmap).startLoading();
				} else {
					showTipRes(R.string.photo_get_err);
				}
				break;
			}
			case 20: {
				String editContent = data.getStringExtra("edit_content");
				String editData = data.getStringExtra("edit_data");
				// Only an edit that came from startNicknameEdit is used, which is checked through
				// the "edit_content" label. An empty name is dropped without any message.
				if (!getString(R.string.nickname).equals(editContent) || TextUtils.isEmpty(editData)
						|| nicknameText == null)
					break;
				new NicknameUpdateTask(rosterItem, editData).startLoading();
				break;
			}
			case 12: {
				logger.i("zXing scan result: " + data.getStringExtra("result"));
				String qrCodeResult = data.getStringExtra("result");
				DeviceQrInfo device = ManagerFactory.getDeviceManager().decodeDeviceInfo(qrCodeResult);
				// A scanned code is accepted only if it decodes and its LID is the one this screen
				// shows. deviceInfo was set by loadQrCode, which runs for non-BLE entries that
				// have a QR layout.
				if (device == null || !device.LID.equals(deviceLid)) {
					showToasts = true;
					showTipRes(R.string.qrcode_not_match);
				} else {
					deviceInfo.setDeviceQrInfo(device);
					deviceInfo.qrcode = qrCodeResult;
					DaoProvider.getDeviceInfoDao();
					DeviceInfoDao.save(deviceInfo);
					loadQrCode();
				}
				break;
			}
			default: {

			}
			}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A single permission is requested with code 1000. A cancelled request returns an empty
		// grant array and is passed over.
		if (requestCode == 1000 && grantResults.length > 0) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startCamera();
			} else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
				DialogHelper.showPermissionDialog(VCardActivity.this, "摄像头");
			}
		}
	}

	/**
	 * Any touch that reaches the activity closes the QR popup, then normal handling continues.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (qrPopup != null) {
			qrPopup.dismiss();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * With no "device_lid" extra the screen shows the current user. Otherwise the device comes
	 * from the roster table or, failing that, from the local device list. If neither has it, the
	 * activity finishes and returns before any view is set up.
	 */
	public final void initViews() {
		deviceLid = getIntent().getStringExtra("device_lid");
		avatarLayout = findViewById(R.id.avatar_layout);
		avatarProgress = (ProgressBar) findViewById(R.id.avatar_pro);
		if (null != this.avatarLayout)
			this.avatarEnterImage = ((ImageView) this.avatarLayout.findViewById(R.id.enter_img));
		nicknameLayout = findViewById(R.id.nickname_layout);
		avatarImage = (ImageView) findViewById(R.id.avatar);
		nicknameText = ((TextView) findViewById(R.id.nickname));
		nicknameProgress = (ProgressBar) findViewById(R.id.nickname_pro);
		if (nicknameLayout != null) {
			nicknameEnterImage = ((ImageView) this.nicknameLayout.findViewById(R.id.enter_img));
		}
		uidText = ((TextView) findViewById(R.id.uid));
		if (TextUtils.isEmpty(deviceLid)) {
			deviceLid = LinkusApplication.getCurrentUser().userBareAddress;
			rosterItem = LinkusApplication.getCurrentUser().toRosterItemDB();
			AccountManager.getInstance().addUserListener(userChangeListener);
		} else {
			DaoProvider.getRosterDao();
			rosterItem = RosterItemDao.getRosterItemByLid(deviceLid);
			if (rosterItem == null) {
				RosterItem item = ManagerFactory.getDeviceManager().getLocalDeviceRoster(deviceLid);
				if (item == null) {
					finish();
					return;
				} else {
					rosterItem = new RosterItemDB(item).initForLocalDevice();
				}
			} else {
				rosterObserver = new RosterObserver(new Handler());
				getContentResolver().registerContentObserver(
						ContentUris.withAppendedId(JuketekUris.rosterItemsIdUri, rosterItem._id),
						true, rosterObserver);
			}
		}
		if (nicknameText != null) {
			if (rosterItem != null && rosterItem.displayName != null)
				nicknameText.setText(rosterItem.displayName);
			else
				nicknameText.setText(rosterItem.LID);
		}
		if (uidText != null) {
			// Device type 0 gets a "UID" prefix. parseName keeps the part of the address before
			// '@'.
			if (this.rosterItem.devicetype == 0)
				uidText.setText("UID  " + StringUtils.parseName(this.deviceLid));
			else
				uidText.setText(StringUtils.parseName(this.deviceLid));
		}
		if (this.avatarImage != null) {
			AvatarLoader.getInstance().displayAvatar(this.rosterItem, this.avatarImage);
			this.avatarImage.setOnClickListener(this.clickListener);
		}
		if (this.avatarLayout != null) {
			this.avatarLayout.setOnClickListener(this.clickListener);
		}
		if (this.nicknameLayout != null) {
			this.nicknameLayout.setOnClickListener(this.clickListener);
		}
		qrCodeLayout = findViewById(R.id.qr_code_layout);
		if (qrCodeLayout != null) {
			qrCodeLayout.setOnClickListener(clickListener);
			if (rosterItem.getDeviceCategory() == RosterItem.DeviceCategory.BLE) {
				qrCodeLayout.setVisibility(View.GONE);
			} else {
				qrCodeLayout.setVisibility(View.VISIBLE);
				loadQrCode();
			}
		}
		weixinQrCodeLayout = findViewById(R.id.weixin_qr_code_layout);
		if (weixinQrCodeLayout != null && (rosterItem.getDeviceCategory() == RosterItem.DeviceCategory.WIFI)) {
			weixinQrCodeLayout.setOnClickListener(clickListener);
		}
		// This check is not guarded by the null test above, so any layout that shows a BLE device
		// must contain weixin_qr_code_layout.
		if (rosterItem.getDeviceCategory() == RosterItem.DeviceCategory.BLE) {
			weixinQrCodeLayout.setVisibility(View.GONE);
		}
		homeAddButton = (ImageView) findViewById(R.id.home_add_device);
		if (homeAddButton != null) {
			homeAddButton.setOnClickListener(clickListener);
		}
	}

	/**
	 * With no QR content yet, a WIFI device owned by this account triggers a silent fetch. A popup
	 * is shown only when the entry is the user's own, and it renders their bare address as a QR
	 * code. That bitmap is encoded once and then cached.
	 */
	protected final void showQrPopup() {
		if (this.qrCodeContent == null) {
			if (rosterItem.getDeviceCategory() == RosterItem.DeviceCategory.WIFI) {
				if (rosterItem.isAuthOwner()) {
					new QrCodeFetchTask(this, false).startLoading();
				}
			}
		} else if (this.deviceLid.equals(LinkusApplication.getCurrentUser().userBareAddress)) {
			if (qrBitmap == null) {
				int width = getResources().getDimensionPixelOffset(R.dimen.user_jid_pr_width);
				qrBitmap = QrCodeEncoder.encode(qrCodeContent, width, width);
			}
			if (qrPopup == null) {
				qrPopup = new ImagePopup(VCardActivity.this);
			}
			qrPopup.show(getWindow().getDecorView(), qrBitmap);
		}
	}

	/**
	 * The user's own code is their bare address. A device's code is read from the device-info
	 * table, and a blank record is created when none exists. When a WIFI device has no code, a
	 * warning icon is shown and a silent background fetch starts.
	 */
	protected final void loadQrCode() {
		qrCodeImage = (ImageView) findViewById(R.id.qr_code);
		if (deviceLid.equals(LinkusApplication.getCurrentUser().userBareAddress)) {
			qrCodeContent = LinkusApplication.getCurrentUser().userBareAddress;
		} else {
			DaoProvider.getDeviceInfoDao();
			deviceInfo = DeviceInfoDao.findByJid(deviceLid);
			if (deviceInfo == null) {
				deviceInfo = new DeviceInfoDB(deviceLid);
			}
			qrCodeContent = deviceInfo.qrcode;
		}
		if (qrCodeImage != null) {
			if (qrCodeContent == null) {
				qrCodeImage.setImageResource(R.drawable.ic_warn);
				if (rosterItem.getDeviceCategory() == RosterItem.DeviceCategory.WIFI) {
					new QrCodeFetchTask(this, false).startLoading();
				}
			} else {
				qrCodeImage.setImageResource(R.drawable.tdc_icon);
			}

		}
	}

	protected void onQrLoaded() {
	}

	public final void showPhotoPicker() {
		if (this.photoPickerPopup == null) {
			this.photoPickerPopup = new PhotoPickerPopup(this, new VCardPhotoSourceListener(this));
		}
		this.photoPickerPopup.show();
	}

	protected final void startNicknameEdit(String nickname) {
		Intent i = new Intent(this, EditTextActivity.class);
		i.putExtra("edit_content", getString(R.string.nickname));
		if (nickname != null)
			i.putExtra("edit_data", nickname);
		startActivityForResultWithAnim(i, 20);
	}

	private void startImageZoom(Uri path) {
		Intent intent = new Intent(this, ImageZoomActivity.class);
		intent.setData(path);
		startActivityForResultWithAnim(intent, 19);
	}

	/**
	 * The photo gets a MediaStore entry. If the insert fails, a cache-directory file named with
	 * the current time in milliseconds is used instead, for example 1700000000000.jpg.
	 */
	protected final void startCamera() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			showTipRes(R.string.sdcard_noexist);
		else {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			ContentValues values = new ContentValues();
			photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			if (photoUri == null) {
				photoUri = Uri.withAppendedPath(CacheDirectory.getCacheUri(getApplicationContext()),
						System.currentTimeMillis() + ".jpg");
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResultWithAnim(intent, 16);
		}
	}

	protected final void startSkinChoose() {
		Intent i = new Intent(this, SkinChooseActivity.class);
		i.putExtra("device_lid", deviceLid);
		i.putExtra("activity_from", getClass().getName());
		startActivityForResultWithAnim(i, 29);
	}

	/**
	 * Views are refreshed only when a non-null name or avatar has changed. The field is then
	 * replaced at once, while the UI updaters run later on the main thread.
	 */
	protected void updateRoster(RosterItemDB item) {
		if ((item.displayName != null) && (!item.displayName.equals(rosterItem.displayName))) {
			runOnUiThread(new VCardNicknameUpdater(this, item));
		}
		if ((item.avatarUrl != null) && (!item.avatarUrl.equals(rosterItem.avatarUrl))) {
			runOnUiThread(new VCardAvatarUpdater(this, item));
		}
		rosterItem = item;
	}

	public final class AvatarUploadTask extends DataLoader {
		Bitmap avatarBitmap;
		LinkusException error;

		public AvatarUploadTask(Bitmap bitmap) {
			super(VCardActivity.this);
			this.avatarBitmap = bitmap;
		}

		/**
		 * Three paths: the user's own avatar is uploaded and saved to the account, a BLE device
		 * avatar is kept only in the local disk cache keyed by its LID, and other devices are
		 * uploaded. Only a LinkusException is reported. A failed disk-cache write is just logged.
		 */
		private Void uploadAvatar() {
			try {
				RosterItemDB item = new RosterItemDB(rosterItem);
				if (rosterItem.LID.equals(LinkusApplication.getCurrentUser().userBareAddress)) {
					String url = ManagerFactory.getRosterManager().updateAvatar(getApplicationContext(), avatarBitmap);
					if (!TextUtils.isEmpty(url)) {
						try {
							ImageLoader.getInstance().getDiskCache().save(url, avatarBitmap);
						} catch (IOException e) {
							logger.e(e);
						}
						User user = LinkusApplication.getCurrentUser();
						user.avatarUrl = url;
						AccountManager.getInstance().saveUser(user);
					}
				} else if (rosterItem.getDeviceCategory() == RosterItem.DeviceCategory.BLE) {
					item.avatarUrl = rosterItem.LID;
					try {
						ImageLoader.getInstance().getDiskCache().save(item.avatarUrl, avatarBitmap);
					} catch (IOException e) {
						logger.e(e);
					}
					DaoProvider.getRosterDao();
					RosterItemDao.saveRosterItem(item);
				} else {
					item.avatarUrl = ManagerFactory.getRosterManager().updateAvatar(getApplicationContext(),
							rosterItem.LID, avatarBitmap);
				}
			} catch (LinkusException e) {
				logger.e(e);
				error = e;
			}
			return null;
		}

		@Override
		protected final void onDataLoaded(Object result) {
			super.onDataLoaded(result);
			if (avatarProgress != null) {
				avatarProgress.setVisibility(View.INVISIBLE);
			}
			if (avatarEnterImage != null) {
				avatarEnterImage.setVisibility(View.VISIBLE);
			}
			if (error != null) {
				VCardActivity.this.showError(error);
			}
		}

		@Override
		protected final Object loadData() {
			return uploadAvatar();
		}

		@Override
		protected final void onPreLoad() {
			super.onPreLoad();
			if (avatarProgress != null) {
				avatarProgress.setVisibility(View.VISIBLE);
			}
			if (avatarEnterImage != null) {
				avatarEnterImage.setVisibility(View.INVISIBLE);
			}
		}
	}

	public final class NicknameUpdateTask extends DataLoader {
		LinkusException error;
		private String newName;
		private RosterItemDB rosterItem;

		public NicknameUpdateTask(RosterItemDB item, String newName) {
			super(VCardActivity.this);
			this.rosterItem = item;
			this.newName = newName;
		}

		/**
		 * The same three-way split as the avatar task. BLE names are stored only in the local
		 * table, so no error can come from that path.
		 */
		private Void saveNickname() {
			if (rosterItem.LID.equals(LinkusApplication.getCurrentUser().userBareAddress)) {
				try {
					ManagerFactory.getRosterManager().updateName(newName);
					User user = LinkusApplication.getCurrentUser();
					user.nickname = newName;
					AccountManager.getInstance().saveUser(user);
				} catch (LinkusException e) {
					logger.e(e);
					error = e;
				}
			} else if (rosterItem.getDeviceCategory() == RosterItem.DeviceCategory.BLE) {
				RosterItemDB updateRosterItem = new RosterItemDB(rosterItem);
				updateRosterItem.name = newName;
				updateRosterItem.setDisplayName();
				DaoProvider.getRosterDao();
				RosterItemDao.saveRosterItem(updateRosterItem);
			} else {
				try {
					ManagerFactory.getRosterManager().updateName(rosterItem.LID, newName);
				} catch (LinkusException e) {
					logger.e(e);
					error = e;
				}
			}
			return null;
		}

		@Override
		protected final void onDataLoaded(Object result) {
			super.onDataLoaded(result);
			if (error != null) {
				VCardActivity.this.showError(error);
			}
			if (nicknameProgress != null) {
				nicknameProgress.setVisibility(View.GONE);
			}
			if (nicknameEnterImage != null) {
				nicknameEnterImage.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected final Object loadData() {
			return saveNickname();
		}

		@Override
		protected final void onPreLoad() {
			super.onPreLoad();
			if (nicknameProgress != null) {
				nicknameProgress.setVisibility(View.VISIBLE);
			}
			if (nicknameEnterImage != null) {
				nicknameEnterImage.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Reloads the row for deviceLid on any change, then compares it with the current entry through
	 * updateRoster.
	 */
	public final class RosterObserver extends ContentObserver {
		public RosterObserver(Handler handler) {
			super(handler);
		}

		@Override
		public final void onChange(boolean selfChange) {
			DaoProvider.getRosterDao();
			RosterItemDB item = RosterItemDao.getRosterItemByLid(deviceLid);
			if (item != null) {
				updateRoster(item);
			}
		}
	}

	protected final class QrCodeFetchTask extends DataLoader {
		private boolean showErrors;

		public QrCodeFetchTask(AbstractActivity activity, boolean showErrors) {
			super(activity);
			this.showErrors = showErrors;
		}

		/**
		 * Returns the failure instead of throwing so that onDataLoaded can decide whether to show
		 * it. Content that does not decode is neither saved nor treated as an error.
		 */
		private LinkusException fetchQrCode() {
			try {
				String qrCodeContent = ManagerFactory.getDeviceManager()
						.getDeviceQrCode(StringUtils.parseName(rosterItem.LID));
				DeviceQrInfo device = ManagerFactory.getDeviceManager().decodeDeviceInfo(qrCodeContent);
				if (device != null) {
					DeviceInfoDB deviceInfo = new DeviceInfoDB();
					deviceInfo.setDeviceQrInfo(device);
					deviceInfo.qrcode = qrCodeContent;
					VCardActivity.this.qrCodeContent = qrCodeContent;
					DaoProvider.getDeviceInfoDao();
					DeviceInfoDao.save(deviceInfo);
				}
				return null;
			} catch (LinkusException e) {
				return e;
			}
		}

		@Override
		protected final void onDataLoaded(Object result) {
			LinkusException error = (LinkusException) result;
			VCardActivity.this.hideLoading();
			if (error == null) {
				// qrCodeImage is set by loadQrCode. A fetch started from showQrPopup on a layout
				// with no qr_code view leaves it null here.
				VCardActivity.this.qrCodeImage.setImageResource(R.drawable.tdc_icon);
				VCardActivity.this.onQrLoaded();
			} else if (this.showErrors) {
				VCardActivity.this.showError(error);
			}
		}

		@Override
		protected final Object loadData() {
			return fetchQrCode();
		}

		@Override
		protected final void onPreLoad() {
			super.onPreLoad();
			// Silent fetches show no loading indicator, so the hideLoading call on completion has
			// nothing to hide.
			if (this.showErrors)
				VCardActivity.this.showLoading();
		}
	}
}
