/*
 * Signs a user in with a mobile number or email address and a password, pre-filling both fields
 * from the saved account. attemptLogin checks the input and starts a LoginTask. The task's
 * background step saves the user and calls the connection manager's login, returning the
 * LinkusException or null. Its completion step then fills in the address fields derived from the
 * roster JID, saves the user again and goes home. The shared user field is rebuilt by
 * attemptLogin, replaced by results from request codes 10 and 11, and written back by saveUserInfo
 * on pause and on back. A touch outside the focused text field hides the soft keyboard.
 */
package net.alnetro.juketek.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.User;
import net.alnetro.juketek.util.AccountManager;
import net.alnetro.juketek.view.InputMethodRelativeLayout;
import net.alnetro.juketek.view.PasswordEditText;
import net.alnetro.juketek.view.dialog.DialogHelper;
import net.alnetro.juketek.view.dialog.AgreementDialog;
import net.alnetro.linkus.helper.RegexValidator;
import net.alnetro.linkus.helper.app.DataLoader;
import net.alnetro.linkus.helper.app.ErrorMessages;
import net.alnetro.linkus.helper.view.ClearEditText;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.manager.ManagerFactory;
import net.alnetro.linkus.sdk.manager.RosterManager;

import org.jivesoftware.smack.util.StringUtils;

public class LoginActivity extends BaseActivity {
    private Button loginButton;
    private Button registerButton;
    private Button findPassButton;

    private ClearEditText usernameInput;
    PasswordEditText passwordInput;
    private View maskView, loginLoadingView;

    private ScrollView scrollView;
    private InputMethodRelativeLayout inputLayout;
    private User user;
    private AgreementDialog agreementDialog;

    private Handler handler = new LoginHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The launching intent may carry a LinkusException under "LinkusException"; if so, a long
        // toast describes it before any view is looked up.
        LinkusException exception = (LinkusException) getIntent().getSerializableExtra("LinkusException");
        if (exception != null) {
            Toast.makeText(getApplicationContext(), ErrorMessages.describeError(exception, getApplicationContext()), Toast.LENGTH_LONG).show();
        }

        inputLayout = (InputMethodRelativeLayout) findViewById(R.id.loginpage);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        loginButton = (Button) findViewById(R.id.login_btn);
        findPassButton = (Button) findViewById(R.id.find_pass_btn);
        registerButton = (Button) findViewById(R.id.register_btn);
        usernameInput = (ClearEditText) findViewById(R.id.username);
        passwordInput = (PasswordEditText) findViewById(R.id.password);
        maskView = findViewById(R.id.mask);
        loginLoadingView = findViewById(R.id.loading);

        // The saved account is also kept in user, so a later saveUserInfo updates this same object
        // instead of building a new one.
        user = AccountManager.getInstance().getSavedUser();
        if (user != null) {
            fillAccount(user);
        }
        loginButton.setOnClickListener(clickListener);
        findPassButton.setOnClickListener(clickListener);
        registerButton.setOnClickListener(clickListener);

        super.showKeyboard(usernameInput);

        passwordInput.setRightIcon(R.drawable.ic_noshow);
        passwordInput.setmOnIconClickListener(new LoginPasswordToggleListener(this));//实现密码显示/隐私切换

        //隐藏标题栏，不调用下面的任何代码TitleBar都会显示
        super.setNavigateVisible(false);
        // The dialog is kept so onDestroy can dismiss it.
        agreementDialog = DialogHelper.showAgreementDialog(this);
    }

    @Override
    protected void onPause() {
        // Saving on pause keeps whatever is typed, so it is pre-filled next time even if no login
        // was tried.
        saveUserInfo();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The agreement dialog is always created in onCreate, so it can be dismissed here without
        // a null check.
        agreementDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Does nothing when the user or its username is null. The cursor goes to the end of each
     * field, and the password selection is skipped when it is null because its length would throw.
     */
    private void fillAccount(User user) {
        if (user != null && user.username != null) {
            usernameInput.setText(user.username);
            usernameInput.setSelection(user.username.length());
            passwordInput.setText(user.password);
            if (user.password != null) {
                passwordInput.setSelection(user.password.length());
            }
        }
    }

    private View.OnClickListener clickListener = new LoginClickListener(this);

    /**
     * @desc 验证用户的登录参数
     */
    protected final void attemptLogin() {
        boolean result = true;
        user = new User();
        user.username = usernameInput.getText().toString();

        if (TextUtils.isEmpty(user.username)) {
            showToast(R.string.plz_input_account);
            result = false;
        } else {
            user.username = user.username.trim();
            if (!RegexValidator.isMobileNumber(user.username) && !RegexValidator.isEmail(user.username)) {
                showToast(R.string.wrong_format_account);
                result = false;
            } else {
                user.password = passwordInput.getText().toString();
                if (TextUtils.isEmpty(user.password)) {
                    showToast(R.string.plz_input_password);
                    result = false;
                }
            }
        }
        if (result) {
            // Takes focus off the text fields before the task starts.
            loginButton.requestFocus();
            new LoginTask(user).startLoading();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for request codes 10 and 11 carry a "user" extra. A non-null one is filled in
        // and logged in at once, without attemptLogin's format checks.
        if (resultCode == Activity.RESULT_OK && (10 == requestCode || 11 == requestCode)) {
            user = (User) data.getSerializableExtra("user");
            if (user != null) {
                fillAccount(user);
                new LoginTask(user).startLoading();
            }
        }
    }

    public final class LoginTask extends DataLoader {
        private User user;

        public LoginTask(User user) {
            super(LoginActivity.this);
            this.user = user;
        }

        @Override
        protected final Object loadData() {
            return loginInBackground();
        }

        @Override
        protected final void onPreLoad() {
            super.onPreLoad();
            maskView.setVisibility(View.VISIBLE);
            loginLoadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected final void onDataLoaded(Object object) {
            // The object is what loginInBackground returned: null on success, otherwise the login
            // failure.
            LinkusException e = (LinkusException) object;
            // Progress, mask and loading views are hidden before either branch, so a failure
            // leaves the form usable again.
            dismissProgress();
            maskView.setVisibility(View.GONE);
            loginLoadingView.setVisibility(View.GONE);
            if (e == null) {
                try {
                    // The bare address and uid are parsed from the JID with Smack's StringUtils;
                    // "name@host/res" gives "name@host" and "name".
                    user.JID = ManagerFactory.getRosterManager().getLID();
                    user.serverAddress = RosterManager.getServiceName();
                    user.userBareAddress = StringUtils.parseBareAddress(user.JID);
                    user.uid = StringUtils.parseName(user.JID);
                    // Clears the exit flag and any stored logout error before the account is saved
                    // as signed in.
                    user.exitLogin = false;
                    user.logoutErrorCode = 0;
                    user.logoutErrorMsg = null;
                    // Saving comes before goHomeAndFinish, and a LinkusException thrown while
                    // reading the JID or service name keeps the user on this screen with the error
                    // shown.
                    AccountManager.getInstance().saveUser(user);
                    goHomeAndFinish();
                } catch (LinkusException ex) {
                    showError(ex);
                }
            } else {
                showError(e);
            }
        }

        /**
         * The user is saved before the login call, so the entered credentials persist even when
         * login fails. Never throws a LinkusException; it returns it instead.
         */
        private LinkusException loginInBackground() {
            try {
                AccountManager.getInstance().saveUser(user);
                ManagerFactory.getConnectionManager().login(user.username, user.password);
            } catch (LinkusException e) {
                return e;
            }
            return null;
        }
    }

    @Override
    public final void onRetry() {
    }

    @Override
    protected final void handleBack() {
        // Back saves the fields and then exits the whole app rather than returning to a previous
        // screen.
        saveUserInfo();
        LinkusApplication.getInstance().exitApp();
    }

    /**
     * Reuses the current user or creates one, then overwrites its username (trimmed) and password
     * with the current field text, valid or not, and saves it.
     */
    private void saveUserInfo() {
        if (user == null) {
            user = new User();
        }
        user.username = usernameInput.getText().toString();
        if (user.username != null) {
            user.username = user.username.trim();
        }
        user.password = passwordInput.getText().toString();
        AccountManager.getInstance().saveUser(user);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is inspected. The keyboard is hidden when the focused view is an
        // EditText and the touch lands outside it, and the event is still dispatched normally.
        // Other actions go to the window first and fall back to onTouchEvent when unhandled.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, event)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    /**
     * Compares the touch with the focused field's window position and size. With the field at
     * (40,300) and size 600x120, only 40<x<640 and 300<y<420 keep the keyboard; edges count as
     * outside. Returns false when focus is null or not an EditText.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

}
