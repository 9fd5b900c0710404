/*
 * Timed splash screen that closes itself after a countdown or when tapped. A handler posts a
 * runnable every 100 ms tick; after 15 ticks close() runs, and taps are ignored until 5 ticks have
 * passed. close() either finishes directly or, when password protection is on and a password is
 * set, opens the password check and finishes once that returns through ListenerForwarder. Pausing
 * cancels the ticks and resets both counters, so resuming restarts the full countdown.
 */
package com.velsadex.slib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.velsadex.slib.R;
import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.utils.SDateTime;

public class SSplashActivity extends SActivityBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "SSplashActivity";
    private static final int TIME_TICK = 100;   // ms
    /**
     * 15 ticks of 100 ms give about 1.5 s before auto-close.
     */
    private static final int MAX_COUNTDOWN_TIME = 15;   // ticks
    /**
     * Taps to skip are ignored for the first 5 ticks, about 0.5 s.
     */
    private static final int MAX_DISABLE_TIME = 5;   // ticks

    private SHandler mHandler;
    private int mCountdownTime = MAX_COUNTDOWN_TIME;
    private int mDisableTime = MAX_DISABLE_TIME;
    /**
     * Makes close() act once: the countdown and a skip tap can both reach it, but only the first
     * call proceeds. It is never reset, not even by onPause.
     */
    private boolean mClosed = false;

    /**
     * Each tick lowers the countdown and, down to a floor of 0, the skip lock. Example: from 15,
     * the fifteenth run brings the countdown to 0, calls close() and stops reposting.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mCountdownTime--;

            if (mDisableTime > 0) {
                mDisableTime--;
            }

            if (mCountdownTime <= 0) {
                close();
            } else {
                mHandler.postDelayed(mRunnable, TIME_TICK);
            }
        }
    };

    private static void log(final String s) {
        if (DEBUG) {
            Log.d(TAG, "" + s);
        }
    }

    public static void start(SActivityBase act, SResultCallback callback) {
        if (act == null) {
            return;
        }

        Intent intent = new Intent(act, SSplashActivity.class);
        act.startActivityForResult(intent, callback);
    }

    /**
     * Reached through ListenerForwarder when the password check returns; the splash finishes
     * whatever the result.
     */
    public static void onCloseResult(SSplashActivity act, int resultKind, Intent data) {
        act.finish();
    }

    static void onSkipClicked(SSplashActivity act, View v) {
        if (act.mDisableTime > 0) {
            return;
        }

        act.close();
    }

    public void close() {
        if (mClosed) {
            return;
        }
        mClosed = true;
        // Both checks must pass to require the password; otherwise the splash finishes at once.
        if (SConfigsBase.needPasswordProtection() && (!SConfigsBase.getPassword().isEmpty())) {
            SPasswordActivity.startCheckPassword(this, new ListenerForwarder(this));
        } else {
            finish();
        }
    }

    private void begin() {
        // Records the show time on every begin, which means every resume.
        SConfigsBase.setLastShowSplashTime(SDateTime.getEpochTime());
        // The handler is recreated here because onPause sets it to null.
        if (mHandler == null) {
            mHandler = new SHandler();
        }
        mHandler.postDelayed(mRunnable, TIME_TICK);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        fullscreen = true;
        disableBackKey = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_splash);

        findViewById(R.id.slib_spa_lay_body).setOnClickListener(v -> onSkipClicked(SSplashActivity.this, v));

        ImageView ivAdSlogan = findViewById(R.id.slib_spa_iv_ad_slogan);
        String lang = SAppInfo.getLang();
        log("LANG: " + lang);
        int resImgId;
        // The language tag selects a localized slogan image; pt-pt and pt-br share one, and any
        // unlisted tag gets the default image.
        switch (lang) {
            case "ar" -> resImgId = R.drawable.img_ad_slogan_ar;
            case "de-de" -> resImgId = R.drawable.img_ad_slogan_de;
            case "es-es" -> resImgId = R.drawable.img_ad_slogan_es;
            case "fr-fr" -> resImgId = R.drawable.img_ad_slogan_fr;
            case "in-id" -> resImgId = R.drawable.img_ad_slogan_id;
            case "ja-jp" -> resImgId = R.drawable.img_ad_slogan_jp;
            case "ko-kr" -> resImgId = R.drawable.img_ad_slogan_ko;
            case "ms-my" -> resImgId = R.drawable.img_ad_slogan_ms;
            case "pt-pt", "pt-br" -> resImgId = R.drawable.img_ad_slogan_pt;
            case "ru-ru" -> resImgId = R.drawable.img_ad_slogan_ru;
            case "th-th" -> resImgId = R.drawable.img_ad_slogan_th;
            case "tl-ph" -> resImgId = R.drawable.img_ad_slogan_tl;
            case "zh-cn" -> resImgId = R.drawable.img_ad_slogan_cn;
            case "zh-tw" -> resImgId = R.drawable.img_ad_slogan_tw;
            default -> resImgId = R.drawable.img_ad_slogan;
        }
        ivAdSlogan.setImageResource(resImgId);
    }

    @Override
    public void onResume() {
        super.onResume();
        begin();
    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
        // Resetting the counters means a resumed splash runs the full 15 ticks again with skipping
        // locked for 5.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
            mCountdownTime = MAX_COUNTDOWN_TIME;
            mDisableTime = MAX_DISABLE_TIME;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }
        // Clears the back-key block set in onCreate.
        disableBackKey = false;
    }
}
