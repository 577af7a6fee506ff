package net.alnetro.juketek.view.popup;

/**
 * One row of a generic ListPopup: its text and the colour resource it is drawn in.
 */
public final class ListPopupItem {
	public final String text;
	public final int colorRes;

	public ListPopupItem(String text, int colorRes) {
		this.text = text;
		this.colorRes = colorRes;
	}

	/** The row's text, as the popup's ArrayAdapter shows it. */
	@Override
	public String toString() {
		return text;
	}
}
