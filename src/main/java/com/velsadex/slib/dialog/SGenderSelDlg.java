/*
 * Shows a three-choice gender picker and reports the choice. showDialog passes the starting gender
 * and the callback to a new instance through the base class listener. setupViews then loads the
 * highlight color and calls update, which paints the matching row and binds the click listeners. A
 * click stores the new value, repaints, calls onSelected and dismisses the dialog.
 */
package com.velsadex.slib.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import androidx.core.content.ContextCompat;

public class SGenderSelDlg extends SDialogBase {
    private static final int COLOR_BG_NORMAL = Color.TRANSPARENT;

    private static final boolean DEBUG = false;
    private static final String TAG = "SGenderSelDlg";
    private static void log(String s) {
        if (DEBUG)
            Log.d(TAG, s);
    }

    /**
     * Order matters here, because index i maps to gender value i + 1: the first view is 1 and the
     * third is 3.
     */
    private static final int TYPE_TV_ID[] = {
            R.id.slib_dlg_gs_tv_0,
            R.id.slib_dlg_gs_tv_1,
            R.id.slib_dlg_gs_tv_2,
    };

    /**
     * Zero, the default, matches no view, so nothing starts highlighted; any value outside 1 to 3
     * behaves the same way.
     */
    private int mGender = 0;

    public interface EventHandler {
        void onSelected(int gender);
    }
    private EventHandler mEventHandler;
    private void setEventHandler(EventHandler handler) {
        mEventHandler = handler;
    }

    private void setGender(int gender) {
        mGender = gender;
    }

    public static void showDialog(final SActivityBase activity,
                                  final int gender,
                                  final EventHandler handler) {
        SDialogBase.showDialog(activity, new SDialogBase.OnShowDialogListener() {
            @Override
            public SGenderSelDlg newInstance() {
                return new SGenderSelDlg();
            }

            @Override
            public void onShowDialog(SDialogBase dlg) {
                SGenderSelDlg sDlg = (SGenderSelDlg) dlg;
                sDlg.setGender(gender);
                sDlg.setEventHandler(handler);
            }

            @Override
            public String tag() {
                return TAG;
            }
        });
    }

    private int mColorMaskHighlight;
    /**
     * Every call rebinds all three click listeners, so each repaint also replaces the listeners
     * set before.
     */
    private void update(final Dialog dialog) {
        for (int i = 0; i < TYPE_TV_ID.length; i++) {
            View v = dialog.findViewById(TYPE_TV_ID[i]);
            // Each view stands for gender value i + 1; the selected one gets highlighted
            final int type = (i + 1) > TYPE_TV_ID.length ? 0 : (i + 1);
            if (type == mGender) {
                v.setBackgroundColor(mColorMaskHighlight);
            } else {
                v.setBackgroundColor(COLOR_BG_NORMAL);
            }
            v.setOnClickListener(clickedView -> {
                mGender = type;
                update(dialog);
                if (mEventHandler != null) {
                    mEventHandler.onSelected(mGender);
                }
                // The callback runs before dismiss is called.
                SGenderSelDlg.this.dismiss();
            });
        }
    }

    @Override
    public int layoutResId() {
        return R.layout.slib_dialog_gender_sel;
    }

    @Override
    public void setupViews(Dialog dialog) {
        // This must run before update, which paints with this color; if it were left unset it
        // would be 0, the same as the transparent normal background.
        mColorMaskHighlight = ContextCompat.getColor(dialog.getContext(), R.color.colorCtrlAccentMask);
        update(dialog);
    }
}
