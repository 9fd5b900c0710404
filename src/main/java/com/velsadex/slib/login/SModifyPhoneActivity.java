/*
 * Runs a two-step password change for the account loaded from SUserAcc. First it requests a
 * verification code for the stored email, then it sends that code and the MD5 of the new password
 * to SLoginApi.setPassword. mVcodeGot selects which step the single button runs and which fields
 * update() shows. After each successful call, mRunnableUiDelay runs 2000 ms later: it advances to
 * the second step or finishes the screen. mUiDelaying blocks button clicks until then.
 */
package com.velsadex.slib.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.utils.SEncryption;
import com.velsadex.slib.widget.STipTextView;
import com.velsadex.slib.widget.SWaitingWindow;

public class SModifyPhoneActivity extends SActivityBase {
    private static final String TAG = "SModifyPhoneActivity";
    private static final boolean DEBUG = false;

    /**
     * Loaded in onCreate. Its id and token decide whether the screen may open at all, and its
     * email is both the verification-code target and the text shown in the email view.
     */
    private final SUserAcc mUserAcc = new SUserAcc();

    private SWaitingWindow mWaitingWindow;
    private STipTextView mTipView;

    /**
     * False during the request-code step and true once a code has been sent. update() and
     * modifyPassword() both branch on it.
     */
    private boolean mVcodeGot;
    /**
     * True from a successful network call until the delayed runnable clears it. During the code
     * step it is cleared there; after the password step it is never cleared, because the runnable
     * finishes instead.
     */
    private boolean mUiDelaying;

    private SHandler mHandler;
    /**
     * Posted 2000 ms after a success. If mVcodeGot is already set, the password step has
     * completed, so the screen closes. Otherwise it switches to the second step, re-lays out the
     * fields and re-enables clicks.
     */
    private final Runnable mRunnableUiDelay = new Runnable() {
        @Override
        public void run() {
            if (mVcodeGot) {
                finish();
            } else {
                mVcodeGot = true;
                update();
                mUiDelaying = false;
            }
        }
    };

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    /**
     * Passes null as the result callback and slides this screen in from the right while the caller
     * stays put.
     */
    public static void startActivityForResult(final SActivityBase activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, SModifyPhoneActivity.class);
            activity.startActivityForResult(intent, null);
            activity.overridePendingTransition(R.anim.anim_activity_in_from_right,
                    R.anim.anim_activity_stay_put);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already set when the base class's
        // onCreate runs.
        passwordProtectLayResId = R.id.slib_mpho_lay_password_protect;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_modify_phone);

        mUserAcc.load();
        mVcodeGot = false;

        ViewGroup containerView = findViewById(R.id.slib_mpho_lay_frame);
        mWaitingWindow = new SWaitingWindow(containerView, 1);

        mTipView = findViewById(R.id.slib_mpho_stv_err);

        // With no usable login (id of zero or less, or a null or empty token), the screen closes
        // at once and no click listeners are attached. The waiting window and tip view already
        // exist, so onPause still finds them non-null.
        if ((mUserAcc.id <= 0L) || (mUserAcc.token == null) || (mUserAcc.token.isEmpty())) {
            finish();
            return;
        }

        findViewById(R.id.slib_mpho_sib_back).setOnClickListener(view -> handleBackClick(view));
        findViewById(R.id.slib_mpho_stb_modify_pass).setOnClickListener(view -> handleModifyClick(view));

        // This is the only setResult call in this class, so the caller receives RESULT_CODE_CANCEL
        // however the flow ends.
        setResult(RESULT_CODE_CANCEL);
    }

    @Override
    public void onStart() {
        if (DEBUG) log("onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        if (DEBUG) log("onResume");
        super.onResume();
        // Re-applies the layout for the current step and refreshes the email text every time the
        // screen returns to the foreground.
        update();
    }

    @Override
    public void onPause() {
        // Closes any open waiting window so it does not stay up while the screen is paused; the
        // tip view is released after the base pause.
        if (mWaitingWindow != null) mWaitingWindow.close();

        super.onPause();
        overridePendingTransition(0, R.anim.anim_activity_out_to_left);

        if (mTipView != null)
            mTipView.release();
    }

    @Override
    public void onDestroy() {
        // Drops a pending delayed step so finish() or update() cannot run on a destroyed screen.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableUiDelay);
            mHandler = null;
        }

        super.onDestroy();
    }

    private void handleBackClick(final View view) {
        finish();
    }

    private void handleModifyClick(final View view) {
        // Clicks in the 2-second window after a success are ignored, so the same request cannot be
        // sent again before the step changes.
        if (!mUiDelaying)
            modifyPassword();
    }

    private void modifyPassword () {
        if (mVcodeGot) modifyPass();
        else getVcode();
    }

    private void getVcode () {
        // Resets both flags so a new code request starts from step one with clicks allowed.
        mVcodeGot = false;
        mUiDelaying = false;

        TextView stbModifyPass = findViewById(R.id.slib_mpho_stb_modify_pass);
        stbModifyPass.setText(getString(R.string.slib_login_getting_vcode));

        // The boolean passed here is true, while the registration screen passes false for the same
        // call. The waiting window is opened only after the request has been issued, and both
        // callbacks close it.
        SLoginApi.getVcode(this, mUserAcc.email, true, new SLoginApi.EventHandler() {
            @Override
            public void onDone(String content) {
                getVcodeDone();
                mWaitingWindow.close();
            }

            @Override
            public void onError(int code, String content) {
                mWaitingWindow.close();
                TextView stbModifyPass = findViewById(R.id.slib_mpho_stb_modify_pass);
                stbModifyPass.setText(getString(R.string.slib_login_get_vcode));
                // A result of 0 means there is no specific message for this code, so the generic
                // failure string is shown; the raw "code:content" text goes along as detail.
                final int errMsgId = SLoginApi.getErrorMsgRes(code);
                SLoginApi.showError(SModifyPhoneActivity.this, mTipView, errMsgId == 0 ? R.string.slib_login_get_vcode_fail : errMsgId, code + ":" + content);
            }
        });

        String msg = getString(R.string.slib_plase_wait);
        mWaitingWindow.open(this, msg);
    }

    private void getVcodeDone () {
        // Set first so that clicks arriving before the runnable fires are dropped.
        mUiDelaying = true;

        TextView stbModifyPass = findViewById(R.id.slib_mpho_stb_modify_pass);
        stbModifyPass.setText(getString(R.string.slib_login_get_vcode_done));

        // Cancels any earlier pending runnable so only one delayed transition is ever queued.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableUiDelay);
            mHandler = null;
        }
        mHandler = new SHandler();
        mHandler.postDelayed(mRunnableUiDelay, 2000L);
    }

    private void modifyPass () {
        // The email comes from the displayed text view, which update() fills from mUserAcc.email.
        String email = ((TextView)findViewById(R.id.slib_mpho_tv_email)).getText().toString();

        String vcode;
        EditText steVcode = findViewById(R.id.slib_mpho_ste_vcode);
        vcode = steVcode.getText().toString();
        // Fields are checked in order: code, password, then repeat. The first one that fails gets
        // focus and an error, and nothing is sent.
        if (vcode.isEmpty()) {
            steVcode.requestFocus();
            SLoginApi.showError(this, mTipView, R.string.slib_login_vcode_empty, "vcode:" + vcode);
            return;
        }

        String password;
        EditText stePassword = findViewById(R.id.slib_mpho_ste_password);
        password = stePassword.getText().toString();
        if (password.isEmpty()) {
            stePassword.requestFocus();
            SLoginApi.showError(this, mTipView, R.string.slib_login_passwd_empty, "passwd:" + password);
            return;
        }

        String repeat;
        EditText steRepeat = findViewById(R.id.slib_mpho_ste_repeat);
        repeat = steRepeat.getText().toString();
        // An empty repeat or any mismatch fails. For example, password "abc" with repeat "abd"
        // focuses the repeat field and shows the not-same message.
        if (repeat.isEmpty() || !repeat.equals(password)) {
            steRepeat.requestFocus();
            SLoginApi.showError(this, mTipView, R.string.slib_login_passwd_not_same, "repeat:" + repeat);
            return;
        }

        // Only the MD5 digest is sent. If hashing throws, an error is shown and no request is
        // made.
        try {
            password = SEncryption.md5(password);
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
            steRepeat.requestFocus();
            SLoginApi.showError(this, mTipView, R.string.slib_login_passwd_empty, "passwd:" + password);
            return;
        }

        TextView stbModifyPass = findViewById(R.id.slib_mpho_stb_modify_pass);
        stbModifyPass.setText(getString(R.string.slib_login_modifying_passwd));

        SLoginApi.setPassword(this, email, password, vcode, new SLoginApi.EventHandler() {
            @Override
            public void onDone(String content) {
                // modifyPassDone runs before the waiting window closes; it queues the runnable,
                // which finishes the screen because mVcodeGot is already true.
                modifyPassDone();
                mWaitingWindow.close();
            }

            @Override
            public void onError(int code, String content) {
                mWaitingWindow.close();
                TextView stbModifyPass = findViewById(R.id.slib_mpho_stb_modify_pass);
                stbModifyPass.setText(getString(R.string.slib_login_modify_passwd));
                SLoginApi.showError(SModifyPhoneActivity.this, mTipView, R.string.slib_login_modifying_fail, code + ":" + content);
            }
        });

        String msg = getString(R.string.slib_plase_wait);
        mWaitingWindow.open(this, msg);
    }

    private void modifyPassDone () {
        // Clicks stay blocked for good here, since the runnable will finish the screen rather than
        // clear this flag.
        mUiDelaying = true;

        TextView stbModifyPass = findViewById(R.id.slib_mpho_stb_modify_pass);
        stbModifyPass.setText(getString(R.string.slib_login_modifying_done));

        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableUiDelay);
            mHandler = null;
        }
        mHandler = new SHandler();
        mHandler.postDelayed(mRunnableUiDelay, 2000L);
    }

    private void update () {
        int titleIdRes;
        // The code, password and repeat groups are shown only in the second step; the button label
        // follows the step, and the email text is set in both.
        if (mVcodeGot) {
            findViewById(R.id.slib_mpho_lay_vocde).setVisibility(View.VISIBLE);
            findViewById(R.id.slib_mpho_lay_password).setVisibility(View.VISIBLE);
            findViewById(R.id.slib_mpho_lay_repeat).setVisibility(View.VISIBLE);
            titleIdRes = R.string.slib_login_modify_passwd;
        } else {
            findViewById(R.id.slib_mpho_lay_vocde).setVisibility(View.GONE);
            findViewById(R.id.slib_mpho_lay_password).setVisibility(View.GONE);
            findViewById(R.id.slib_mpho_lay_repeat).setVisibility(View.GONE);
            titleIdRes = R.string.slib_login_get_vcode;
        }
        String stringRes = getString(titleIdRes);
        TextView stbModifyPass = findViewById(R.id.slib_mpho_stb_modify_pass);
        stbModifyPass.setText(stringRes);
        ((TextView)findViewById(R.id.slib_mpho_tv_email)).setText(mUserAcc.email);
    }
}
