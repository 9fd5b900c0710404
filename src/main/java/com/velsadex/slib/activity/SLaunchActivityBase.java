/*
 * Shows a splash screen and then hands off to the main activity that a subclass names. When the
 * activity is created, it loads the screen and config state, goes fullscreen, sets the splash
 * layout, picks the status-bar icon style and shows a slogan image chosen by language. Each time
 * the activity resumes, privacyPolicyDlgCheck decides whether a welcome or policy-changed dialog
 * must be shown first. If no dialog is needed, it calls begin() and finishes. Otherwise the dialog
 * callbacks store the acceptance timestamps and launch the main activity themselves.
 */
package com.velsadex.slib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.velsadex.slib.R;
import com.velsadex.slib.android.SBuild;
import com.velsadex.slib.dialog.SWelcomeDlg;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SScreen;

public abstract class SLaunchActivityBase extends AppCompatActivity {
    public static final boolean DEBUG = false;
    private static final String TAG = "SLaunchActivityBase";

    /**
     * When false, light status-bar icons are used only on Marshmallow or later if the primary dark
     * color is opaque white; when true, they are always used.
     */
    public static boolean sLightTheme = false;

    /**
     * Subclasses return the activity class that begin() starts.
     */
    public abstract Class<?> mainActivityClass();

    /**
     * Only starts the main activity and does not finish this one, so every caller follows it with
     * finish().
     */
    private void begin() {
        startActivity(new Intent(this, mainActivityClass()));
    }

    private static void log(final String msg) {
    }

    /**
     * Returns true when a dialog is now showing, which tells the caller to wait; false lets the
     * caller launch and finish. Example: the dialog was already shown and the stored timestamp
     * equals the server one, so welcomeMsgId is 0 and the result is false.
     */
    private boolean privacyPolicyDlgCheck() {
        final String tag = SAppInfo.getSpecialReq(this);
        log("Special_Req is " + tag);
        if (tag.equals("CHNGVN")) { //China Government Request
            final int serverTimestamp = SConfigsBase.getServerPrivacyTimestamp();
            final int welcomeMsgId;
            if (!SConfigsBase.isWelcomePolicyDlgShown()) {
                welcomeMsgId = R.string.slib_chn_gvn_req_welcome_msg;
            } else {
                final int timestamp = SConfigsBase.getPrivacyPolicyTimestamp();
                // A stored timestamp older than the server's means the policy text changed after
                // the last acceptance.
                if (timestamp < serverTimestamp) {
                    welcomeMsgId = R.string.slib_chn_gvn_req_pp_changed_msg;
                } else {
                    welcomeMsgId = 0;
                }
            }
            if (welcomeMsgId != 0) {
                SWelcomeDlg.showDialog(this, getString(welcomeMsgId), new SWelcomeDlg.EventHandler() {
                    @Override
                    public void onClick(boolean isOk) {
                        if (isOk) {
                            if (!SConfigsBase.isWelcomePolicyDlgShown()) {
                                SConfigsBase.setWelcomePolicyDlgShown(true);
                                // The first acceptance records the current epoch time, not the
                                // server timestamp.
                                SConfigsBase.setPrivacyPolicyTimestamp(SDateTime.getEpochTime());
                            } else {
                                final int timestamp = SConfigsBase.getPrivacyPolicyTimestamp();
                                if (timestamp < serverTimestamp) {
                                    SConfigsBase.setPrivacyPolicyTimestamp(serverTimestamp);
                                }
                            }

                            begin();
                        }
                        // Runs whether or not the user accepted, so declining closes the launcher
                        // without starting the main activity.
                        finish();
                    }

                    @Override
                    public void onDismiss() {
                        // After a dismissal the check runs again: it shows another dialog if one
                        // is still needed, otherwise it launches.
                        if (!privacyPolicyDlgCheck()) {
                            begin();
                            finish();
                        }
                    }
                });
                return true;
            }
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because this runs in onResume, the check is repeated on every resume, not just once.
        if (!privacyPolicyDlgCheck()) {
            begin();
            finish();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        SScreen.load(this);
        SConfigsBase.load(this);
        SScreen.setFullscreen(this);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.slib_activity_splash);

        if (!sLightTheme) {
            final int c = ContextCompat.getColor(this, R.color.colorPrimaryDark);
            // 0xFFFFFFFF is opaque white, which needs dark status-bar icons to stay readable.
            if (SBuild.isMarshmallow() && (c == 0xFFFFFFFF)) {
                SScreen.setStatusBarLightTheme(this, true);
            }
        } else {
            SScreen.setStatusBarLightTheme(this, true);
        }

        ImageView imageView = findViewById(R.id.slib_spa_iv_ad_slogan);
        final String lang = SAppInfo.getLang();
        log("LANG: " + lang);
        int res;
        // Both Portuguese tags share one image, and any unlisted language falls back to the
        // default slogan.
        switch (lang) {
            case "zh-cn":
                res = R.drawable.img_ad_slogan_cn;
                break;
            case "zh-tw":
                res = R.drawable.img_ad_slogan_tw;
                break;
            case "ja-jp":
                res = R.drawable.img_ad_slogan_jp;
                break;
            case "ko-kr":
                res = R.drawable.img_ad_slogan_ko;
                break;
            case "ru-ru":
                res = R.drawable.img_ad_slogan_ru;
                break;
            case "tl-ph":
                res = R.drawable.img_ad_slogan_tl;
                break;
            case "fr-fr":
                res = R.drawable.img_ad_slogan_fr;
                break;
            case "ms-my":
                res = R.drawable.img_ad_slogan_ms;
                break;
            case "th-th":
                res = R.drawable.img_ad_slogan_th;
                break;
            case "de-de":
                res = R.drawable.img_ad_slogan_de;
                break;
            case "ar":
                res = R.drawable.img_ad_slogan_ar;
                break;
            case "in-id":
                res = R.drawable.img_ad_slogan_id;
                break;
            case "es-es":
                res = R.drawable.img_ad_slogan_es;
                break;
            case "pt-pt":
            case "pt-br":
                res = R.drawable.img_ad_slogan_pt;
                break;
            default:
                res = R.drawable.img_ad_slogan;
        }
        imageView.setImageResource(res);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Fades the splash out as the next activity comes in.
        overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming Back means the splash can only be left through the dialog or launch flow.
        if (keyCode == KeyEvent.KEYCODE_BACK) return true;
        return super.onKeyDown(keyCode, event);
    }
}
