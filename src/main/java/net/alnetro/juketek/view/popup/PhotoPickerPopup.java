package net.alnetro.juketek.view.popup;

import android.app.Activity;
import android.view.View;

import net.alnetro.juketek.R;
import net.alnetro.juketek.listener.OnIndexChangedListener;

/**
 * Bottom sheet for choosing a picture: take a photo or pick one from the album, plus "delete" in
 * the variant made with the extra byte argument. The tapped row's id goes to the listener.
 */
public final class PhotoPickerPopup extends BasePopup implements View.OnClickListener {

	private final OnIndexChangedListener listener;

	public PhotoPickerPopup(Activity activity, OnIndexChangedListener listener) {
		super(activity);
		this.listener = listener;
		// With attachToRoot true, inflate returns contentView itself. That is why the delete row
		// can be looked up on contentView.
		View sheet = inflater.inflate(R.layout.popup_photo_picker, contentView, true);
		sheet.findViewById(R.id.photograph).setOnClickListener(this);
		sheet.findViewById(R.id.from_photo_album).setOnClickListener(this);
		sheet.findViewById(R.id.cancel_btn).setOnClickListener(this);
	}

	/** The variant that also offers removing the current picture. */
	public PhotoPickerPopup(Activity activity, OnIndexChangedListener listener, byte withDelete) {
		this(activity, listener);
		View delete = contentView.findViewById(R.id.del_btn);
		delete.setVisibility(View.VISIBLE);
		delete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Cancel only hides. Every other row passes its view id, not a position.
		if (v.getId() != R.id.cancel_btn && listener != null) {
			listener.onIndexChanged(v.getId());
		}
		// Every tap closes the sheet, even when there is no listener.
		hide();
	}
}
