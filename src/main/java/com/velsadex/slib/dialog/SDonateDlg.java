/*
 * Shows a donation dialog with two selectable cards for the DONATIONA and DONATIONB shop items,
 * and runs a payment through SPayController. showDialog reports false to the handler at once when
 * payment is unavailable; otherwise it marks the donate dialog open in SAdController and attaches
 * the handler. setupViews wires the back view, the cards and the pay-now view, and then update
 * picks a card from the controller's current SKU and redraws the buttons from the controller's
 * state. Paying first runs an anonymous-login check and then starts the payment. A payment result
 * either opens a result dialog and sets mPaid, or redraws and schedules mRunnable after a delay.
 * On dismiss the ad flag is cleared, any pending run is removed and the handler receives mPaid.
 */
package com.velsadex.slib.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.gallery.CallbackDispatcher;
import com.velsadex.slib.business.SAdController;
import com.velsadex.slib.business.SMemberPrices;
import com.velsadex.slib.business.SPayController;
import com.velsadex.slib.business.SPayment;
import com.velsadex.slib.business.SShopItem;
import com.velsadex.slib.core.SCoreApi;
import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.login.SLogin;

public class SDonateDlg extends SDialogBase {
    private static final String TAG = "SDonateDlg";
    private static final boolean DEBUG = false;
    private static void log(String msg) {
    }

    /**
     * Receives whether a payment result was marked paid during this dialog's life. showDialog also
     * calls it with false when payment is unavailable.
     */
    public interface EventHandler {
        void onDismiss(boolean paid);
    }

    public static boolean available() {
        return SPayController.getInstance().available();
    }

    /**
     * Non-null only while mRunnable has been scheduled. Each reschedule removes the pending run
     * and creates a fresh SHandler, so this field tracks at most one pending run.
     */
    private SHandler mHandler;
    private EventHandler mEventHandler;
    private SShopItem mSelItem;
    /**
     * Reset to false in setupViews and set to true only by a result of 5 in onPayResult.
     */
    private boolean mPaid;

    /**
     * Created once per instance, so removeCallbacks can find the same object that postDelayed
     * queued.
     */
    private final Runnable mRunnable = new DialogShowTask(this, 1);
    /**
     * When an account is stored and the activity exists, this does not dismiss here. It runs
     * accountCheckIn with a DonateEventAdapter bound to this dialog to receive the outcome;
     * otherwise it dismisses directly.
     */
    private void paidDismiss() {
        SActivityBase activity = (SActivityBase) getActivity();
        SUserAcc acc = new SUserAcc();
        acc.load();
        if (activity != null && !acc.isEmpty()) {
            SCoreApi.getInstance().accountCheckIn(activity, new DonateEventAdapter(this));
        } else {
            dismiss();
        }
    }

    private void onBackClick(View view) {
        dismiss();
    }

    private void onSelectCardA(Dialog dialog, View view) {
        selectCard(dialog, false);
    }

    private void onSelectCardB(Dialog dialog, View view) {
        selectCard(dialog, true);
    }

    private void onTryPayNowClick(Dialog dialog, View view) {
        tryPayNow(dialog);
    }

    /**
     * Builds the payment from the selected item and starts it, then redraws the buttons from the
     * controller's new state. mSelItem must already be set; update sets it through selectCard
     * during setupViews and onResume.
     */
    private void payNow(Dialog dialog) {
        SActivityBase activity = (SActivityBase) getActivity();
        if (activity == null) {
            return;
        }

        SPayment payment = mSelItem.makePayment();
        SPayController.getInstance().start(activity, payment, new PaymentStateHandler(this, dialog, activity, payment, 1));

        updateButtons(dialog);
    }

    /**
     * Highlights the chosen card (bg_h background, selection views visible) and plainly draws the
     * other. It then shows the chosen item's price and the controller's payment unit in the
     * pay-now area.
     */
    private void selectCard(Dialog dialog, boolean selB) {
        if (selB) {
            mSelItem = SShopItem.get("DONATIONB");

            dialog.findViewById(R.id.slib_dlg_dnt_v_card_a).setBackgroundResource(R.drawable.xml_pay_card_bg);
            dialog.findViewById(R.id.slib_dlg_dnt_v_card_b).setBackgroundResource(R.drawable.xml_pay_card_bg_h);

            dialog.findViewById(R.id.slib_dlg_dnt_v_card_a_sel).setVisibility(View.INVISIBLE);
            dialog.findViewById(R.id.slib_dlg_dnt_iv_sel_a).setVisibility(View.INVISIBLE);
            dialog.findViewById(R.id.slib_dlg_dnt_v_card_b_sel).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.slib_dlg_dnt_iv_sel_b).setVisibility(View.VISIBLE);
        } else {
            mSelItem = SShopItem.get("DONATIONA");

            dialog.findViewById(R.id.slib_dlg_dnt_v_card_a).setBackgroundResource(R.drawable.xml_pay_card_bg_h);
            dialog.findViewById(R.id.slib_dlg_dnt_v_card_b).setBackgroundResource(R.drawable.xml_pay_card_bg);

            dialog.findViewById(R.id.slib_dlg_dnt_v_card_a_sel).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.slib_dlg_dnt_iv_sel_a).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.slib_dlg_dnt_v_card_b_sel).setVisibility(View.INVISIBLE);
            dialog.findViewById(R.id.slib_dlg_dnt_iv_sel_b).setVisibility(View.INVISIBLE);
        }

        TextView tvPayAmount = dialog.findViewById(R.id.slib_dlg_dnt_tv_pay_amount);
        tvPayAmount.setText(SMemberPrices.getPriceAmountString(mSelItem.priceAmount));

        TextView tvPayUnit = dialog.findViewById(R.id.slib_dlg_dnt_tv_pay_unit);
        tvPayUnit.setText(SPayController.getInstance().paymentUnit());
    }

    private void setEventHandler(EventHandler handler) {
        mEventHandler = handler;
    }

    /**
     * Static overload for donations. It bails out before any fragment work when payment is
     * unavailable, and otherwise delegates to the base showDialog under TAG.
     */
    public static void showDialog(SActivityBase baseActivity, EventHandler handler) {
        if (!SPayController.getInstance().available()) {
            if (handler != null) {
                handler.onDismiss(false);
            }
            return;
        }
        showDialog(baseActivity, new OnShowDialogListener() {
            @Override
            public String tag() {
                return TAG;
            }

            @Override
            public void onShowDialog(SDialogBase base) {
                // Set every time the dialog is shown or reused and cleared again in onDismiss.
                SAdController.getInstance().setDialogOpened(SAdController.DIALOG_DONATE, true);

                ((SDonateDlg)base).setEventHandler(handler);
            }

            @Override
            public SDialogBase newInstance() {
                return new SDonateDlg();
            }
        });
    }

    /**
     * Goes on to payNow whatever the result is; the result and the error are only passed to log.
     */
    private void onCheckResult(Dialog dialog, int result, String error) {
        log("Result: (" + result + ") " + (error == null ? "" : error));
        payNow(dialog);
    }

    /**
     * Payment starts only after SLogin.checkAnonymous reports back, through the dispatcher, to
     * onCheckResult.
     */
    private void tryPayNow(Dialog dialog) {
        SActivityBase activity = (SActivityBase) getActivity();
        if (activity == null) {
            return;
        }

        SLogin.checkAnonymous(activity, new CallbackDispatcher(4, this, dialog));
    }

    private void update(Dialog dialog) {
        String sku = SPayController.getInstance().getItemSku();
        // A missing or empty SKU, or DONATIONB, selects card B. Any other nonempty SKU selects
        // card A.
        boolean selB = sku == null || sku.isEmpty() || sku.equals("DONATIONB");
        selectCard(dialog, selB);

        updateCards(dialog);
        updateButtons(dialog);

        // When the controller reports a finished payment, mRunnable is scheduled one second later
        // and replaces any pending run.
        if (SPayController.getInstance().paymentFinished()) {
            if (mHandler != null) {
                mHandler.removeCallbacks(mRunnable);
                mHandler = null;
            }
            mHandler = new SHandler();
            mHandler.postDelayed(mRunnable, 1000);
        }
    }

    /**
     * When idle, the selected card is highlighted, both cards are enabled and the back and pay-now
     * views are shown. Otherwise the unselected card gets the bg_d background, both cards are
     * disabled, and either the paying layout or a failure text is shown.
     */
    private void updateButtons(Dialog dialog) {

        View vCardA;
        View vCardB;

        if (SPayController.getInstance().isIdle()) {
            if (mSelItem != null && mSelItem.sku.equals("DONATIONA")) {
                vCardA = dialog.findViewById(R.id.slib_dlg_dnt_v_card_a);
                vCardA.setBackgroundResource(R.drawable.xml_pay_card_bg_h);
                vCardB = dialog.findViewById(R.id.slib_dlg_dnt_v_card_b);
                vCardB.setBackgroundResource(R.drawable.xml_pay_card_bg);
            } else {
                vCardA = dialog.findViewById(R.id.slib_dlg_dnt_v_card_a);
                vCardA.setBackgroundResource(R.drawable.xml_pay_card_bg);
                vCardB = dialog.findViewById(R.id.slib_dlg_dnt_v_card_b);
                vCardB.setBackgroundResource(R.drawable.xml_pay_card_bg_h);
            }

            dialog.findViewById(R.id.slib_dlg_dnt_sib_back).setVisibility(View.VISIBLE);

            dialog.findViewById(R.id.slib_dlg_dnt_v_card_a).setEnabled(true);
            dialog.findViewById(R.id.slib_dlg_dnt_v_card_b).setEnabled(true);

            dialog.findViewById(R.id.slib_dlg_dnt_tv_pay_fail).setVisibility(View.GONE);
            dialog.findViewById(R.id.slib_dlg_dnt_lay_paying).setVisibility(View.GONE);
            dialog.findViewById(R.id.slib_dlg_dnt_lay_pay_now).setVisibility(View.VISIBLE);

            ImageView ivPaySrv = dialog.findViewById(R.id.slib_dlg_dnt_iv_pay_logo);
            int logoRes = SPayController.getInstance().payLogoRes();
            // A logo resource of 0 hides the logo view instead of setting an image.
            if (logoRes == 0) {
                ivPaySrv.setVisibility(View.GONE);
            } else {
                ivPaySrv.setImageResource(logoRes);
                ivPaySrv.setVisibility(View.VISIBLE);
            }
        } else {
            if (mSelItem != null && mSelItem.sku.equals("DONATIONA")) {
                vCardA = dialog.findViewById(R.id.slib_dlg_dnt_v_card_a);
                vCardA.setBackgroundResource(R.drawable.xml_pay_card_bg_h);
                vCardB = dialog.findViewById(R.id.slib_dlg_dnt_v_card_b);
                vCardB.setBackgroundResource(R.drawable.xml_pay_card_bg_d);
            } else {
                vCardA = dialog.findViewById(R.id.slib_dlg_dnt_v_card_a);
                vCardA.setBackgroundResource(R.drawable.xml_pay_card_bg_d);
                vCardB = dialog.findViewById(R.id.slib_dlg_dnt_v_card_b);
                vCardB.setBackgroundResource(R.drawable.xml_pay_card_bg_h);
            }

            // INVISIBLE rather than GONE, so the back view keeps its space in the layout while it
            // is hidden.
            dialog.findViewById(R.id.slib_dlg_dnt_sib_back).setVisibility(View.INVISIBLE);

            dialog.findViewById(R.id.slib_dlg_dnt_v_card_a).setEnabled(false);
            dialog.findViewById(R.id.slib_dlg_dnt_v_card_b).setEnabled(false);

            TextView tvFail = dialog.findViewById(R.id.slib_dlg_dnt_tv_pay_fail);
            if (SPayController.getInstance().isPaying()) {
                tvFail.setVisibility(View.GONE);
                dialog.findViewById(R.id.slib_dlg_dnt_lay_paying).setVisibility(View.VISIBLE);
            } else {
                // Not idle and not paying shows the cancelled text if the controller reports a
                // cancellation, and the failed text otherwise.
                int strId = SPayController.getInstance().paymentCancelled() ? R.string.slib_pay_payment_cancelled : R.string.slib_pay_payment_failed;
                tvFail.setText(dialog.getContext().getString(strId));
                tvFail.setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.slib_dlg_dnt_lay_paying).setVisibility(View.GONE);
            }

            dialog.findViewById(R.id.slib_dlg_dnt_lay_pay_now).setVisibility(View.GONE);
        }
    }

    /**
     * Fills both cards from the shop items, independently of which card is selected.
     */
    private void updateCards(Dialog dialog) {
        TextView tvUnitA = dialog.findViewById(R.id.slib_dlg_dnt_tv_unit_a);
        tvUnitA.setText(SPayController.getInstance().paymentUnit());
        SShopItem item = SShopItem.get("DONATIONA");
        TextView tvAmountA = dialog.findViewById(R.id.slib_dlg_dnt_tv_amount_a);
        tvAmountA.setText(SMemberPrices.getPriceAmountString(item.priceAmount));

        TextView tvUnitB = dialog.findViewById(R.id.slib_dlg_dnt_tv_unit_b);
        tvUnitB.setText(SPayController.getInstance().paymentUnit());
        item = SShopItem.get("DONATIONB");
        TextView tvAmountB = dialog.findViewById(R.id.slib_dlg_dnt_tv_amount_b);
        tvAmountB.setText(SMemberPrices.getPriceAmountString(item.priceAmount));
    }

    @Override
    public int layoutResId() {
        return R.layout.slib_dialog_donate;
    }

    /**
     * Consumes the back key only while a payment is in progress, so back cannot close the dialog
     * in the middle of a payment.
     */
    @Override
    public boolean onBackPressed() {
        return SPayController.getInstance().isPaying();
    }

    /**
     * Clears the ad flag and any pending mRunnable before reporting mPaid, so no scheduled run
     * fires after dismissal.
     */
    @Override
    public void onDismiss(SDialogBase dialog) {
        super.onDismiss(dialog);

        log("onDismiss");

        SAdController.getInstance().setDialogOpened(SAdController.DIALOG_DONATE, false);

        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }

        if (mEventHandler != null) {
            mEventHandler.onDismiss(mPaid);
        }
    }

    /**
     * Brings the whole view back in line with the controller each time the fragment resumes. It is
     * skipped when no dialog exists.
     */
    @Override
    public void onResume() {
        super.onResume();

        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        update(dialog);
    }

    @Override
    public void setupViews(Dialog dialog) {
        log("setupViews");

        // Starts each newly built dialog as unpaid.
        mPaid = false;

        View vBack = dialog.findViewById(R.id.slib_dlg_dnt_sib_back);
        vBack.setOnClickListener(new DialogClickListener(3, this));

        View vCardA = dialog.findViewById(R.id.slib_dlg_dnt_v_card_a);
        vCardA.setOnClickListener(new DonateClickListener(this, dialog, 0));
        View vCardB = dialog.findViewById(R.id.slib_dlg_dnt_v_card_b);
        vCardB.setOnClickListener(new DonateClickListener(this, dialog, 1));
        View vPayNow = dialog.findViewById(R.id.slib_dlg_dnt_lay_pay_now);
        vPayNow.setOnClickListener(new DonateClickListener(this, dialog, 2));

        // Overrides the base setting, so an outside tap no longer dismisses this dialog.
        dialog.setCanceledOnTouchOutside(false);

        update(dialog);
    }

    /**
     * Static entry points that forward to the private handlers, letting code outside the class
     * reach them.
     */
    public static void invokePaidDismiss(SDonateDlg dlg) {
        dlg.paidDismiss();
    }
    public static void invokeTryPayNow(SDonateDlg dlg, Dialog dialog, View v) {
        dlg.onTryPayNowClick(dialog, v);
    }
    public static void invokeDismissResult(SDonateDlg dlg, int result, String error) {
        dlg.onDismissResult(result, error);
    }
    public static void invokeSelectCardA(SDonateDlg dlg, Dialog dialog, View v) {
        dlg.onSelectCardA(dialog, v);
    }
    public static void invokeSelectCardB(SDonateDlg dlg, Dialog dialog, View v) {
        dlg.onSelectCardB(dialog, v);
    }
    public static void invokePayResult(SDonateDlg dlg, Dialog dialog, SActivityBase activity, SPayment payment, int result) {
        dlg.onPayResult(dialog, activity, payment, result);
    }
    public static void invokeResetPayment(SDonateDlg dlg) {
        dlg.onResetPayment();
    }
    public static void invokeCheckResult(SDonateDlg dlg, Dialog dialog, int result, String error) {
        dlg.onCheckResult(dialog, result, error);
    }
    public static void invokeDismiss(SDonateDlg dlg, View v) {
        dlg.onBackClick(v);
    }

    /**
     * Uses AT_ANYWHERE, so onCreateDialog does not stretch the window or anchor it to the bottom.
     */
    @Override
    public int windowAt() {
        return AT_ANYWHERE;
    }

    /**
     * Dismisses whatever the result and error are.
     */
    private void onDismissResult(int result, String error) {
        dismiss();
    }

    private void onPayResult(Dialog dialog, SActivityBase activity, SPayment payment, int result) {
        View vDlgBody = dialog.findViewById(R.id.slib_dlg_dnt_lay_body);
        View vDlgTop = dialog.findViewById(R.id.slib_dlg_dnt_lay_top);

        // A result of 5 sets mPaid and opens the payment result dialog. It then hides this
        // dialog's body and top views while keeping the dialog itself.
        if (result == 5) {
            mPaid = true;

            SPaymentResultDlg.showDialog(activity, payment, new DonateEventAdapter(this));

            vDlgBody.setVisibility(View.INVISIBLE);
            vDlgTop.setVisibility(View.INVISIBLE);
        } else if (result == 6 || result == 7) {

            // For results 6 and 7 the buttons are redrawn from the controller's state and
            // mRunnable runs three seconds later. Any other result leaves the view unchanged.
            updateButtons(dialog);

            if (mHandler != null) {
                mHandler.removeCallbacks(mRunnable);
                mHandler = null;
            }
            mHandler = new SHandler();
            mHandler.postDelayed(mRunnable, 3000);
        }
    }

    /**
     * Clears the controller first, so the redraw reflects the cleared state. The redraw is skipped
     * when no dialog exists.
     */
    private void onResetPayment() {
        SPayController.getInstance().clear();
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        updateButtons(dialog);
    }
}
