/*
 * Shows a message dialog with an optional icon, an optional message and up to two buttons, and
 * reports which button was pressed. showDialog gives the base class a listener that creates the
 * dialog and, through setup and setEventHandler, stores the values that setupViews later reads.
 * Those values must therefore be set before the views are built. A button click calls the handler
 * with true for left and false for right, then dismisses.
 */
package com.velsadex.slib.dialog;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;

public class SMsgDlg extends SDialogBase {
    private static final String TAG = "SMsgDlg";
    private static final boolean DEBUG = false;

    /**
     * Receives true for the left button and false for the right one.
     */
    public interface EventHandler {
        void onClick(boolean left);
    }

    private EventHandler mEventHandler;
    /**
     * Zero means no icon, and setupViews then hides the image view.
     */
    private int mIconResId;
    private String mMsg;
    private String mLeftBtn;
    private String mRightBtn;

    /**
     * The handler runs before dismiss is called. With no handler, the click only dismisses.
     */
    void handleLeftClick(View view) {
        if (mEventHandler != null) {
            mEventHandler.onClick(true);
        }
        dismiss();
    }

    void handleRightClick(View view) {
        if (mEventHandler != null) {
            mEventHandler.onClick(false);
        }
        dismiss();
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    private void setEventHandler(EventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    private void setup(int iconResId, String msg, String leftBtn, String rightBtn) {
        mIconResId = iconResId;
        mMsg = msg;
        mLeftBtn = leftBtn;
        mRightBtn = rightBtn;
    }

    /**
     * The arguments are captured by the listener and copied into the new instance in onShowDialog.
     * A null or empty string hides the matching message or button.
     */
    public static void showDialog(@NonNull SActivityBase parentAct, int iconResId, String msg, String leftBtn, String rightBtn, EventHandler eventHandler) {
        showDialog(parentAct, new OnShowDialogListener() {
            @Override
            public SMsgDlg newInstance() {
                return new SMsgDlg();
            }

            @Override
            public void onShowDialog(SDialogBase dialog) {
                final SMsgDlg dlg = (SMsgDlg)dialog;
                dlg.setup(iconResId, msg, leftBtn, rightBtn);
                dlg.setEventHandler(eventHandler);
            }

            @Override
            public String tag() {
                return TAG;
            }
        });
    }

    @Override
    public int layoutResId() {
        return R.layout.slib_dialog_msg;
    }

    @Override
    public int windowAt() {
        return 0;
    }

    @Override
    public void setupViews(Dialog dialog) {
        ImageView ivIcon = dialog.findViewById(R.id.slib_dlg_msg_iv_icon);
        if (mIconResId == 0) {
            ivIcon.setVisibility(View.GONE);
        } else {
            ivIcon.setImageResource(mIconResId);
            ivIcon.setVisibility(View.VISIBLE);
        }
        TextView tvMsg = dialog.findViewById(R.id.slib_dlg_msg_tv_msg);
        if (mMsg == null || mMsg.isEmpty()) {
            tvMsg.setVisibility(View.GONE);
        } else {
            tvMsg.setText(mMsg);
            tvMsg.setVisibility(View.VISIBLE);
        }
        TextView tvLeftBtn = dialog.findViewById(R.id.slib_dlg_msg_stb_btn_left);
        // A hidden button keeps its click listener, but a GONE view gets no clicks.
        if (mLeftBtn == null || mLeftBtn.isEmpty()) {
            tvLeftBtn.setVisibility(View.GONE);
        } else {
            tvLeftBtn.setText(mLeftBtn);
            tvLeftBtn.setVisibility(View.VISIBLE);
        }
        tvLeftBtn.setOnClickListener(v -> handleLeftClick(v));
        TextView tvRightBtn = dialog.findViewById(R.id.slib_dlg_msg_stb_btn_right);
        if (mRightBtn == null || mRightBtn.isEmpty()) {
            tvRightBtn.setVisibility(View.GONE);
        } else {
            tvRightBtn.setText(mRightBtn);
            tvRightBtn.setVisibility(View.VISIBLE);
        }
        tvRightBtn.setOnClickListener(v -> handleRightClick(v));

        // Outside touches are ignored, which leaves the buttons as the shown ways to close the
        // dialog.
        dialog.setCanceledOnTouchOutside(false);
    }
}
