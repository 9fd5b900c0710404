/*
 * Lets a signed-in user set a new password in two steps. First a code is sent to the account's
 * stored email; then the code, a new password and its repeat are submitted. mVcodeGot selects the
 * step, and each click goes through modifyPassword, which either asks for the code or submits the
 * form. A successful request shows a done label, blocks clicks for 2000 ms and then runs
 * mRunnableUiDelay, which reveals the form or, once the password was set, closes the page.
 */
package com.velsadex.slib.login;

import android.content.Intent;
import android.os.Bundle;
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

public class SModifyPasswordActivity extends SActivityBase {
    private static final String TAG = "SModifyPasswordActivity";
    private static final boolean DEBUG = false;

    /**
     * False until a code was sent; it decides both the visible rows and what a click does.
     */
    private boolean mVcodeGot;

    private final SUserAcc mUserAcc = new SUserAcc();
    private STipTextView mTipView;
    private SWaitingWindow mWaitingWindow;

    /**
     * Holds the one pending delay; done handlers remove the previous runnable before posting, and
     * onDestroy removes it.
     */
    private SHandler mHandler;
    /**
     * Set while a done label is shown, so clicks are dropped until the runnable runs.
     */
    private boolean mUiDelaying;
    // Shows the password fields after the code was sent, closes after the password was changed
    private final Runnable mRunnableUiDelay = new Runnable() {
        @Override
        public void run() {
            // With mVcodeGot already set, the run follows modifyPassDone and closes the page,
            // leaving mUiDelaying set.
            if (mVcodeGot) {
                finish();
            } else {
                mVcodeGot = true;
                update();
                mUiDelaying = false;
            }
        }
    };

    // Entry points for the click listeners set up in onCreate
    public static void onBackClick(SModifyPasswordActivity activity, View view) {
        activity.onBackClick(view);
    }

    public static void onModifyClick(SModifyPasswordActivity activity, View view) {
        activity.onModifyClick(view);
    }

    private static void log(String text) {
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onModifyClick(View view) {
        // Clicks during the two-second done delay are dropped.
        if (mUiDelaying) {
            return;
        }

        modifyPassword();
    }

    public static void startActivityForResult(SActivityBase activity) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, SModifyPasswordActivity.class);
        activity.startActivityForResult(intent, null);
        activity.overridePendingTransition(R.anim.anim_activity_in_from_right, R.anim.anim_activity_stay_put);
    }

    /**
     * Shows the code, password and repeat rows only after a code was sent, labels the button with
     * the next action, and always fills in the stored email, which modifyPass reads back.
     */
    private void update() {
        int stepRid;
        if (mVcodeGot) {
            findViewById(R.id.slib_mpwd_lay_vocde).setVisibility(View.VISIBLE);
            findViewById(R.id.slib_mpwd_lay_password).setVisibility(View.VISIBLE);
            findViewById(R.id.slib_mpwd_lay_repeat).setVisibility(View.VISIBLE);
            stepRid = R.string.slib_login_modify_passwd;
        } else {
            findViewById(R.id.slib_mpwd_lay_vocde).setVisibility(View.GONE);
            findViewById(R.id.slib_mpwd_lay_password).setVisibility(View.GONE);
            findViewById(R.id.slib_mpwd_lay_repeat).setVisibility(View.GONE);
            stepRid = R.string.slib_login_get_vcode;
        }
        String step = getString(stepRid);
        TextView tb = findViewById(R.id.slib_mpwd_stb_modify_pass);
        tb.setText(step);
        TextView tv = findViewById(R.id.slib_mpwd_tv_email);
        tv.setText(mUserAcc.email);
    }

    private void modifyPassword() {
        if (mVcodeGot) {
            modifyPass();
        } else {
            getVcode();
        }
    }

    /**
     * Blocks clicks, replaces any pending runnable and schedules it in 2000 ms to reveal the form.
     */
    private void getVcodeDone() {
        mUiDelaying = true;
        TextView stbModifyPass = findViewById(R.id.slib_mpwd_stb_modify_pass);
        stbModifyPass.setText(getString(R.string.slib_login_get_vcode_done));
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableUiDelay);
            mHandler = null;
        }
        mHandler = new SHandler();
        mHandler.postDelayed(mRunnableUiDelay, 2000);
    }

    /**
     * Same pattern; here the runnable finds mVcodeGot set and closes the page.
     */
    private void modifyPassDone() {
        mUiDelaying = true;
        TextView stbModifyPass = findViewById(R.id.slib_mpwd_stb_modify_pass);
        stbModifyPass.setText(getString(R.string.slib_login_modifying_done));
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableUiDelay);
            mHandler = null;
        }
        mHandler = new SHandler();
        mHandler.postDelayed(mRunnableUiDelay, 2000);
    }

    /**
     * Asks for a code at the stored email with the register flag set; mVcodeGot and mUiDelaying
     * are cleared first, and the waiting window opened after the call is closed by either
     * callback.
     */
    private void getVcode() {
        mVcodeGot = false;
        mUiDelaying = false;
        TextView stbModifyPass = findViewById(R.id.slib_mpwd_stb_modify_pass);
        stbModifyPass.setText(getString(R.string.slib_login_getting_vcode));
        SLoginApi.getVcode(SModifyPasswordActivity.this, mUserAcc.email, true, new SLoginApi.EventHandler() {
            @Override
            public void onDone(String msg) {
                getVcodeDone();
                mWaitingWindow.close();
            }

            @Override
            public void onError(int code, String msg) {
                mWaitingWindow.close();
                TextView stbModifyPass = findViewById(R.id.slib_mpwd_stb_modify_pass);
                stbModifyPass.setText(getString(R.string.slib_login_get_vcode));
                // An error code with no message resource (0) falls back to the generic
                // send-failure text.
                int rid = SLoginApi.getErrorMsgRes(code);
                if (rid == 0) {
                    rid = R.string.slib_login_get_vcode_fail;
                }
                SLoginApi.showError(SModifyPasswordActivity.this, mTipView, rid, code+":"+msg);
            }
        });
        String waitMsg = getString(R.string.slib_plase_wait);
        mWaitingWindow.open(SModifyPasswordActivity.this, waitMsg);
    }

    /**
     * Validates the code, the password and the repeat, in that order; the first failing field
     * takes focus and shows its error. Example: password abc with repeat abd fails the repeat
     * check, and nothing is sent.
     */
    private void modifyPass() {
        TextView tvEmail = findViewById(R.id.slib_mpwd_tv_email);
        // The email comes from the label that update filled with mUserAcc.email.
        String email = tvEmail.getText().toString();
        EditText et = findViewById(R.id.slib_mpwd_ste_vcode);
        String vcode = et.getText().toString();
        if (vcode.isEmpty()) {
            et.requestFocus();
            SLoginApi.showError(SModifyPasswordActivity.this, mTipView, R.string.slib_login_vcode_empty, "vcode:"+vcode);
            return;
        }

        et = findViewById(R.id.slib_mpwd_ste_password);
        String passwd = et.getText().toString();
        if (passwd.isEmpty()) {
            et.requestFocus();
            SLoginApi.showError(SModifyPasswordActivity.this, mTipView, R.string.slib_login_passwd_empty, "passwd:"+passwd);
            return;
        }

        et = findViewById(R.id.slib_mpwd_ste_repeat);
        String repeat = et.getText().toString();
        if (repeat.isEmpty() || !repeat.equals(passwd)) {
            et.requestFocus();
            SLoginApi.showError(SModifyPasswordActivity.this, mTipView, R.string.slib_login_passwd_not_same, "repeat:"+repeat);
            return;
        }

        // Only the MD5 hash is sent; if hashing throws, the empty-password error is shown and no
        // request is made.
        try {
            passwd = SEncryption.md5(passwd);
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
            et.requestFocus();
            SLoginApi.showError(SModifyPasswordActivity.this, mTipView, R.string.slib_login_passwd_empty, "passwd:"+passwd);
            return;
        }

        TextView stbModifyPass = findViewById(R.id.slib_mpwd_stb_modify_pass);
        stbModifyPass.setText(getString(R.string.slib_login_modifying_passwd));
        SLoginApi.setPassword(SModifyPasswordActivity.this, email, passwd, vcode, new SLoginApi.EventHandler() {
            @Override
            public void onDone(String msg) {
                modifyPassDone();
                mWaitingWindow.close();
            }

            @Override
            public void onError(int code, String msg) {
                mWaitingWindow.close();
                TextView stbModifyPass = findViewById(R.id.slib_mpwd_stb_modify_pass);
                stbModifyPass.setText(getString(R.string.slib_login_modify_passwd));
                // Unlike the code request, failures here always show the same fixed message,
                // whatever the error code.
                SLoginApi.showError(SModifyPasswordActivity.this, mTipView, R.string.slib_login_modifying_fail, code+":"+msg);
            }
        });
        String waitMsg = getString(R.string.slib_plase_wait);
        mWaitingWindow.open(SModifyPasswordActivity.this, waitMsg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The protection layout id is stored before the base onCreate runs.
        passwordProtectLayResId = R.id.slib_mpwd_lay_password_protect;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_modify_pass);

        mUserAcc.load();

        mVcodeGot = false;

        ViewGroup vgFrame = findViewById(R.id.slib_mpwd_lay_frame);

        mWaitingWindow = new SWaitingWindow(vgFrame, 1);

        mTipView = findViewById(R.id.slib_mpwd_stv_err);

        // Without a positive id and a non-empty token the page closes before listeners are
        // attached.
        if (mUserAcc.id <= 0 || mUserAcc.token == null || mUserAcc.token.isEmpty()) {
            finish();
            return;
        }

        View ib = findViewById(R.id.slib_mpwd_sib_back);
        ib.setOnClickListener(new ModifyPasswordClickListener(this, 0));
        TextView tv = findViewById(R.id.slib_mpwd_stb_modify_pass);
        tv.setOnClickListener(new ModifyPasswordClickListener(this, 1));

        // No other result is set in this class, so the caller gets this one whatever the outcome.
        setResult(RESULT_CODE_CANCEL);
    }

    @Override
    public void onStart() {
        log("onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        log("onResume");
        super.onResume();
        // Redraws on resume so the rows and label match mVcodeGot.
        update();
    }

    @Override
    public void onPause() {
        // The waiting window is closed when the page leaves the foreground, and the tip view is
        // released after the exit animation is set.
        if (mWaitingWindow != null) {
            mWaitingWindow.close();
        }

        super.onPause();
        overridePendingTransition(0, R.anim.anim_activity_out_to_left);

        if (mTipView != null) {
            mTipView.release();
        }
    }

    @Override
    public void onDestroy() {
        // Removes a pending runnable so it cannot update or finish the page after it is destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableUiDelay);
            mHandler = null;
        }
        super.onDestroy();
    }
}
