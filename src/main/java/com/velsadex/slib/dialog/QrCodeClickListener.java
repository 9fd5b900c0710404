/*
 * Routes clicks on an SQrCodeDlg: kind 0 triggers sharing and any other kind closes. Both go
 * through static methods of the dialog that take the owner and view.
 */
package com.velsadex.slib.dialog;

import android.view.View;

public final class QrCodeClickListener implements View.OnClickListener {
    public final SQrCodeDlg owner;
    public final int kind;

    public QrCodeClickListener(SQrCodeDlg owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                SQrCodeDlg.onShareClick(this.owner, view);
                break;
            default:
                SQrCodeDlg.onCloseClick(this.owner, view);
        }

    }
}
