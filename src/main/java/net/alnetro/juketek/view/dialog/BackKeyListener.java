/*
 * Key listener for AgreementDialog that exits the process on the back key. It returns false for
 * every other key, so the dialog handles those as usual.
 */
package net.alnetro.juketek.view.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
    final AgreementDialog dialog;

    BackKeyListener(AgreementDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean handle = false;
        // Both the down and the up event of the back key match, but the first one already ends the
        // process.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            System.exit(0);
            handle = true;
        }
        return handle;
    }
}
