package net.alnetro.juketek.activity;

import android.os.Bundle;
import android.view.View;

import net.alnetro.juketek.R;

/**
 * Plain code scanner for QR codes and barcodes: the scanner screen without its device-setup
 * buttons. The text read goes back as "result".
 */
public class ScanBarCodeActivity extends ZXingCaptureActivity {

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// super.onCreate sets up the layout and titleView, so it must run before these lines.
		titleView.setText(R.string.scan);
		findViewById(R.id.bluetooth_button).setVisibility(View.GONE);
		findViewById(R.id.wifi_button).setVisibility(View.GONE);
	}
}
