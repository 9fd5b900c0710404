/*
 * Shows a welcome dialog with an optional message, an underlined link to the privacy page, and
 * decline and agree buttons. showDialog hands SDialogBase a listener that creates the instance and
 * stores the message and handler on it. Tapping the message or the link opens the privacy page in
 * SBrowserDlg and dismisses this dialog, and the handler's onDismiss fires only when that browser
 * closes. Decline and agree report false or true through onClick, then dismiss.
 */
package com.velsadex.slib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.info.SAppInfo;

import androidx.appcompat.app.AppCompatActivity;

public class SWelcomeDlg extends SDialogBase {
    private static final String TAG = "SWelcomeDlg";
    /**
     * DEBUG is a compile-time false constant, so log writes nothing.
     */
    private static final boolean DEBUG = false;

    private String mMsg;

    public interface EventHandler {
        void onDismiss();
        void onClick(boolean agreed);
    }
    /**
     * May stay null; every use checks it before calling.
     */
    private EventHandler mEventHandler;

    private static void log(String log) {
        if (DEBUG) Log.d(TAG, log);
    }

    private void goCheck() {
        AppCompatActivity host = (AppCompatActivity)getActivity();
        // With no host activity the method returns before building the URL, so the browser does
        // not open and this dialog is not dismissed.
        if (host == null) return;
        // The URL is the API prefix followed by the privacy page path and query parameters for
        // group id, package name and language, e.g. prefix +
        // "groups/web?page=privacy&gid=G&pkg=P&lang=L".
        String url = SAppInfo.getApiUrlPrefix(host);
        url += "groups/web?page=privacy";
        url += "&gid=" + SAppInfo.getGroupId(host);
        url += "&pkg=" + host.getApplicationInfo().packageName;
        url += "&lang=" + SAppInfo.getLang();
        // BrowserResultCallback links the browser's dismissal back to onGoCheckDismiss, which is
        // why its cast to SWelcomeDlg holds here.
        SBrowserDlg.showDialog(
                host,
                host.getString(R.string.slib_privacy_policy),
                url,
                new BrowserResultCallback(this));
        // This dialog closes right after the browser opens, yet the handler's onDismiss waits
        // until the browser itself is dismissed.
        dismiss();
    }

    private void notifyDismiss() {
        if (mEventHandler != null) mEventHandler.onDismiss();
    }

    // Called when the privacy policy browser dialog is dismissed.
    public static void onGoCheckDismiss(SWelcomeDlg dlg) {
        dlg.notifyDismiss();
    }

    private void onMsgClicked(View v) {
        log("onMsgClicked");
        goCheck();
    }

    private void onGoCheckClicked(View v) {
        log("onGoCheckClicked");
        goCheck();
    }

    private void onDeclined(View v) {
        log("onDeclined");

        // The handler hears the choice before the dialog closes, and with no handler the dialog
        // still closes. Neither button calls onDismiss; that event arrives only through the
        // privacy-page path.
        if (mEventHandler != null) mEventHandler.onClick(false);
        dismiss();
    }

    private void onAgreed(View v) {
        log("onAgreed");

        if (mEventHandler != null) mEventHandler.onClick(true);
        dismiss();
    }

    private void setEventHandler(EventHandler handler) {
        mEventHandler = handler;
    }

    private void setup(String msg) {
        mMsg = msg;
    }

    public static void showDialog(
            AppCompatActivity host,
            String msg,
            EventHandler handler) {
        // The anonymous listener captures msg and handler so that onShowDialog can apply them to
        // the new instance.
        SDialogBase.showDialog(host, new OnShowDialogListener() {
            @Override
            public String tag() {
                return TAG;
            }

            @Override
            public SWelcomeDlg newInstance() {
                return new SWelcomeDlg();
            }

            @Override
            public void onShowDialog(SDialogBase dialog) {
                SWelcomeDlg dlg = (SWelcomeDlg)dialog;
                dlg.setup(msg);
                dlg.setEventHandler(handler);
            }
        });
    }

    @Override
    public int layoutResId() {
        return R.layout.slib_dialog_welcome;
    }

    @Override
    public int windowAt() {
        return 0;
    }

    @Override
    public void setupViews(Dialog dlg) {
        TextView tvMsg = dlg.findViewById(R.id.slib_dlg_wlc_tv_msg);
        // A null or empty message hides the text view; its click listener is still attached.
        if (mMsg != null && !mMsg.isEmpty()) {
            tvMsg.setText(mMsg);
            tvMsg.setVisibility(View.VISIBLE);
        }
        else {
            tvMsg.setVisibility(View.GONE);
        }
        tvMsg.setOnClickListener(v -> onMsgClicked(v));

        TextView tvGoCheck = dlg.findViewById(R.id.slib_dlg_wlc_tv_go_check);
        Context ctx = tvGoCheck.getContext();
        String text = ctx.getString(R.string.slib_go_check);
        SpannableString content = new SpannableString(text);
        // The underline covers the whole string, from 0 to its length, with no span flags.
        content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        tvGoCheck.setText(content);
        tvGoCheck.setOnClickListener(v -> onGoCheckClicked(v));

        TextView btnDecline = dlg.findViewById(R.id.slib_dlg_wlc_stb_btn_decline);
        btnDecline.setOnClickListener(v -> onDeclined(v));

        TextView btnAgree = dlg.findViewById(R.id.slib_dlg_wlc_stb_btn_agree);
        btnAgree.setOnClickListener(v -> onAgreed(v));

        // Taps outside the window do not close this dialog.
        dlg.setCanceledOnTouchOutside(false);
    }
}
