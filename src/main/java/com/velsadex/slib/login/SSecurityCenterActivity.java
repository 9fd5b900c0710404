/*
 * Shows the signed-in account's security options and refreshes them from stored account data on
 * each resume, closing itself if no valid login is stored. Clicks arrive through
 * SecurityCenterClickListener and reach private handlers through the public static invoke methods.
 * Prompt and child activity results come back the same way through SecurityCenterCallbacks. The
 * result starts as RESULT_CODE_CLOSE and becomes RESULT_CODE_CONFIRMED only after a confirmed
 * sign-out or a confirmed cancellation.
 */
package com.velsadex.slib.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SResultCallback;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SPromptWindow;

public class SSecurityCenterActivity extends SActivityBase {
    private static final String TAG = "SSecurityCenterActivity";
    private static final boolean DEBUG = false;

    private static void log(String msg) {
    }

    /**
     * Reloaded from storage both in update() and before the cancellation choice, so each decision
     * uses current stored values rather than those seen at creation.
     */
    private final SUserAcc mUserAcc = new SUserAcc();
    private void update() {
        mUserAcc.load();
        // A non-positive id, or a null or empty token, counts as logged out. The screen then
        // finishes before any view is touched.
        if (mUserAcc.id <= 0 || mUserAcc.token == null || mUserAcc.token.isEmpty()) {
            finish();
            return;
        }

        // bind email
        ((TextView)findViewById(R.id.slib_secc_tv_bind_email_note)).setText(getString(
                mUserAcc.email != null && !mUserAcc.email.isEmpty() ?
                        R.string.slib_login_bind_email_note : R.string.slib_login_bind_email_empty));

        // bind phone
        ((TextView)findViewById(R.id.slib_secc_tv_bind_phone_note)).setText(getString(
                mUserAcc.phone != null && !mUserAcc.phone.isEmpty() ?
                        R.string.slib_login_bind_phone_note : R.string.slib_login_bind_phone_empty));

        // modify password
        View modifyPassword = findViewById(R.id.slib_secc_lay_modify_passwd);
        View modifyPasswordLine = findViewById(R.id.slib_secc_lay_modify_passwd_line);
        // The password row and its divider share one visibility. They are shown when either an
        // email or a phone is non-empty, and hidden when both are null or empty.
        int visibility = View.GONE;
        if ((mUserAcc.email != null && !mUserAcc.email.isEmpty())
                || (mUserAcc.phone != null && !mUserAcc.phone.isEmpty())) {
            visibility = View.VISIBLE;
        }
        modifyPassword.setVisibility(visibility);
        modifyPasswordLine.setVisibility(visibility);
    }

    /**
     * Does nothing for a null caller. Otherwise the callback is handed to the caller's
     * startActivityForResult along with the intent, and the slide-in pairs with the slide-out set
     * in onPause.
     */
    public static void startActivityForResult(SActivityBase activity, SResultCallback callback) {
        if (activity != null) {
            Intent intent = new Intent(activity, SSecurityCenterActivity.class);
            activity.startActivityForResult(intent, callback);
            activity.overridePendingTransition(R.anim.anim_activity_in_from_right,
                    R.anim.anim_activity_stay_put);
        }
    }

    /**
     * These static bridges let the listener and callback classes reach private handlers; each one
     * only forwards its arguments.
     */
    public static void invokeFinish(SSecurityCenterActivity activity, View view) {
        activity.onBackClick(view);
    }

    public static void invokeModifyEmail(SSecurityCenterActivity activity, View view) {
        activity.onBindEmailClick(view);
    }

    public static void invokeModifyPhone(SSecurityCenterActivity activity, View view) {
        activity.onBindPhoneClick(view);
    }

    public static void invokeModifyPasswd(SSecurityCenterActivity activity, View view) {
        activity.onResetPasswordClick(view);
    }

    public static void invokeAccountCancel(SSecurityCenterActivity activity, View view) {
        activity.onAccountCancelClick(view);
    }

    public static void invokeSignOutResult(SSecurityCenterActivity activity, int result) {
        activity.onSignOutResult(result);
    }

    public static void invokeCancellationResult(SSecurityCenterActivity activity, int resultCode, Intent data) {
        activity.onCancellationResult(resultCode, data);
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onBindEmailClick(View v) {
        modifyEmail();
    }

    private void modifyEmail() {
        SModifyEmailActivity.startActivityForResult(this);
    }

    private void onBindPhoneClick(View v) {
        modifyPhone();
    }

    private void modifyPhone() {
        SModifyPhoneActivity.startActivityForResult(this);
    }

    private void onResetPasswordClick(View v) {
        modifyPasswd();
    }

    private void modifyPasswd() {
        SModifyPasswordActivity.startActivityForResult(this);
    }

    /**
     * The account is reloaded first. A non-empty email leads to SCancellationActivity, while a
     * null or empty email opens the sign-out prompt instead.
     */
    private void onAccountCancelClick(View v) {
        mUserAcc.load();
        if (mUserAcc.email != null && !mUserAcc.email.isEmpty()) {
            cancellation();
        } else {
            signOut();
        }
    }

    private void signOut() {
        SPromptWindow prompt = new SPromptWindow(this);
        // OK is paired with 1 and Cancel with 0, and onSignOutResult acts only on 1.
        prompt.setupButtons(getString(R.string.slib_ok), 1, getString(R.string.slib_cancel), 0);
        prompt.setOnWindowClosed(new SecurityCenterCallbacks(this));
        String title = getString(R.string.slib_acc_cancellation);
        String text = getString(R.string.slib_login_acc_cancellation_note);
        prompt.open(0, title, text);
    }

    private void onSignOutResult(int result) {
        if (result == 1) {
            // The result is set before signing out so the caller sees RESULT_CODE_CONFIRMED. This
            // handler does not call finish() itself.
            setResult(RESULT_CODE_CONFIRMED);
            SLoginApi.signOut(this, mUserAcc);
        }
    }

    private void cancellation() {
        SCancellationActivity.startActivityForResult(this, new SecurityCenterCallbacks(this));
    }

    private void onCancellationResult(int resultCode, Intent data) {
        // Any other code from SCancellationActivity leaves this screen open and its result
        // unchanged.
        if (resultCode == RESULT_CODE_CONFIRMED) {
            setResult(RESULT_CODE_CONFIRMED);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        super.passwordProtectLayResId = R.id.slib_secc_lay_password_protect;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_security_center);
        SScreen.setStatusBarLightTheme(this, false);

        // The phone row and its divider are hidden here, and no other line in this class makes
        // them visible again.
        findViewById(R.id.slib_secc_lay_bind_phone).setVisibility(View.GONE);
        findViewById(R.id.slib_secc_lay_bind_phone_line).setVisibility(View.GONE);

        // Indices 0 to 4 match the cases in SecurityCenterClickListener: back, email, phone,
        // password and cancellation.
        findViewById(R.id.slib_secc_sib_back).setOnClickListener(new SecurityCenterClickListener(this, 0));
        findViewById(R.id.slib_secc_lay_bind_email).setOnClickListener(new SecurityCenterClickListener(this, 1));
        findViewById(R.id.slib_secc_lay_bind_phone).setOnClickListener(new SecurityCenterClickListener(this, 2));
        findViewById(R.id.slib_secc_lay_modify_passwd).setOnClickListener(new SecurityCenterClickListener(this, 3));
        findViewById(R.id.slib_secc_lay_cancellation).setOnClickListener(new SecurityCenterClickListener(this, 4));

        // Default result, so leaving by back or through the failed login check reports
        // RESULT_CODE_CLOSE unless a later confirmation overwrites it.
        setResult(RESULT_CODE_CLOSE);
    }

    @Override
    public void onResume() {
        log("onResume");
        super.onResume();
        setupSystemBars(this, R.id.slib_secc_lay_status_bar, R.id.slib_secc_lay_navigation_bar);
        // Runs on every resume, so changes made in the email, phone or password screens show up
        // once the user returns.
        update();
    }

    @Override
    public void onPause() {
        log("onPause");
        super.onPause();
        // The exit animation is applied on every pause and pairs with the enter animation in
        // startActivityForResult.
        overridePendingTransition(R.anim.anim_activity_stay_put, R.anim.anim_activity_out_to_left);
    }

}
