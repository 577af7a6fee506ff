/*
 * Shows an agreement prompt whose body text carries two clickable spans, each opening a bundled
 * HTML page in the web view activity through openAssetPage. Accepting goes through the base
 * dialog's positive path with no other action. The negative button, and the back key via
 * BackKeyListener attached in onCreate, end the process with System.exit.
 */
package net.alnetro.juketek.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.alnetro.juketek.R;
import net.alnetro.juketek.activity.BaseActivity;
import net.alnetro.juketek.activity.WebViewActivity;
import net.alnetro.linkus.helper.dialog.BaseDialog;

public final class AgreementDialog extends BaseDialog {

    /** opens a page from the assets folder in the web view activity */
    static void openAssetPage(AgreementDialog dialog, String fileName, String title) {
        // The dialog's context must be a BaseActivity, since it is cast to one to start the page
        // with the activity's transition; any other context throws ClassCastException. The file
        // name is appended to the asset URL prefix, so it is a path relative to the assets folder.
        Intent intent = new Intent(dialog.context, WebViewActivity.class);
        intent.putExtra("webview_url", "file:///android_asset/" + fileName);
        intent.putExtra("activityTitle", title);
        ((BaseActivity) dialog.context).startActivityWithAnim(intent);
    }

    public AgreementDialog(Context context) {
        super(context);
    }

    @Override
    protected final void initContent() {
        TextView textView = new TextView(context);
        textView.setTextColor(context.getResources().getColor(R.color.text_gray));
        textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        int padding = context.getResources().getDimensionPixelSize(R.dimen.wizard_padding);
        textView.setTextSize(16f);
        textView.setLineSpacing(0f, 1.3f);
        textView.setPadding(padding, 0, padding, padding);

        SpannableStringBuilder builder = new SpannableStringBuilder("【某示例样本软件网络服务集团】在此特别提醒用户认真阅读、充分理解《软件许可及服务协议》和《隐私政策》。" +
                "您点击\"我同意\"按钮后，本协议即构成对双方有约束力的法律文件；如您点击\"不同意\"，将可能导致无法继续使用我们的产品和服务。");
        // The offsets index characters of the text above: 32 to 42 are the first bracketed title
        // including its brackets, 43 is the joining character, and 44 to 49 are the second
        // bracketed title. Any edit to the text before or inside them must move these numbers.
        builder.setSpan(new AgreementSpan(this), 32, 43, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new PrivacySpan(this), 44, 50, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder);

        // Without LinkMovementMethod the ClickableSpan objects would render but not receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        setCustomView(textView);
        setWidth(context.getResources().getDimensionPixelSize(R.dimen.dialog_width));
        setNegativeText("不同意并退出");
        setPositiveText("我同意");
        setNegativeTextColor(context.getResources().getColor(R.color.text_gray));
        setDismissible(false);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setOnKeyListener(new BackKeyListener(this));
    }

    @Override
    protected final boolean onPositiveClick() {
        return true;
    }

    @Override
    protected final void onNegativeClick() {
        // Ends the whole process with status 0 rather than only closing the dialog.
        System.exit(0);
    }
}
