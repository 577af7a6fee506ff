/*
 * Clickable span for the agreement title in AgreementDialog's text; a tap opens the bundled
 * agreement.html asset page under the matching title.
 */
package net.alnetro.juketek.view.dialog;

import android.text.style.ClickableSpan;
import android.view.View;

final class AgreementSpan extends ClickableSpan {
    final AgreementDialog agreement;

    AgreementSpan(AgreementDialog agreement) {
        this.agreement = agreement;
    }

    @Override
    public final void onClick(View widget) {
        String url = "agreement.html";
        AgreementDialog.openAssetPage(agreement, url, "软件许可及服务协议");
    }
}
