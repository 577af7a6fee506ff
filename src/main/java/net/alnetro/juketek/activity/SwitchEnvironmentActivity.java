/*
 * Lets the user pick the XMPP host and HTTP base URL, save both, and restart the app with them.
 * onCreate reads the current values from default shared preferences, falling back to
 * AppConstants.xmppServerHost and ApiBase.baseUrl, and shows them. The radio listeners receive
 * this activity, and selectedServer and httpEnv are package-visible. Pressing OK builds the final
 * values, persists them, hands them to ManagerFactory.setEnvironment and exits the app.
 */
package net.alnetro.juketek.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.util.AppConstants;
import net.alnetro.juketek.cloud.api.ApiBase;
import net.alnetro.linkus.sdk.manager.ManagerFactory;

public class SwitchEnvironmentActivity extends BaseActivity implements View.OnClickListener {

	private TextView currentEnvText;
	private RadioGroup envRadioGroup;
	private RadioButton alnetroRadio;
	private RadioButton radio148;
	private Button okButton;
	private String currentEnv;
	private EditText envEdit;
	String selectedServer;
	private TextView currentHttpEnvText;
	private RadioGroup httpRadioGroup;
	private EditText httpEnvEdit;
	String httpEnv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switch_environment);
		initTitleBar();
		SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
		currentEnv = sharedPreference.getString(AppConstants.xmppServerKeyName, AppConstants.xmppServerHost);
		httpEnv = sharedPreference.getString(AppConstants.httpServerKeyName, ApiBase.baseUrl);
		currentEnvText = (TextView) findViewById(R.id.tv_current_env);
		envRadioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		alnetroRadio = (RadioButton) findViewById(R.id.radio_alnetro);
		radio148 = (RadioButton) findViewById(R.id.radio_148);
		okButton = (Button) findViewById(R.id.btn_OK);
		envEdit = (EditText) findViewById(R.id.et_env);
		currentHttpEnvText = (TextView) findViewById(R.id.http_current_env);
		httpRadioGroup = (RadioGroup) findViewById(R.id.http_radio_group);
		httpEnvEdit = (EditText) findViewById(R.id.et_http_env);
		okButton.setOnClickListener(this);
		envRadioGroup.setOnCheckedChangeListener(new XmppServerRadioListener(this));
		httpRadioGroup.setOnCheckedChangeListener(new HttpServerRadioListener(this));
		currentEnvText.setText(currentEnv);
		currentHttpEnvText.setText(httpEnv);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_OK:
			// The checked radio button picks one of two fixed hosts. With neither checked,
			// selectedServer keeps whatever value it already had.
			switch (envRadioGroup.getCheckedRadioButtonId()) {
			case R.id.radio_148:
				selectedServer = "xmpp.server-a.example";
				break;
			case R.id.radio_alnetro:
				selectedServer = "xmpp.server-b.example";
				break;
			}
			// Any non-empty text in the host field overrides the radio choice.
			if ((envEdit.getText() != null) && (!envEdit.getText().toString().equals(""))) {
				selectedServer = envEdit.getText().toString();
			}
			// An empty HTTP field keeps httpEnv as loaded in onCreate or as changed by the HTTP
			// radio listener.
			if (!TextUtils.isEmpty(httpEnvEdit.getText())) {
				httpEnv = httpEnvEdit.getText().toString();
			}
			currentEnv = selectedServer;
			SharedPreferences preferManager = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = preferManager.edit();
			editor.putString(AppConstants.xmppServerKeyName, currentEnv);
			editor.putString(AppConstants.httpServerKeyName, httpEnv);
			// commit writes synchronously, so both values are stored before exitApp runs.
			// SplashActivity reads the HTTP value on the next start.
			editor.commit();
			ManagerFactory.setEnvironment(selectedServer, httpEnv);
			LinkusApplication.getInstance().exitApp();
			break;
		}
	}

	@Override
	public final void initTitleBar() {
		super.initTitleBar();
		super.hideFunButton();
		// The title text means "switch server environment".
		super.setTitleText("切换server环境");
	}

	@Override
	public final void onRetry() {
	}

}
