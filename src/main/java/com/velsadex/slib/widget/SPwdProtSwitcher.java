/*
 * Binds a two-sided image switcher to the stored password-protection setting: update shows side B
 * when protection is needed and side A otherwise. Toggling a side starts a password activity. When
 * the loaded account lacks a positive id or an email, a prompt is shown first. The activity result
 * flips the setting and resyncs the switcher. setHost must be called first, because a toggle
 * without a host starts nothing.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SPasswordActivity;
import com.velsadex.slib.activity.SResultCallback;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.info.SUserAcc;

public final class SPwdProtSwitcher extends SImageSwitcher {
    private static final String TAG = "SPwdProtSwitcher";
    private static final boolean DEBUG = false;

    /**
     * Called after a password activity result has been handled and the switcher updated.
     */
    public interface EventHandler {
        void onUpdated();
    }

    private SActivityBase mHost;
    private EventHandler mEventHandler;
    private SPromptWindow mPromptWindow;

    /**
     * One callback instance is passed to every password activity start, so all results arrive in
     * handlePasswordActivityResult.
     */
    private final SResultCallback mResultCallback = this::handlePasswordActivityResult;

    public SPwdProtSwitcher(Context context) {
        this(context, null);
    }

    public SPwdProtSwitcher(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SPwdProtSwitcher(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnSideChangedListener(this::handleSideToggled);
    }

    private static void log(String msg) {
    }

    /**
     * The reported side is negated before use: a true flag leads to a password check, and a false
     * one leads to setting a new password.
     */
    void handleSideToggled(boolean isSideB) {
        togglePasswordProtection(!isSideB);
    }

    /**
     * ANSWER_BUTTON1 is the OK slot set up in togglePasswordProtection. Any other answer,
     * including a close without a button, just restores the switcher from the stored setting.
     */
    void handleSetPasswordResult(int answer) {
        if (answer == SPromptWindow.ANSWER_BUTTON1) {
            SPasswordActivity.startSetPassword(mHost, mResultCallback);
        }
        else {
            update();
        }
    }

    /**
     * Result code 1 flips the stored flag: with protection on, toSideB is false and protection is
     * turned off, and the reverse when it is off. Other codes leave the flag unchanged, so update
     * moves the switcher back to the stored side.
     */
    void handlePasswordActivityResult(int resultCode, Intent data) {
        log("resultCode: " + resultCode);
        if (resultCode == 1) {
            boolean toSideB = !SConfigsBase.needPasswordProtection();
            log("on " + !toSideB);
            SConfigsBase.setPasswordProtection(toSideB, true);
        }
        update();
        if (mEventHandler != null)
            mEventHandler.onUpdated();
    }

    private void togglePasswordProtection(boolean toSideB) {
        if (mHost != null) {
            if (toSideB) {
                SUserAcc acc = new SUserAcc();
                acc.load();
                if (acc.id > 0 && !acc.email.isEmpty()) {
                    SPasswordActivity.startSetPassword(mHost, mResultCallback);
                }
                else {
                    // The prompt is created once and reused for later toggles.
                    if (mPromptWindow == null)
                        mPromptWindow = new SPromptWindow(mHost);

                    mPromptWindow.setupButtons(mHost.getString(R.string.slib_ok), SPromptWindow.BUTTON_HIGHLIGHT,
                            mHost.getString(R.string.slib_cancel), SPromptWindow.BUTTON_DIMMED);
                    mPromptWindow.setOnWindowClosed(this::handleSetPasswordResult);
                    mPromptWindow.open(SPromptWindow.TYPE_SIMPLE, mHost.getString(R.string.slib_password_protection), mHost.getString(R.string.slib_possword_notify));
                }
            }
            else {
                SPasswordActivity.startSetCheckPassword(mHost, mResultCallback);
            }
        }
    }

    /**
     * Reports true while the prompt is showing, so the caller can consume the back press; the
     * prompt itself stays open.
     */
    public boolean onBackPressed() {
        return (mPromptWindow != null && mPromptWindow.isShowing());
    }

    public void setHost(SActivityBase host, EventHandler eventHandler) {
        mHost = host;
        mEventHandler = eventHandler;
    }

    public void update() {
        if (SConfigsBase.needPasswordProtection()) {
            setToSideB();
        }
        else {
            setToSideA();
        }
    }
}
