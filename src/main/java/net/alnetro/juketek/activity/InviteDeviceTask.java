/*
 * Background loader that sends a device-control invitation. Before loading, it shows the
 * activity's loading indicator. The load calls the device manager with the chosen access level,
 * the device's QR info, the contact's display name and the entered account, and returns any
 * failure as a value instead of throwing it. Once loaded, it hides the indicator and either shows
 * the error or shows a success toast and closes the screen.
 */
package net.alnetro.juketek.activity;

import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.DeviceInfoDB;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.linkus.helper.app.AbstractActivity;
import net.alnetro.linkus.helper.app.DataLoader;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.manager.ManagerFactory;

import org.jivesoftware.smack.packet.RosterPacket;

final class InviteDeviceTask extends DataLoader {

	final DeviceInfoDB deviceInfo;
	final RosterItemDB rosterItem;
	final AuthInviteActivity activity;

	InviteDeviceTask(AuthInviteActivity activity, AbstractActivity context, DeviceInfoDB deviceInfo,
			RosterItemDB rosterItem) {
		super(context);
		this.activity = activity;
		this.deviceInfo = deviceInfo;
		this.rosterItem = rosterItem;
	}

	@Override
	protected final Object loadData() {
		return sendInviteRequest();
	}

	@Override
	protected final void onPreLoad() {
		activity.showLoading();
	}

	@Override
	protected final void onDataLoaded(Object data) {
		// A null result means the invite call returned without throwing.
		LinkusException result = (LinkusException) data;
		activity.hideLoading();
		if (result != null) {
			activity.showError(result);
		} else {
			activity.showToast(R.string.auth_invite_send_success);
			activity.finishWithAnim();
		}
	}

	private final LinkusException sendInviteRequest() {
		LinkusException result = null;
		try {
			ManagerFactory.getDeviceManager().inviteControlDevice(
					RosterPacket.Auth.fromInt(activity.accessLevel), deviceInfo.getDeviceQrInfo(), rosterItem.displayName,
					activity.accountInput.getText().toString());
		} catch (LinkusException e) {
			result = e;
		}
		return result;
	}
}
