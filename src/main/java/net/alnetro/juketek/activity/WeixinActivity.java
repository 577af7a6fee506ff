/*
 * Shows a device's WeChat QR code and can save it to the gallery. onCreate takes the device lid
 * from the Intent, fills type and lid labels from the local device and roster tables, and reuses a
 * stored QR ticket when one exists. Otherwise it shows a warning icon and runs CreateQrCodeTask,
 * which asks the device manager for a ticket, writes it back to the device record, then calls
 * showQrCode. showQrCode encodes the ticket once and caches the bitmap in qrBitmap.
 */
package net.alnetro.juketek.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.DeviceInfoDB;
import net.alnetro.juketek.bean.DeviceType;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.util.AccountManager;
import net.alnetro.linkus.helper.app.DataLoader;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.LinkusLogger;
import net.alnetro.linkus.sdk.manager.ManagerFactory;
import net.alnetro.linkus.zxing.QrCodeEncoder;

public class WeixinActivity extends BaseActivity{

	private static LinkusLogger logger = LinkusLogger.getLogger(VCardActivity.class.getSimpleName());

	private ImageView qrImage = null;
	private TextView typeText;
	private TextView lidText;
	private View qrLayout;

	private DeviceInfoDB deviceInfo = null;
	private String deviceLid;
	
	/**
	 * QR ticket text; null until read from the device record or fetched, and showQrCode does
	 * nothing while it is null.
	 */
	protected String qrCodeTicket = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weixin);
		deviceLid = getIntent().getStringExtra("device_lid");

		initTitleBar();
		setTitleResource(R.string.weixin_assistent);
		setFunText(R.string.save);
		// The title bar's function button, labelled save, is handled by WeixinClickListener.
		if (funcButton != null) {
			funcButton.setOnClickListener(new WeixinClickListener(this));
		}
		typeText = (TextView) findViewById(R.id.weixin_item_type);
		lidText = (TextView) findViewById(R.id.weixin_item_lid);
		qrImage = (ImageView) findViewById(R.id.weixin_qr_code);
		qrLayout = findViewById(R.id.qr_layout);
		lidText.setText(deviceLid);
		// All QR lookup and loading is skipped when the layout has no QR image view.
		if (qrImage != null) {
			deviceInfo = DaoProvider.getDeviceInfoDao().findByJid(deviceLid);
			RosterItemDB rosterItemDB = null;
			if (deviceInfo != null) {
				qrCodeTicket = deviceInfo.weixin_qr_code;
				rosterItemDB = DaoProvider.getRosterDao().getRosterItemByLid(deviceLid);
				// The type label is set only when a roster item and its device type with a
				// non-empty name exist; otherwise it keeps its layout text.
				DeviceType type = rosterItemDB == null ? null : AccountManager.getInstance().getDeviceType(rosterItemDB.devicetype);
				if (type != null && !TextUtils.isEmpty(type.device_type_name)) {
					typeText.setText(type.device_type_name);
				}
			}
			if (qrCodeTicket == null) {
				qrImage.setImageResource(R.drawable.ic_warn);
				new CreateQrCodeTask().startLoading();
			} else {
				showQrCode();
			}
		}
	}

	@Override
	public final void onRetry() {
		// do nothing
	}

	public final void showQrCode() {
		if (qrCodeTicket != null) {
			// Encoding runs once; later calls reuse the cached bitmap. The code is square, sized
			// from user_jid_pr_width, with the WeChat icon passed as logo.
			if (qrBitmap == null) {
				int qrSize = getResources().getDimensionPixelOffset(R.dimen.user_jid_pr_width);
				Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_wechat);
				qrBitmap = QrCodeEncoder.encode(qrCodeTicket, qrSize, qrSize, logo);
			}
			if (qrBitmap != null) {
				qrImage.setImageBitmap(qrBitmap);
			}
		}
	}

	/**
	 * Cache for the encoded QR image, filled by showQrCode.
	 */
	public Bitmap qrBitmap;

	public final class CreateQrCodeTask extends DataLoader {

		public CreateQrCodeTask() {
			super(WeixinActivity.this);
		}

		@Override
		protected final Object loadData() {
			return createQrCodeTicket();
		}

		@Override
		protected final void onDataLoaded(Object result) {
			super.onDataLoaded(result);
			showQrCode();
		}

		/**
		 * Returns null in every case; the result travels through qrCodeTicket, which onDataLoaded
		 * reads via showQrCode.
		 */
		private Void createQrCodeTicket() {
			try {
				String serial = null;
				// A serial is sent only when the stored record has no QR code yet and a MAC is
				// known; it is the MAC with colons removed, so AA:BB:CC:DD:EE:FF becomes
				// AABBCCDDEEFF.
				if (deviceInfo != null
						&& (deviceInfo.weixin_qr_code == null || deviceInfo.weixin_qr_code.length() == 0)
						&& deviceInfo.mac_address != null) {
					serial = deviceInfo.mac_address.replace(":", "");
				}
				qrCodeTicket = ManagerFactory.getDeviceManager().createWeiXinQrcode(deviceLid, serial);
				logger.e("info.wchat_qr_ticket--" + qrCodeTicket);

				// The new ticket is written back to the device record so the next onCreate can
				// show it without another request.
				if (deviceInfo != null) {
					deviceInfo.weixin_qr_code = qrCodeTicket;
					DaoProvider.getDeviceInfoDao().updateDeviceDetails(deviceInfo);
				}
			} catch (LinkusException e) {
				logger.e(e);
			}
			return null;
		}

	}
	
	/**
	 * Saves a drawing-cache snapshot of qrLayout rather than qrBitmap, titled with the device lid;
	 * nothing happens when the layout is missing.
	 */
	public final void saveQrCodeToGallery() {
		if (qrLayout != null) {
			qrLayout.buildDrawingCache();
			//读取二维码区域截图
	        Bitmap bmp = qrLayout.getDrawingCache();
	        //保存图片到本地相册，标题为设备LID
	        MediaStore.Images.Media.insertImage(getContentResolver(), bmp, deviceLid, ""); 
	        //最后通知图库更新
	        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	        Uri uri = Uri.fromFile(new File("/sdcard/image.jpg"));
	        intent.setData(uri);
	        sendBroadcast(intent);
	        showToast(R.string.winxin_qrcode_saved);
		}
	}
}
