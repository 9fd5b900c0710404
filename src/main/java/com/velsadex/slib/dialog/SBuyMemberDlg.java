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

/**
 * Membership purchase dialog with two shop items, "WEEKMEMBER" and "ANNUALMEMBER", and a way on
 * to the donation dialog. Paying needs a signed-in account. When it closes, it tells its
 * EventHandler whether a payment completed.
 */
public class SBuyMemberDlg extends SDialogBase {
    private static final String TAG = "SBuyMemberDlg";
    private static final boolean DEBUG = false;
    private static void log(String msg) {
    }

    public interface EventHandler {
        void onDismiss(boolean paid);
    }

    private SHandler mHandler;
    private EventHandler mEventHandler;
    private SShopItem mSelItem;
    private boolean mPaid;

    /**
     * One instance for every delayed post, so removeCallbacks on it cancels whatever is pending.
     */
    private final Runnable mRunnable = new DialogShowTask(this, 0);

    private void setEventHandler(EventHandler handler) {
        mEventHandler = handler;
    }

    /**
     * If payment is unavailable, the handler immediately receives false and no dialog is shown.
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

            // Also runs for a reused instance, so the latest caller's handler wins.
            @Override
            public void onShowDialog(SDialogBase base) {
                SAdController.getInstance().setDialogOpened(SAdController.DIALOG_BUY_MEMBER, true);

                ((SBuyMemberDlg) base).setEventHandler(handler);
            }

            @Override
            public SDialogBase newInstance() {
                return new SBuyMemberDlg();
            }
        });
    }

    /**
     * With an account, an account check-in runs first so the new membership is loaded, and the
     * dialog closes when it completes. Without one, or once detached, it closes at once.
     */
    private void paidDismiss() {
        SActivityBase activity = (SActivityBase) getActivity();
        SUserAcc acc = new SUserAcc();
        acc.load();
        if (activity != null && !acc.isEmpty()) {
            SCoreApi.getInstance().accountCheckIn(activity, new BuyMemberEventAdapter(this));
        } else {
            dismiss();
        }
    }

    private void tryPayNow(Dialog dialog) {
        SActivityBase activity = (SActivityBase) getActivity();
        if (activity == null) {
            return;
        }
        // Membership is bound to an account: this signs in first if needed, then onVerified pays.
        SLogin.verify(activity, new CallbackDispatcher(0, this, dialog));
    }

    /**
     * The second flag from SLogin.verify is the account's VIP state; members may renew, so it does
     * not matter here. Not verified leaves the dialog as it is.
     */
    private void verified(Dialog dialog, boolean verified, boolean isVip) {
        log("verified: " + verified + " vip: " + isVip);
        if (verified) {
            payNow(dialog);
        }
    }

    /**
     * mSelItem is set by selectCard through update in setupViews. The buttons are refreshed after
     * start so they reflect the controller's new state.
     */
    private void payNow(Dialog dialog) {
        SActivityBase activity = (SActivityBase) getActivity();
        if (activity == null) {
            return;
        }

        SPayment payment = mSelItem.makePayment();
        SPayController.getInstance().start(activity, payment, new PaymentStateHandler(this, dialog, activity, payment, 0));

        updateButtons(dialog);
    }

    /**
     * The donation dialog opens over this one, whose body is hidden meanwhile.
     */
    private void donate(Dialog dialog) {
        SActivityBase activity = (SActivityBase) getActivity();
        if (activity == null) {
            return;
        }
        SDonateDlg.showDialog(activity, new BuyMemberEventAdapter(this));
        dialog.findViewById(R.id.slib_dlg_bm_lay_body).setVisibility(View.INVISIBLE);
        dialog.findViewById(R.id.slib_dlg_bm_lay_top).setVisibility(View.INVISIBLE);
    }

    /**
     * A paid donation ends this dialog as paid too; otherwise it shows again.
     */
    private void donateDismissed(boolean paid) {
        Dialog dialog = getDialog();
        if (paid) {
            mPaid = true;
            paidDismiss();
        } else if (dialog != null) {
            dialog.findViewById(R.id.slib_dlg_bm_lay_body).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.slib_dlg_bm_lay_top).setVisibility(View.VISIBLE);
            update(dialog);
        }
    }

    private void selectCard(Dialog dialog, boolean annual) {
        mSelItem = SShopItem.get(annual ? SShopItem.ANNUALMEMBER : SShopItem.WEEKMEMBER);

        dialog.findViewById(R.id.slib_dlg_bm_v_card_week).setBackgroundResource(annual ? R.drawable.xml_pay_card_bg : R.drawable.xml_pay_card_bg_h);
        dialog.findViewById(R.id.slib_dlg_bm_v_card_annual).setBackgroundResource(annual ? R.drawable.xml_pay_card_bg_h : R.drawable.xml_pay_card_bg);
        dialog.findViewById(R.id.slib_dlg_bm_iv_sel_week).setVisibility(annual ? View.INVISIBLE : View.VISIBLE);
        dialog.findViewById(R.id.slib_dlg_bm_iv_sel_annual).setVisibility(annual ? View.VISIBLE : View.INVISIBLE);

        TextView tvPayAmount = dialog.findViewById(R.id.slib_dlg_bm_tv_pay_amount);
        tvPayAmount.setText(SMemberPrices.getPriceAmountString(mSelItem.priceAmount));

        TextView tvPayUnit = dialog.findViewById(R.id.slib_dlg_bm_tv_pay_unit);
        tvPayUnit.setText(SPayController.getInstance().paymentUnit());
    }

    private void update(Dialog dialog) {
        // Only a week-member payment in the controller selects the week card; anything else,
        // including none, selects the annual card.
        String sku = SPayController.getInstance().getItemSku();
        selectCard(dialog, !SShopItem.WEEKMEMBER.equals(sku));

        updateCards(dialog);
        updateButtons(dialog);

        // A finished payment is cleared after 1 s; any pending post is cancelled first.
        if (SPayController.getInstance().paymentFinished()) {
            postReset(1000);
        }
    }

    private void postReset(long delayMillis) {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }
        mHandler = new SHandler();
        mHandler.postDelayed(mRunnable, delayMillis);
    }

    /**
     * Idle: cards enabled, close, pay and donate shown. Otherwise the cards are locked, the
     * unselected one dimmed, and either the paying layout or the failed/cancelled text shows.
     */
    private void updateButtons(Dialog dialog) {
        boolean annual = mSelItem != null && mSelItem.sku.equals(SShopItem.ANNUALMEMBER);
        View vCardWeek = dialog.findViewById(R.id.slib_dlg_bm_v_card_week);
        View vCardAnnual = dialog.findViewById(R.id.slib_dlg_bm_v_card_annual);

        if (SPayController.getInstance().isIdle()) {
            vCardWeek.setBackgroundResource(annual ? R.drawable.xml_pay_card_bg : R.drawable.xml_pay_card_bg_h);
            vCardAnnual.setBackgroundResource(annual ? R.drawable.xml_pay_card_bg_h : R.drawable.xml_pay_card_bg);
            vCardWeek.setEnabled(true);
            vCardAnnual.setEnabled(true);

            dialog.findViewById(R.id.slib_dlg_bm_sib_back).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.slib_dlg_bm_tv_pay_fail).setVisibility(View.GONE);
            dialog.findViewById(R.id.slib_dlg_bm_lay_paying).setVisibility(View.GONE);
            dialog.findViewById(R.id.slib_dlg_bm_lay_pay_now).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.slib_dlg_bm_tv_donate).setVisibility(View.VISIBLE);

            ImageView ivPaySrv = dialog.findViewById(R.id.slib_dlg_bm_iv_pay_logo);
            int logoRes = SPayController.getInstance().payLogoRes();
            // A logo resource of 0 hides the payment logo.
            if (logoRes == 0) {
                ivPaySrv.setVisibility(View.GONE);
            } else {
                ivPaySrv.setImageResource(logoRes);
                ivPaySrv.setVisibility(View.VISIBLE);
            }
        } else {
            vCardWeek.setBackgroundResource(annual ? R.drawable.xml_pay_card_bg_d : R.drawable.xml_pay_card_bg_h);
            vCardAnnual.setBackgroundResource(annual ? R.drawable.xml_pay_card_bg_h : R.drawable.xml_pay_card_bg_d);
            vCardWeek.setEnabled(false);
            vCardAnnual.setEnabled(false);

            dialog.findViewById(R.id.slib_dlg_bm_sib_back).setVisibility(View.INVISIBLE);

            TextView tvFail = dialog.findViewById(R.id.slib_dlg_bm_tv_pay_fail);
            if (SPayController.getInstance().isPaying()) {
                tvFail.setVisibility(View.GONE);
                dialog.findViewById(R.id.slib_dlg_bm_lay_paying).setVisibility(View.VISIBLE);
            } else {
                int strId = SPayController.getInstance().paymentCancelled() ? R.string.slib_pay_payment_cancelled : R.string.slib_pay_payment_failed;
                tvFail.setText(dialog.getContext().getString(strId));
                tvFail.setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.slib_dlg_bm_lay_paying).setVisibility(View.GONE);
            }

            dialog.findViewById(R.id.slib_dlg_bm_lay_pay_now).setVisibility(View.GONE);
            dialog.findViewById(R.id.slib_dlg_bm_tv_donate).setVisibility(View.GONE);
        }
    }

    private void updateCards(Dialog dialog) {
        String unit = SPayController.getInstance().paymentUnit();

        TextView tvUnitWeek = dialog.findViewById(R.id.slib_dlg_bm_tv_unit_week);
        tvUnitWeek.setText(unit);
        TextView tvAmountWeek = dialog.findViewById(R.id.slib_dlg_bm_tv_amount_week);
        tvAmountWeek.setText(SMemberPrices.getPriceAmountString(SShopItem.get(SShopItem.WEEKMEMBER).priceAmount));

        TextView tvUnitAnnual = dialog.findViewById(R.id.slib_dlg_bm_tv_unit_annual);
        tvUnitAnnual.setText(unit);
        TextView tvAmountAnnual = dialog.findViewById(R.id.slib_dlg_bm_tv_amount_annual);
        tvAmountAnnual.setText(SMemberPrices.getPriceAmountString(SShopItem.get(SShopItem.ANNUALMEMBER).priceAmount));
    }

    /**
     * Only state 5 (paid) marks the dialog as paid and shows the result dialog; 6 and 7 (failed,
     * cancelled) refresh the buttons and clear the payment after 3 s. Other states change nothing.
     */
    private void payStateUpdated(Dialog dialog, SActivityBase activity, SPayment payment, int state) {
        if (state == SPayController.STATE_PAID) {
            mPaid = true;

            SPaymentResultDlg.showDialog(activity, payment, new BuyMemberEventAdapter(this));

            // INVISIBLE keeps the layout size while the result dialog is up.
            dialog.findViewById(R.id.slib_dlg_bm_lay_body).setVisibility(View.INVISIBLE);
            dialog.findViewById(R.id.slib_dlg_bm_lay_top).setVisibility(View.INVISIBLE);
        } else if (state == SPayController.STATE_PAY_FAILED || state == SPayController.STATE_PAY_CANCELLED) {
            updateButtons(dialog);
            postReset(3000);
        }
    }

    /**
     * The controller is cleared before the buttons are refreshed, so they show the idle state.
     */
    private void resetPayment() {
        SPayController.getInstance().clear();
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        updateButtons(dialog);
    }

    @Override
    public int layoutResId() {
        return R.layout.slib_dialog_buy_member;
    }

    @Override
    public int windowAt() {
        return AT_ANYWHERE;
    }

    /**
     * Back is swallowed during payment, so the dialog cannot be closed mid-payment.
     */
    @Override
    public boolean onBackPressed() {
        return SPayController.getInstance().isPaying();
    }

    @Override
    public void setupViews(Dialog dialog) {
        log("setupViews");

        // Reset on each dialog creation, so a reused instance does not report an earlier payment.
        mPaid = false;

        dialog.findViewById(R.id.slib_dlg_bm_sib_back).setOnClickListener(new DialogClickListener(2, this));
        dialog.findViewById(R.id.slib_dlg_bm_v_card_week).setOnClickListener(new BuyMemberClickListener(this, dialog, 0));
        dialog.findViewById(R.id.slib_dlg_bm_v_card_annual).setOnClickListener(new BuyMemberClickListener(this, dialog, 1));
        dialog.findViewById(R.id.slib_dlg_bm_lay_pay_now).setOnClickListener(new BuyMemberClickListener(this, dialog, 2));
        dialog.findViewById(R.id.slib_dlg_bm_tv_donate).setOnClickListener(new BuyMemberClickListener(this, dialog, 3));

        // Overrides the base class's setCanceledOnTouchOutside(true).
        dialog.setCanceledOnTouchOutside(false);

        update(dialog);
    }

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
    public void onDismiss(SDialogBase dialog) {
        super.onDismiss(dialog);

        log("onDismiss");

        SAdController.getInstance().setDialogOpened(SAdController.DIALOG_BUY_MEMBER, false);

        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }

        if (mEventHandler != null) {
            mEventHandler.onDismiss(mPaid);
        }
    }

    /*--- Entry points of the listener classes ---------------------------------------------------*/
    public static void onFirstOptionClick(SBuyMemberDlg dlg, Dialog dialog, View v) {
        dlg.selectCard(dialog, false);
    }

    public static void onSecondOptionClick(SBuyMemberDlg dlg, Dialog dialog, View v) {
        dlg.selectCard(dialog, true);
    }

    public static void onThirdOptionClick(SBuyMemberDlg dlg, Dialog dialog, View v) {
        dlg.tryPayNow(dialog);
    }

    public static void onFourthOptionClick(SBuyMemberDlg dlg, Dialog dialog, View v) {
        dlg.donate(dialog);
    }

    public static void onCloseClick(SBuyMemberDlg dlg, View v) {
        dlg.dismiss();
    }

    public static void onVerified(SBuyMemberDlg dlg, Dialog dialog, boolean verified, boolean isVip) {
        dlg.verified(dialog, verified, isVip);
    }

    public static void onPayStateUpdated(SBuyMemberDlg dlg, Dialog dialog, SActivityBase activity, SPayment payment, int state) {
        dlg.payStateUpdated(dialog, activity, payment, state);
    }

    public static void runPostedTask(SBuyMemberDlg dlg) {
        dlg.resetPayment();
    }

    /**
     * The account check-in after a payment has completed; the dialog closes whatever its result.
     */
    public static void onApiComplete(SBuyMemberDlg dlg, int code, String msg) {
        dlg.dismiss();
    }

    public static void onPaymentResultDismiss(SBuyMemberDlg dlg) {
        dlg.paidDismiss();
    }

    public static void onDonateDismiss(SBuyMemberDlg dlg, boolean paid) {
        dlg.donateDismissed(paid);
    }
}
