/*
 * Shows a QR code image that shares itself through SShare when tapped, and that closes through its
 * close button because outside touches are ignored. mDismissed records whether the close button
 * caused the dismissal, and onDismiss logs only that case.
 */
package com.velsadex.slib.dialog;

import android.app.Dialog;
import android.view.View;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.android.SShare;

public class SQrCodeDlg extends SDialogBase {

    private boolean mDismissed;

    private final static String TAG = "SQrCodeDlg";
    private final static boolean DEBUG = false;
    private static void log(String m) {
    }

    @Override
    public int windowAt() {
        return 0;
    }

    @Override
    public int layoutResId() {
        return R.layout.slib_dialog_qr_code;
    }

    @Override
    public void onDismiss(SDialogBase dialog) {
        super.onDismiss(dialog);
        if (mDismissed)
            log("dismissed");
    }

    public static void onCloseClick(SQrCodeDlg dlg, View v) {
        // Set before dismiss so that onDismiss can tell this path from other dismissals.
        dlg.mDismissed = true;

        dlg.dismiss();
    }

    public static void onShareClick(SQrCodeDlg dlg, View v) {
        String subject = dlg.getContext().getString(R.string.slib_share_qrcode);
        // Shares the bundled QR drawable, not a capture of the view, with a localized subject; the
        // cast expects the host to be an SActivityBase.
        SShare.shareImage((SActivityBase) dlg.getActivity(), subject, R.drawable.img_slfview_qrcode);
    }

    @Override
    public void setupViews(final Dialog dlg) {
        log("setupViews");
        // Reset on each setup, so a new showing starts as not closed by the button.
        mDismissed = false;
        dlg.findViewById(R.id.slib_dlg_qc_iv_qrcode).setOnClickListener(v -> onShareClick(this, v));
        dlg.findViewById(R.id.slib_dlg_qc_sib_close).setOnClickListener(v -> onCloseClick(this, v));
        dlg.setCanceledOnTouchOutside(false);
    }

    public static void showDialog(final SActivityBase activity) {
        SDialogBase.showDialog(activity,
                new OnShowDialogListener() {
                    @Override
                    public SDialogBase newInstance() {
                        return new SQrCodeDlg();
                    }

                    @Override
                    public void onShowDialog(SDialogBase dialog) {
                    }

                    @Override
                    public String tag() {
                        return TAG;
                    }
                });
    }
}
