/*
 * Clickable span for the privacy title in AgreementDialog's text; a tap opens the bundled
 * privacy.html asset page with that title.
 */
package net.alnetro.juketek.view.dialog;

import android.text.style.ClickableSpan;
import android.view.View;

final class PrivacySpan extends ClickableSpan {
    final AgreementDialog agreement;

    PrivacySpan(AgreementDialog agreement) {
        this.agreement = agreement;
    }

    @Override
    public final void onClick(View widget) {
        String url = "privacy.html";
        AgreementDialog.openAssetPage(agreement, url, "隐私政策");
    }
}
