package net.alnetro.juketek.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.RosterItemDB;

/**
 * Values of the floor-heating / air-conditioner parameters and how a device's state is shown.
 * Device.FloorHeat.Switch and HeatStatus are "1"/"0" ("true" is taken as on as well);
 * Device.FloorHeat.WorkMode: 1 comfort, 3 outside; D.Sjk.Ac.Qmode (the air conditioner's quick
 * mode): 2 comfort, 3 outside; D.Sjk.Mode: 1 cooled, 2 heated, 3 floor heating, 4 floor heating
 * and air conditioner (the ModeSelectDialog tags).
 */
public final class ModeHelper {

	public static final String trueText = "1";
	public static final String falseText = "0";
	public static final String heatStatusOn = "1";
	public static final String switchOff = falseText;

	public static final String workModeComfort = "1";
	public static final String workModeOutside = "3";
	public static final String acQModeComfort = "2";
	public static final String acQModeOutside = "3";

	public static boolean isTrueValue(String value) {
		// equalsIgnoreCase accepts null, so a missing value is false.
		return trueText.equals(value) || "true".equalsIgnoreCase(value);
	}

	/**
	 * The air conditioner runs alone (cooled or heated), so comfort/outside go to its quick mode.
	 */
	public static boolean isJukeMode(String jukeMode) {
		// Modes 3 and 4 include floor heating, so they use the work mode.
		return "1".equals(jukeMode) || "2".equals(jukeMode);
	}

	/**
	 * Comfort or outside from the quick mode when the air conditioner runs alone, else from the
	 * work mode; any other code shows no label.
	 */
	public static void showModeText(TextView textView, RosterItemDB device) {
		// A device without an air conditioner always uses the work mode, whatever its jukeMode.
		boolean quickMode = device.isSupportAirConditioner() && isJukeMode(device.jukeMode);
		String code = quickMode ? device.jukeQmode : device.jukeworkmode;
		if ((quickMode ? acQModeComfort : workModeComfort).equals(code)) {
			textView.setText(R.string.mode_comfort);
		} else if ((quickMode ? acQModeOutside : workModeOutside).equals(code)) {
			textView.setText(R.string.mode_outside);
		} else {
			textView.setText("");
		}
		// Always clears the icon, so a view reused for another state shows none.
		setCompoundDrawable(textView, false, 0);
	}

	/**
	 * Puts the drawable at the right (true) or left (false) of the text; 0 clears it.
	 */
	public static void setCompoundDrawable(TextView textView, boolean right, int resId) {
		Drawable drawable = null;
		if (resId != 0) {
			Resources res = textView.getResources();
			drawable = res.getDrawable(resId);
			// setCompoundDrawables draws a drawable without bounds at zero size, so the intrinsic
			// size is set here.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}
		// Top and bottom are always cleared; only one side holds the drawable.
		textView.setCompoundDrawables(right ? null : drawable, null, right ? drawable : null, null);
	}
}
