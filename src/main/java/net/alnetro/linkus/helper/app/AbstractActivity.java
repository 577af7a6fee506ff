/*
 * Base activity for the app's screens: it wires a shared title bar and an optional loading overlay
 * found by fixed view ids, starts and finishes activities with slide animations, and shows toasts
 * and errors. initTitleBar (or setupTitleBar) must run after the content view is set, because the
 * title setters and hideFunButton do nothing while their fields are still null. The loading
 * overlay gives a retry loop: showLoadingTextOnly hides the icon, and a later tap on the overlay
 * restarts loading and calls onRetry. The back key and the title bar's back button both go through
 * handleBack, which by default finishes with the slide-out animation.
 */
package net.alnetro.linkus.helper.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import net.alnetro.linkus.helper.ResourceIds;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.LinkusLogger;

/**
 * 抽象的Android Activity, 提供一些基本的功能.
 *
 * Activity的初始启动的生命周期:
 * onCreate -> onStart -> onResume.
 *
 * 在初始启动之后还在运行的情况下, 再次启动时调用onRestart,
 * 而不调用onCreate.
 */
public abstract class AbstractActivity extends SwipeBackActivity {

    private static LinkusLogger logger = LinkusLogger.getLogger(AbstractActivity.class.getSimpleName());

    // 返回按钮
    public View backButton;
    //功能按钮
    public View funcButton;
    //标题
    public TextView titleView;
    //功能文本
    public TextView funcTextView;
    // loading图标
    ProgressBar loadingIcon;
    //功能图片
    public ImageView funcImageView;

    private TextView loadingText;

    public RelativeLayout navigateLayout;//标题栏布局
    /**
     * Null when the layout has no loading view, in which case every loading method leaves the
     * screen as it is.
     */
    public View loadingView;///loading布局

    /**
     * 是否显示Toast
     */
    protected boolean showToasts = true;

    /**
     * The request codes.
     */
    private final AtomicInteger requestCodes = new AtomicInteger(1000);

    /**
     * 获取新的request code.
     *
     * @return A new request code.
     */
    public final int nextRequestCode() {
        // Each call returns the next number counting up from 1000, e.g. 1000 then 1001, and the
        // atomic counter keeps values distinct across threads; DataLoader uses it as a loader id.
        return this.requestCodes.getAndIncrement();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public Resources getResources() {
        // A system font scale is reset to the default, so text keeps its designed size.
        Resources res = super.getResources();
        // setToDefaults puts fontScale back to 1, so once the update is applied later calls skip
        // this block; for example, a system scale of 1.3 is reset to 1 here.
        if (res.getConfiguration().fontScale != 1) {
            Configuration config = new Configuration();
            config.setToDefaults();
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }

    /**
     * 隐藏返回按钮
     */
    public final void hideBackButton() {

        // Looked up again instead of relying on initTitleBar, so this works even if the title bar
        // was never initialized.
        this.backButton = findViewById(ResourceIds.id.back_btn);
        if (this.backButton != null) {
            this.backButton.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏功能按钮
     */
    public final void hideFunButton() {

        // Only takes effect after initTitleBar has filled funcButton.
        if (this.funcButton != null) {
            this.funcButton.setVisibility(View.GONE);
        }
    }

    /**
     * 画面标题
     *
     * @param titleId 标题资源ID
     */
    public final void setTitleResource(int titleId) {
        // Does nothing until initTitleBar has found the title view; setTitleText follows the same
        // rule.
        if (this.titleView != null) {
            this.titleView.setText(titleId);
        }
    }

    //显示或隐藏标题栏
    public final void setNavigateVisible(boolean visible) {
        // Looked up directly, so this works without initTitleBar.
        View navigate = findViewById(ResourceIds.id.navigate_layout);
        if (navigate != null)
            navigate.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    //设置标题栏背景
    public final void setNavigateBackground(int id) {
        // The int is passed straight to setBackgroundColor, which treats it as a packed color
        // value, not a resource id.
        if (this.navigateLayout != null)
            navigateLayout.setBackgroundColor(id);
    }

    /**
     * 画面标题
     *
     * @param titleStr 标题文字列
     */
    public final void setTitleText(String titleStr) {
        if (this.titleView != null) {
            this.titleView.setText(titleStr);
        }
    }

    /**
     * 画面功能文字
     *
     * @param strId 功能提示
     */
    public final void setFunText(int strId) {
        // Visibility is forced to VISIBLE as well, so calling this after the view was hidden shows
        // it again.
        if (this.funcTextView != null) {
            this.funcTextView.setVisibility(View.VISIBLE);
            this.funcTextView.setText(strId);
        }
    }

    /**
     * 画面图片功能
     *
     * @param resId 资源id
     */
    public final void setFunImage(int resId) {

        if (this.funcImageView != null) {
            this.funcImageView.setVisibility(View.VISIBLE);
            this.funcImageView.setImageResource(resId);
        }
    }

    /**
     * 画面标题栏初始化
     */
    public void initTitleBar() {
        // Must run after setContentView; any lookup returns null for a view the layout lacks, and
        // the setters check for that.
        this.navigateLayout = (RelativeLayout) this.findViewById(ResourceIds.id.navigate_layout);

        // 功能按钮初始化
        this.funcButton = this.findViewById(ResourceIds.id.fun_btn);
        // 标题
        this.titleView = (TextView) this.findViewById(ResourceIds.id.title);
        // 功能文本
        this.funcTextView = (TextView) this.findViewById(ResourceIds.id.fun_tv);
        // 功能图片
        this.funcImageView = (ImageView) this.findViewById(ResourceIds.id.fun_img);
        // 返回按钮初始化
        this.backButton = this.findViewById(ResourceIds.id.back_btn);
        // back_btn is the one lookup used without a null check, so the layout must contain it.
        this.backButton.setOnClickListener(new BackClickListener(this));

        // Loading
        this.initLoadingView();
    }

    public final void setupTitleBar(int titleId) {

        // The order matters: the title view stays null until initTitleBar has run.
        this.initTitleBar();

        this.setTitleResource(titleId);
    }

    /**
     * 初始化Loading
     */
    protected final void initLoadingView() {

        this.loadingView = this.findViewById(ResourceIds.id.loading);
        if (this.loadingView == null) {
            logger.v("loadingLayout not exist...");
        } else {

            // The icon and text are only looked up when the loading container exists; otherwise
            // they stay null and the show and hide methods skip them.
            this.loadingIcon = (ProgressBar) this.findViewById(ResourceIds.id.dialogMainIcon);

            this.loadingText = (TextView) this.findViewById(ResourceIds.id.loadingText);

            // A tap on the overlay may start a retry; see LoadingClickListener.
            this.loadingView.setOnClickListener(new LoadingClickListener(this));
        }
    }

    /**
     * 显示键盘
     *
     * @param eText 输入框
     */
    public final void showKeyboard(final EditText eText) {

        //1秒后显示键盘
        Timer timer = new Timer();
        // Each call makes a new Timer, and the task runs on that Timer's thread after 1000 ms, not
        // on the UI thread.
        timer.schedule(new ShowKeyboardTask(this, eText), 1000);
    }

    /**
     * Shared back action for the back key and the title bar's back button; subclasses override it
     * to change what back does.
     */
    protected void handleBack() {
        this.finishWithAnim();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result;

        // For the back key the superclass handler is skipped, so handleBack is the only back
        // action taken here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回处理
            this.handleBack();
            result = false;
        } else {

            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * 创建Activity.
     *
     * 不需要 request code.
     * 不从其他Activity返回结果.
     *
     * @param activityClass
     */
    public final void openActivity(Class<? extends Activity> activityClass) {

        this.startActivityWithAnim(new Intent(this, activityClass));
    }


    /**
     * 创建Activity.
     *
     * 不需要 request code.
     * 不从其他Activity返回结果.
     *
     * @param intent
     */
    public final void startActivityWithAnim(Intent intent) {

        this.startActivity(intent);
        // overridePendingTransition is called directly after startActivity so that this transition
        // uses the slide animations.
        this.overridePendingTransition(ResourceIds.anim.slide_left_in, ResourceIds.anim.slide_left_out);
    }

    /**
     * 创建Activity, 并等待其返回结果.
     *
     * @param activityClass
     */
    public final void openActivityForResult(Class<? extends Activity> activityClass) {

        // Always uses request code 33, so results from activities opened this way all arrive with
        // that code.
        this.startActivityForResultWithAnim(new Intent(this, activityClass), 33);
    }


    /**
     * 以指定的 request code 创建Activity, 并等待其返回结果.
     *
     * @param intent
     */
    public final void startActivityForResultWithAnim(Intent intent, int requestCode) {

        this.startActivityForResult(intent, requestCode);
        this.overridePendingTransition(ResourceIds.anim.slide_left_in, ResourceIds.anim.slide_left_out);
    }

    /**
     * 终止Activity
     */
    public final void finishWithAnim() {

        this.finish();
        // Called right after finish so the closing transition slides right.
        this.overridePendingTransition(ResourceIds.anim.slide_right_in, ResourceIds.anim.slide_right_out);
    }

    /**
     * 显示Toast.
     *
     * @param messageId
     *            The message id.
     */
    public final void showToast(int messageId) {

        if (this.showToasts) {

            this.showToastMessage(this.getString(messageId));
        }
    }

    /**
     * 显示Toast.
     *
     * @param message
     *            The message.
     */
    public final void showToastMessage(final String message) {

        if (this.showToasts) {

            // Posted through runOnUiThread, so this may be called from a background thread, such
            // as a loader's.
            runOnUiThread(new ToastRunnable(this, message));
        }
    }

    /**
     * 显示错误消息.
     *
     * @param exception
     *            LinkusException.
     */
    public final void showError(LinkusException exception) {

        // A null exception shows nothing.
        if (exception != null) {

            // The message goes through showToastMessage, so turning off showToasts also hides
            // error messages.
            String message = ErrorMessages.describeError(exception, this);

            this.showToastMessage(message);
        }
    }

    /**
     * 显示加载画面.
     */
    public void showLoading() {
        // Shows the default loading string with the icon visible.
        this.showLoadingMessage(ResourceIds.string.loading);
    }

    /**
     * 显示加载讯息.
     *
     */
    public final void showLoadingMessage(int messageId) {

        // The string is resolved before the null checks, so messageId must be a valid string
        // resource even when the layout has no loading view.
        String message = this.getString(messageId);

        if (this.loadingView != null) {

            // 显示loading页面
            this.loadingView.setVisibility(View.VISIBLE);
        }

        if (this.loadingIcon != null) {

            // 显示loading图标
            this.loadingIcon.setVisibility(View.VISIBLE);
        }

        if (this.loadingText != null) {

            // 显示文字
            this.loadingText.setVisibility(View.VISIBLE);
            this.loadingText.setText(message);
        }
    }

    /**
     * 隐藏加载动画.
     */
    public  void hideLoading(){

        // The icon's visibility is left as it is and hidden with its container;
        // LoadingClickListener reads it later to decide whether a tap means retry.
        if (this.loadingView != null) {
            this.loadingView.setVisibility(View.GONE);
        }

        if (this.loadingText != null) {
            this.loadingText.setVisibility(View.GONE);
        }
    }

    /**
     * 只显示loading文字, 不显示loading图标
     */
    public final void showLoadingTextOnly(int messageId) {

        String message = this.getString(messageId);

        if (this.loadingView != null) {

            // 显示loading界面
            this.loadingView.setVisibility(View.VISIBLE);
        }

        if (this.loadingText != null) {

            // 设置消息 并且 显示
            this.loadingText.setVisibility(View.VISIBLE);
            this.loadingText.setText(message);
        }

        if (this.loadingIcon != null) {

            // A hidden icon marks this state as retryable: LoadingClickListener restarts loading
            // on a tap only when the icon is not visible.
            this.loadingIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 網络等待時重新加載
     *
     * 子类共享
     */
    public void onRetry() {
        // 子类实现
    }

    /**
     * 隐藏键盘
     *
     * @param token 窗口令牌
     */
    protected void hideKeyboard(IBinder token) {

        // A null token, such as one from a view not attached to a window, does nothing.
        if (token != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
