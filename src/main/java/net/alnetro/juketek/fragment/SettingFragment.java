/*
 * Shows the settings screen for the signed-in user: UID, nickname, avatar and a menu grid whose
 * unread-alarm badge LoadCountTask sets when the view is built. Avatar and nickname changes run
 * through helper listeners and activity results keyed by request code. Camera 0x10 and album 0x11
 * both lead to the zoom screen, whose 0x13 result starts AvatarUpdateTask, and the editor's 0x14
 * result starts NicknameUpdateTask. Each task calls the roster manager, saves the changed User
 * through AccountManager and then updates the view, or shows the recorded error.
 */
package net.alnetro.juketek.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.UMShareAPI;

import java.io.IOException;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.activity.BaseActivity;
import net.alnetro.juketek.activity.ImageZoomActivity;
import net.alnetro.juketek.adapter.SettingsMenuAdapter;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.bean.User;
import net.alnetro.juketek.db.dao.AlarmInfoDao;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.util.AccountManager;
import net.alnetro.juketek.view.avatar.AvatarLoader;
import net.alnetro.juketek.view.dialog.DialogHelper;
import net.alnetro.juketek.view.popup.PhotoPickerPopup;
import net.alnetro.linkus.helper.CacheDirectory;
import net.alnetro.linkus.helper.app.DataLoader;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.LinkusLogger;
import net.alnetro.linkus.sdk.manager.ManagerFactory;

public class SettingFragment extends BaseFragment {
	private static LinkusLogger logger = LinkusLogger.getLogger(SettingFragment.class.getName());
	
	private ImageView modifyPicView;
	private GridView settingGrid;
	private TextView uidView;
	public ImageView avatarView;
	public TextView nicknameView;
	/**
	 * Created on the first avatar click by AvatarClickListener and kept so later clicks reuse the
	 * same popup.
	 */
	public PhotoPickerPopup avatarPopup;
	private TextView titleView;
	private SettingsMenuAdapter settingAdapter;
	private RosterItemDB rosterItem;
	/**
	 * Set by takePhoto before the camera starts and read back when the 0x10 result arrives, so it
	 * must hold its value between the two calls.
	 */
	public Uri photoUri = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_juke_setting, container, false);
		// Built from the current user; it feeds both the nickname text and the avatar image below.
		rosterItem = LinkusApplication.getCurrentUser().toRosterItemDB();
		modifyPicView = (ImageView) view.findViewById(R.id.modify_pic);
		modifyPicView.setOnClickListener(new NicknameClickListener(this));
		uidView = (TextView) view.findViewById(R.id.juke_uid);
		uidView.setText("UID:" + LinkusApplication.getCurrentUser().uid);
		avatarView = (ImageView) view.findViewById(R.id.avatar);
		nicknameView = (TextView) view.findViewById(R.id.nickname);
		if (nicknameView != null) {
			// Without a display name, the LID is shown instead.
			if (rosterItem == null || rosterItem.displayName == null) {
				nicknameView.setText(rosterItem.LID);
			} else {
				nicknameView.setText(rosterItem.displayName);
			}
		}
		if (avatarView != null) {
			AvatarLoader.getInstance().displayAvatar(rosterItem, avatarView);
			avatarView.setOnClickListener(new AvatarClickListener(this));
		}
		settingAdapter = new SettingsMenuAdapter(getContext());
		settingGrid = (GridView) view.findViewById(R.id.grid_setting);
		settingGrid.setAdapter(settingAdapter);
		settingGrid.setOnItemClickListener(new SettingItemClickListener(this));
		titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText(R.string.setting_title);
		View btnBack = view.findViewById(R.id.back_btn);
		// INVISIBLE hides the back button but keeps its layout space.
		if (btnBack != null)
			btnBack.setVisibility(View.INVISIBLE);
		new LoadCountTask().startLoading();
		return view;
	}
	
	/**
	 * Passes the unread count from LoadCountTask to the menu adapter; calls made before the
	 * adapter exists do nothing.
	 */
	public final void updateItem(int index) {
		if (settingAdapter != null) {
			settingAdapter.setCircleVisibility(index);
		}
	}
	
	private void openImageZoom(Uri uri) {
		Intent intent = new Intent(getActivity(), ImageZoomActivity.class);
		intent.setData(uri);
		startActivityForResultWithAnim(intent, 0x13);
	}
	
	protected final void takePhoto() {
		// The camera needs somewhere to write; without mounted external storage, only a toast is
		// shown and photoUri keeps its old value.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			ContentValues values = new ContentValues();
			// Inserts an empty image row so the camera can write straight into the media store.
			photoUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			if (photoUri == null) {
				// If the insert returns null, falls back to a cache file named by the current time
				// in milliseconds plus .jpg.
				photoUri = Uri.withAppendedPath(CacheDirectory.getCacheUri(this.getContext()), System.currentTimeMillis() + ".jpg");
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResultWithAnim(intent, 0x10);
		} else {
			showToast(R.string.sdcard_noexist);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the share SDK first, whatever its request code or outcome.
		UMShareAPI.get(this.getContext()).onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 0x10) {
				// With EXTRA_OUTPUT set, the camera writes to photoUri, so the stored field is
				// used rather than the result intent.
				openImageZoom(photoUri);
			} else if (requestCode == 0x11) {
				Uri uri = data.getData();
				openImageZoom(uri);
			} else if (requestCode == 0x13) {
				Bitmap selectedBitmap = data.getParcelableExtra("head_protrait");
				// Both the avatar view and a bitmap under head_protrait are needed; if either is
				// missing, photo_get_err is shown instead.
				if (avatarView != null && selectedBitmap != null) {
					new AvatarUpdateTask(selectedBitmap).startLoading();
				} else {
					showToast(R.string.photo_get_err);
				}
			} else if (requestCode == 0x14) {
				String key = data.getStringExtra("edit_content");
				String nickname = data.getStringExtra("edit_data");
				// The result is used only when the editor sends back the nickname label as its key
				// and a non-empty name.
				if (getString(R.string.nickname).equals(key)) {
					if (!TextUtils.isEmpty(nickname) && nicknameView != null) {
						new NicknameUpdateTask(nickname).startLoading();
					}
				}
			}
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 1000 is the camera permission request made by AvatarSourceListener. Only the first grant
		// result is checked, since only CAMERA is requested; an empty result, as when the request
		// is cancelled, is ignored.
		if (requestCode == 1000 && grantResults.length > 0) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				takePhoto();
			} else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
				DialogHelper.showPermissionDialog(getActivity(), "摄像头");
			}
		}
	}
	
	/**
	 * Uploads a new avatar bitmap and, on success, caches it and stores the returned URL on the
	 * current user.
	 */
	public final class AvatarUpdateTask extends DataLoader {
		LinkusException error;
		Bitmap avatar;
		
		public AvatarUpdateTask(Bitmap selectedAvatar) {
			super((BaseActivity) SettingFragment.this.getActivity());
			this.avatar = selectedAvatar;
		}
		
		@Override
		protected final void onPreLoad() {
			super.onPreLoad();
		}
		
		@Override
		protected final Object loadData() {
			String avatarUrl = null;
			try {
				// The upload returns the new avatar URL; a LinkusException skips all local
				// updates.
				avatarUrl = ManagerFactory.getRosterManager().updateAvatar(SettingFragment.this.getContext(), avatar);
				if (!TextUtils.isEmpty(avatarUrl)) {
					try {
						// Storing the bitmap in the image loader's disk cache under the new URL
						// lets the later display use it without a download; a cache failure is
						// only logged and does not fail the task.
						ImageLoader.getInstance().getDiskCache().save(avatarUrl, avatar);
					} catch (IOException e) {
						logger.e(e);
					}
					User currentUser = LinkusApplication.getCurrentUser();
					currentUser.avatarUrl = avatarUrl;
					AccountManager.getInstance().saveUser(currentUser);
				}
			} catch (LinkusException e) {
				logger.e(e);
				// Recorded for onDataLoaded, which checks this field rather than the null result.
				error = e;
				return null;
			}
			return avatarUrl;
		}
		
		@Override
		protected final void onDataLoaded(Object args) {
			String url = (String) args;
			super.onDataLoaded(url);
			if (error != null) {
				SettingFragment.this.showError(error);
			} else {
				ImageLoader.getInstance().displayImage(url, SettingFragment.this.avatarView);
			}
		}
	}
	
	/**
	 * Sends a new nickname to the server, then saves it locally and shows it; the local copy
	 * changes only if the server call does not throw.
	 */
	public final class NicknameUpdateTask extends DataLoader {
		LinkusException error;
		private String nickname;
		
		public NicknameUpdateTask(String newNickname) {
			super((BaseActivity) SettingFragment.this.getActivity());
			this.nickname = newNickname;
		}
		
		@Override
		protected final void onPreLoad() {
			super.onPreLoad();
		}
		
		@Override
		protected final Object loadData() {
			return updateNickname();
		}
		
		private Void updateNickname() {
			try {
				ManagerFactory.getRosterManager().updateName(nickname);
				User currentUser = LinkusApplication.getCurrentUser();
				currentUser.nickname = nickname;
				AccountManager.getInstance().saveUser(currentUser);
			} catch (LinkusException e) {
				logger.e(e);
				error = e;
			}
			// Always null; onDataLoaded reads success or failure from error.
			return null;
		}
		
		@Override
		protected final void onDataLoaded(Object args) {
			super.onDataLoaded(args);
			if (error != null) {
				SettingFragment.this.showError(error);
			} else {
				SettingFragment.this.nicknameView.setText(nickname);
			}
		}
	}
	
	/**
	 * Counts unread alarm records and hands the number to updateItem.
	 */
	public final class LoadCountTask extends DataLoader {
		@Override
		protected final void onDataLoaded(Object args) {
			Integer count = (Integer) args;
			super.onDataLoaded(count);
			SettingFragment.this.updateItem(count);
		}
		
		@Override
		protected final Object loadData() {
			DaoProvider.getAlarmInfoDao();
			return AlarmInfoDao.countUnread();
		}

		public LoadCountTask() {
			super((BaseActivity) SettingFragment.this.getActivity());
		}
	}
}
