/*
 * Runs a six-digit PIN pad that either checks the typed code against the stored password or
 * collects a new one. The request code that its static starters put in the intent decides which.
 * parseIntentExtra turns that code into a title and a target: the stored password for checks,
 * nothing for a new code, and the first entry for the repeat screen. Setting a password chains
 * screens: an optional check opens the create screen, which opens the repeat screen. A matching
 * repeat saves the create screen's input and finishes it with OK, and the check screen passes that
 * on to its own caller.
 */
package com.velsadex.slib.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.android.SVibrate;
import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.login.SFindLocalPwdActivity;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SImageSwitcher;

import java.util.ArrayList;
import java.util.List;

public class SPasswordActivity extends SActivityBase implements SIgnoreResumeCheck {
    private static final String TAG = "SPasswordActivity";
    private static final boolean DEBUG = false;

    /**
     * Request codes carried in EXTRA_PASSWORD_REQUEST. Any other value, including 0 when the extra
     * is missing, takes parseIntentExtra's default branch and gets the stored password as its
     * target.
     */
    private static final int REQUEST_CHECK_PASSWORD = 10010;
    private static final int REQUEST_CHECK_BEFORE_SET = 10011;
    private static final int REQUEST_SET_PASSWORD = 10012;
    private static final int REQUEST_REPEAT_PASSWORD = 10013;

    private static final String EXTRA_PASSWORD_REQUEST = "EXTRA_PASSWORD_REQUEST";
    private static final String EXTRA_PASSWORD_INPUT = "EXTRA_PASSWORD_INPUT";
    private static final String EXTRA_PASSWORD_ONLY_CHECK = "EXTRA_PASSWORD_ONLY_CHECK";

    private int mRequest;

    /**
     * mInput holds the digits typed so far, zero to six with one dot each. mTargetInput is what
     * they must equal, and an empty target accepts any input.
     */
    private String mTitle = "";
    private String mInput = "";
    private String mTargetInput = "";
    /**
     * Read only for REQUEST_CHECK_BEFORE_SET: true finishes with OK after a match, while false
     * opens the create screen instead.
     */
    private boolean mOnlyCheck = false;

    /**
     * One dot view per digit. The array length caps input at six digits, and dot i is shown while
     * i is less than mInput's length.
     */
    private static final int[] DOT_V_ID = {
            R.id.slib_pwa_dot_1,
            R.id.slib_pwa_dot_2,
            R.id.slib_pwa_dot_3,
            R.id.slib_pwa_dot_4,
            R.id.slib_pwa_dot_5,
            R.id.slib_pwa_dot_6,
    };

    /**
     * The one current dot animation. Each play method cancels it before building a new one, and
     * its end listener sets it back to null.
     */
    private AnimatorSet mAnimatorSet;

    /**
     * True from the start of playErrorAnim until its animation ends, and inputDigit ignores every
     * press while it is set.
     */
    private boolean mErrorAnimPlaying = false;

    private SHandler mHandler;
    /**
     * Runs 300 ms after playErrorAnim to start the set it prepared. It then drops the handler, so
     * onPause does not try to remove a callback that has already run.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAnimatorSet != null) {
                mAnimatorSet.start();
                mHandler = null;
            }
        }
    };

    private static void log(String content) {
    }

    /**
     * With no extras, every field keeps its default. The repeat screen gets the create screen's
     * input as its target, so typing 123456 there matches only if 123456 was entered before.
     */
    private void parseIntentExtra() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mRequest = bundle.getInt(EXTRA_PASSWORD_REQUEST, 0);
            mOnlyCheck = bundle.getBoolean(EXTRA_PASSWORD_ONLY_CHECK, false);
            switch (mRequest) {
                case REQUEST_SET_PASSWORD:
                    mTitle = getString(R.string.slib_create_password);
                    mTargetInput = "";
                    break;
                case REQUEST_REPEAT_PASSWORD:
                    mTitle = getString(R.string.slib_repeat_password);
                    mTargetInput = bundle.getString(EXTRA_PASSWORD_INPUT, "");
                    break;
                default:
                    mTitle = getString(R.string.slib_input_password);
                    mTargetInput = SConfigsBase.getPassword();
                    break;
            }
        }
    }

    /**
     * Opens a check against the stored password. onResume finishes it at once with OK when the
     * stored password is empty.
     */
    public static void startCheckPassword(SActivityBase context, SResultCallback handler) {
        if (context != null) {
            Intent intent = new Intent(context, SPasswordActivity.class);
            intent.putExtra(EXTRA_PASSWORD_REQUEST, REQUEST_CHECK_PASSWORD);
            context.startActivityForResult(intent, handler);
            context.overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_stay_put);
        }
    }

    /**
     * Opens a check that only confirms the current password and returns OK, without going on to
     * create a new one.
     */
    public static void startSetCheckPassword(SActivityBase context, SResultCallback handler) {
        if (context != null) {
            Intent intent = new Intent(context, SPasswordActivity.class);
            intent.putExtra(EXTRA_PASSWORD_REQUEST, REQUEST_CHECK_BEFORE_SET);
            intent.putExtra(EXTRA_PASSWORD_ONLY_CHECK, true);
            context.startActivityForResult(intent, handler);
            context.overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_stay_put);
        }
    }

    /**
     * Confirms the current password first and then opens the create screen. Its result comes back
     * through onCheckResult.
     */
    public static void startSetPassword(SActivityBase context, SResultCallback handler) {
        if (context != null) {
            Intent intent = new Intent(context, SPasswordActivity.class);
            intent.putExtra(EXTRA_PASSWORD_REQUEST, REQUEST_CHECK_BEFORE_SET);
            intent.putExtra(EXTRA_PASSWORD_ONLY_CHECK, false);
            context.startActivityForResult(intent, handler);
            context.overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_stay_put);
        }
    }

    /**
     * Opens the create screen directly, with no check of the current password.
     */
    public static void goSetPassword(SActivityBase context, SResultCallback handler) {
        if (context != null) {
            Intent intent = new Intent(context, SPasswordActivity.class);
            intent.putExtra(EXTRA_PASSWORD_REQUEST, REQUEST_SET_PASSWORD);
            context.startActivityForResult(intent, handler);
            context.overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_stay_put);
        }
    }

    /**
     * Called from the create screen with its input, and the callback runs against that screen.
     * When the repeat returns OK, it saves the screen's mInput as the new password and finishes it
     * with OK. Any other result leaves the create screen open.
     */
    private static void goRepeatPassword(SPasswordActivity context, String input) {
        if (context != null) {
            Intent intent = new Intent(context, SPasswordActivity.class);
            intent.putExtra(EXTRA_PASSWORD_REQUEST, REQUEST_REPEAT_PASSWORD);
            intent.putExtra(EXTRA_PASSWORD_INPUT, input);
            context.startActivityForResult(intent, (resultCode, body) -> {
                if (resultCode == RESULT_CODE_OK) {
                    SConfigsBase.setPassword(context.mInput);
                    context.setResult(RESULT_CODE_OK); //PASSWORD MATCHED OK
                    context.finish();
                }
            });
            context.overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_stay_put);
        }
    }

    /**
     * Passes the create screen's result code on to this check screen's caller, then closes this
     * screen.
     */
    private void onCheckResult(int resultCode, Intent body) {
        setResult(resultCode);
        finish();
    }

    /**
     * Must run after a digit is appended, so mInput.length() - 1 is the new digit's dot. With
     * input 12 it grows dot index 1 from 0.1 to full size over 150 ms.
     */
    private void playEnterAnim() {
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
        final View vTarget = findViewById(DOT_V_ID[mInput.length() - 1]);
        vTarget.setBackgroundResource(R.drawable.xml_dot8_w);
        vTarget.setVisibility(View.VISIBLE);
        mAnimatorSet = new AnimatorSet();
        List<Animator> animatorList = new ArrayList<>();
        ObjectAnimator scaleXAnim = new ObjectAnimator();
        scaleXAnim.setTarget(vTarget);
        scaleXAnim.setPropertyName("scaleX");
        scaleXAnim.setFloatValues(0.1f, 1f);
        animatorList.add(scaleXAnim);
        ObjectAnimator scaleYAnim = new ObjectAnimator();
        scaleYAnim.setTarget(vTarget);
        scaleYAnim.setPropertyName("scaleY");
        scaleYAnim.setFloatValues(0.1f, 1f);
        animatorList.add(scaleYAnim);
        mAnimatorSet.setInterpolator(new DecelerateInterpolator(1.5f));
        mAnimatorSet.setDuration(150);
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mAnimatorSet = null;
            }
        });
        mAnimatorSet.playTogether(animatorList);
        mAnimatorSet.start();
    }

    /**
     * Dots for typed digits switch to the circle background and shrink, and unused dots are
     * hidden. The set is not started here but 300 ms later through mHandler and mRunnable. When it
     * ends, the input is cleared and updateDots hides every dot, which lets inputDigit accept
     * digits again.
     */
    private void playErrorAnim() {
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }

        mErrorAnimPlaying = true;
        mAnimatorSet = new AnimatorSet();

        List<Animator> animatorList = new ArrayList<>();
        for (int i = 0; i < DOT_V_ID.length; i++) {
            View vTarget = findViewById(DOT_V_ID[i]);
            if (i < mInput.length()) {
                vTarget.setBackgroundResource(R.drawable.xml_circle8_w);
                vTarget.setVisibility(View.VISIBLE);
                ObjectAnimator scaleXAnim = new ObjectAnimator();
                scaleXAnim.setTarget(vTarget);
                scaleXAnim.setPropertyName("scaleX");
                scaleXAnim.setFloatValues(1.0f, 0.1f);
                animatorList.add(scaleXAnim);
                ObjectAnimator scaleYAnim = new ObjectAnimator();
                scaleYAnim.setTarget(vTarget);
                scaleYAnim.setPropertyName("scaleY");
                scaleYAnim.setFloatValues(1.0f, 0.1f);
                animatorList.add(scaleYAnim);
            } else {
                vTarget.setVisibility(View.INVISIBLE);
            }
        }
        mAnimatorSet.setInterpolator(new DecelerateInterpolator(1.5f));
        mAnimatorSet.setDuration(150);
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mAnimatorSet = null;
                mErrorAnimPlaying = false;
                mInput = "";
                updateDots();
            }
        });
        mAnimatorSet.playTogether(animatorList);
        mHandler = new SHandler();
        mHandler.postDelayed(mRunnable, 300);
    }

    /**
     * Must run after the last digit is removed, so mInput.length() indexes the dot that just lost
     * its digit. When 123 becomes 12, it shrinks dot index 2 and hides it at the end.
     */
    private void playExitAnim() {
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
        final View vTarget = findViewById(DOT_V_ID[mInput.length()]);
        vTarget.setVisibility(View.VISIBLE);
        mAnimatorSet = new AnimatorSet();
        List<Animator> animatorList = new ArrayList<>();
        ObjectAnimator scaleXAnim = new ObjectAnimator();
        scaleXAnim.setTarget(vTarget);
        scaleXAnim.setPropertyName("scaleX");
        scaleXAnim.setFloatValues(1.0f, 0.1f);
        animatorList.add(scaleXAnim);
        ObjectAnimator scaleYAnim = new ObjectAnimator();
        scaleYAnim.setTarget(vTarget);
        scaleYAnim.setPropertyName("scaleY");
        scaleYAnim.setFloatValues(1.0f, 0.1f);
        animatorList.add(scaleYAnim);
        mAnimatorSet.setInterpolator(new DecelerateInterpolator(1.5f));
        mAnimatorSet.setDuration(150);
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mAnimatorSet = null;
                vTarget.setVisibility(View.INVISIBLE);
            }
        });
        mAnimatorSet.playTogether(animatorList);
        mAnimatorSet.start();
    }

    /**
     * Redraws the dots with no animation: the first mInput.length() get the dot background and are
     * shown, and the rest are hidden.
     */
    private void updateDots() {
        for (int i = 0; i < DOT_V_ID.length; i++) {
            View vTarget = findViewById(DOT_V_ID[i]);
            if (i < mInput.length()) {
                vTarget.setBackgroundResource(R.drawable.xml_dot8_w);
                vTarget.setVisibility(View.VISIBLE);
            } else {
                vTarget.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * With an empty target any input passes, even an empty one; otherwise an empty input is
     * ignored. A match is routed by request code. A mismatch adds a long vibration after the short
     * tap vibration and plays the error animation.
     */
    private void check() {
        if (mInput.isEmpty() && !mTargetInput.isEmpty()) return;
        if (SConfigsBase.isPasswordVibrationOn()) SVibrate.vibrate(this, SVibrate.SHORT_VIB);
        if (mTargetInput.isEmpty() || mInput.equals(mTargetInput)) {
            switch (mRequest) {
                case REQUEST_SET_PASSWORD:
                    // The create screen stays open under the repeat screen, which closes it
                    // through goRepeatPassword's callback.
                    goRepeatPassword(this, mInput);
                    return;
                case REQUEST_CHECK_BEFORE_SET:
                    // onlyCheck is true when the screen comes from startSetCheckPassword and false
                    // when it comes from startSetPassword.
                    if (mOnlyCheck) {
                        setResult(RESULT_CODE_OK);
                        finish();
                    } else {
                        goSetPassword(this, this::onCheckResult);
                    }
                    return;
                case REQUEST_CHECK_PASSWORD:
                case REQUEST_REPEAT_PASSWORD:
                    setResult(RESULT_CODE_OK); //PASSWORD MATCHED OK
                    finish();
                    return;
            }
        } else {
            if (SConfigsBase.isPasswordVibrationOn()) SVibrate.vibrate(this, SVibrate.LONG_VIB);
            playErrorAnim();
        }
    }

    /**
     * A negative digit deletes the last one, and 0 to 9 appends while fewer than six are typed;
     * anything else changes nothing. The short vibration fires before these tests, so ignored
     * presses still vibrate.
     */
    private void inputDigit(int digit) {
        if (mErrorAnimPlaying) return;

        if (SConfigsBase.isPasswordVibrationOn()) SVibrate.vibrate(this, SVibrate.SHORT_VIB);
        if (digit < 0 && mInput.length() > 0) {
            mInput = mInput.substring(0, mInput.length() - 1);
            playExitAnim();
        } else if (digit >=0 && digit <= 9 && mInput.length() < 6) {
            mInput += digit;
            playEnterAnim();
        }
    }

    /**
     * A plain check reports RESULT_CODE_SPX_PASSWORD_CANCEL and every other request reports
     * RESULT_CODE_CLOSE, the same defaults that onResume sets.
     */
    private void onBackClick(View v) {
        setResult(mRequest == REQUEST_CHECK_PASSWORD ? RESULT_CODE_SPX_PASSWORD_CANCEL : RESULT_CODE_CLOSE);
        finish();
    }

    private void onCheckClick(View v) {
        check();
    }

    private void onDigit0Click(View v) {
        inputDigit(0);
    }

    private void onDigit1Click(View v) {
        inputDigit(1);
    }

    private void onDigit2Click(View v) {
        inputDigit(2);
    }

    private void onDigit3Click(View v) {
        inputDigit(3);
    }

    private void onDigit4Click(View v) {
        inputDigit(4);
    }

    private void onDigit5Click(View v) {
        inputDigit(5);
    }

    private void onDigit6Click(View v) {
        inputDigit(6);
    }

    private void onDigit7Click(View v) {
        inputDigit(7);
    }

    private void onDigit8Click(View v) {
        inputDigit(8);
    }

    private void onDigit9Click(View v) {
        inputDigit(9);
    }

    private void onDeleteClick(View v) {
        inputDigit(-1);
    }

    private void onForgetClick(View v) {
        SFindLocalPwdActivity.startActivityForResult(this);
    }

    /**
     * Side A means vibration off and side B means on. A short vibration confirms turning it on.
     */
    private void onVibrationToggled(boolean isSideA) {
        SConfigsBase.setPasswordVibrationOn(!isSideA);
        if (!isSideA) SVibrate.vibrate(this, SVibrate.SHORT_VIB);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        log("PASS onCreate");

        // Set, like the translucent status bar, before super.onCreate, so both are already in
        // place while the base onCreate runs.
        isPasswordActivity = true;

        SScreen.setTranslucentStatusBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_password);

        parseIntentExtra();

        findViewById(R.id.slib_pwa_sib_back).setOnClickListener(this::onBackClick);
        findViewById(R.id.slib_pwa_sib_check).setOnClickListener(this::onCheckClick);
        findViewById(R.id.slib_pwa_stb_0).setOnClickListener(this::onDigit0Click);
        findViewById(R.id.slib_pwa_stb_1).setOnClickListener(this::onDigit1Click);
        findViewById(R.id.slib_pwa_stb_2).setOnClickListener(this::onDigit2Click);
        findViewById(R.id.slib_pwa_stb_3).setOnClickListener(this::onDigit3Click);
        findViewById(R.id.slib_pwa_stb_4).setOnClickListener(this::onDigit4Click);
        findViewById(R.id.slib_pwa_stb_5).setOnClickListener(this::onDigit5Click);
        findViewById(R.id.slib_pwa_stb_6).setOnClickListener(this::onDigit6Click);
        findViewById(R.id.slib_pwa_stb_7).setOnClickListener(this::onDigit7Click);
        findViewById(R.id.slib_pwa_stb_8).setOnClickListener(this::onDigit8Click);
        findViewById(R.id.slib_pwa_stb_9).setOnClickListener(this::onDigit9Click);
        findViewById(R.id.slib_pwa_stb_del).setOnClickListener(this::onDeleteClick);
        SImageSwitcher sisVib = findViewById(R.id.slib_pwa_sis_vib);
        sisVib.setOnSideChangedListener(this::onVibrationToggled);
    }

    @Override
    public void onResume() {
        log("PASS onResume");

        super.onResume();
        setupSystemBars(this, R.id.slib_pwa_lay_status_bar, 0);
        View vForget = findViewById(R.id.slib_pwa_stb_forget);
        // The forget button is offered only on a plain check, and only when the loaded account has
        // a positive id and a non-empty email.
        if (mRequest == REQUEST_CHECK_PASSWORD) {
            SUserAcc acc = new SUserAcc();
            acc.load();
            if (acc.id > 0 && !acc.email.isEmpty()) {
                vForget.setVisibility(View.VISIBLE);
            } else {
                vForget.setVisibility(View.GONE);
            }
            // Default results for leaving without a match, such as by the system back key. check()
            // and onBackClick overwrite them.
            setResult(RESULT_CODE_SPX_PASSWORD_CANCEL);
        } else {
            vForget.setVisibility(View.GONE);
            setResult(RESULT_CODE_CLOSE);
        }

        vForget.setOnClickListener(this::onForgetClick);

        log(mTargetInput);

        // With no stored password, a check passes at once with 1. A check before setting goes
        // through check(), which accepts the empty input and either returns 1 or opens the create
        // screen; not once the create screen's result has finished this one.
        if (mTargetInput.isEmpty()) {
            if (mRequest == REQUEST_CHECK_PASSWORD) {
                setResult(RESULT_CODE_OK); //NO PASSWORD
                finish();
            } else if (mRequest == REQUEST_CHECK_BEFORE_SET && !isFinishing()) {
                check(); //GO TO SET PASSWORD
            }
        }

        TextView tvTitle = findViewById(R.id.slib_pwa_tv_title);
        tvTitle.setText(mTitle);
        // Reset on each resume so digit presses are accepted again after returning to this screen.
        // mInput is kept, so the dots for digits already typed are redrawn.
        mErrorAnimPlaying = false;
        updateDots();

        // Side B stands for vibration on, matching onVibrationToggled.
        SImageSwitcher sisVib = findViewById(R.id.slib_pwa_sis_vib);
        if (SConfigsBase.isPasswordVibrationOn()) {
            sisVib.setToSideB();
        } else {
            sisVib.setToSideA();
        }
    }

    @Override
    public void onPause() {
        log("PASS onPause");

        super.onPause();
        // Stops any dot animation and removes a delayed error start that has not run yet, so it
        // cannot fire while the screen is paused. The fade-out transition pairs with the fade-in
        // used by the starters.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }
        overridePendingTransition(R.anim.anim_activity_stay_put, R.anim.anim_activity_fade_out);
    }
}
