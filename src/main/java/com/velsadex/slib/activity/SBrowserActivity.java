/*
 * Shows a URL in an in-app WebView with a title bar and an optional share button. The launch
 * helpers put title, URL and share texts into intent extras, and onCreate sets up the WebView and
 * then calls parseIntentExtra to show the title and load the URL. The share button is shown only
 * when the share content is non-empty, checked on each resume. Pause and resume pause and restart
 * the WebView and its timers, and destroy clears its cache and history before destroying it.
 */
package com.velsadex.slib.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.android.SBuild;
import com.velsadex.slib.android.SShare;
import com.velsadex.slib.dialog.SDialogBase;
import com.velsadex.slib.utils.SNet;

public class SBrowserActivity extends SActivityBase implements SIgnoreResumeCheck {
    private static final String TAG = "SBrowserActivity";

    public static final boolean DEBUG = false;

    private static final String EXTRA_TITLE = "EXTRA_TITLE";
    private static final String EXTRA_URL = "EXTRA_URL";
    private static final String EXTRA_SHARE_TITLE = "EXTRA_SHARE_TITLE";
    private static final String EXTRA_SHARE_CONT = "EXTRA_SHARE_CONT";

    private WebView mWebView;

    private String mShareTitle, mShareCont;

    /**
     * Launches only if the activity is non-null and the URL is non-empty; otherwise it does
     * nothing. The new screen slides in from the right while the caller stays in place.
     */
    public static void startActivity(SActivityBase activity, String title, String url, String shareTitle, String shareCont) {
        if ((activity != null) && (url != null) && (!url.isEmpty())) {
            final Intent intent = new Intent(activity, SBrowserActivity.class);
            intent.putExtra(EXTRA_TITLE, title);
            intent.putExtra(EXTRA_URL, url);
            intent.putExtra(EXTRA_SHARE_TITLE, shareTitle);
            intent.putExtra(EXTRA_SHARE_CONT, shareCont);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.anim_activity_in_from_right, R.anim.anim_activity_stay_put);
        }
    }

    /**
     * Starts the screen through the dialog. The slide animation is applied only when the dialog
     * returns a non-null activity.
     */
    public static void startActivity(SDialogBase dialog, String title, String url, String shareTitle, String shareCont) {
        if ((dialog != null) && (url != null) && (!url.isEmpty())) {
            final Intent intent = new Intent(dialog.getContext(), SBrowserActivity.class);
            intent.putExtra(EXTRA_TITLE, title);
            intent.putExtra(EXTRA_URL, url);
            intent.putExtra(EXTRA_SHARE_TITLE, shareTitle);
            intent.putExtra(EXTRA_SHARE_CONT, shareCont);

            dialog.startActivity(intent);
            final Activity activity = dialog.getActivity();
            if (activity != null)
                activity.overridePendingTransition(R.anim.anim_activity_in_from_right, R.anim.anim_activity_stay_put);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        passwordProtectLayResId = R.id.slib_browser_lay_password_protect;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.slib_activity_browser);

        mWebView = findViewById(R.id.slib_browser_wv_cont);
        // When SBuild.isNougat() is true the SWebViewClient is used; otherwise the legacy client
        // is used.
        if (SBuild.isNougat())
            mWebView.setWebViewClient(new SNet.SWebViewClient());
        else {
            mWebView.setWebViewClient(new SNet.SWebViewClientLegacy());
        }
        final View vProgress = findViewById(R.id.slib_browser_v_progress);
        // The chrome client is given the progress view to drive as pages load.
        mWebView.setWebChromeClient(new SNet.SWebChromeClient(vProgress));

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);

        findViewById(R.id.slib_browser_sib_back).setOnClickListener(this::onBackClicked);
        findViewById(R.id.slib_browser_sib_action).setOnClickListener(this::onShareClicked);

        // Runs last, because it writes to the title view and loads into mWebView, both of which
        // must already exist.
        parseIntentExtra();
    }

    @Override
    public void onPause() {
        super.onPause();

        // WebView.pauseTimers pauses JavaScript and layout timers for all WebViews in the process,
        // so onResume must call resumeTimers again.
        mWebView.pauseTimers();
        mWebView.onPause();
        overridePendingTransition(R.anim.anim_activity_stay_put, R.anim.anim_activity_out_to_left);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on resume, after parseIntentExtra has set mShareCont in onCreate. If there were
        // no extras, mShareCont stays null and the button is hidden.
        findViewById(R.id.slib_browser_sib_action).setVisibility(((mShareCont == null) || (mShareCont.isEmpty())) ? View.INVISIBLE : View.VISIBLE);
        mWebView.onResume();
        mWebView.resumeTimers();
    }

    @Override
    public void onDestroy() {
        // Passing true to clearCache also clears disk files. Cache and history are cleared before
        // destroy because the view cannot be used afterwards.
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.destroy();

        super.onDestroy();
    }

    void onBackClicked(View v) {
        finish();
    }

    private void parseIntentExtra() {
        final Bundle bundle = getIntent().getExtras();
        // Without extras nothing is loaded, the title keeps its layout text and both share fields
        // stay null.
        if (bundle != null) {
            final String title = bundle.getString(EXTRA_TITLE, "");
            final String url = bundle.getString(EXTRA_URL, "");
            mShareTitle = bundle.getString(EXTRA_SHARE_TITLE, "");
            // The default is used when the stored value is null. So a launch with null shareCont
            // and URL U shares U and shows the button, while an empty shareCont stays empty and
            // hides it.
            mShareCont = bundle.getString(EXTRA_SHARE_CONT, url);
            ((TextView)findViewById(R.id.slib_browser_tv_title)).setText(title);
            log("url " + url);
            mWebView.loadUrl(url);
        }
    }

    private void share() {
        // Sends the title and content taken from the extras through SShare.
        final SShare sshare = new SShare(this);
        sshare.share(mShareTitle, mShareCont);
    }

    void onShareClicked(View v) {
        share();
    }

    private static void log(String log) {
    }
}
