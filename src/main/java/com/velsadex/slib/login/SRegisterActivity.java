/*
 * Runs a two-step account registration. The user first enters an email, which SText.validEmailAddr
 * must accept before SLoginApi.getVcode is asked for a code. After a 2-second pause, the editable
 * email field is swapped for a read-only copy, and the code, password, repeat and policy controls
 * appear. The register button is then enabled only while the policy box is checked. On submit, the
 * MD5 of the password goes to SLoginApi.register; success sets result 1 with the email as an
 * extra, and the screen finishes 2 seconds later. Until that success the result is 2.
 */
package com.velsadex.slib.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SResultCallback;
import com.velsadex.slib.activity.STermsOfUseActivity;
import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.utils.SEncryption;
import com.velsadex.slib.utils.SText;
import com.velsadex.slib.widget.STipTextView;
import com.velsadex.slib.widget.SWaitingWindow;

public class SRegisterActivity extends SActivityBase {
    private static final String TAG = "SRegisterActivity";
    private static final boolean DEBUG = false;

    /**
     * Key of the registered email in the result intent set on successful registration.
     */
    public static final String EXTRA_REGISTER_EMAIL = "EXTRA_REGISTER_EMAIL";

    private SWaitingWindow mWaitingWindow;
    private STipTextView mTipView;
    /**
     * False while asking for an email and code, true once a code has been sent. It also gates
     * setBtnEnabled.
     */
    private boolean mVcodeGot;
    private boolean mUiDelaying;

    private SHandler mHandler;
    /**
     * Fires 2000 ms after a success. After sign-up it finishes the screen; after a code request it
     * enters the second step.
     */
    private final Runnable mRunnableUiDelay = new Runnable() {
        @Override
        public void run() {
            if (mVcodeGot) {
                finish();
            } else {
                // Must be set before setBtnEnabled, which does nothing while mVcodeGot is false.
                // This way the register button really starts disabled until the policy box is
                // checked.
                mVcodeGot = true;
                setBtnEnabled(false);
                EditText steEmail = findViewById(R.id.slib_reg_ste_email);
                TextView tvEmail = findViewById(R.id.slib_reg_tv_email);
                // Copies the address into the read-only view that signUp reads from, so
                // registration uses the email the code was sent to.
                tvEmail.setText(steEmail.getText().toString());
                update();
                mUiDelaying = false;
                CheckBox cbPolicy = findViewById(R.id.slib_reg_cb_policy);
                // reg() disabled the checkbox, so it is re-enabled and cleared here, forcing a
                // fresh agreement in the second step.
                cbPolicy.setEnabled(true);
                cbPolicy.setChecked(false);

                EditText steVcode = findViewById(R.id.slib_reg_ste_vcode);
                steVcode.requestFocus();
            }
        }
    };

    private static void log (String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    /**
     * The caller's callback is handed to the base class's startActivityForResult.
     */
    public static void startActivityForResult(final SActivityBase activity, SResultCallback callback) {
        if (activity != null) {
            Intent intent = new Intent(activity, SRegisterActivity.class);
            activity.startActivityForResult(intent, callback);
            activity.overridePendingTransition(R.anim.anim_activity_in_from_right,
                    R.anim.anim_activity_stay_put);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so it is set when the base class's onCreate runs.
        passwordProtectLayResId = R.id.slib_reg_lay_password_protect;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_register);

        mVcodeGot = false;

        ViewGroup containerView = findViewById(R.id.slib_reg_lay_frame);
        mWaitingWindow = new SWaitingWindow(containerView, 1);

        mTipView = findViewById(R.id.slib_reg_stv_err);

        findViewById(R.id.slib_reg_sib_back).setOnClickListener(view -> handleBackClick(view));

        CheckBox cbAgree = findViewById(R.id.slib_reg_cb_policy);
        cbAgree.setChecked(false);
        cbAgree.setOnClickListener(view -> handlePolicyChecked(view));

        // mVcodeGot is still false at this point, so this call has no effect, and the button keeps
        // its layout state during the email step.
        setBtnEnabled(false);
        findViewById(R.id.slib_reg_stb_reg).setOnClickListener(view -> handleRegClick(view));
        findViewById(R.id.slib_reg_stb_policy).setOnClickListener(view -> handleTermsClick(view));

        // Default result 2; only a successful register call replaces it with 1.
        setResult(2);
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
        update();
    }

    @Override
    public void onPause() {
        if (mWaitingWindow != null) mWaitingWindow.close();

        super.onPause();
        overridePendingTransition(0, R.anim.anim_activity_out_to_left);

        if (mTipView != null)
            mTipView.release();
    }

    @Override
    public void onDestroy() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableUiDelay);
            mHandler = null;
        }

        super.onDestroy();
    }

    private void handleBackClick(final View view) {
        finish();
    }

    private void handlePolicyChecked (final View view) {
        // In the second step, the register button's enabled state and background follow the
        // checkbox.
        CheckBox cbAgree = (CheckBox)view;
        setBtnEnabled(cbAgree.isChecked());
    }

    private void handleRegClick(final View view) {
        // Clicks are ignored while a delayed step change is pending.
        if (!mUiDelaying)
            reg();
    }

    private void handleTermsClick(final View view) {
        startActivity(new Intent(this, STermsOfUseActivity.class));
    }

    private void reg () {
        // Disabled on every press; only the step change in mRunnableUiDelay enables it again.
        findViewById(R.id.slib_reg_cb_policy).setEnabled(false);
        if (mVcodeGot) signUp();
        else getVcode();
    }

    private void getVcode () {
        // Resets both flags so a repeated code request starts cleanly with clicks allowed.
        mVcodeGot = false;
        mUiDelaying = false;

        EditText email = findViewById(R.id.slib_reg_ste_email);
        String emailStr = email.getText().toString();
        // On an invalid address the field gets focus and an error is shown; no request is made and
        // the waiting window stays closed.
        if (!SText.validEmailAddr(emailStr)) {
            email.requestFocus();
            SLoginApi.showError(this, mTipView, R.string.slib_login_invalid_email, "email:" + emailStr);
            return;
        }

        TextView stbReg = findViewById(R.id.slib_reg_stb_reg);
        stbReg.setText(getString(R.string.slib_login_getting_vcode));

        // Passes false where the password screen passes true; both callbacks close the waiting
        // window opened below.
        SLoginApi.getVcode(this, emailStr, false, new SLoginApi.EventHandler() {
            @Override
            public void onDone(String content) {
                getVcodeDone();
                mWaitingWindow.close();
            }

            @Override
            public void onError(int code, String content) {
                mWaitingWindow.close();
                TextView stbReg = findViewById(R.id.slib_reg_stb_reg);
                stbReg.setText(getString(R.string.slib_login_get_vcode));
                // A result of 0 means there is no specific message, so the generic get-code
                // failure string is used.
                final int errMsgId = SLoginApi.getErrorMsgRes(code);
                SLoginApi.showError(SRegisterActivity.this, mTipView, errMsgId == 0 ? R.string.slib_login_get_vcode_fail : errMsgId, code + ":" + content);
            }
        });

        String msg = getString(R.string.slib_plase_wait);
        mWaitingWindow.open(this, msg);
    }

    private void getVcodeDone () {
        // Set first so that presses before the runnable fires are ignored.
        mUiDelaying = true;

        TextView stbReg = findViewById(R.id.slib_reg_stb_reg);
        stbReg.setText(getString(R.string.slib_login_get_vcode_done));

        // Cancels an earlier pending runnable so at most one delayed transition is queued.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableUiDelay);
            mHandler = null;
        }
        mHandler = new SHandler();
        mHandler.postDelayed(mRunnableUiDelay, 2000L);
    }

    private void signUp () {
        // Reads the read-only copy filled by the runnable, not the hidden editable field.
        String email = ((TextView)findViewById(R.id.slib_reg_tv_email)).getText().toString();

        String vcode;
        EditText steVcode = findViewById(R.id.slib_reg_ste_vcode);
        vcode = steVcode.getText().toString();
        // Checks run in order: code, password, then matching repeat. The first failure focuses
        // that field and stops before any request.
        if (vcode.isEmpty()) {
            steVcode.requestFocus();
            SLoginApi.showError(this, mTipView, R.string.slib_login_vcode_empty, "vcode:" + vcode);
            return;
        }

        String password;
        EditText stePassword = findViewById(R.id.slib_reg_ste_password);
        password = stePassword.getText().toString();
        if (password.isEmpty()) {
            stePassword.requestFocus();
            SLoginApi.showError(this, mTipView, R.string.slib_login_passwd_empty, "passwd:" + password);
            return;
        }

        String repeat;
        EditText steRepeat = findViewById(R.id.slib_reg_ste_repeat);
        repeat = steRepeat.getText().toString();
        if (repeat.isEmpty() || !repeat.equals(password)) {
            steRepeat.requestFocus();
            SLoginApi.showError(this, mTipView, R.string.slib_login_passwd_not_same, "repeat:" + repeat);
            return;
        }

        // Only the MD5 digest is sent. If hashing throws, an error is shown and registration is
        // not attempted.
        try {
            password = SEncryption.md5(password);
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
            steRepeat.requestFocus();
            SLoginApi.showError(this, mTipView, R.string.slib_login_passwd_empty, "passwd:" + password);
            return;
        }

        TextView stbReg = findViewById(R.id.slib_reg_stb_reg);
        stbReg.setText(getString(R.string.slib_login_registering));

        SLoginApi.register(this, email, password, vcode, new SLoginApi.EventHandler() {
            @Override
            public void onDone(String content) {
                // The result with the email extra is set before signUpDone queues the runnable. It
                // is therefore in place when the runnable later calls finish().
                Intent intent = new Intent();
                intent.putExtra(EXTRA_REGISTER_EMAIL, email);
                setResult(1, intent);
                signUpDone();
                mWaitingWindow.close();
            }

            @Override
            public void onError(int code, String content) {
                mWaitingWindow.close();
                TextView stbReg = findViewById(R.id.slib_reg_stb_reg);
                stbReg.setText(getString(R.string.slib_register));
                SLoginApi.showError(SRegisterActivity.this, mTipView, R.string.slib_login_register_fail, code + ":" + content);
            }
        });

        String msg = getString(R.string.slib_plase_wait);
        mWaitingWindow.open(this, msg);
    }

    private void signUpDone () {
        // mVcodeGot is already true, so the runnable this queues will finish the screen.
        mUiDelaying = true;

        TextView stbReg = findViewById(R.id.slib_reg_stb_reg);
        stbReg.setText(getString(R.string.slib_login_register_done));

        // Replaces any pending runnable so only one delayed finish is queued.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableUiDelay);
            mHandler = null;
        }
        mHandler = new SHandler();
        mHandler.postDelayed(mRunnableUiDelay, 2000L);
    }

    private void setBtnEnabled (boolean enabled) {
        // Does nothing during the email step; in the second step it toggles both the enabled state
        // and the drawable, so the button looks disabled when it is.
        if (mVcodeGot) {
            View btnReg = findViewById(R.id.slib_reg_stb_reg);
            btnReg.setEnabled(enabled);
            btnReg.setBackgroundResource(enabled ? R.drawable.xml_login_button : R.drawable.xml_login_btn_disabled);
        }
    }

    private void update () {
        int titleIdRes;
        // The first step shows only the editable email. The second hides it and shows the
        // read-only email, the code, password and repeat groups, the policy checkbox and the terms
        // button.
        if (mVcodeGot) {
            findViewById(R.id.slib_reg_ste_email).setVisibility(View.GONE);
            findViewById(R.id.slib_reg_tv_email).setVisibility(View.VISIBLE);
            findViewById(R.id.slib_reg_lay_vocde).setVisibility(View.VISIBLE);
            findViewById(R.id.slib_reg_lay_password).setVisibility(View.VISIBLE);
            findViewById(R.id.slib_reg_lay_repeat).setVisibility(View.VISIBLE);
            findViewById(R.id.slib_reg_cb_policy).setVisibility(View.VISIBLE);
            findViewById(R.id.slib_reg_stb_policy).setVisibility(View.VISIBLE);

            titleIdRes = R.string.slib_register;
        } else {
            findViewById(R.id.slib_reg_ste_email).setVisibility(View.VISIBLE);
            findViewById(R.id.slib_reg_tv_email).setVisibility(View.GONE);
            findViewById(R.id.slib_reg_lay_vocde).setVisibility(View.GONE);
            findViewById(R.id.slib_reg_lay_password).setVisibility(View.GONE);
            findViewById(R.id.slib_reg_lay_repeat).setVisibility(View.GONE);
            findViewById(R.id.slib_reg_cb_policy).setVisibility(View.GONE);
            findViewById(R.id.slib_reg_stb_policy).setVisibility(View.GONE);

            titleIdRes = R.string.slib_login_get_vcode;
        }
        String stringRes = getString(titleIdRes);
        TextView stbReg = findViewById(R.id.slib_reg_stb_reg);
        stbReg.setText(stringRes);
    }
}
