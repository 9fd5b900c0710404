/*
 * Lets the user reset the local password after proving ownership of the stored account's email.
 * Each press of one action button advances a step, and findPassword picks the step from three
 * flags. First, an email that must match the stored account gets a verification code. Next, the
 * code is verified with a product command. Then SPasswordActivity is opened to set a new password.
 * After each success, a delayed runnable moves to the next step while clicks are blocked by
 * mUiDelaying. A confirmed reset sets RESULT_CODE_OK, and the static launcher passes that result
 * on by finishing the calling activity too.
 */
package com.velsadex.slib.login;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SIgnoreResumeCheck;
import com.velsadex.slib.activity.SPasswordActivity;
import com.velsadex.slib.activity.SResultCallback;
import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.utils.SText;
import com.velsadex.slib.widget.STipTextView;
import com.velsadex.slib.widget.SWaitingWindow;

public class SFindLocalPwdActivity extends SActivityBase implements SIgnoreResumeCheck {
    private static final boolean DEBUG = false;
    private static final String TAG = "SFindLocalPwdActivity";

    private SWaitingWindow mWaitingWindow;
    private STipTextView mTipView;
    /**
     * Set by the delayed runnable after a code was sent; from then on, the email is shown as fixed
     * text and the code input is visible.
     */
    private boolean mVcodeGot;
    private boolean mUiDelaying;
    /**
     * Set only when SPasswordActivity reports RESULT_CODE_OK; the next run of the delayed runnable
     * then closes this screen.
     */
    private boolean mResetDone;
    /**
     * True while SPasswordActivity is open for this flow; handleResetResult uses it to tell an
     * expected result from any other result.
     */
    private boolean mWaitingResetResult;
    private SHandler mHandler;

    // Runs after a short delay to advance to the next step once the current one is done
    private final Runnable mRunnableUiDelay = new Runnable() {
        @Override
        public void run() {
            // Branches are checked from the last step back: a finished reset closes, a verified
            // code opens the password screen, and otherwise a freshly sent code is revealed.
            if (mResetDone) {
                finish();
            } else if (mVcodeGot) {
                mWaitingResetResult = true;
                mResetDone = false;
                EditText editText = findViewById(R.id.slib_flpw_ste_vcode);
                // The code field is disabled once verification has passed, so the checked code can
                // no longer be edited.
                editText.setEnabled(false);
                mUiDelaying = false;
                // The new password's result returns through mResultCallback into
                // handleResetResult.
                SPasswordActivity.goSetPassword(SFindLocalPwdActivity.this, mResultCallback);
            } else {
                mVcodeGot = true;
                mWaitingResetResult = false;
                mResetDone = false;

                // The typed email is copied into the fixed text view, which verifyVcode later
                // reads, so verification uses the address the code was sent to.
                EditText editText = findViewById(R.id.slib_flpw_ste_email);
                ((TextView) findViewById(R.id.slib_flpw_tv_email)).setText(editText.getText().toString());
                update();
                mUiDelaying = false;
                editText = findViewById(R.id.slib_flpw_ste_vcode);
                editText.requestFocus();
            }
        }
    };
    private final SResultCallback mResultCallback = (result, data) -> handleResetResult(result, data);

    /**
     * Opens this screen with handleStartResult as its callback, so a successful reset also
     * finishes the caller.
     */
    public static void startActivityForResult(SActivityBase activity) {
        if (activity != null) {
            activity.startActivityForResult(new android.content.Intent(activity, SFindLocalPwdActivity.class),
                    (result, data) -> handleStartResult(activity, result, data));
            activity.overridePendingTransition(R.anim.anim_activity_in_from_right, R.anim.anim_activity_stay_put);
        }
    }

    private static void log(String msg) {
    }

    /**
     * Only RESULT_CODE_OK is passed on, by setting it on the caller and finishing it; any other
     * result leaves the caller open.
     */
    public static void handleStartResult(SActivityBase activity, int result, android.content.Intent data) {
        if (result == RESULT_CODE_OK) {
            activity.setResult(RESULT_CODE_OK);
            activity.finish();
        }
    }

    private void handleBackClick(android.view.View view) {
        finish();
    }

    private void handleActionClick(android.view.View view) {
        if (!mUiDelaying) {
            findPassword();
        }
    }

    /**
     * If the reset was expected but not confirmed, nothing changes, and the next button press
     * reopens the password screen through findPassword. A result that arrives when no reset was
     * expected closes this screen.
     */
    public void handleResetResult(int result, android.content.Intent data) {
        if (mWaitingResetResult) {
            if (result == RESULT_CODE_OK) {
                mWaitingResetResult = false;
                mUiDelaying = true;
                mResetDone = true;
                if (mHandler != null) {
                    mHandler.removeCallbacks(mRunnableUiDelay);
                    mHandler = null;
                }
                setResult(RESULT_CODE_OK);
                mHandler = new SHandler();
                mHandler.postDelayed(mRunnableUiDelay, 2000);
            }
        } else {
            finish();
        }
    }

    private void update() {
        int btnText;
        // A finished reset only changes the button text; the visibility chosen by the earlier
        // steps is kept.
        if (mResetDone) {
            btnText = R.string.slib_login_reset_passwd_done;
        } else {
            if (mVcodeGot) {
                findViewById(R.id.slib_flpw_ste_email).setVisibility(View.GONE);
                findViewById(R.id.slib_flpw_tv_email).setVisibility(View.VISIBLE);
                findViewById(R.id.slib_flpw_lay_vocde).setVisibility(View.VISIBLE);
                btnText = R.string.slib_login_reset_passwd;
            } else {
                findViewById(R.id.slib_flpw_ste_email).setVisibility(View.VISIBLE);
                findViewById(R.id.slib_flpw_tv_email).setVisibility(View.GONE);
                findViewById(R.id.slib_flpw_lay_vocde).setVisibility(View.GONE);
                btnText = R.string.slib_login_get_vcode;
            }
        }
        ((TextView) findViewById(R.id.slib_flpw_stb_reset_pass)).setText(getString(btnText));
    }

    private void findPassDone() {
        mUiDelaying = true;
        ((TextView) findViewById(R.id.slib_flpw_stb_reset_pass)).setText(getString(R.string.slib_login_verifying_info_done));
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableUiDelay);
            mHandler = null;
        }
        mHandler = new SHandler();
        // This pause is 1 second, compared with 2 seconds after sending the code and after the
        // reset.
        mHandler.postDelayed(mRunnableUiDelay, 1000);
    }

    private void verifyVcode() {
        final String email = ((TextView) findViewById(R.id.slib_flpw_tv_email)).getText().toString();
        EditText editText = findViewById(R.id.slib_flpw_ste_vcode);
        final String vcode = editText.getText().toString();
        // An empty code sends nothing; focus returns to the code input and an error tip is shown.
        if (vcode.isEmpty()) {
            editText.requestFocus();
            SLoginApi.showError(this, mTipView, R.string.slib_login_vcode_empty, "vcode:" + vcode);
            return;
        }
        ((TextView) findViewById(R.id.slib_flpw_stb_reset_pass)).setText(getString(R.string.slib_login_verifying_info));
        // Sends the email, the typed code, the command "UNLCK" and a 12-character random string
        // from SText; only onDone moves the flow toward the password screen.
        SLoginApi.productCmd(this, email, vcode, "UNLCK", SText.getRandomString(12), new SLoginApi.EventHandler() {
            @Override
            public void onDone(String json) {
                findPassDone();
                mWaitingWindow.close();
            }

            @Override
            public void onError(int code, String error) {
                mWaitingWindow.close();
                ((TextView) findViewById(R.id.slib_flpw_stb_reset_pass)).setText(getString(R.string.slib_login_reset_passwd));
                int errMsg = R.string.slib_login_verifying_info_fail;
                SLoginApi.showError(SFindLocalPwdActivity.this, mTipView, errMsg, code + ":" + error);
            }
        });
        String text = getString(R.string.slib_plase_wait);
        mWaitingWindow.open(this, text);
    }

    private void findPassword() {
        // Checks run from the latest step back, so once verification has passed, further presses
        // only reopen the password screen.
        if (mWaitingResetResult) {
            SPasswordActivity.goSetPassword(this, mResultCallback);
        } else if (mVcodeGot) {
            verifyVcode();
        } else {
            getVcode();
        }
    }

    private void getVcodeDone() {
        mUiDelaying = true;
        ((TextView) findViewById(R.id.slib_flpw_stb_reset_pass)).setText(getString(R.string.slib_login_get_vcode_done));
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableUiDelay);
            mHandler = null;
        }
        mHandler = new SHandler();
        mHandler.postDelayed(mRunnableUiDelay, 2000);
    }

    private void getVcode() {
        // Every flag is cleared first, so a new code request restarts the flow from the beginning.
        mVcodeGot = false;
        mWaitingResetResult = false;
        mResetDone = false;
        mUiDelaying = false;
        EditText editText = findViewById(R.id.slib_flpw_ste_email);
        final String email = editText.getText().toString();
        // A badly formed address is rejected locally, before any request is made.
        if (!SText.validEmailAddr(email)) {
            editText.requestFocus();
            SLoginApi.showError(this, mTipView, R.string.slib_login_invalid_email, "email:" + email);
            return;
        }
        SUserAcc userAcc = new SUserAcc();
        userAcc.load();
        // The address must equal the email of the account stored on the device; otherwise a
        // wrong-email tip is shown and no code is requested.
        if (!email.equals(userAcc.email)) {
            editText.requestFocus();
            SLoginApi.showError(this, mTipView, R.string.slib_login_wrong_email, "");
            return;
        }
        TextView v = findViewById(R.id.slib_flpw_stb_reset_pass);
        v.setText(getString(R.string.slib_login_getting_vcode));
        SLoginApi.getVcode(this, email, true, new SLoginApi.EventHandler() {
            @Override
            public void onDone(String json) {
                getVcodeDone();
                mWaitingWindow.close();
            }

            @Override
            public void onError(int code, String error) {
                mWaitingWindow.close();
                int btnText = R.string.slib_login_get_vcode;
                ((TextView) findViewById(R.id.slib_flpw_stb_reset_pass)).setText(getString(btnText));
                // A result of 0 means no specific message exists for this code, so the generic
                // code-request failure text is used.
                int errMsg = SLoginApi.getErrorMsgRes(code);
                if (errMsg == 0) {
                    errMsg = R.string.slib_login_get_vcode_fail;
                }
                SLoginApi.showError(SFindLocalPwdActivity.this, mTipView, errMsg, code + ":" + error);
            }
        });
        String text = getString(R.string.slib_plase_wait);
        mWaitingWindow.open(this, text);
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.slib_activity_find_local_pass);

        // Every flow flag starts cleared, so the first update shows the email input and the
        // get-code text.
        mVcodeGot = false;
        mWaitingResetResult = false;
        mResetDone = false;
        android.view.ViewGroup root = findViewById(R.id.slib_flpw_lay_frame);
        mWaitingWindow = new SWaitingWindow(root, 1);

        mTipView = findViewById(R.id.slib_flpw_stv_err);

        findViewById(R.id.slib_flpw_sib_back).setOnClickListener(this::handleBackClick);
        findViewById(R.id.slib_flpw_stb_reset_pass).setOnClickListener(this::handleActionClick);

        // This is the default result; only a confirmed reset in handleResetResult replaces it with
        // RESULT_CODE_OK.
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
        // Refreshing on resume makes the button and views match the flags, for example after
        // returning from SPasswordActivity.
        update();
    }

    @Override
    public void onPause() {
        if (mWaitingWindow != null) {
            mWaitingWindow.close();
        }
        super.onPause();
        this.overridePendingTransition(0, R.anim.anim_activity_out_to_left);

        if (mTipView != null) {
            mTipView.release();
        }
    }

    @Override
    public void onDestroy() {
        // Removing the pending runnable keeps a delayed step from calling finish or opening
        // SPasswordActivity after the activity is destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableUiDelay);
            mHandler = null;
        }
        super.onDestroy();
    }
}
