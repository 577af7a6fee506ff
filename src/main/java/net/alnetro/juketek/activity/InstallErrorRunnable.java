/*
 * Shows a toast with the skin's name followed by the install-error text. The install listener
 * posts it to the UI thread when an install fails.
 */
package net.alnetro.juketek.activity;

import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.SkinInfo;

final class InstallErrorRunnable implements Runnable {

	final SkinInfo info;
	final SkinListInstallListener outer;

	InstallErrorRunnable(SkinListInstallListener outer, SkinInfo info) {
		this.outer = outer;
		this.info = info;
	}

	@Override
	public final void run() {
		outer.activity.showToastMessage(info.skin_name + outer.activity.getString(R.string.install_error));
	}

}
