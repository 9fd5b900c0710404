/*
 * Shows a web page in a dialog with a title bar and a close button, and reports closure to an
 * optional EventHandler. showDialog's listener creates the dialog and hands it the title, URL and
 * handler through setup and setEventHandler. Title and URL are also written to the saved state and
 * restored in onCreate, so a rebuilt dialog loads the same page; the handler is not saved.
 * setupViews fills in the title, enables JavaScript, hands the progress view to the chrome client
 * and loads mUrl.
 */
package com.velsadex.slib.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.android.SBuild;
import com.velsadex.slib.utils.SNet;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

@SuppressWarnings("unused")
public class SBrowserDlg extends SDialogBase {
    private static final String TAG = "SBrowserDlg";
    private static final boolean DEBUG = false;

    private static void log(String msg) {
        if (DEBUG) Log.e(TAG, msg);
    }

    public static void onCloseClick(SBrowserDlg dlg, View v) {
        dlg.handleClose(v);
    }

    private void handleClose(View v) {
        dismiss();
    }

    public interface EventHandler {
        void onDismiss();
    }

    private String mTitle, mUrl;

    /**
     * Only way mTitle and mUrl get set; setupViews reads them, and they stay null if setup() was
     * never called. A dialog rebuilt with its activity takes them back from its saved state.
     */
    private void setup(String title, String url) {
        mTitle = title;
        mUrl = url;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the title and URL written by onSaveInstanceState; on a first show the bundle is
        // null and setup() supplies them instead.
        if (savedInstanceState != null)
            setup(savedInstanceState.getString("title"), savedInstanceState.getString("url"));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", mTitle);
        outState.putString("url", mUrl);
    }

    /**
     * Not part of the saved state, so after a rebuild it stays null and no dismissal is reported.
     */
    private EventHandler mEventHandler;

    private void setEventHandler(EventHandler eh) {
        mEventHandler = eh;
    }

    @Override
    public int layoutResId() {
        return R.layout.slib_dialog_browser;
    }

    @Override
    public int windowAt() {
        return 0;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void setupViews(Dialog dialog) {
        dialog.setCanceledOnTouchOutside(false);
        // handleClose only dismisses, so closing by the button also goes through onDismiss and
        // reaches the handler.
        dialog.findViewById(R.id.slib_dlg_bwr_sib_close).setOnClickListener(new DialogClickListener(1, this));
        TextView tv_title = dialog.findViewById(R.id.slib_dlg_bwr_tv_title);
        // mTitle is null if setup was never called; the view then shows no text.
        if (tv_title != null) tv_title.setText(mTitle);
        log("url " + mUrl);
        WebView wv = dialog.findViewById(R.id.slib_dlg_bwr_wv_cont);
        if (wv != null) {
            // The client class is chosen by SBuild.isNougat(), and both choices come from SNet.
            wv.setWebViewClient(SBuild.isNougat() ? new SNet.SWebViewClient() : new SNet.SWebViewClientLegacy());
            View v_progress = dialog.findViewById(R.id.slib_dlg_bwr_v_progress);
            wv.setWebChromeClient(new SNet.SWebChromeClient(v_progress));
            wv.getSettings().setJavaScriptEnabled(true);
            wv.loadUrl(mUrl);
        }
    }

    @Override
    public void onDismiss(SDialogBase dlg) {
        super.onDismiss(dlg);
        // A dialog torn down with its activity's saved state is rebuilt with it, so that is not
        // reported (the handler could show no dialog then).
        if (mEventHandler != null && !isStateSaved()) mEventHandler.onDismiss();
    }

    /**
     * The listener captures title, url and the handler and applies them together in onShowDialog.
     */
    public static void showDialog(FragmentActivity activity, String title, String url, final EventHandler event_handler) {
        OnShowDialogListener l = new OnShowDialogListener() {
            @Override
            public SBrowserDlg newInstance() {
                return new SBrowserDlg();
            }

            @Override
            public void onShowDialog(SDialogBase dlg) {
                SBrowserDlg dialog = (SBrowserDlg)dlg;
                dialog.setup(title, url);
                dialog.setEventHandler(event_handler);
            }

            @Override
            public String tag() {
                return TAG;
            }
        };
        showDialog(activity, l);
    }
}
