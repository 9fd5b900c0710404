/*
 * Runs a login screen that offers email and password login, plus Google and WeChat sign-in, and
 * reports the outcome to whoever launched it. The password is MD5-hashed before SLoginApi.login,
 * and both third-party paths end in signIn(), which loads the stored account and calls
 * SLoginApi.signIn. On success the screen sets result 1, puts the response string under
 * EXTRA_LOGIN_RESULT and finishes; the static startActivityForResult and handleLoginResult pair
 * launches it and forwards that string to a callback. WeChat sign-in completes through onResume,
 * which polls the stored account until a session id appears or the tick limit is reached.
 */
package com.velsadex.slib.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.STermsOfUseActivity;
import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.opensdk.SGoogle;
import com.velsadex.slib.opensdk.SWechat;
import com.velsadex.slib.utils.SEncryption;
import com.velsadex.slib.widget.STipTextView;
import com.velsadex.slib.widget.SWaitingWindow;

public class SLoginActivity extends SActivityBase {
    /**
     * Only while this is true does log() write anything.
     */
    private static final boolean DEBUG = false;
    private static final String TAG = "SLoginActivity";

    public static final String EXTRA_LOGIN_RESULT = "EXTRA_LOGIN_RESULT";

    private SHandler mHandler;
    /**
     * Counts poll ticks, not seconds. With 500 ms ticks the poll runs at tick counts 0 to 20,
     * which is 21 runs, so it gives up about 10.5 s after onResume.
     */
    private static final int CHK_STATUS_TIMEOUT = 20;
    private static final int CHK_STATUS_TICK_TIME = 500;
    /**
     * Reset to 0 in onResume and on timeout, so each resume starts a full timeout window.
     */
    private int mTickCount;

    /**
     * Shared by signIn, the status poll and WeChat sign-in; each of them calls load() first, so it
     * reflects stored state rather than earlier in-memory edits.
     */
    private final SUserAcc mUserAcc = new SUserAcc();
    private SWechat mWx;
    private SWaitingWindow mWaitingWindow;
    private STipTextView mTipView;

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        passwordProtectLayResId = R.id.slib_login_lay_password_protect;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_login);

        mWx = SWechat.getInstance();
        // WeChat success goes through the same signIn() as Google. Error types other than "error"
        // and "not_install" are ignored with no message shown.
        mWx.setEventHandler(new SWechat.EventHandler() {
            @Override
            public void onLoggedIn() {
                signIn();
            }

            @Override
            public void onError(String type, String msg) {
                switch (type) {
                    case "error":
                        SLoginApi.showError(SLoginActivity.this, mTipView,
                                R.string.slib_sign_in_fail, msg);
                        break;
                    case "not_install":
                        SLoginApi.showError(SLoginActivity.this, mTipView,
                                R.string.slib_not_install_wx, msg);
                        break;
                    default:
                        break;
                }
            }
        });
        ViewGroup wndContainer = findViewById(R.id.slib_login_lay_frame);
        mWaitingWindow = new SWaitingWindow(wndContainer, 1);

        mTipView = findViewById(R.id.slib_login_stv_err);

        findViewById(R.id.slib_login_sib_back).setOnClickListener(this::onBackClick);

        findViewById(R.id.slib_login_stb_register).setOnClickListener(this::onRegisterClick);
        findViewById(R.id.slib_login_stb_login).setOnClickListener(this::onLoginClick);

        CheckBox cbRead = findViewById(R.id.slib_login_cb_read_policy);
        // The box starts unchecked and the login button starts disabled to match; ticking it
        // re-enables the button through onReadPolicyCheckChanged.
        cbRead.setChecked(false);
        cbRead.setOnClickListener(this::onReadPolicyCheckChanged);
        setLoginBtnEnabled(false);
        findViewById(R.id.slib_login_stb_read_policy).setOnClickListener(this::onPolicyClick);

        findViewById(R.id.slib_login_stb_forget).setOnClickListener(this::onForgetPasswordClick);

        CheckBox cbPolicy = findViewById(R.id.slib_login_cb_policy);
        // The same gating applies to the Google and WeChat buttons through setBtnEnabled.
        cbPolicy.setChecked(false);
        cbPolicy.setOnClickListener(this::onPolicyCheckChanged);
        setBtnEnabled(false);
        findViewById(R.id.slib_login_sib_google).setOnClickListener(this::onGoogleClick);
        findViewById(R.id.slib_login_sib_wechat).setOnClickListener(this::onWechatClick);
        findViewById(R.id.slib_login_stb_policy).setOnClickListener(this::onTermsClick);

        ViewGroup vgSignInTitle = findViewById(R.id.slib_login_lay_sign_in_title);
        View signInView = findViewById(R.id.slib_login_lay_sign_in);
        View policyView = findViewById(R.id.slib_login_lay_policy);
        // The sign-in title, sign-in and policy groups are shown only when mWx.available() returns
        // true.
        if (mWx.available()) {
            vgSignInTitle.setVisibility(View.VISIBLE);
            signInView.setVisibility(View.VISIBLE);
            policyView.setVisibility(View.VISIBLE);
        } else {
            vgSignInTitle.setVisibility(View.GONE);
            signInView.setVisibility(View.GONE);
            policyView.setVisibility(View.GONE);
        }

        // Default result, so leaving by back or finish() without logging in reports 2;
        // handleLoginResult acts only on 1.
        setResult(2);
    }

    private void setLoginBtnEnabled(boolean enabled) {
        View btn = findViewById(R.id.slib_login_stb_login);
        btn.setEnabled(enabled);
        btn.setBackgroundResource(enabled ? R.drawable.xml_login_button
                : R.drawable.xml_login_btn_disabled);
    }

    /**
     * When enabled is true but mWx.comingSoon() is true, the WeChat icon keeps its disabled image
     * yet stays clickable. That click reaches tryWechatLogin, which shows the coming-soon toast.
     */
    private void setBtnEnabled(boolean enabled) {
        ImageView ivGoogle = findViewById(R.id.slib_login_sib_google);
        ImageView ivWechat = findViewById(R.id.slib_login_sib_wechat);
        int googleResId = enabled ? R.drawable.img_login_google : R.drawable.img_login_google_d;
        int wechatResId = enabled
                ? (!mWx.comingSoon() ? R.drawable.img_login_wechat : R.drawable.img_login_wechat_d)
                : R.drawable.img_login_wechat_d;
        ivGoogle.setImageResource(googleResId);
        ivWechat.setImageResource(wechatResId);
        ivGoogle.setEnabled(enabled);
        ivWechat.setEnabled(enabled);
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onRegisterClick(View v) {
        SRegisterActivity.startActivityForResult(this, this::onRegisterResult);
    }

    /**
     * After a successful registration (result 1), the registered email is copied into the email
     * field so the user only has to type the password.
     */
    public void onRegisterResult(int result_code, Intent data) {
        if (result_code == 1 &&
                data != null) {
            String email = data.getStringExtra(SRegisterActivity.EXTRA_REGISTER_EMAIL);
            if (email != null) {
                EditText ete_email = findViewById(R.id.slib_login_ste_email);
                ete_email.setText(email);
            }
        }
    }

    private void onForgetPasswordClick(View v) {
        // Passes the current email text, which may be empty, to the password recovery screen.
        SFindPasswordActivity.startActivityForResult(this,
                ((EditText) findViewById(R.id.slib_login_ste_email)).getText().toString());
    }

    private void onReadPolicyCheckChanged(View v) {
        setLoginBtnEnabled(((CheckBox) v).isChecked());
    }

    private void onPolicyCheckChanged(View v) {
        setBtnEnabled(((CheckBox) v).isChecked());
    }

    private void onPolicyClick(View v) {
        Intent intent = new Intent(SLoginActivity.this, STermsOfUseActivity.class);
        startActivity(intent);
    }

    private void onTermsClick(View v) {
        Intent intent = new Intent(SLoginActivity.this, STermsOfUseActivity.class);
        startActivity(intent);
    }

    private void onLoginClick(View v) {
        login();
    }

    private void onGoogleClick(View v) {
        tryGoogleLogin();
    }

    private void onWechatClick(View v) {
        tryWechatLogin();
    }

    /**
     * An empty email or password, or a hashing failure, only moves focus to the field and returns,
     * so no request is made and no waiting window opens.
     */
    private void login() {
        EditText ete_email = findViewById(R.id.slib_login_ste_email);
        String email = ete_email.getText().toString();
        if (email.isEmpty()) {
            ete_email.requestFocus();
            return;
        }
        EditText ete_pass = findViewById(R.id.slib_login_ste_password);
        String pass = ete_pass.getText().toString();
        if (pass.isEmpty()) {
            ete_pass.requestFocus();
            return;
        }

        try {
            pass = SEncryption.md5(pass);
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
            ete_pass.requestFocus();
            return;
        }

        // The waiting window is opened after this call, and each callback below closes it.
        SLoginApi.login(SLoginActivity.this, email, pass, new SLoginApi.EventHandler() {
            @Override
            public void onDone(String respVal) {
                // Success hands the raw response string back to the caller as result 1 and closes
                // this screen.
                Intent intent = new Intent();
                intent.putExtra(EXTRA_LOGIN_RESULT, respVal);
                setResult(1, intent);
                finish();
                mWaitingWindow.close();
            }

            @Override
            public void onError(int err, String respStr) {
                mWaitingWindow.close();
                SLoginApi.showError(SLoginActivity.this, mTipView,
                        R.string.slib_login_fail_msg, err + ":" + respStr);
            }
        });

        mWaitingWindow.open(this, getString(R.string.slib_logining));
    }

    private void signIn() {
        // Reloads the account so the request uses what the Google or WeChat sign-in stored.
        mUserAcc.load();
        SLoginApi.signIn(SLoginActivity.this, mUserAcc, new SLoginApi.EventHandler() {
            @Override
            public void onDone(String respVal) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_LOGIN_RESULT, respVal);
                setResult(1, intent);
                finish();
                mWaitingWindow.close();
            }

            @Override
            public void onError(int err, String respStr) {
                mWaitingWindow.close();
                // A result of 0 means SLoginApi has no specific message for this code, so the
                // generic sign-in failure text is used instead.
                int errMsgId = SLoginApi.getErrorMsgRes(err);
                if (errMsgId == 0) {
                    errMsgId = R.string.slib_sign_in_fail;
                }
                SLoginApi.showError(SLoginActivity.this, mTipView,
                        errMsgId, err + ":" + respStr);
            }
        });

        mWaitingWindow.open(this, getString(R.string.slib_logining));
    }

    /**
     * A null activity makes this do nothing. The result is routed to handleLoginResult, which
     * calls back only on success.
     */
    public static void startActivityForResult(SActivityBase activity, SLogin.EventHandler callback) {
        if (activity != null) {
            Intent intent = new Intent(activity, SLoginActivity.class);
            activity.startActivityForResult(intent,
                    (resultCode, data) -> handleLoginResult(callback, resultCode, data));
            activity.overridePendingTransition(
                    R.anim.anim_activity_in_from_right, R.anim.anim_activity_stay_put);
        }
    }

    public static void handleLoginResult(SLogin.EventHandler callback, int result_code, Intent data) {
        if (result_code == 1 &&
                data != null) {
            try {
                // Resets the stored params sync timestamp to 0 before notifying the callback. Any
                // exception thrown here, including one from the callback, is logged and swallowed;
                // a null callback is allowed.
                SConfigsBase.setParamsLastSyncTimestamp(0);
                String respVal = data.getStringExtra(SLoginActivity.EXTRA_LOGIN_RESULT);
                if (callback != null) {
                    callback.onLoggedIn(respVal);
                }
            } catch (Exception e) {
                log("Exception: " + e.getMessage());
            }
        }
    }

    @Override
    public void onPause() {
        // Closing the window and dropping mHandler stops any WeChat status poll; onResume starts a
        // fresh one if the stored type is still "wx".
        if (mWaitingWindow != null) {
            mWaitingWindow.close();
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableCheckStatus);
            mHandler = null;
        }
        super.onPause();
        // Applied after super.onPause as the exit animation for this screen.
        overridePendingTransition(0, R.anim.anim_activity_out_to_left);
        if (mTipView != null) {
            mTipView.release();
        }
    }

    @Override
    public void onDestroy() {
        if (mWx != null) {
            // Clears the handler so the instance returned by SWechat.getInstance() stops calling
            // back into this finished activity.
            mWx.setEventHandler(null);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int request_code, int result_code, Intent data) {
        // Only defers to the base class; results from SRegisterActivity arrive through the
        // callback given in onRegisterClick.
        super.onActivityResult(request_code, result_code, data);
    }

    @Override
    public void onStart() {
        log("onStart");
        super.onStart();
        // Lets SGoogle run its own start-time work for this activity.
        SGoogle.onStart(SLoginActivity.this);
    }

    @Override
    public void onResume() {
        log("onResume");
        super.onResume();
        mUserAcc.load();
        log("mUserAcc.type " + mUserAcc.type);
        mTickCount = 0;
        // A stored type of "wx" starts polling 500 ms later and shows the waiting window until the
        // poll ends or onPause closes it.
        if (mUserAcc.type.equals("wx")) {
            mHandler = new SHandler();
            mHandler.postDelayed(mRunnableCheckStatus, CHK_STATUS_TICK_TIME);
            mWaitingWindow.open(this, getString(R.string.slib_logining));
        }
    }

    // Polls the stored account until the WeChat sign-in delivers a session id, or gives up after the timeout
    private final Runnable mRunnableCheckStatus = new Runnable() {
        @Override
        public void run() {
            log("mUserAcc.siid " + mUserAcc.siid);
            mUserAcc.load();
            // An empty session id means sign-in has not finished yet. Up to tick 19 the count is
            // increased and the task is posted again; at 20 it times out.
            if (mUserAcc.siid.isEmpty()) {
                if (mTickCount >= CHK_STATUS_TIMEOUT) {
                    mWaitingWindow.close();
                    // Clearing and saving the type stops the next onResume from starting the poll
                    // again after a timeout.
                    mUserAcc.type = "";
                    mUserAcc.save();
                    mTickCount = 0;
                    SLoginApi.showError(SLoginActivity.this, mTipView,
                            R.string.slib_sign_in_fail, "TIME OUT");
                    // Dropping mHandler without posting again ends the poll; onPause then has
                    // nothing to remove.
                    mHandler = null;
                } else {
                    mTickCount++;
                    mHandler.postDelayed(mRunnableCheckStatus, CHK_STATUS_TICK_TIME);
                }
            } else {
                // A session id is present, so it is passed to mWx.checkStatus and polling stops.
                mWx.checkStatus(mUserAcc);
                mHandler = null;
            }
        }
    };

    private void tryGoogleLogin() {
        SGoogle.signIn(SLoginActivity.this, new SGoogle.EventHandler() {
            @Override
            public void onLoggedIn() {
                signIn();
            }

            @Override
            public void onError(String type, String msg) {
                // Only "error" shows a message; every other type is ignored.
                switch (type) {
                    case "error":
                        SLoginApi.showError(SLoginActivity.this, mTipView,
                                R.string.slib_google_sign_in_fail, msg);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void tryWechatLogin() {
        // When comingSoon() is true, the only response is a toast and no sign-in is attempted.
        if (mWx.comingSoon()) {
            Toast.makeText(SLoginActivity.this,
                    getString(R.string.slib_coming_soon), Toast.LENGTH_SHORT).show();
            return;
        }
        // Stores this app's package name in this activity's own intent under
        // EXTRA_START_ACTIVITY_FROM before WeChat sign-in starts.
        getIntent().putExtra(EXTRA_START_ACTIVITY_FROM,
                getApplicationInfo().packageName);
        mWx.signIn(mUserAcc);
    }
}
