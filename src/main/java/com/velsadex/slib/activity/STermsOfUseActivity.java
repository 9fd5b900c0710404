/*
 * Screen linking to the user terms and privacy policy pages. Each link builds a URL from the API
 * prefix read in onCreate, a page name, and query parameters for group, package, channel, language
 * and theme, then opens it in SBrowserActivity. Back reports cancel and finishes.
 */
package com.velsadex.slib.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.velsadex.slib.R;
import com.velsadex.slib.info.SAppInfo;

public class STermsOfUseActivity extends SActivityBase implements SIgnoreResumeCheck {
    private static final String TAG = "STermsOfUseActivity";
    public static final boolean DEBUG = false;

    private static void log(final String msg) {
        if (DEBUG) {
            Log.d(TAG, "" + msg);
        }
    }

    /**
     * Every parameter starts with "&" because the base URL already carries "?page=...". Example:
     * prefix P in dark mode gives P + "groups/web?page=tos&gid=...&lang=...&theme=dk".
     */
    private String urlParams() {
        String strTheme = sInDarkMode ? "dk" : "lt";
        return "&gid=" + SAppInfo.getGroupId(this)
                + "&pkg=" + getApplicationInfo().packageName
                + "&chn=" + SAppInfo.getChannel(this)
                + "&lang=" + SAppInfo.getLang()
                + "&theme=" + strTheme;
    }

    static void onUserTermsClicked(STermsOfUseActivity act, String strAPIPrefix, View v) {
        String title = act.getString(R.string.slib_user_terms);
        String url = strAPIPrefix + "groups/web?page=tos" + act.urlParams();
        // The same URL is passed as the second and fourth arguments, with an empty string as the
        // third.
        SBrowserActivity.startActivity(act, title, url, "", url);
    }

    /**
     * Same construction as the user-terms link, with page=privacy.
     */
    static void onPrivacyPolicyClicked(STermsOfUseActivity act, String strAPIPrefix, View v) {
        String title = act.getString(R.string.slib_privacy_policy);
        String url = strAPIPrefix + "groups/web?page=privacy" + act.urlParams();
        SBrowserActivity.startActivity(act, title, url, "", url);
    }

    static void onBackClicked(STermsOfUseActivity act, View v) {
        act.setResult(RESULT_CODE_CANCEL);
        act.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        passwordProtectLayResId = R.id.slib_tua_lay_password_protect;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_terms_of_use);

        findViewById(R.id.slib_tua_sib_back).setOnClickListener(v -> onBackClicked(STermsOfUseActivity.this, v));

        // Read once; both click lambdas capture this value, so the links use the same prefix for
        // the activity's lifetime.
        String strAPIPrefix = SAppInfo.getApiUrlPrefix(this);

        findViewById(R.id.slib_tua_tv_user_terms).setOnClickListener(v -> onUserTermsClicked(STermsOfUseActivity.this, strAPIPrefix, v));
        findViewById(R.id.slib_tua_tv_privacy_policy).setOnClickListener(v -> onPrivacyPolicyClicked(STermsOfUseActivity.this, strAPIPrefix, v));
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
