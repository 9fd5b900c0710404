/*
 * Runs the account-cancellation flow for the locally stored account, in two presses of the same
 * page-two button. The first press requests a verification code for the account's email. The
 * second press asks for confirmation, then sends the code typed by the user with the cancellation
 * request. After each successful request, the button shows a "done" text for 2 seconds. A single
 * delayed runnable then either reveals the code input or closes the activity, depending on
 * mVcodeGot. The caller receives RESULT_CODE_CONFIRMED only if the cancellation request succeeds.
 */
package com.velsadex.slib.login;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SResultCallback;
import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.widget.SPromptWindow;
import com.velsadex.slib.widget.STipTextView;
import com.velsadex.slib.widget.SWaitingWindow;

public class SCancellationActivity extends SActivityBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "SCancellationActivity";

    /**
     * Loaded from storage in onCreate and refreshed by updateInfo; its email is shown on screen
     * and is used both for the code request and for the cancellation.
     */
    private final SUserAcc mUserAcc = new SUserAcc();
    private SWaitingWindow mWaitingWindow;
    /**
     * Stays false until the delay after a successful code request has run; it decides what the
     * page-two button does and which branch the delayed runnable takes.
     */
    private boolean mVcodeGot;
    private STipTextView mTipView;
    /**
     * True from a successful request until the delayed runnable clears it; page-two clicks are
     * ignored meanwhile, so the same step cannot be started again during the 2-second pause.
     */
    private boolean mUiDelaying;
    private SHandler mHandler;
    // Runs after a short delay to advance to the next step once the current one is done
    private final Runnable mRunnableUiDelay = new Runnable() {
        @Override
        public void run() {
            // One runnable serves both steps: after a code request mVcodeGot is still false, so it
            // reveals the code input; after a cancellation it is already true, so it closes the
            // activity.
            if (mVcodeGot) {
                finish();
            } else {
                mVcodeGot = true;
                update();
                mUiDelaying = false;
            }
        }
    };

    /**
     * Does nothing when activity is null; otherwise opens this screen with the slide-in-from-right
     * animation and hands resultCallback to the base class.
     */
    public static void startActivityForResult(SActivityBase activity, SResultCallback resultCallback) {
        if (activity != null) {
            android.content.Intent intent = new android.content.Intent(activity, SCancellationActivity.class);
            activity.startActivityForResult(intent, resultCallback);
            activity.overridePendingTransition(R.anim.anim_activity_in_from_right, R.anim.anim_activity_stay_put);
        }
    }

    private static void log(String msg) {
    }

    private void onPage2Button(View view) {
        if (!mUiDelaying) {
            cancellation();
        }
    }

    private void showPage2(View view) {
        gotoPage2();
    }

    private void finishActivity(View view) {
        finish();
    }

    /**
     * The values come from setupButtons in cancellation(): 1 for OK, 0 for Cancel. Any other
     * choice, including Cancel, closes the whole activity and not just the prompt.
     */
    public void handleCancelChoice(int choice) {
        if (choice == 1) { //ok
            doCancellation();
        } else {
            finish();
        }
    }

    /**
     * Page two is reached only by hiding the page-one layout; no other view is changed here.
     */
    private void gotoPage2() {
        findViewById(R.id.slib_canc_lay_page1).setVisibility(View.GONE);
    }

    /**
     * Rebuilds all page-two texts from mUserAcc and mVcodeGot. It runs on resume, after the user
     * info refresh, and from the delayed runnable.
     */
    private void update() {
        ((TextView) findViewById(R.id.slib_canc_tv_info)).setText(getString(R.string.slib_acc_cancellation) + ": " + mUserAcc.email);
        String btnText;
        if (mVcodeGot) {
            findViewById(R.id.slib_canc_lay_vocde).setVisibility(View.VISIBLE);
            btnText = getString(R.string.slib_acc_cancellation);
        } else {
            findViewById(R.id.slib_canc_lay_vocde).setVisibility(View.GONE);
            btnText = getString(R.string.slib_login_get_vcode);
        }
        ((TextView) findViewById(R.id.slib_canc_stb_page2_btn)).setText(btnText);
        ((TextView) findViewById(R.id.slib_canc_tv_email)).setText(mUserAcc.email);
    }

    private void doCancellationDone() {
        mUiDelaying = true;
        ((TextView) findViewById(R.id.slib_canc_stb_page2_btn)).setText(getString(R.string.slib_login_acc_cancellation_done));
        // Any runnable still pending is removed before a new one is posted, so at most one delayed
        // step is queued at a time.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableUiDelay);
            mHandler = null;
        }
        mHandler = new SHandler();
        mHandler.postDelayed(mRunnableUiDelay, 2000);
    }

    private void doCancellation() {
        EditText editText = findViewById(R.id.slib_canc_ste_vcode);
        String vcode = editText.getText().toString();
        // An empty code sends no request; focus returns to the input and an error tip is shown
        // instead.
        if (vcode.isEmpty()) {
            editText.requestFocus();
            SLoginApi.showError(this, mTipView, R.string.slib_login_vcode_empty, "vcode:" + vcode);
            return;
        }
        ((TextView) findViewById(R.id.slib_canc_stb_page2_btn)).setText(getString(R.string.slib_acc_cancellation));
        SLoginApi.cancellation(this, mUserAcc, vcode, new SLoginApi.EventHandler() {
            @Override
            public void onDone(String json) {
                // This replaces the RESULT_CODE_CANCEL set in onCreate, so the caller sees success
                // even though the activity only finishes 2 seconds later.
                setResult(RESULT_CODE_CONFIRMED);
                doCancellationDone();
                mWaitingWindow.close();
            }

            @Override
            public void onError(int code, String error) {
                mWaitingWindow.close();
                ((TextView) findViewById(R.id.slib_canc_stb_page2_btn)).setText(getString(R.string.slib_acc_cancellation));
                int errMsg = R.string.slib_login_acc_cancellation_fail;
                SLoginApi.showError(SCancellationActivity.this, mTipView, errMsg, code + ":" + error);
            }
        });
        // The waiting window opens after the request is issued; both callbacks close it.
        String text = getString(R.string.slib_plase_wait);
        mWaitingWindow.open(this, text);
    }

    private void cancellation() {
        // Without a code the press requests one; once mVcodeGot is set, the same press asks for
        // confirmation before anything is sent.
        if (mVcodeGot) {
            SPromptWindow promptWin = new SPromptWindow(this);
            promptWin.setupButtons(getString(R.string.slib_ok), 1,
                    getString(R.string.slib_cancel), 0);
            promptWin.setOnWindowClosed(this::handleCancelChoice);
            String msg = getString(R.string.slib_acc_cancellation) + ": " + mUserAcc.email;
            String title = getString(R.string.slib_login_acc_cancellation_note);
            promptWin.open(0, msg, title);
        } else {
            getVcode();
        }
    }

    private void getVcodeDone() {
        mUiDelaying = true;
        ((TextView) findViewById(R.id.slib_canc_stb_page2_btn)).setText(getString(R.string.slib_login_get_vcode_done));
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableUiDelay);
            mHandler = null;
        }
        mHandler = new SHandler();
        mHandler.postDelayed(mRunnableUiDelay, 2000);
    }

    private void getVcode() {
        // Both flags are cleared so that the runnable posted after success takes the branch that
        // reveals the code input.
        mVcodeGot = false;
        mUiDelaying = false;
        TextView v = findViewById(R.id.slib_canc_stb_page2_btn);
        v.setText(getString(R.string.slib_login_getting_vcode));
        SLoginApi.getVcode(this, mUserAcc.email, true, new SLoginApi.EventHandler() {
            @Override
            public void onDone(String json) {
                getVcodeDone();
                mWaitingWindow.close();
            }

            @Override
            public void onError(int code, String error) {
                mWaitingWindow.close();
                int btnText = R.string.slib_login_get_vcode;
                ((TextView) findViewById(R.id.slib_canc_stb_page2_btn)).setText(getString(btnText));
                // A result of 0 means no specific message exists for this code, so the generic
                // code-request failure text is used.
                int errMsg = SLoginApi.getErrorMsgRes(code);
                if (errMsg == 0) {
                    errMsg = R.string.slib_login_get_vcode_fail;
                }
                SLoginApi.showError(SCancellationActivity.this, mTipView, errMsg, code + ":" + error);
            }
        });
        String text = getString(R.string.slib_plase_wait);
        mWaitingWindow.open(this, text);
    }

    private void updateInfo() {
        // Errors are ignored, and the values loaded from storage stay on screen.
        SLoginApi.updateUserInfo(this, mUserAcc, new SLoginApi.EventHandler() {
            @Override
            public void onDone(String json) {
                update();
            }

            @Override
            public void onError(int code, String error) {}
        });
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already in place when the base class's
        // onCreate runs.
        passwordProtectLayResId = R.id.slib_canc_lay_password_protect;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.slib_activity_cancellation);

        mUserAcc.load();
        updateInfo();
        mVcodeGot = false;
        android.view.ViewGroup root = findViewById(R.id.slib_canc_lay_frame);
        mWaitingWindow = new SWaitingWindow(root, 1);

        mTipView = findViewById(R.id.slib_canc_stv_err);

        // Without a positive id or a non-empty token, the activity closes before any click
        // listener is attached.
        if (mUserAcc.id <= 0 || mUserAcc.token == null || mUserAcc.token.isEmpty()) {
            finish();
            return;
        }
        findViewById(R.id.slib_canc_lay_page1).setVisibility(View.VISIBLE);
        findViewById(R.id.slib_canc_sib_back).setOnClickListener(this::finishActivity);
        findViewById(R.id.slib_canc_stb_cancellation).setOnClickListener(this::showPage2);
        findViewById(R.id.slib_canc_stb_page2_btn).setOnClickListener(this::onPage2Button);

        // This is the default result, kept if the user leaves before a cancellation succeeds.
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
        // Removing the pending runnable keeps it from calling finish or update after the activity
        // is destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableUiDelay);
            mHandler = null;
        }
        super.onDestroy();
    }
}
