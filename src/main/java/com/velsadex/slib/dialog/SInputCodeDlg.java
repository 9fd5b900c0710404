/*
 * Shows a dialog with a title and one text field, and hands the entered text to a callback.
 * showDialog stores the title, hint, maximum length and callback on a new instance through the
 * base class listener, and setupViews later applies them to the views. A text watcher recolors the
 * done button as the field empties or fills. done itself refuses empty input, so the callback only
 * ever receives non-empty text. Cancel closes the dialog without calling the handler; done closes
 * it after the callback.
 */
package com.velsadex.slib.dialog;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.widget.STextEditor;
import androidx.core.content.ContextCompat;

public class SInputCodeDlg extends SDialogBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "SInputCodeDlg";
    private static void log(String s) {
        if (DEBUG)
            Log.d(TAG, s);
    }

    public interface EventHandler {
        void onDone(String text);
    }
    private EventHandler mEventHandler;
    private void setEventHandler(EventHandler handler) {
        mEventHandler = handler;
    }

    private String mTitle;
    private void setTitle(String title) {
        mTitle = title;
    }

    private String mHint;
    private void setHint(String hint) {
        mHint = hint;
    }

    private int mMaxLen;
    private void setMaxLen(int maxLen) {
        mMaxLen = maxLen;
    }

    public static void showDialog(final SActivityBase activity,
                                  final String title,
                                  final String hint,
                                  final int maxLen,
                                  final EventHandler handler) {
        SDialogBase.showDialog(activity, new SDialogBase.OnShowDialogListener() {
            @Override
            public SInputCodeDlg newInstance() {
                return new SInputCodeDlg();
            }

            @Override
            public void onShowDialog(SDialogBase dlg) {
                SInputCodeDlg sDlg = (SInputCodeDlg) dlg;
                sDlg.setTitle(title);
                sDlg.setHint(hint);
                sDlg.setMaxLen(maxLen);
                sDlg.setEventHandler(handler);
            }

            @Override
            public String tag() {
                return TAG;
            }
        });
    }

    /**
     * Closes the dialog without calling onDone; the view argument is unused.
     */
    void cancel(View v) {
        dismiss();
    }

    /**
     * Only empties the editor; the view argument is unused.
     */
    static void clearText(STextEditor textEditor, View v) {
        textEditor.setText("");
    }

    public void done(STextEditor textEditor, View v) {
        // A null text counts as empty, so it reaches the early return below.
        final String s = textEditor.getText() != null ? textEditor.getText().toString() : "";
        // On empty input nothing happens and the dialog stays open, because the greyed button is
        // only recolored and not disabled.
        if (s.isEmpty())
            return;
        if (mEventHandler != null)
            mEventHandler.onDone(s);
        dismiss();
    }

    /**
     * Takes the text as an argument instead of reading the editor, so the watcher can pass the new
     * text straight in.
     */
    private void updateDoneButton(Dialog dialog, String s) {
        TextView doneView = dialog.findViewById(R.id.slib_dlg_ic_stb_done);

        boolean empty = s.isEmpty();
        if (empty)
            doneView.setTextColor(ContextCompat.getColor(dialog.getContext(), R.color.colorCiDlgSubText));
        else
            doneView.setTextColor(ContextCompat.getColor(dialog.getContext(), R.color.colorCiDlgAccent));
    }

    @Override
    public int layoutResId() {
        return R.layout.slib_dialog_input_code;
    }

    @Override
    public void setupViews(Dialog dialog) {
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);

        TextView textView = dialog.findViewById(R.id.slib_dlg_ic_tv_title);
        textView.setText(mTitle);

        // Starts with the empty-state color before any text has been typed.
        updateDoneButton(dialog, "");

        dialog.findViewById(R.id.slib_dlg_ic_stb_cancel).setOnClickListener(
                v -> cancel(v));
        // The editor is looked up once here and shared by the done and clear listeners.
        final STextEditor editor = dialog.findViewById(R.id.slib_dlg_ic_ste_input);
        dialog.findViewById(R.id.slib_dlg_ic_stb_done).setOnClickListener(
                v -> done(editor, v));

        // Only onTextChanged acts; it passes the new text so the button color follows every edit.
        editor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String s = charSequence.toString();
                updateDoneButton(dialog, s);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        editor.setMaxLength(mMaxLen);
        editor.setHint(mHint);
        editor.open(dialog);

        dialog.findViewById(R.id.slib_dlg_ic_ste_clear).setOnClickListener(
                v -> clearText(editor, v));
    }
}
