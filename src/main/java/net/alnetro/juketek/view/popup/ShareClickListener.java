/*
 * Click handler for the two share icons of ActionSheetRecommendDialog. It builds a WeChat share of
 * the current user's UID and the recommended dealer's name, phone and referral link, starts it,
 * and closes the sheet.
 */
package net.alnetro.juketek.view.popup;

import android.app.Activity;
import android.view.View;

import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.JingXiaoShangInfo;

final class ShareClickListener implements View.OnClickListener {
	
	final ActionSheetRecommendDialog dialog;

	ShareClickListener(ActionSheetRecommendDialog actionsheet) {
		this.dialog = actionsheet;
	}

	@Override
	public final void onClick(View v) {
		// Covers a click that comes before RecommendLoader has delivered a dealer.
		if (dialog.recommendInfo == null) {
			dialog.recommendInfo = JingXiaoShangInfo.defualt();
		}
		switch (v.getId()) {
		case R.id.wechat:
		// Both icon ids share this one branch and send to the same platform.
		case R.id.wxcircle:

            PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");

            com.umeng.socialize.media.c image = new com.umeng.socialize.media.c(dialog.context);
            // The body text puts the user UID, the dealer name and the contact phone on three
            // lines; the title is the user's display name followed by a recommendation line.
            new ShareAction((Activity) dialog.context)
                    .setPlatform(SHARE_MEDIA.WEIXIN)
                    .setCallback(new ShareResultListener(this))
                    .withText("用户UID:" + LinkusApplication.getCurrentUser().uid
                            + "\n" + dialog.recommendInfo.name + "\n联系电话:" + dialog.recommendInfo.phone)
                    .withTitle(LinkusApplication.getCurrentUser().toRosterItemDB().displayName
                            + "向您推荐,凭此推荐可享优惠 .")
                    .withTargetUrl(dialog.recommendInfo.referralLink)
                    .withMedia(image).share();

			// The sheet closes right after the share starts; the outcome arrives later in
			// ShareResultListener.
			dialog.dialog.dismiss();
			break;
		}
	}

}
