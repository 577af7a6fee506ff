/*
 * Handles taps on the about screen: a hidden tap counter toggles the app-wide debug flag, and the
 * update text starts a DownloadUpdateTask.
 */
package net.alnetro.juketek.activity;

import android.view.View;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;

final class AboutUsClickListener implements View.OnClickListener {
    final AboutUsActivity activity;

    AboutUsClickListener(AboutUsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
			case R.id.textView2: {
				// The count is kept on the activity and reset only on the tenth tap, so taps 1 to
				// 9 do nothing, tap 10 flips LinkusApplication.isDebug with a toast, and tap 20
				// flips it back.
				activity.debugTapCount++;
				if(activity.debugTapCount == 10){
					activity.debugTapCount = 0;
					if(LinkusApplication.isDebug){
						LinkusApplication.isDebug = false;
						activity.showToastMessage("debug模式关闭");
					}else{
						LinkusApplication.isDebug = true;
						activity.showToastMessage("debug模式打开");
					}
				}
				break;
			}
			case  R.id.new_text:{
				activity.new DownloadUpdateTask().startLoading();
				break;
			}
			default:
				break;
		}
    }
}
