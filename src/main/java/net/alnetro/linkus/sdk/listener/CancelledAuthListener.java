package net.alnetro.linkus.sdk.listener;

/** The owner of a device took back the user's right to it. */
public interface CancelledAuthListener {
	void beCancelled(String deviceJid, String devNickname, String inviterUid, String inviterNickname);
}
