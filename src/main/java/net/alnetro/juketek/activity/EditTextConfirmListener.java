/*
 * Returns the edited text to the caller with RESULT_OK: the result intent carries the field key
 * under "edit_content" and the text under "edit_data".
 */
package net.alnetro.juketek.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import net.alnetro.juketek.R;

final class EditTextConfirmListener implements View.OnClickListener {
    private final EditTextActivity activity;
    private final String key;

    EditTextConfirmListener(EditTextActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public void onClick(View v) {
        activity.hideKeyboard(v.getWindowToken());
        // Only the nickname field must be non-empty; for any other key, empty text is returned as
        // it is.
        if (activity.getString(R.string.nickname).equals(key) && TextUtils.isEmpty(activity.editText.getText())) {
            activity.showToastMessage(activity.getString(R.string.plz_input_nickname));
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("edit_content", key);
        // When the editor returns no text at all, the result has no "edit_data" extra.
        if (activity.editText.getText() != null)
            intent.putExtra("edit_data", activity.editText.getText().toString());
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finishWithAnim();
    }
}
