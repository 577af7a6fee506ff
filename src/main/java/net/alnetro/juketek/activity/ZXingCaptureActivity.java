/*
 * Adds a title bar and connection buttons to the shared QR capture screen and lets the user decode
 * a QR code from a picked image. onCreate inflates the navigate layout into the navigation
 * container before initNavigation looks up views inside it. Codes decoded from images go to the
 * inherited handleDecodeResult, and a camera permission denial shows a dialog that is built once
 * and reused.
 */
package net.alnetro.juketek.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.alnetro.juketek.R;
import net.alnetro.linkus.helper.BitmapLoader;
import net.alnetro.linkus.helper.dialog.ConfirmDialog;
import net.alnetro.linkus.zxing.CaptureActivity;
import net.alnetro.linkus.zxing.QrCodeEncoder;

public class ZXingCaptureActivity extends CaptureActivity {

	/**
	 * Title-bar views filled by initNavigation from the inflated navigate layout.
	 */
	public View backButton;
	public TextView titleView;
	public View funButton;
	public TextView funTextView;
	public ImageView funImageView;
	
	private Button bluetoothButton;
	private Button wifiButton;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		// Inflated without a parent, so layout attributes on its root are not applied; it is then
		// added to the navigation LinearLayout.
		RelativeLayout navigateView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.navigate, null);
		LinearLayout root = (LinearLayout) findViewById(net.alnetro.juketek.R.id.navigation);
		root.addView(navigateView);

		initNavigation(navigateView);
		
		bluetoothButton = (Button) findViewById(R.id.bluetooth_button);
		// Bluetooth and Wi-Fi buttons each get their own listener bound to this activity.
		bluetoothButton.setOnClickListener(new ZXingBluetoothClickListener(this));
		
		wifiButton = (Button) findViewById(R.id.wifi_button);
		wifiButton.setOnClickListener(new ZXingOnboardingClickListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here stops a permission dialog that is still showing from outliving the
		// activity's window.
		if(permissionDialog != null){
			permissionDialog.dismiss();
		}
	}

	protected void initNavigation(View navigateView) {
		this.funButton = navigateView.findViewById(R.id.fun_btn);
		this.titleView = ((TextView) navigateView.findViewById(R.id.title));
		this.funTextView = ((TextView) navigateView.findViewById(R.id.fun_tv));
		this.funImageView = ((ImageView) navigateView.findViewById(R.id.fun_img));
		// Looked up in the activity's whole view tree rather than navigateView; the title and
		// function views come from navigateView.
		this.backButton = findViewById(R.id.back_btn);
		this.backButton.setOnClickListener(new ZXingFinishClickListener(this));
		this.titleView.setText(R.string.scan_device);
		// The function button is shown with a from-local-image label and is handled by
		// ZXingLocalImageClickListener.
		this.funTextView.setText(R.string.from_local_image);
		this.funTextView.setVisibility(View.VISIBLE);
		this.funButton.setOnClickListener(new ZXingLocalImageClickListener(this));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if (resultCode != RESULT_OK) {
			return;
		}
		
		String result = null;
        switch (requestCode) {
        // Request code 17 carries the picked image's Uri; other codes fall through to the default
        // and are ignored.
        case 17:
            Uri uri = data.getData();
            
            try {
                // Any exception while loading or decoding is treated like an unreadable image:
                // result becomes null and a read_qrcode_failed toast is shown.
                result = QrCodeEncoder.decode(BitmapLoader.loadBitmap(this, uri));
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            
            if (result != null) {
                handleDecodeResult(result);
            } else {
               Toast.makeText(this, R.string.read_qrcode_failed, Toast.LENGTH_SHORT).show();
            }
            break;
            
		default:
			break;
        }
	}
	
    private ConfirmDialog permissionDialog;

	@Override
    public final void onCameraPermissionDenied() {
    	super.onCameraPermissionDenied();
    	// The dialog is created on the first denial and reused afterwards; it is shown only when
    	// it is not already visible, so repeated denials don't show it twice.
    	if(permissionDialog == null){
    		permissionDialog = new ConfirmDialog(this, getString(R.string.plz_grant_camera_permission), getString(R.string.grant_camera_permission_tips), getString(R.string.grant_permission), (byte) 0);
    		permissionDialog.setPositiveListener(new ZXingDialogClickListener(this));
    	}
    	if(!permissionDialog.isShowing()){
    		permissionDialog.show();
    	}
    }

}
