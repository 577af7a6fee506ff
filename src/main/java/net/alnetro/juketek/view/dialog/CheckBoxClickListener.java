/*
 * Click handler shared by the four mode check boxes that passes the clicked box's tag to
 * selectMode. The boxes therefore act as a single-choice group, and a checked box stays checked
 * when tapped again.
 */
package net.alnetro.juketek.view.dialog;

import android.view.View;
import android.widget.CheckBox;

final class CheckBoxClickListener implements View.OnClickListener {
    final ModeSelectDialog dialog;

    CheckBoxClickListener(ModeSelectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        CheckBox checkBox = (CheckBox) v;
        dialog.selectMode(checkBox.getTag().toString());
    }
}
