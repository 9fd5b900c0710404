/*
 * Shows the result screen after a purchase, choosing a title, note, background pads and logo from
 * the purchased product code. showDialog registers a factory with SDialogBase. Its onShowDialog
 * marks the payment-result dialog as open in SAdController and hands over the payment and the
 * dismiss handler. onDismiss marks the dialog closed again before notifying the handler.
 * setupViews fills the views from mPayment, so the payment must be set before it runs for anything
 * beyond the OK button to be set up.
 */
package com.velsadex.slib.dialog;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.business.SAdController;
import com.velsadex.slib.business.SPayment;
import com.velsadex.slib.info.SUserAcc;

public class SPaymentResultDlg extends SDialogBase {
    public interface EventHandler {
        void onDismiss();
    }

    /**
     * Read only in setupViews; while it is null the layout keeps its default content.
     */
    private SPayment mPayment;
    private EventHandler mEventHandler;

    private final static String TAG = "SPaymentResultDlg";
    private final static boolean DEBUG = false;
    private static void log(String m) {
    }

    @Override
    public int windowAt() {
        return 0;
    }

    @Override
    public int layoutResId() {
        return R.layout.slib_dialog_payment_result;
    }

    @Override
    public void onDismiss(SDialogBase dialog) {
        super.onDismiss(dialog);
        log("onDismiss");
        // Clears the flag that showDialog set to true, keeping SAdController's record of open
        // dialogs in step with this dialog.
        SAdController.getInstance().setDialogOpened(SAdController.DIALOG_PAY_RESULT, false);
        if (mEventHandler != null)
            mEventHandler.onDismiss();
    }

    @Override
    public void setupViews(final Dialog dlg) {
        log("setupViews");
        dlg.setCanceledOnTouchOutside(false);
        // The OK button is the only shown way to close the dialog, since touches outside it are
        // ignored.
        dlg.findViewById(R.id.slib_dlg_pmi_tv_ok).setOnClickListener(v -> dismiss());

        if (mPayment != null) {
            // Stays empty for the member products, which later selects the "XX" placeholder and
            // the payment name.
            String userName = "";
            int title = 0;
            int note = 0;
            int bgOut = 0;
            int bgIn = 0;
            int icon = 0;
            // An sku that matches none of the cases leaves title at 0, so the block below is
            // skipped and no view is changed.
            switch (mPayment.sku) {
                case "DONATIONA":
                case "DONATIONB":
                    SUserAcc userAcc = new SUserAcc();
                    userAcc.load();
                    // An empty account shows the localized anonymous label in place of a user
                    // name.
                    if (userAcc.isEmpty())
                        userName = dlg.getContext().getString(R.string.slib_pay_anonymous);
                    else
                        userName = userAcc.uname;
                    title = R.string.slib_pay_thank_you;
                    note = R.string.slib_pay_donate_succeeded;
                    bgOut = R.drawable.xml_pay_yr_pad_out;
                    bgIn = R.drawable.xml_pay_yr_pad_in;
                    icon = R.drawable.img_pay_donate_logo;
                    break;
                case "ANNUALMEMBER":
                    title = R.string.slib_pay_Congratulations;
                    note = R.string.slib_pay_payment_succeeded;
                    bgOut = R.drawable.xml_pay_yr_pad_out;
                    bgIn = R.drawable.xml_pay_yr_pad_in;
                    icon = R.drawable.img_pay_vip_logo;
                    break;
                case "WEEKMEMBER":
                    title = R.string.slib_pay_Congratulations;
                    note = R.string.slib_pay_payment_succeeded;
                    bgOut = R.drawable.xml_pay_wk_pad_out;
                    bgIn = R.drawable.xml_pay_wk_pad_in;
                    icon = R.drawable.img_pay_vip_logo_wk;
                    break;
            }
            // title also marks that a known sku was matched, since every case sets it to a real
            // resource id.
            if (title != 0) {
                String titleStr = dlg.getContext().getString(title);
                TextView tvTitle = dlg.findViewById(R.id.slib_dlg_pmi_tv_title);
                tvTitle.setText(titleStr);

                String noteStr = dlg.getContext().getString(note);
                TextView tvNote = dlg.findViewById(R.id.slib_dlg_pmi_tv_note);
                // For a donation, userName is filled and the note's "X" gets it. For ANNUALMEMBER
                // or WEEKMEMBER, userName is empty and "XX" is replaced with mPayment.name().
                String placeholder;
                if (userName.isEmpty()) {
                    placeholder = "XX";
                } else {
                    placeholder = "X";
                }
                String name = userName.isEmpty() ? mPayment.name() : userName;
                // String.replace changes every occurrence of the placeholder, not just the first.
                noteStr = noteStr.replace(placeholder, name);
                tvNote.setText(noteStr);

                // The outer and inner pads take either the yearly or the weekly drawable pair, so
                // the weekly product gets its own backgrounds.
                dlg.findViewById(R.id.slib_dlg_pmi_v_pad_out).setBackgroundResource(bgOut);
                dlg.findViewById(R.id.slib_dlg_pmi_v_pad_in).setBackgroundResource(bgIn);

                ImageView logo = dlg.findViewById(R.id.slib_dlg_pmi_siv_logo);
                logo.setImageResource(icon);
            }
        }
    }

    private void setEventHandler(EventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    private void setPayment(SPayment payment) {
        mPayment = payment;
    }

    public static void showDialog(SActivityBase activity, SPayment payment, EventHandler eventHandler) {
        SDialogBase.showDialog(activity,
                new OnShowDialogListener() {
                    @Override
                    public SDialogBase newInstance() {
                        return new SPaymentResultDlg();
                    }

                    @Override
                    public void onShowDialog(SDialogBase dialog) {
                        // Marked open here, and cleared again in onDismiss.
                        SAdController.getInstance().setDialogOpened(SAdController.DIALOG_PAY_RESULT, true);
                        SPaymentResultDlg myDlg = (SPaymentResultDlg) dialog;

                        myDlg.setPayment(payment);
                        myDlg.setEventHandler(eventHandler);
                    }

                    @Override
                    public String tag() {
                        return TAG;
                    }
                });
    }
}
