/*
 * Collects the rest of a device's profile and saves it. The fields are a nickname filled in from
 * rosterItem, a barcode filled in from scan results, an install city shown only to auth owners,
 * and a skin. Clicks on the barcode, city, skin, photo and save views all go to one shared
 * DeviceFillClickListener, and picker results come back through onActivityResult by request code.
 * SaveDeviceTask copies the nickname and group into rosterItem before loading. Then it registers
 * the barcode, sends the city for owners and persists the roster item. On success it returns
 * RESULT_OK, opens the device with HomeTabActivity and finishes.
 */
package net.alnetro.juketek.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.City;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.bean.SkinInfo;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.cloud.api.ServiceLocator;
import net.alnetro.juketek.util.DeviceIdValidator;
import net.alnetro.linkus.helper.app.DataLoader;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.LinkusLogger;
import net.alnetro.linkus.sdk.bean.RosterItem;
import net.alnetro.linkus.sdk.manager.ManagerFactory;

public class DeviceFillActivity extends VCardActivity {
	private static LinkusLogger logger = LinkusLogger.getLogger(DeviceFillActivity.class.getSimpleName());

	private TextView explainText;
	private EditText nicknameInput;
	private EditText barcodeInput;
	private TextView groupNameView;
	private String groupName;
	private Button saveButton;
	EditText cityInput;
	private EditText skinInput;
	public Button photoButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_fill);
		
		initTitleBar();
		setTitleResource(R.string.device_suc);
		initViews();
		
		initLoadingView();
		photoButton = (Button) findViewById(R.id.btn_photo);
		explainText = (TextView) findViewById(R.id.device_fill_explain);
		explainText.setText(getString(R.string.plz_complete_device_profile));

		nicknameInput = (EditText) findViewById(R.id.nickname);
		// A non-empty name is shown with the cursor at its end, so typing appends to it; an empty
		// name leaves the field blank.
		if (!TextUtils.isEmpty(rosterItem.name)) {
			nicknameInput.setText(rosterItem.name);
			nicknameInput.setSelection(rosterItem.name.length());
		} else {
			nicknameInput.setText(null);
		}

		barcodeInput = (EditText) findViewById(R.id.barcode);
		barcodeInput.setOnClickListener(clickListener);
		barcodeInput.setOnFocusChangeListener(new DeviceFillFocusListener(this));

		groupNameView = (TextView) findViewById(R.id.group_name);
		saveButton = (Button) findViewById(R.id.btn_save);

		photoButton.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);

		cityInput = (EditText) findViewById(R.id.select_install_city);
		// Only auth owners see the city field, and loadData only sends the city for owners, so the
		// hidden field's text is never used.
		if (rosterItem.isAuthOwner()) {
			cityInput.setOnClickListener(clickListener);
		} else {
			cityInput.setVisibility(View.GONE);
		}

		skinInput = (EditText) findViewById(R.id.select_skin);
		skinInput.setOnClickListener(clickListener);
	}

	/**
	 * The field initializer runs at construction, before onCreate, so the listener already exists
	 * when onCreate registers it on the views.
	 */
	private View.OnClickListener clickListener = new DeviceFillClickListener(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed pickers leave every field as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request 14 is the barcode scan; the scanned text only reaches the field if
			// DeviceIdValidator accepts it, otherwise a toast is shown and the old value stays.
			case 14:
				logger.i("zXing scan result: " + data.getStringExtra("result"));
				String deviceId = data.getStringExtra("result");
				if (DeviceIdValidator.isValidDeviceId(deviceId)) {
					barcodeInput.setText(deviceId);
				} else {
					showToast(R.string.invalid_barcode);
				}
				break;
			// Request 29 returns a SkinInfo under "skin_info"; only its name is shown in the
			// field.
			case 29:
				SkinInfo info = (SkinInfo) data.getSerializableExtra("skin_info");
				skinInput.setText(info.skin_name);

				break;
			// Request 37 returns a City under "city_key"; the name typed into the field is what
			// loadData later sends as the city.
			case 37:
				City city = (City) data.getSerializableExtra("city_key");
				cityInput.setText(city.name);
				break;

			default:
				break;
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRetry() {
	}

	@Override
	protected void updateRoster(RosterItemDB rosterItem) {
		super.updateRoster(rosterItem);
		// When the roster item has an avatar URL, the avatar replaces the photo button; INVISIBLE
		// keeps the button's layout space. Without a URL the visibility is left alone.
		if (avatarImage != null) {
			if (!TextUtils.isEmpty(rosterItem.avatarUrl)) {
				avatarImage.setVisibility(View.VISIBLE);
				photoButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	final class SaveDeviceTask extends DataLoader {
		LinkusException error;

		public SaveDeviceTask() {
			super(DeviceFillActivity.this, nextRequestCode());
		}

		@Override
		protected void onPreLoad() {
			super.onPreLoad();
			showLoading();
			// The nickname and group are copied into rosterItem before loadData, so the saved item
			// carries the edited values. The barcode and city are read from their views inside
			// loadData.
			rosterItem.name = nicknameInput.getText().toString();
			if (!TextUtils.isEmpty(groupName)) {
				// An empty or null group name adds nothing to groupNames.
				rosterItem.groupNames.add(groupName);
			}
		}

		@Override
		protected Void loadData() {
			try {
				// An empty barcode skips device registration, and the rest of the save still runs.
				if (!TextUtils.isEmpty(barcodeInput.getText())) {
					ServiceLocator.getDeviceApi().addDevice(barcodeInput.getText().toString(), rosterItem.LID,
							LinkusApplication.getCurrentUser().uid, rosterItem.devicetype);
				}

				if (rosterItem.isAuthOwner()) {
					ManagerFactory.getDeviceManager().sendSetParameterValue(LinkusApplication.getCurrentUser().JID,
							rosterItem.LID, "Device.FloorHeat.CityId", cityInput.getText().toString());

				}

				// BLE devices are saved only through the local roster DAO; every other category is
				// updated through the roster manager.
				if (rosterItem.getDeviceCategory() == RosterItem.DeviceCategory.BLE) {
					DaoProvider.getRosterDao().saveRosterItem(rosterItem);
				} else {
					ManagerFactory.getRosterManager().updateRoster(rosterItem);
				}
				rosterItem.setDisplayName();
			} catch (LinkusException e) {
				logger.e(e);
				error = e;
			}

			return null;
		}

		@Override
		protected void onDataLoaded(Object arg) {
			super.onDataLoaded(arg);
			hideLoading();
			// error is only set in loadData's catch, so null here means every step in the try
			// block finished.
			if (error == null) {
				setResult(RESULT_OK);
				openDeviceData(rosterItem, HomeTabActivity.class);
				finish();
			} else {
				showError(error);
			}
		}
	}

}
