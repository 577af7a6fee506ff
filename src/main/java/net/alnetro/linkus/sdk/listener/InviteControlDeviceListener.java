package net.alnetro.linkus.sdk.listener;

import net.alnetro.linkus.sdk.onboarding.DeviceQrInfo;

import org.jivesoftware.smack.packet.RosterPacket;

/** Another account offers the user a device, with the right it would give. */
public interface InviteControlDeviceListener {
	void onInvite(DeviceQrInfo device, String devNickname, String inviterUid, String inviterNickname,
			RosterPacket.Auth auth);
}
