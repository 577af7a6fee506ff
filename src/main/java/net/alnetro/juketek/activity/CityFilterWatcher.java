/*
 * Re-filters the city list on every text change by passing the current input text to the adapter's
 * filter; the before and after callbacks do nothing.
 */
package net.alnetro.juketek.activity;

import android.text.Editable;
import android.text.TextWatcher;

final class CityFilterWatcher implements TextWatcher {

	final CityChooseActivity activity;

	CityFilterWatcher(CityChooseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads the text from cityInput instead of the s argument, so the filter always gets the
		// complete field content.
		activity.cityAdapter.getFilter().filter(activity.cityInput.getText().toString());
	}

}
