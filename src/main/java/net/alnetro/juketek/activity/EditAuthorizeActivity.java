/*
 * Lets the user change or revoke one authorized user's access to a device; both the user and the
 * device arrive in the intent. Tapping the read or write row moves the check mark and sets
 * selectedAuth to 3 or 2. The title-bar confirm runs SetAuthTask, which calls the server only when
 * the choice differs, and the cancel button asks for confirmation and then runs CancelAuthTask.
 * Each task shows loading, and on success it returns the AuthedUser to the caller: RESULT_OK after
 * a change and RESULT_CANCELED after revocation.
 */
package net.alnetro.juketek.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import net.alnetro.juketek.R;
import net.alnetro.linkus.helper.dialog.ConfirmDialog;
import net.alnetro.linkus.helper.app.AbstractActivity;
import net.alnetro.linkus.helper.app.DataLoader;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.bean.AuthedUser;
import net.alnetro.linkus.sdk.manager.ManagerFactory;

import org.jivesoftware.smack.packet.RosterPacket;

public class EditAuthorizeActivity extends BaseActivity {
		
	String deviceLid;
	AuthedUser authedUser;
	ConfirmDialog confirmDialog = null;
	
	private View readLayout, writeLayout;
	private ImageView readImage, writeImage;
	private int selectedAuth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authorize_edit);
		deviceLid = getIntent().getStringExtra("device_lid");
		authedUser = (AuthedUser) getIntent().getSerializableExtra("authed_user");
		// selectedAuth starts at the stored value, so confirming without a tap makes no server
		// call.
		selectedAuth = authedUser.auth;
		// 设置TitleBar
		initTitleBar();
		setTitleText(authedUser.uid);
		setFunText(R.string.confirm);
		funcButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SetAuthTask(EditAuthorizeActivity.this).startLoading();
			}
		});
		
		readLayout = findViewById(R.id.read_layout);
		writeLayout = findViewById(R.id.write_layout);
		readImage = (ImageView) findViewById(R.id.read_img);
		writeImage = (ImageView) findViewById(R.id.write_img);
		// Only 2 selects the write row. Any other stored value, say 1, shows read, and setAuthView
		// sets selectedAuth to 3, so confirming sends a change from 1 to 3.
		if(authedUser.auth == 2) {
			setAuthView(true);
		} else {
			setAuthView(false);
		}
		readLayout.setOnClickListener(authClickListener);
	    writeLayout.setOnClickListener(authClickListener);
		cancelButton = (Button) findViewById(R.id.cancel_authorize_btn);
		cancelButton.setOnClickListener(authClickListener);
		
	}
	
	private View.OnClickListener authClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.read_layout:
				setAuthView(false);
				break;
			case R.id.write_layout:
				setAuthView(true);
				break;
			case R.id.cancel_authorize_btn:
				messageDialog = new ConfirmDialog(EditAuthorizeActivity.this, 
						getString(R.string.confirm_cancel_authorize, authedUser.uid),
						getString(R.string.cancel),
						getString(R.string.confirm));
				messageDialog.setPositiveListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The dialog is closed before the revocation task starts.
						confirmMessageDialog();
						new CancelAuthTask(EditAuthorizeActivity.this).startLoading();
					}
				});
				messageDialog.show();
				
				break;
				
			}
			
		}
	};
	
	private Button cancelButton;
	
	void setAuthView(boolean write) {
		if(write) {
			readImage.setVisibility(View.INVISIBLE);
			writeImage.setVisibility(View.VISIBLE);
			selectedAuth = 2;
		} else {
			readImage.setVisibility(View.VISIBLE);
			writeImage.setVisibility(View.INVISIBLE);
			selectedAuth = 3;
		}
	}
	
	@Override
	public final void onRetry() {
	}
	
	final class CancelAuthTask extends DataLoader {

		public CancelAuthTask(AbstractActivity activity) {
			super(activity);
		}

		@Override
		protected final void onPreLoad() {
			showLoading();
		}

		@Override
		protected final Object loadData() {
			try {
				ManagerFactory.getDeviceManager().cancelAuth(authedUser.uid, deviceLid);
			} catch (LinkusException e) {
				return e;
			}
			return null;
		}

		@Override
		protected final void onDataLoaded(Object result) {
			LinkusException exception = (LinkusException) result;
			hideLoading();
			if (exception == null) {
				showToast(R.string.cancel_auth_success);
				Intent intent = new Intent();
				intent.putExtra("authed_user", authedUser);
				// RESULT_CANCELED with the user extra tells the caller this user's authorization
				// was removed, as opposed to RESULT_OK after an edit.
				setResult(RESULT_CANCELED, intent);
				finishWithAnim();
			} else {
				showError(exception);
			}
		}
	}
	
	final class SetAuthTask extends DataLoader  {

		public SetAuthTask(AbstractActivity activity) {
			super(activity);
		}

		@Override
		protected final void onPreLoad() {
			showLoading();
		}

		@Override
		protected final Object loadData() {
			return setAuthOnServer();
		}

		@Override
		protected final void onDataLoaded(Object result) {
			LinkusException exception = (LinkusException) result;
			EditAuthorizeActivity.this.hideLoading();
			if(exception == null) {
				showToast(R.string.auth_set_success);
				Intent intent = new Intent();
				// authedUser.auth is updated only after success, so the comparison in
				// setAuthOnServer saw the old value.
				authedUser.auth = selectedAuth;
				intent.putExtra("authed_user", authedUser);
				setResult(RESULT_OK, intent);
				finishWithAnim();
			} else {
				showError(exception);
			}
		}
		
		private LinkusException setAuthOnServer() {
			try {
				// Without a change this returns null, which counts as success.
				// RosterPacket.Auth.fromInt converts selectedAuth to the roster packet's auth
				// type.
				if(selectedAuth != authedUser.auth) {
					ManagerFactory.getDeviceManager().setAuth(authedUser.uid, deviceLid, RosterPacket.Auth.fromInt(selectedAuth));
				}
			} catch (LinkusException e) {
				return e;
			}
			return null;
		}
		
	}
}
