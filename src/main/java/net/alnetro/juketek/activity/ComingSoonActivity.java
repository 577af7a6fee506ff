package net.alnetro.juketek.activity;

import android.os.Bundle;

import net.alnetro.juketek.R;

/**
 * Placeholder page for a function that is not offered yet.
 */
public class ComingSoonActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coming_soon);
		setupTitleBar(R.string.coming_soon);
		hideFunButton();
		// Only the text reacts to taps, and the title bar's function button stays hidden.
		findViewById(R.id.coming_soon_text).setOnClickListener(new ComingSoonClickListener(this));
	}
}
