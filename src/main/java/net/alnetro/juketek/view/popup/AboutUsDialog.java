/*
 * Modal about dialog shown over an activity. onCreate inflates its layout, shows the app version
 * name and wires both buttons to onClick, which either dismisses the dialog or opens
 * AboutUsActivity and then dismisses it.
 */
package net.alnetro.juketek.view.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.alnetro.juketek.R;
import net.alnetro.juketek.activity.AboutUsActivity;
import net.alnetro.juketek.activity.BaseActivity;
import net.alnetro.linkus.helper.SystemHelper;

public final class AboutUsDialog extends Dialog implements View.OnClickListener {
	
	private Activity activity;
	
	private Button exitButton;
	private Button updateButton;
	
	private TextView versionText,phoneText,addressText;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.aboutus_dialog);
		
		// Outside touches and the back key are both disabled, so one of the two buttons is the
		// only way to close the dialog.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		
		exitButton = (Button)findViewById(R.id.dialog_exit);
		updateButton = (Button)findViewById(R.id.dialog_update);
		versionText = (TextView)findViewById(R.id.version_text);
		addressText = (TextView)findViewById(R.id.address);
		phoneText = (TextView)findViewById(R.id.phone);

		
		exitButton.setOnClickListener(this);
		updateButton.setOnClickListener(this);
		
		versionText.setText(SystemHelper.getAppVersionName(activity, activity.getPackageName()));

	}

	@Override
	public final void onClick(View v) {
        if (v.getId() == R.id.dialog_exit) {
            dismiss();            
        } else if (v.getId() == R.id.dialog_update) {
            // The activity passed to the constructor must be a BaseActivity, or the cast on the
            // next line throws ClassCastException.
            Intent intent = new Intent(activity,AboutUsActivity.class);
            ((BaseActivity)activity).startActivityWithAnim(intent);
            dismiss();
        }

	}

	/**
	 * Protected, so only this package or a subclass can create the dialog; the activity is kept
	 * for the version lookup and the screen launch.
	 */
	protected AboutUsDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}

}
