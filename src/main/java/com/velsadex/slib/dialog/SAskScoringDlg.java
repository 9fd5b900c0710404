/*
 * A scoring-prompt dialog with three buttons, each of which reports one choice to an EventHandler
 * and then closes the dialog. showDialog builds the instance through a listener that attaches the
 * handler when the dialog is shown. setupViews gives each button an AskScoringClickListener bound
 * to this dialog, and the static on...Click entry points forward to private handlers. mDismissed
 * marks a dismissal caused by a button, so onDismiss reports onCancel only when the dialog closed
 * some other way.
 */
package com.velsadex.slib.dialog;

import android.app.Dialog;
import android.util.Log;
import android.view.View;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;

public class SAskScoringDlg extends SDialogBase {
    private static final String TAG = "SAskScoringDlg";
    private static final boolean DEBUG = false;

    private static void log(String msg) {
        if (DEBUG) Log.e(TAG, msg);
    }

    public static void onAskLaterClick(SAskScoringDlg dlg, View v) {
        dlg.handleAskLater(v);
    }

    private void handleAskLater(View v) {
        if (mEventHandler != null) mEventHandler.onAskLater();
        // Set before dismiss() so that onDismiss does not also report onCancel.
        mDismissed = true;
        dismiss();
    }

    public static void onGoScoreClick(SAskScoringDlg dlg, View v) {
        dlg.handleGoScore(v);
    }

    private void handleGoScore(View v) {
        if (mEventHandler != null) mEventHandler.onGoScore();
        mDismissed = true;
        dismiss();
    }

    public static void onCancelClick(SAskScoringDlg dlg, View v) {
        dlg.handleCancel(v);
    }

    private void handleCancel(View v) {
        if (mEventHandler != null) mEventHandler.onCancel();
        mDismissed = true;
        dismiss();
    }

    public interface EventHandler {
        void onAskLater();
        void onGoScore();
        void onCancel();
    }

    private EventHandler mEventHandler;

    private void setEventHandler(EventHandler eh) {
        mEventHandler = eh;
    }

    @Override
    public int layoutResId() {
        return R.layout.slib_dialog_ask_scoring;
    }

    @Override
    public int windowAt() {
        return 0;
    }

    private boolean mDismissed;

    @Override
    public void setupViews(Dialog dlg) {
        // Reset on each setup, so a dismissal not caused by a button is reported as a cancel.
        mDismissed = false;
        dlg.findViewById(R.id.slib_dlg_as_stb_go_score).setOnClickListener(new AskScoringClickListener(this, 0));
        dlg.findViewById(R.id.slib_dlg_as_stb_cancel).setOnClickListener(new AskScoringClickListener(this, 1));
        dlg.findViewById(R.id.slib_dlg_as_stb_ask_later).setOnClickListener(new AskScoringClickListener(this, 2));
        // Outside touches are ignored; any other dismissal path still ends in onCancel through
        // onDismiss.
        dlg.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onDismiss(SDialogBase dlg) {
        super.onDismiss(dlg);
        if (!mDismissed) {
            if (mEventHandler != null) mEventHandler.onCancel();
        }
    }

    /**
     * The handler reaches the instance only through onShowDialog; with a null handler, every
     * choice just closes the dialog.
     */
    public static void showDialog(SActivityBase activity, final EventHandler event_handler) {
        OnShowDialogListener l = new OnShowDialogListener() {
            @Override
            public SAskScoringDlg newInstance() {
                return new SAskScoringDlg();
            }

            @Override
            public void onShowDialog(SDialogBase dlg) {
                SAskScoringDlg dialog = (SAskScoringDlg)dlg;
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
