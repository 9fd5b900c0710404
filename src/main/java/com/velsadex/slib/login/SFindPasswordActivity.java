/*
 * Runs a two-stage password reset: first it takes an email and requests a verification code, then
 * it shows that email read-only with code, new-password and repeat fields, and submits an MD5 hash
 * of the new password with the code. mVcodeGot selects the stage for both the layout in update()
 * and the action of the single button. Both success paths show a done label and post the shared
 * mRunnableUiDelay for 2000 ms through mHandler. That runnable either advances to stage two or
 * finishes the activity. mUiDelaying blocks button presses while that delay is pending.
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
import com.velsadex.slib.utils.SEncryption;
import com.velsadex.slib.utils.SText;
import com.velsadex.slib.widget.STipTextView;
import com.velsadex.slib.widget.SWaitingWindow;

public class SFindPasswordActivity extends SActivityBase {
    private static final String TAG = "SFindPasswordActivity";
    private static final boolean DEBUG = false;

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    private SHandler mHandler;
    private SWaitingWindow mWaitingWindow;
    private STipTextView mTipView;

    private static final String EXTRA_EMAIL = "EXTRA_EMAIL";
    /**
     * False while the email is being collected; set true only by the delay runnable after a code
     * request succeeded, and then also tells that runnable to finish instead of advancing.
     */
    private boolean mVcodeGot;
    /**
     * True from a success until the delay runnable advances the stage; findPassClick ignores
     * presses meanwhile, so a second tap in those 2 seconds sends nothing.
     */
    private boolean mUiDelaying;

    /**
     * A null parent is ignored; the email only pre-fills the editable field, and null is passed as
     * the second argument of the base class's startActivityForResult.
     */
    public static void startActivityForResult(SActivityBase parent, String mail) {
        if (parent == null) return;
        Intent intent = new Intent(parent, SFindPasswordActivity.class);
        intent.putExtra(EXTRA_EMAIL, mail);
        parent.startActivityForResult(intent, null);
        parent.overridePendingTransition(R.anim.anim_activity_in_from_right, R.anim.anim_activity_stay_put);
    }

    /**
     * Must run after setContentView, since it writes into the email field; when the extras bundle
     * exists but has no email, the field is set to an empty string.
     */
    private void parseIntentExtra() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            String mail = bundle.getString(EXTRA_EMAIL, "");
            EditText ste = findViewById(R.id.slib_fpwd_ste_email);
            ste.setText(mail);
        }
    }

    /**
     * Applies the current stage: stage one shows only the editable email, stage two hides it and
     * shows the read-only email plus code, password and repeat rows, and the button label changes
     * to match.
     */
    private void update() {
        int resId;
        if (mVcodeGot) {
            findViewById(R.id.slib_fpwd_ste_email).setVisibility(View.GONE);
            findViewById(R.id.slib_fpwd_tv_email).setVisibility(View.VISIBLE);
            findViewById(R.id.slib_fpwd_lay_vocde).setVisibility(View.VISIBLE);
            findViewById(R.id.slib_fpwd_lay_password).setVisibility(View.VISIBLE);
            findViewById(R.id.slib_fpwd_lay_repeat).setVisibility(View.VISIBLE);
            resId = R.string.slib_login_modify_passwd;
        } else {
            findViewById(R.id.slib_fpwd_ste_email).setVisibility(View.VISIBLE);
            findViewById(R.id.slib_fpwd_tv_email).setVisibility(View.GONE);
            findViewById(R.id.slib_fpwd_lay_vocde).setVisibility(View.GONE);
            findViewById(R.id.slib_fpwd_lay_password).setVisibility(View.GONE);
            findViewById(R.id.slib_fpwd_lay_repeat).setVisibility(View.GONE);
            resId = R.string.slib_login_get_vcode;
        }
        String text = getString(resId);
        ((TextView)findViewById(R.id.slib_fpwd_stb_find_pass)).setText(text);
    }

    /**
     * Drops any earlier handler and its pending runnable before posting a new one, so only one
     * delayed step is queued; since mVcodeGot is still false here, the runnable will advance to
     * stage two.
     */
    private void getVcodeDone() {
        mUiDelaying = true;
        TextView stb = findViewById(R.id.slib_fpwd_stb_find_pass);
        stb.setText(getString(R.string.slib_login_get_vcode_done));
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableUiDelay);
            mHandler = null;
        }
        mHandler = new SHandler();
        mHandler.postDelayed(mRunnableUiDelay, 2000);
    }

    /**
     * Clears both flags, checks the email format and, if it fails, focuses the field and shows an
     * error without any request. Otherwise it sends the request and then opens the waiting window,
     * which each callback closes.
     */
    private void getVcode() {
        mVcodeGot = false;
        mUiDelaying = false;
        EditText ste = findViewById(R.id.slib_fpwd_ste_email);
        String email =  ste.getText().toString();
        if(!SText.validEmailAddr(email)) {
            ste.requestFocus();
            SLoginApi.showError(this, mTipView, R.string.slib_login_invalid_email, "email:" + email);
            return;
        }

        TextView stb = findViewById(R.id.slib_fpwd_stb_find_pass);
        stb.setText(getString(R.string.slib_login_getting_vcode));
        SLoginApi.getVcode(this, email, true, new SLoginApi.EventHandler() {
            @Override
            public void onDone(String msg) {
                getVcodeDone();
                mWaitingWindow.close();
            }

            @Override
            public void onError(int err, String msg) {
                mWaitingWindow.close();
                TextView stb = findViewById(R.id.slib_fpwd_stb_find_pass);
                stb.setText(getString(R.string.slib_login_get_vcode));
                // getErrorMsgRes returning 0 means no specific message exists, so the generic
                // failure text is used instead.
                int resid = SLoginApi.getErrorMsgRes(err);
                if (resid == 0) resid = R.string.slib_login_get_vcode_fail;
                SLoginApi.showError(SFindPasswordActivity.this, mTipView, resid, err + ":" + msg);
            }
        });
        mWaitingWindow.open(this, getString(R.string.slib_plase_wait));
    }

    /**
     * Same delayed step as getVcodeDone, but mVcodeGot is already true, so the runnable will
     * finish the activity after 2000 ms.
     */
    private void findPassDone () {
        mUiDelaying = true;
        TextView stb = findViewById(R.id.slib_fpwd_stb_find_pass);
        stb.setText(getString(R.string.slib_login_modifying_done));
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableUiDelay);
            mHandler = null;
        }
        mHandler = new SHandler();
        mHandler.postDelayed(mRunnableUiDelay, 2000);
    }

    /**
     * Reads the email from the read-only text view filled by the delay runnable, not the editable
     * field. It then checks the code, password and repeat in that order, stopping at the first
     * failure with focus on that field. For example, password "abc" with repeat "abd" shows the
     * not-same error on the repeat field.
     */
    private void findPass() {
        String email = ((TextView)findViewById(R.id.slib_fpwd_tv_email)).getText().toString();

        EditText ste = findViewById(R.id.slib_fpwd_ste_vcode);
        String vcode =  ste.getText().toString();
        if(vcode.isEmpty()) {
            ste.requestFocus();
            SLoginApi.showError(this, mTipView, R.string.slib_login_vcode_empty, "vcode:" + vcode);
            return;
        }

        ste = findViewById(R.id.slib_fpwd_ste_password);
        String password =  ste.getText().toString();
        if(password.isEmpty()) {
            ste.requestFocus();
            SLoginApi.showError(this, mTipView, R.string.slib_login_passwd_empty, "passwd:" + password);
            return;
        }

        ste = findViewById(R.id.slib_fpwd_ste_repeat);
        String repeat =  ste.getText().toString();
        if(repeat.isEmpty() || !repeat.equals(password)) {
            ste.requestFocus();
            SLoginApi.showError(this, mTipView, R.string.slib_login_passwd_not_same, "repeat:" + repeat);
            return;
        }

        // Only the MD5 digest of the password is sent; if hashing throws, an error is shown and no
        // request is made.
        try {
            password = SEncryption.md5(password);
        } catch (Exception ex) {
            log("Exception: " + ex.getMessage());
            ste.requestFocus();
            SLoginApi.showError(this, mTipView, R.string.slib_login_passwd_empty, "passwd:" + password);
            return;
        }

        TextView stb = findViewById(R.id.slib_fpwd_stb_find_pass);
        stb.setText(getString(R.string.slib_login_modifying_passwd));
        SLoginApi.setPassword(this, email, password, vcode, new SLoginApi.EventHandler() {
            @Override
            public void onDone(String msg) {
                findPassDone();
                mWaitingWindow.close();
            }

            @Override
            public void onError(int err, String msg) {
                mWaitingWindow.close();
                TextView stb = findViewById(R.id.slib_fpwd_stb_find_pass);
                stb.setText(getString(R.string.slib_login_modify_passwd));
                SLoginApi.showError(SFindPasswordActivity.this, mTipView, R.string.slib_login_modifying_fail, + err + ":" + msg);
            }
        });
        mWaitingWindow.open(this, getString(R.string.slib_plase_wait));
    }

    /**
     * The button's meaning depends on the stage: request a code first, then submit the new
     * password.
     */
    private void findPassword() {
        if(mVcodeGot) {
            findPass();
        } else {
            getVcode();
        }
    }

    /**
     * Runs once per successful request. In stage two it finishes the screen. In stage one it
     * copies the typed email into the read-only view, switches the layout, re-enables the button
     * and focuses the code field.
     */
    private final Runnable mRunnableUiDelay = new Runnable() {
        @Override
        public void run() {
            if (mVcodeGot) {
                finish();
            } else {
                mVcodeGot = true;
                EditText mailEdit = findViewById(R.id.slib_fpwd_ste_email);
                TextView tvEmail = findViewById(R.id.slib_fpwd_tv_email);
                // Fixes the email at the value the code was sent to, because the editable field is
                // hidden from here on.
                tvEmail.setText(mailEdit.getText().toString());
                update();
                mUiDelaying = false;
                EditText steVcode = findViewById(R.id.slib_fpwd_ste_vcode);
                steVcode.requestFocus();
            }
        }
    };

    /*-------------------------------------------------------*//*
        event processing message
     *//*-------------------------------------------------------*/

    private void backClick(View view) {
        finish();
    }

    private void findPassClick(View view) {
        if (mUiDelaying) return;
        findPassword();
    }

    /*-------------------------------------------------------*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already in place when the base class's
        // onCreate runs.
        passwordProtectLayResId = R.id.slib_fpwd_lay_password_protect;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_find_pass);
        mVcodeGot = false;
        ViewGroup frame = findViewById(R.id.slib_fpwd_lay_frame);
        mWaitingWindow = new SWaitingWindow(frame, 1);
        mTipView = findViewById(R.id.slib_fpwd_stv_err);
        // Runs after the layout is set, because it looks up the email field.
        parseIntentExtra();

        findViewById(R.id.slib_fpwd_sib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backClick(v);
            }
        });

        findViewById(R.id.slib_fpwd_stb_find_pass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findPassClick(v);
            }
        });
        // Cancel is the default result; nothing in this activity sets another one.
        setResult(RESULT_CODE_CANCEL);
    }

    @Override
    public void onDestroy() {
        // Removes the pending delay step, so it cannot call finish or look up views after the
        // activity is destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableUiDelay);
            mHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        log("onStart");
        super.onStart();
    }

    @Override
    public void onPause() {
        // Closes the waiting window and releases the tip view whenever the screen leaves the
        // foreground, and sets the slide-out animation.
        if (mWaitingWindow != null) mWaitingWindow.close();
        super.onPause();
        overridePendingTransition(0, R.anim.anim_activity_out_to_left);
        if (mTipView != null) mTipView.release();
    }

    @Override
    public void onResume() {
        log("onResume");
        super.onResume();
        // Reapplies the stage layout each time the screen returns, which on first show is the
        // email stage.
        update();
    }
}
