/*
 * Collects feedback text, an optional email and an optional photo, then sends them with app and
 * device details through the maintenance API. Clicks on the photo and submit views go to
 * FeedbackClickListener, and picker results come back through onActivityResult, which previews the
 * image held in photoUri. FeedbackSubmitTask, a DataLoader, copies the photo into the cache, calls
 * submitFeedback with the form and client details, and on success empties the form. photoUri is
 * the state shared by the preview, the upload and the reset.
 */
package net.alnetro.juketek.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.cloud.api.ServiceLocator;
import net.alnetro.juketek.view.popup.PhotoPickerPopup;
import net.alnetro.linkus.helper.BitmapLoader;
import net.alnetro.linkus.helper.CacheDirectory;
import net.alnetro.linkus.helper.RegexValidator;
import net.alnetro.linkus.helper.app.DataLoader;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.LinkusLogger;

/*------------------------------------------------------------------
 				意见反馈页
------------------------------------------------------------------*/
public class FeedbackActivity extends BaseActivity {

	private static LinkusLogger logger = LinkusLogger
			.getLogger(FeedbackActivity.class.getSimpleName());
	
	public PhotoPickerPopup popupWindow;
	
	EditText feedbackEdit;
	EditText emailEdit;
	ImageView snapshotImage;
	/**
	 * Null means no photo is attached; removePhoto and a successful submit both set it back to
	 * null.
	 */
	public Uri photoUri = null;
	private Button submitButton;
	private TextView clientInfoText;
	TextView photoText;
	
	/**
	 * Stays empty if the package lookup fails, so the client info line and the uploaded version
	 * are then empty too.
	 */
	private String versionName = "";
	
	private View.OnClickListener clickListener = new FeedbackClickListener(this);
	
	/*------------------------------------------------------------------
					校验反馈内容和邮箱格式
	------------------------------------------------------------------*/
	static Boolean checkInput(FeedbackActivity activity) {
		Boolean valid;
		if (TextUtils.isEmpty(activity.feedbackEdit.getText().toString())) {
			activity.showToast(R.string.input_feedback);
			valid = false;
		} else {
			String email = activity.emailEdit.getText().toString();
			if (email != null && email.length() > 0
					&& !RegexValidator.matches(email, "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}")) {
				activity.showToast(R.string.wrong_email_format);
				valid = false;
			} else {
				valid = true;
			}
		}
		return valid;
	}

	/*------------------------------------------------------------------
					移除已选择的图片
	------------------------------------------------------------------*/
	static void removePhoto(FeedbackActivity activity) {
		// Cleared before the views are reset, so even if the reset throws, no photo is attached
		// any more.
		activity.photoUri = null;
		try {
			activity.snapshotImage.setImageResource(R.drawable.btn_photo_normal);
			activity.photoText.setText(R.string.add_photo);
		} catch (Exception e) {
			e.printStackTrace();
			activity.showToast(R.string.photo_get_err);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		
		//设置标题栏
		super.initTitleBar();
		setTitleResource(R.string.feedback);
		
		feedbackEdit = (EditText) findViewById(R.id.edittext);
		emailEdit = (EditText) findViewById(R.id.your_email);
		photoText = (TextView) findViewById(R.id.photo_txt);
		snapshotImage = (ImageView) findViewById(R.id.snapshot);
		snapshotImage.setOnClickListener(clickListener);
		submitButton = (Button) findViewById(R.id.submit_feedback);
		submitButton.setOnClickListener(clickListener);
		
		clientInfoText = (TextView) findViewById(R.id.client_info_txt);
		
		PackageManager packageManager = getPackageManager();
		try {
			versionName = packageManager.getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// The client_info string takes model, OS release and version name, in that order.
		String clientInfo = String.format(getString(R.string.client_info),
				android.os.Build.MODEL, android.os.Build.VERSION.RELEASE, versionName);
		
		clientInfoText.setText(clientInfo);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks leave the current photo and preview unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 拍照
			case 16:
				// Case 16 does not assign photoUri; it previews whatever URI the field already
				// holds, and nothing when it is null.
				showSelectedPhoto();
				break;
			// 从相册选择
			case 17:
				// The gallery returns the picked image's content URI in the result intent.
				photoUri = data.getData();
				showSelectedPhoto();
				break;
			default:
				break;
			}
		}
	}

	/*------------------------------------------------------------------
					显示选择的图片或相机拍摄的图片
	------------------------------------------------------------------*/
	private void showSelectedPhoto() {
		// A null URI leaves the placeholder in place; a failed load shows a toast and keeps the
		// previous preview and label.
		if (photoUri != null) {
			try {
				snapshotImage.setImageBitmap(BitmapLoader.loadBitmap(this,
						photoUri));
				photoText.setText(R.string.change_photo);
			} catch (Exception e) {
				e.printStackTrace();
				showToast(R.string.photo_get_err);
			}
		}
	}

	/*------------------------------------------------------------------
							提交意见反馈异步任务
	------------------------------------------------------------------*/
	public final class FeedbackSubmitTask extends DataLoader {

		/**
		 * Set only when the request throws; onDataLoaded treats null as success, even when the
		 * server returns false.
		 */
		LinkusException lastError;

		public FeedbackSubmitTask() {
			super(FeedbackActivity.this);
		}

		@Override
		protected final void onPreLoad() {
			showLoading();
		}

		private Boolean submitFeedback() {
			
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			
			File file = null;
			try {
				if (photoUri != null) {
					// The picked URI is copied into the app cache so the API can upload it as a
					// File.
					String path = CacheDirectory.saveToCache(FeedbackActivity.this, photoUri);
					file = new File(path);
				}
				// Returns the server's boolean; a LinkusException records lastError and falls
				// through to false.
				return ServiceLocator.getMaintenanceApi().submitFeedback(
						getString(R.string.app_name), versionName,
						android.os.Build.MODEL,
						"Android" + android.os.Build.VERSION.RELEASE,
						LinkusApplication.getCurrentUser().username,
						feedbackEdit.getText().toString(),
						emailEdit.getText().toString(), file);
				
			} catch (LinkusException e) {
				lastError = e;
				logger.e(e);
			}
			return false;
		}

		@Override
		protected final Object loadData() {
			return submitFeedback();
		}

		/*------------------------------------------------------------------
								处理提交结果
		------------------------------------------------------------------*/
		@Override
		protected final void onDataLoaded(Object result) {
			hideLoading();
			// Success clears both text fields, restores the placeholder image and detaches the
			// photo.
			if (lastError == null) {
				feedbackEdit.setText("");
				emailEdit.setText("");
				snapshotImage.setImageResource(R.drawable.btn_photo_normal);
				photoUri = null;
				showToast(R.string.feedback_success);
			} else {
				showError(lastError);
			}
		}
		
	}

	@Override
	public final void onRetry() {
		
	}

}
