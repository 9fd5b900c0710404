/*
 * Base activity that, in onCreate, loads screen and config state, builds the HTTP and core API
 * clients from the app's API prefix and registers a result launcher; each onResume then runs a
 * chain of checks (splash, password, notification permission) before handing off to the ad and pay
 * controllers. It tells in-app navigation apart from returns from outside by writing the package
 * name under EXTRA_START_ACTIVITY_FROM into every intent it starts and into its own intent, which
 * parseIntentExtra reads into mStartFromInsider and then removes. mPauseFromInsider, set on
 * starting activities or finishing, keeps onPause from raising the password cover. Flags read in
 * onCreate, such as fullscreen and keepScreenOn, only take effect if a subclass sets them before
 * calling super.onCreate.
 */
package com.velsadex.slib.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import com.velsadex.slib.R;
import com.velsadex.slib.android.SBuild;
import com.velsadex.slib.android.SNotification;
import com.velsadex.slib.android.SNotifySounds;
import com.velsadex.slib.business.SAdController;
import com.velsadex.slib.business.SPayController;
import com.velsadex.slib.business.SShopItem;
import com.velsadex.slib.core.SCoreApi;
import com.velsadex.slib.core.SRes;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.platform.SQAnalyse;
import com.velsadex.slib.platform.SRedDotManager;
import com.velsadex.slib.strategy.SSplashStrategy;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SHttpApi;
import com.velsadex.slib.utils.SResizableFontManager;
import com.velsadex.slib.utils.SScreen;

public abstract class SActivityBase extends AppCompatActivity {
    private static final String TAG = "SActivityBase";
    public static final boolean DEBUG = true;

    /**
     * Holds the starter's package name; a value equal to this app's package marks the start as
     * coming from inside the app.
     */
    public static final String EXTRA_START_ACTIVITY_FROM = "EXTRA_START_ACTIVITY_FROM";
    public static final String EXTRA_START_ACTIVITY_WAY = "EXTRA_START_ACTIVITY_WAY";
    public static final String EXTRA_RESUME_ACTIVITY_FROM = "EXTRA_RESUME_ACTIVITY_FROM";

    public static final String START_BY_NOTIFICATION_CLICK = "START_BY_NOTIFICATION_CLICK";

    public static final int REQUEST_CODE_WIDGET = 10401;
    public static final int REQUEST_CODE_PERMISSION = 9998;
    public static final int REQUEST_CODE_PERMISSION_UNFORCED = 9999;

    public static final int RESULT_CODE_OK = 1;
    public static final int RESULT_CODE_CANCEL = 2;
    public static final int RESULT_CODE_CLOSE = 3;
    public static final int RESULT_CODE_ADDED = 4;
    public static final int RESULT_CODE_UPDATED = 5;
    public static final int RESULT_CODE_DELETED = 6;
    public static final int RESULT_CODE_CONFIRMED = 9;
    public static final int RESULT_CODE_USERDEF_START__ = 100;

    /**
     * On receiving this result the activity sets it as its own result and finishes, so a cancelled
     * password check unwinds every activity up the chain.
     */
    public static final int RESULT_CODE_SPX_PASSWORD_CANCEL = 30000;

    public boolean isMainActivity = false;
    public boolean fullscreen = false;
    public boolean keepScreenOn = false;

    public boolean disableBackKey = false;
    public boolean allowSysFontScale = false;

    public int adActivityPatternId = 0;

    public boolean isOnResumeFinished = false;
    public boolean needNotificationPermission = false;
    public boolean supportNotifySounds = false;

    /**
     * Negative disables the query; 0 queries on every onCreate and onResume; otherwise it is the
     * minimum gap, in SDateTime.getEpochTime units, e.g. last 1000 and interval 600 query again
     * only once epoch reaches 1600.
     */
    public int autoQueryStatInterval = -1; //no need to FETCH

    /**
     * Static, so items registered by any activity stay registered and are updated for every
     * activity that resumes.
     */
    private static final SResizableFontManager sResizableFontManager = new SResizableFontManager();

    public int passwordProtectLayResId = 0;
    public int adNotifyBarResId = 0;

    public boolean containInterstitialAds = false;

    /**
     * Process-wide; when true, setContentView forces a light status bar regardless of the primary
     * dark color.
     */
    public static boolean sLightTheme = false;
    public static boolean sInDarkMode = false;

    public boolean isPasswordActivity = false;

    public SRedDotManager redDotManager = new SRedDotManager(this);

    public SHttpApi httpApi;

    private boolean mStartFromInsider = false;
    private boolean mPauseFromInsider = false;

    /**
     * Only one callback is held, so a second startActivityForResult before the first returns
     * replaces it and only the latest receives the result.
     */
    private SResultCallback mResultCallback;
    private ActivityResultLauncher<Intent> mLauncher;

    private static void log(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }

    /**
     * A splash that reports RESULT_CODE_CLOSE closes the host too.
     */
    void onSplashResult(int result, Intent intent) {
        if (result == RESULT_CODE_CLOSE) finish();
    }

    /**
     * Every launcher result comes here; the password-cancel code is handled first and never
     * reaches mResultCallback.
     */
    private void onActivityResult(int result, Intent intent) {
        if (result == SActivityBase.RESULT_CODE_SPX_PASSWORD_CANCEL) {
            log("RESULT_CODE_SPX_PASSWORD_CANCEL");
            setResult(SActivityBase.RESULT_CODE_SPX_PASSWORD_CANCEL);
            finish();
        } else {
            if (mResultCallback != null) mResultCallback.onActivityResult(result, intent);
        }
    }

    void onLauncherResult(ActivityResult result) {
        onActivityResult(result.getResultCode(), result.getData());
    }

    void doRecreate() {
        log("recreate");
        recreate();
    }

    public boolean startFromInsider() { return mStartFromInsider; }

    /**
     * A zero option skips that step, so passing both as 0 does nothing.
     */
    public static void setupSystemBars(SActivityBase activity, int cutoutOpt, int fakeNaviOpt) {
        if (activity == null) return;

        if (cutoutOpt != 0)
            SScreen.supportFixForCutout(activity, cutoutOpt);
        if (fakeNaviOpt != 0)
            SScreen.setupFakeNavigationBar(activity, fakeNaviOpt);
    }

    public void addResizableFontItem(int tvResId, int fontSize, int minSize, int maxSize) {
        sResizableFontManager.addItem(tvResId, fontSize, minSize, maxSize);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Configs must load first because tryQueryStat and the initiate-time check below read
        // values from SConfigsBase.
        SScreen.load(this);
        SConfigsBase.load(this);

        SHttpApi.init();
        String apiPrefix = SAppInfo.getApiUrlPrefix(this);
        httpApi = new SHttpApi(apiPrefix);
        SCoreApi.getInstance().enable(apiPrefix, this);
        SShopItem.init(this);

        tryQueryStat();

        if (fullscreen) SScreen.setFullscreen(this);

        // Window features must be requested before any content view is set, so subclasses call
        // setContentView after super.onCreate.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        if (keepScreenOn) getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Records the first-launch time once; a positive stored value is never overwritten.
        if (SConfigsBase.getInitiateTime() <= 0)
            SConfigsBase.setInitiateTime(SDateTime.getEpochTime());

        // Registration must happen before the activity is started, which is why it is done here
        // rather than when launching.
        mLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                this::onLauncherResult);
    }

    /**
     * Runs in onCreate and again in each non-splash onResume; after a query the stored time moves
     * to now, so the interval counts from the last successful trigger.
     */
    private void tryQueryStat() {
        log("QueryStat autoQueryStatInterval " + autoQueryStatInterval);
        if (autoQueryStatInterval >= 0) {
            int epoch = SDateTime.getEpochTime();
            int last = SConfigsBase.getLastQueryStatTime();
            log("QueryStat epoch " + epoch);
            log("QueryStat last " + last);
            if (epoch >= (last + autoQueryStatInterval)) {
                SCoreApi.getInstance().queryServerFlags();
                SCoreApi.getInstance().accountCheckIn(this);
                SConfigsBase.setLastQueryStatTime(epoch);
            }
        }
    }

    public boolean interstitialAdReady() {
        return SAdController.getInstance().ready(this);
    }

    public void showInterstitialAd() {
        SAdController.getInstance().show(this);
    }

    private final Runnable runnableRecreate = this::doRecreate;

    /**
     * Because startActivity tags this activity's own intent too, returning from a child activity
     * reads the tag here and counts as an inside start; the tag is then removed so a later resume
     * from outside does not.
     */
    private void parseIntentExtra() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String pack = bundle.getString(EXTRA_START_ACTIVITY_FROM, "");
            if (pack.equals(getApplicationInfo().packageName)) mStartFromInsider = true;
            log("pack " + pack);
        }

        getIntent().removeExtra(EXTRA_START_ACTIVITY_FROM);
        log("mStartFromInsider " + mStartFromInsider);
    }

    @Override
    public void onStart() {
        log("BASE onStart");
        super.onStart();

        SQAnalyse.getInstance(this).onStart();
        if (supportNotifySounds) SNotifySounds.getInstance().load(this);
    }

    @Override
    public void onResume() {
        // The splash activity skips the whole check chain and only marks resume as finished.
        if (this instanceof SSplashActivity) {
            super.onResume();
            isOnResumeFinished = true;
        } else {
            log("BASE onResume");
            tryQueryStat();
            super.onResume();

            if (passwordProtectLayResId != 0) {
                View cover = findViewById(passwordProtectLayResId);
                if (cover != null) cover.setVisibility(View.INVISIBLE);
            }

            // Reset before parsing so values left from an earlier resume cannot carry over.
            mStartFromInsider = false;
            mPauseFromInsider = false;
            isOnResumeFinished = false;
            parseIntentExtra();
            updateResizableFonts();

            redDotManager.onResume();

            // Only a main activity reached from outside the app runs the splash check; when a
            // splash is launched the rest of onResume is skipped, including the ad and pay
            // controllers.
            if (isMainActivity && !mStartFromInsider) {
                log("0. check splash");
                isOnResumeFinished = splashCheck();
                if (isOnResumeFinished) return;
            }

            // Activities implementing SIgnoreResumeCheck opt out of the password and permission
            // checks.
            if (!(this instanceof SIgnoreResumeCheck)) resumeCheck();

            SAdController.getInstance().setStartFromInsider(mStartFromInsider);
            SAdController.getInstance().onResume(this);
            SPayController.getInstance().onResume(this);
        }
    }

    @Override
    public void onPause() {
        log("BASE onPause");
        // Raises the cover only when leaving the app rather than moving between its own screens;
        // onResume hides it again.
        if (!mPauseFromInsider && passwordProtectLayResId != 0) {
            if (SConfigsBase.needPasswordProtection()) {
                View cover  = findViewById(passwordProtectLayResId);
                if (cover != null) cover.setVisibility(View.VISIBLE);
            }
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        log("BASE onDestroy " + getClass());
        SQAnalyse.getInstance(this).onDestroy();
        if (supportNotifySounds) SNotifySounds.getInstance().release();
        if (mLauncher != null) mLauncher.unregister();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void updateResizableFonts() {
        int fontSize = SConfigsBase.getFontSize();
        sResizableFontManager.update(this, fontSize);
    }

    /**
     * Returns true when a splash was launched; its result is routed to onSplashResult.
     */
    private boolean splashCheck() {
        if (SSplashStrategy.pass()) {
            SSplashActivity.start(this, this::onSplashResult);
            return true;
        }
        return false;
    }

    public boolean needLoadAds() { return containInterstitialAds; }

    /**
     * Checks run in order, password then notification permission; the first that launches
     * something sets isOnResumeFinished and stops the chain.
     */
    public void resumeCheck() {
        log("resumeCheck...");

        // An empty stored password skips the password screen even when protection is switched on.
        if (!mStartFromInsider && SConfigsBase.needPasswordProtection() &&
                !SConfigsBase.getPassword().isEmpty()) {
            log("1. SPasswordActivity");
            SPasswordActivity.startCheckPassword(this, null);
            isOnResumeFinished = true;
            return;
        }

        log("-1. finished");


        if (isMainActivity && needNotificationPermission) {
            log("2. needNotificationPermission");
            isOnResumeFinished = SNotification.check(this);
            if (isOnResumeFinished) return;
        }

        log("-2. finished");
    }

    public boolean resumeFinished() { return isOnResumeFinished; }

    @Override
    public void finish() {
        if (containInterstitialAds)
            SAdController.getInstance().toShow();
        log("BASE finish " + getClass());
        // Marks the coming pause as internal so onPause leaves the password cover down.
        mPauseFromInsider = true;
        super.finish();
    }

    public void finishNow() {
        log("BASE finish " + getClass());
        mPauseFromInsider = true;
        super.finish();
    }

    @Override
    public Resources getResources() {
        if (allowSysFontScale) return super.getResources();
        else return SScreen.getDefFontResources(this, super.getResources());
    }

    @Override
    public void startActivity(Intent intent) {
        if (intent != null) {
            mPauseFromInsider = true;
            log("startActivity");
            intent.putExtra(EXTRA_START_ACTIVITY_FROM, getApplicationInfo().packageName);
            super.startActivity(intent);
            getIntent().putExtra(EXTRA_START_ACTIVITY_FROM, getApplicationInfo().packageName);
        }
    }

    public void startActivityForResult(Intent intent, SResultCallback callback) {
        startActivityForResult(intent, callback, null);
    }

    /**
     * Relies on mLauncher, so it can only be called after onCreate has run.
     */
    public void startActivityForResult(Intent intent, SResultCallback callback,
                                       ActivityOptionsCompat options) {
        if (intent != null) {
            mPauseFromInsider = true;
            intent.putExtra(EXTRA_START_ACTIVITY_FROM, getApplicationInfo().packageName);
            mResultCallback = callback;
            mLauncher.launch(intent, options);
            getIntent().putExtra(EXTRA_START_ACTIVITY_FROM, getApplicationInfo().packageName);
            log("startActivityForResult => " + getApplicationInfo().packageName);
        }
    }

    @Override
    public void setContentView(int layoutId) {
        log("setContentView");
        super.setContentView(layoutId);

        SRes.getInstance().checkIn(this);

        if (sLightTheme || SBuild.isMarshmallow() &&
                (ContextCompat.getColor(this, R.color.colorPrimaryDark) == Color.WHITE))
            SScreen.setStatusBarLightTheme(this, true);
    }

    /**
     * Forwards to onAccParamsUpdated, which subclasses override and which does nothing by default.
     */
    public void onAccParamsUpd(String paramsStr) {
        onAccParamsUpdated(paramsStr);
    }

    public void onAccParamsUpdated(String paramsStr) {};

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (disableBackKey) return true;
            if (isMainActivity) return moveTaskToBack(true);
        }
        return super.onKeyDown(keyCode, event);
    }
}
