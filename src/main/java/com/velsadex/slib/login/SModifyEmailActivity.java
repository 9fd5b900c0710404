/*
 * Walks a signed-in user through changing the email on the account using three pages, selected by
 * three flags. The first page summarizes the current email. The second checks the current email
 * with a code sent to it. The third takes a new email and a code for that address. Each click on
 * the step button goes to bindEmail, which picks the request for the current flags; a successful
 * request shows a done label and schedules mRunnableUiDelay, which advances the flags and calls
 * update to redraw. With no email on file, the page starts at the new-email step, and a successful
 * change saves the new email in the local account and closes the page.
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
import com.velsadex.slib.widget.STipTextView;
import com.velsadex.slib.widget.SWaitingWindow;

public class SModifyEmailActivity extends SActivityBase {
    private static final String TAG = "SModifyEmailActivity";
    private static final boolean DEBUG = false;

    /**
     * False only on the summary page; it becomes true once the user moves on, or at start when no
     * email is on file.
     */
    private boolean mModifyingEmail;
    /**
     * True once the current email passed the code check, or when there is no email, so the
     * new-email page is shown.
     */
    private boolean mEmailVerified;
    /**
     * True after a code was sent for the current page, which makes update show the code field and
     * bindEmail submit instead of asking for another code.
     */
    private boolean mVcodeGot;

    /**
     * Account loaded in onCreate; its email fills the pages and is replaced after a successful
     * change.
     */
    private final SUserAcc mUserAcc = new SUserAcc();
    private STipTextView mTipView;
    private SWaitingWindow mWaitingWindow;

    /**
     * Holds the one pending delay; each done handler removes the previous runnable before posting,
     * and onDestroy removes it too.
     */
    private SHandler mHandler;
    /**
     * Set while a done label is shown, so clicks on the step button are dropped until the delay
     * advances the step.
     */
    private boolean mUiDelaying;
    // Moves the page on to the next step once the delay after a finished request has passed
    private final Runnable mRunnableUiDelay = new Runnable() {
        @Override
        public void run() {
            // Trace for an account with an email, flags as (modifying, verified, code sent):
            // (false,false,false) becomes (true,false,false), after the first code
            // (true,false,true), after verification (true,true,false), after the second code
            // (true,true,true), and the next run finishes the page.
            if (mModifyingEmail) {
                if (mEmailVerified) {
                    if (mVcodeGot) {
                        finish();
                        return;
                    } else {
                        mVcodeGot = true;
                    }
                } else {
                    if (mVcodeGot) {
                        mEmailVerified = true;
                        mVcodeGot = false;
                    } else {
                        mVcodeGot = true;
                    }
                }
            } else {
                mModifyingEmail = true;
            }
            update();
            // Cleared only after update, so the next click acts on the new step; the finishing
            // path returns before this and leaves it set.
            mUiDelaying = false;
        }
    };

    // Entry points for the click listeners set up in onCreate
    public static void onBackClick(SModifyEmailActivity activity, View view) {
        activity.onBackClick(view);
    }

    public static void onBindClick(SModifyEmailActivity activity, View view) {
        activity.onBindClick(view);
    }

    private static void log(String text) {
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onBindClick(View view) {
        // Drops clicks during the done delay so a step's request is not sent again before the page
        // advances.
        if (mUiDelaying) {
            return;
        }

        bindEmail();
    }

    /**
     * Opens this page from the given activity with a slide-in from the right; a null caller does
     * nothing.
     */
    public static void startActivityForResult(SActivityBase activity) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, SModifyEmailActivity.class);
        activity.startActivityForResult(intent, null);
        activity.overridePendingTransition(R.anim.anim_activity_in_from_right, R.anim.anim_activity_stay_put);
    }

    /**
     * Shows one of the three page layouts for the current flags and labels the step button with
     * the action the next click performs.
     */
    private void update() {
        int stepRid;
        if (!mModifyingEmail) {
            findViewById(R.id.slib_meml_lay_page0).setVisibility(View.VISIBLE);
            findViewById(R.id.slib_meml_lay_page1).setVisibility(View.GONE);
            findViewById(R.id.slib_meml_lay_page2).setVisibility(View.GONE);
            TextView tv = findViewById(R.id.slib_meml_tv_cur_email);
            tv.setText(mUserAcc.email);
            stepRid = R.string.slib_login_modify_bind_email;
        } else if (mEmailVerified) {
            findViewById(R.id.slib_meml_lay_page0).setVisibility(View.GONE);
            findViewById(R.id.slib_meml_lay_page1).setVisibility(View.GONE);
            findViewById(R.id.slib_meml_lay_page2).setVisibility(View.VISIBLE);
            // On the new-email page the code row appears only after a code was sent; before that
            // the button asks for a code and focus goes to the new-email field.
            if (mVcodeGot) {
                findViewById(R.id.slib_meml_lay_new_vcode).setVisibility(View.VISIBLE);
                stepRid = R.string.slib_login_modify_bind_email;
            } else {
                findViewById(R.id.slib_meml_lay_new_vcode).setVisibility(View.GONE);
                stepRid = R.string.slib_login_get_vcode;
                EditText et = findViewById(R.id.slib_meml_ste_new_email);
                et.requestFocus();
            }
        } else {
            findViewById(R.id.slib_meml_lay_page0).setVisibility(View.GONE);
            findViewById(R.id.slib_meml_lay_page1).setVisibility(View.VISIBLE);
            findViewById(R.id.slib_meml_lay_page2).setVisibility(View.GONE);
            if (mVcodeGot) {
                findViewById(R.id.slib_meml_lay_vcode).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.slib_meml_lay_vcode).setVisibility(View.GONE);
            }
            TextView tv = findViewById(R.id.slib_meml_tv_email);
            tv.setText(mUserAcc.email);
            stepRid = R.string.slib_login_verify_email;
        }
        String step = getString(stepRid);
        TextView tb = findViewById(R.id.slib_meml_stb_modify_email);
        tb.setText(step);
    }

    /**
     * Refreshes the account through SLoginApi.updateUserInfo; on success the flags are reset from
     * whatever email mUserAcc then holds and the page is redrawn, while errors leave the page as
     * it is.
     */
    private void updateInfo() {
        SLoginApi.updateUserInfo(SModifyEmailActivity.this, mUserAcc, new SLoginApi.EventHandler() {
            @Override
            public void onDone(String msg) {
                // A null or empty email goes straight to the new-email page; otherwise the summary
                // page shows.
                mModifyingEmail = mUserAcc.email == null || mUserAcc.email.isEmpty();
                mEmailVerified = mUserAcc.email == null || mUserAcc.email.isEmpty();
                update();
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    /**
     * Chooses the request for the current step. On the summary page it only schedules the move to
     * the check page after 20 ms; otherwise it submits the code when one was sent, or asks for a
     * code.
     */
    private void bindEmail() {
        if (mModifyingEmail) {
            String email = null;
            boolean isRegister = false;
            if (mEmailVerified) {
                if (mVcodeGot) {
                    modifyEmail();
                    return;
                }
            } else {
                if (mVcodeGot) {
                    verifyEmail();
                    return;
                }

                // When checking the current email, the code goes to the stored address with the
                // register flag set; on the new-email page, email stays null so getVcode reads the
                // input field.
                isRegister = true;
                email = mUserAcc.email;
            }

            getVcode(email, isRegister);
        } else {
            mHandler = new SHandler();
            mHandler.postDelayed(mRunnableUiDelay, 20);
        }
    }

    /**
     * Shows the sent label, blocks clicks, and replaces any pending step change with one due in
     * 2000 ms that reveals the code row.
     */
    private void getVcodeDone() {
        mUiDelaying = true;
        TextView stbModifyEmail = findViewById(R.id.slib_meml_stb_modify_email);
        stbModifyEmail.setText(getString(R.string.slib_login_get_vcode_done));
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableUiDelay);
            mHandler = null;
        }
        mHandler = new SHandler();
        mHandler.postDelayed(mRunnableUiDelay, 2000);
    }

    /**
     * Same delay pattern; the runnable then marks the email verified and clears mVcodeGot, so the
     * new-email page first asks for a fresh code.
     */
    private void verifyEmailDone() {
        mUiDelaying = true;
        TextView stbModifyEmail = findViewById(R.id.slib_meml_stb_modify_email);
        stbModifyEmail.setText(getString(R.string.slib_login_verify_email_done));
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableUiDelay);
            mHandler = null;
        }
        mHandler = new SHandler();
        mHandler.postDelayed(mRunnableUiDelay, 2000);
    }

    /**
     * Stores the address sent in modifyEmail in the local account and saves it before scheduling
     * the runnable, whose next run closes the page.
     */
    private void modifyEmailDone() {
        mUiDelaying = true;
        TextView stbModifyEmail = findViewById(R.id.slib_meml_stb_modify_email);
        stbModifyEmail.setText(getString(R.string.slib_login_bind_email_done));
        mUserAcc.email = mNewEmail;
        mUserAcc.save();
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableUiDelay);
            mHandler = null;
        }
        mHandler = new SHandler();
        mHandler.postDelayed(mRunnableUiDelay, 2000);
    }

    /**
     * Sends a code request for email, or for the new-email field when email is null; an empty
     * field only takes focus and nothing is sent. mVcodeGot and mUiDelaying are cleared first, and
     * the waiting window opened after the call is closed by either callback.
     */
    private void getVcode(String email, boolean isRegister) {
        if (email == null) {
            EditText et = findViewById(R.id.slib_meml_ste_new_email);
            email = et.getText().toString();
            if (email.isEmpty()) {
                et.requestFocus();
                return;
            }
        }

        mVcodeGot = false;
        mUiDelaying = false;
        TextView stbModifyEmail = findViewById(R.id.slib_meml_stb_modify_email);
        stbModifyEmail.setText(getString(R.string.slib_login_getting_vcode));
        SLoginApi.getVcode(SModifyEmailActivity.this, email, isRegister, new SLoginApi.EventHandler() {
            @Override
            public void onDone(String msg) {
                getVcodeDone();
                mWaitingWindow.close();
            }

            @Override
            public void onError(int code, String msg) {
                mWaitingWindow.close();
                TextView stbModifyEmail = findViewById(R.id.slib_meml_stb_modify_email);
                stbModifyEmail.setText(getString(R.string.slib_login_get_vcode));
                // An error code with no message resource (0) falls back to the generic
                // send-failure text; the code and message are passed along as detail.
                int rid = SLoginApi.getErrorMsgRes(code);
                if (rid == 0) {
                    rid = R.string.slib_login_get_vcode_fail;
                }
                SLoginApi.showError(SModifyEmailActivity.this, mTipView, rid, code+":"+msg);
            }
        });
        String waitMsg = getString(R.string.slib_plase_wait);
        mWaitingWindow.open(SModifyEmailActivity.this, waitMsg);
    }

    /**
     * New address read in modifyEmail and kept for modifyEmailDone, which stores it in the
     * account.
     */
    private String mNewEmail;

    /**
     * Checks the current email with the code typed on the check page; an empty code takes focus
     * and shows the empty-code error without sending anything.
     */
    private void verifyEmail() {
        EditText et = findViewById(R.id.slib_meml_ste_vcode);
        String vcode = et.getText().toString();
        if (vcode.isEmpty()) {
            et.requestFocus();
            SLoginApi.showError(SModifyEmailActivity.this, mTipView, R.string.slib_login_vcode_empty, "vcode:"+vcode);
            return;
        }

        TextView stbModifyEmail = findViewById(R.id.slib_meml_stb_modify_email);
        stbModifyEmail.setText(getString(R.string.slib_login_verifying_email));
        SLoginApi.verifyEmail(SModifyEmailActivity.this, mUserAcc, vcode, new SLoginApi.EventHandler() {
            @Override
            public void onDone(String msg) {
                verifyEmailDone();
                mWaitingWindow.close();
            }

            @Override
            public void onError(int code, String msg) {
                mWaitingWindow.close();
                TextView stbModifyEmail = findViewById(R.id.slib_meml_stb_modify_email);
                stbModifyEmail.setText(getString(R.string.slib_login_verify_email));
                int rid = SLoginApi.getErrorMsgRes(code);
                if (rid == 0) {
                    rid = R.string.slib_login_verify_email_fail;
                }
                SLoginApi.showError(SModifyEmailActivity.this, mTipView, rid, code+":"+msg);
            }
        });
        String waitMsg = getString(R.string.slib_plase_wait);
        mWaitingWindow.open(SModifyEmailActivity.this, waitMsg);
    }

    /**
     * Sends the new address with its code; either empty field takes focus and stops, but only an
     * empty code also shows an error.
     */
    private void modifyEmail() {
        EditText et = findViewById(R.id.slib_meml_ste_new_email);
        mNewEmail = et.getText().toString();
        if (mNewEmail.isEmpty()) {
            et.requestFocus();
            return;
        }

        et = findViewById(R.id.slib_meml_ste_new_vcode);
        String vcode = et.getText().toString();
        if (vcode.isEmpty()) {
            et.requestFocus();
            SLoginApi.showError(SModifyEmailActivity.this, mTipView, R.string.slib_login_vcode_empty, "vcode:"+vcode);
            return;
        }

        TextView stbModifyEmail = findViewById(R.id.slib_meml_stb_modify_email);
        stbModifyEmail.setText(getString(R.string.slib_login_binding_email));
        SLoginApi.modifyEmail(SModifyEmailActivity.this, mUserAcc, mNewEmail, vcode, new SLoginApi.EventHandler() {
            @Override
            public void onDone(String msg) {
                modifyEmailDone();
                mWaitingWindow.close();
            }

            @Override
            public void onError(int code, String msg) {
                mWaitingWindow.close();
                TextView stbModifyEmail = findViewById(R.id.slib_meml_stb_modify_email);
                // The label returns to the change action, so the next click retries modifyEmail
                // with the same fields.
                stbModifyEmail.setText(getString(R.string.slib_login_modify_bind_email));
                int rid = SLoginApi.getErrorMsgRes(code);
                if (rid == 0) {
                    rid = R.string.slib_login_bind_email_fail;
                }
                SLoginApi.showError(SModifyEmailActivity.this, mTipView, rid, code+":"+msg);
            }
        });
        String waitMsg = getString(R.string.slib_plase_wait);
        mWaitingWindow.open(SModifyEmailActivity.this, waitMsg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The protection layout id is stored before the base onCreate runs.
        passwordProtectLayResId = R.id.slib_meml_lay_password_protect;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_modify_email);

        mUserAcc.load();
        // Starts the refresh, whose success callback may later reset the flags set just below.
        updateInfo();

        mModifyingEmail = mUserAcc.email == null || mUserAcc.email.isEmpty();
        mEmailVerified = mUserAcc.email == null || mUserAcc.email.isEmpty();
        mVcodeGot = false;

        ViewGroup vgFrame = findViewById(R.id.slib_meml_lay_frame);

        mWaitingWindow = new SWaitingWindow(vgFrame, 1);

        mTipView = findViewById(R.id.slib_meml_stv_err);

        // A missing id or token means no signed-in account: the page closes before any click
        // listener is attached.
        if (mUserAcc.id <= 0 || mUserAcc.token == null || mUserAcc.token.isEmpty()) {
            finish();
            return;
        }

        View ib = findViewById(R.id.slib_meml_sib_back);
        ib.setOnClickListener(new ModifyEmailClickListener(this, 0));
        TextView tv = findViewById(R.id.slib_meml_stb_modify_email);
        tv.setOnClickListener(new ModifyEmailClickListener(this, 1));

        // No other result is set in this class, so the caller receives this one whatever the
        // outcome.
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
        // Redraws on every resume so the visible page matches the flags.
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
        // Removes a pending step change so it cannot call update or finish after the page is
        // destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableUiDelay);
            mHandler = null;
        }
        super.onDestroy();
    }
}
