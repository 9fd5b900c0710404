/*
 * Offers membership through either a rewarded video or a weekly membership purchase, plus a
 * join-now route to a separate purchase dialog. showDialog skips the dialog and calls onDismiss at
 * once when the payment controller is unavailable. Otherwise it marks the dialog open with the ad
 * controller until onDismiss clears the mark. Each button first passes login verification and then
 * runs its action, and the results feed back into updateButtons, which draws the layout from
 * mWatchingVideo and the payment controller's state. A finished payment seen in update, or result
 * codes 6 and 7, schedule paymentCleared on mHandler; a successful video, or code 5 through a
 * result dialog, ends in paidDismiss.
 */
package com.velsadex.slib.dialog;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.business.SAdController;
import com.velsadex.slib.business.SMemberPrices;
import com.velsadex.slib.business.SPayController;
import com.velsadex.slib.business.SPayment;
import com.velsadex.slib.business.SShopItem;
import com.velsadex.slib.core.SCoreApi;
import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.login.SLogin;

public class SJoinMemberDlg extends SDialogBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "SJoinMemberDlg";
    private static void log(String s) {
        if (DEBUG)
            Log.d(TAG, s);
    }

    public interface EventHandler {
        void onDismiss();
    }

    /**
     * Chooses which single action button the dialog shows and which phrase fills its text
     * template.
     */
    public enum ActType {
        WATCH_VIDEO,
        WEEK_MEMBER,
    }
    private ActType mActType;

    private EventHandler mEventHandler;

    /**
     * This is true from the start of a video until a failed result. While it is set, updateButtons
     * shows the loading state no matter what the payment controller reports.
     */
    private boolean mWatchingVideo;

    /**
     * Holds at most one pending paymentCleared post, because every schedule removes the old
     * callback first. onDismiss cancels it so the controller is not cleared after the dialog has
     * closed.
     */
    private SHandler mHandler;
    private final Runnable mRunnable = () -> paymentCleared();

    private void setActType(ActType type) {
        mActType = type;
    }

    private void setEventHandler(EventHandler handler) {
        mEventHandler = handler;
    }

    public static void showDialog(final SActivityBase activity,
                                  final ActType type,
                                  final EventHandler handler) {
        // When payments are unavailable the dialog never appears, but the caller still receives
        // onDismiss and can carry on as if the dialog had closed.
        if (!SPayController.getInstance().available()) {
            if (handler != null)
                handler.onDismiss();
            return;
        }

        SDialogBase.showDialog(activity, new SDialogBase.OnShowDialogListener() {
            @Override
            public SJoinMemberDlg newInstance() {
                return new SJoinMemberDlg();
            }

            @Override
            public void onShowDialog(SDialogBase dlg) {
                // This open mark is set here and reset in onDismiss.
                SAdController.getInstance().setDialogOpened(SAdController.DIALOG_JOIN_MEMBER, true);
                SJoinMemberDlg sDlg = (SJoinMemberDlg) dlg;
                sDlg.setActType(type);
                sDlg.setEventHandler(handler);
            }

            @Override
            public String tag() {
                return TAG;
            }
        });
    }

    /**
     * Called from setupViews and onResume, so each resume redraws the text, price and buttons from
     * the current state.
     */
    private void update(final Dialog dialog) {
        View btnWatchVideo = dialog.findViewById(R.id.slib_dlg_jm_stb_watch_video);
        TextView btnWeekMember = dialog.findViewById(R.id.slib_dlg_jm_stb_week_member);
        TextView tvText = dialog.findViewById(R.id.slib_dlg_jm_tv_text);

        String strText = dialog.getContext().getString(R.string.slib_ad_dlg_text);
        String strActType;
        if (mActType == ActType.WATCH_VIDEO) {
            btnWatchVideo.setVisibility(View.VISIBLE);
            btnWeekMember.setVisibility(View.GONE);
            strActType = dialog.getContext().getString(R.string.slib_ad_dlg_ad);
        } else {
            btnWatchVideo.setVisibility(View.GONE);
            btnWeekMember.setVisibility(View.VISIBLE);
            strActType = dialog.getContext().getString(R.string.slib_ad_dlg_pmt);
        }
        // The text templates hold "XXX" / "XX" placeholders
        tvText.setText(strText.replace("XXX", strActType));

        // buyWeekMember uses the same shop item key, so the price shown matches the payment made.
        SShopItem item = SShopItem.get("WEEKMEMBER");
        String strPrice = SMemberPrices.getPriceAmountString(item.priceAmount, true);
        String strPrefix = dialog.getContext().getString(R.string.slib_ad_dlg_week_member);
        btnWeekMember.setText(strPrefix.replace("XX", strPrice));

        updateButtons(dialog);

        // A finished payment is cleared one second later; removing any earlier post first keeps
        // only one timer running.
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
     * States are checked in this order: watching video, payment idle, paying, then cancelled or
     * failed. Only the idle branch returns early. Every other branch falls through to the last
     * three lines, which hide both action buttons and join now, while skip stays invisible.
     */
    private void updateButtons(Dialog dialog) {
        if (mWatchingVideo) {
            dialog.findViewById(R.id.slib_dlg_jm_stb_skip).setVisibility(View.INVISIBLE);
            dialog.findViewById(R.id.slib_dlg_jm_tv_pay_fail).setVisibility(View.GONE);
            dialog.findViewById(R.id.slib_dlg_jm_lay_paying).setVisibility(View.VISIBLE);
            TextView tvPaying = dialog.findViewById(R.id.slib_dlg_jm_tv_paying);
            tvPaying.setText(dialog.getContext().getString(R.string.slib_loading));
        } else {
            if (SPayController.getInstance().isIdle()) {
                dialog.findViewById(R.id.slib_dlg_jm_stb_skip).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.slib_dlg_jm_tv_pay_fail).setVisibility(View.GONE);
                if (mActType == ActType.WATCH_VIDEO) {
                    dialog.findViewById(R.id.slib_dlg_jm_stb_watch_video).setVisibility(View.VISIBLE);
                    dialog.findViewById(R.id.slib_dlg_jm_stb_week_member).setVisibility(View.GONE);
                } else {
                    dialog.findViewById(R.id.slib_dlg_jm_stb_watch_video).setVisibility(View.GONE);
                    dialog.findViewById(R.id.slib_dlg_jm_stb_week_member).setVisibility(View.VISIBLE);
                }
                dialog.findViewById(R.id.slib_dlg_jm_lay_paying).setVisibility(View.GONE);
                dialog.findViewById(R.id.slib_dlg_jm_lay_join_now).setVisibility(View.VISIBLE);
                return;
            } else {
                dialog.findViewById(R.id.slib_dlg_jm_stb_skip).setVisibility(View.INVISIBLE);
                TextView tvFail = dialog.findViewById(R.id.slib_dlg_jm_tv_pay_fail);
                if (SPayController.getInstance().isPaying()) {
                    tvFail.setVisibility(View.GONE);
                    TextView tvPaying = dialog.findViewById(R.id.slib_dlg_jm_tv_paying);
                    tvPaying.setText(dialog.getContext().getString(R.string.slib_pay_paying));
                    dialog.findViewById(R.id.slib_dlg_jm_lay_paying).setVisibility(View.VISIBLE);
                } else {
                    // Any other non-idle state shows the cancelled message when the controller
                    // reports a cancellation, and the failed message otherwise.
                    int resId = SPayController.getInstance().paymentCancelled() ?
                            R.string.slib_pay_payment_cancelled :
                            R.string.slib_pay_payment_failed;
                    tvFail.setText(dialog.getContext().getString(resId));
                    tvFail.setVisibility(View.VISIBLE);
                    dialog.findViewById(R.id.slib_dlg_jm_lay_paying).setVisibility(View.GONE);
                }
            }
        }
        dialog.findViewById(R.id.slib_dlg_jm_stb_watch_video).setVisibility(View.GONE);
        dialog.findViewById(R.id.slib_dlg_jm_stb_week_member).setVisibility(View.GONE);
        dialog.findViewById(R.id.slib_dlg_jm_lay_join_now).setVisibility(View.GONE);
    }

    private void watchVideo(Dialog dialog) {
        SActivityBase activity = (SActivityBase) getActivity();
        if (activity == null)
            return;
        // Set before the ad starts so the loading state is drawn at once; watchVideoResult clears
        // it only on failure.
        mWatchingVideo = true;
        updateButtons(dialog);
        SAdController.getInstance().playRewardedAd(activity,
                success -> watchVideoResult(dialog, success));
    }

    private void buyWeekMember(Dialog dialog) {
        SActivityBase activity = (SActivityBase) getActivity();
        if (activity == null)
            return;
        SPayment pmt = SShopItem.get("WEEKMEMBER").makePayment();
        // The result callback keeps this activity and payment for the result dialog. updateButtons
        // runs right after start to draw whatever state start has left.
        SPayController.getInstance().start(activity, pmt,
                errorCode -> buyWeekMemberResult(dialog, activity, pmt, errorCode));
        updateButtons(dialog);
    }

    private void joinNow(Dialog dialog) {
        SActivityBase activity = (SActivityBase) getActivity();
        if (activity == null)
            return;
        View body = dialog.findViewById(R.id.slib_dlg_jm_lay_body);
        // The body is hidden while the purchase dialog is up. joinNowResult shows it again, unless
        // that dialog was cancelled, in which case this dialog closes too.
        SBuyMemberDlg.showDialog(activity, canceled -> joinNowResult(body, canceled));
        body.setVisibility(View.INVISIBLE);
    }

    void clickWatchVideo(final Dialog dialog, View v) {
        tryWatchVideo(dialog);
    }

    void clickWeekMember(final Dialog dialog, View v) {
        tryBuyWeekMember(dialog);
    }

    void clickJoinNow(final Dialog dialog, View v) {
        tryJoinNow(dialog);
    }

    void clickSkip(View v) {
        dismiss();
    }

    /**
     * A cancelled verification closes the dialog. Unverified but not cancelled leaves it open and
     * unchanged. The two sibling methods below follow the same rule.
     */
    void buyWeekMemberVerified(Dialog dialog, boolean verified, boolean canceled) {
        if (canceled)
            dismiss();
        else if (verified) {
            buyWeekMember(dialog);
        }
    }

    void joinNowVerified(Dialog dialog, boolean verified, boolean canceled) {
        if (canceled)
            dismiss();
        else if (verified) {
            joinNow(dialog);
        }
    }

    void watchVideoVerified(final Dialog dialog, boolean verified, boolean canceled) {
        if (canceled)
            dismiss();
        else if (verified) {
            watchVideo(dialog);
        }
    }

    /**
     * Success goes through paidDismiss; failure drops the loading state and redraws from the
     * payment controller's state.
     */
    void watchVideoResult(final Dialog dialog, boolean success) {
        if (success) {
            paidDismiss();
        } else {
            mWatchingVideo = false;
            updateButtons(dialog);
        }
    }

    void buyWeekMemberResult(final Dialog dialog, SActivityBase activity, final SPayment payment, int errorCode) {
        View body = dialog.findViewById(R.id.slib_dlg_jm_lay_body);
        // Code 5 opens the payment result dialog, whose callback is paidDismiss, and hides this
        // body behind it. Codes 6 and 7 redraw the buttons and clear the controller three seconds
        // later. Any other code changes nothing here.
        if (errorCode == 5) {
            SPaymentResultDlg.showDialog(activity, payment, this::paidDismiss);
            body.setVisibility(View.INVISIBLE);
        } else if (errorCode == 6 || errorCode == 7) {
            updateButtons(dialog);
            if (mHandler != null) {
                mHandler.removeCallbacks(mRunnable);
                mHandler = null;
            }
            mHandler = new SHandler();
            mHandler.postDelayed(mRunnable, 3000);
        }
    }

    public void joinNowResult(View body, boolean canceled) {
        if (canceled) {
            dismiss();
        } else {
            body.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A success checks the account in before closing; with no activity it closes at once.
     * dismissPaid ignores the check-in code and message, so the dialog closes whatever the outcome.
     */
    void paidDismiss() {
        SActivityBase activity = (SActivityBase) getActivity();
        if (activity == null) {
            dismiss();
            return;
        }
        SCoreApi.getInstance().accountCheckIn(activity,
                (code, msg) -> dismissPaid(code, msg));
    }

    /**
     * Each try method needs a live activity; without one the click is ignored.
     */
    private void tryBuyWeekMember(final Dialog dialog) {
        SActivityBase activity = (SActivityBase) getActivity();
        if (activity == null)
            return;
        SLogin.verify(activity,
                (verified, canceled) -> buyWeekMemberVerified(dialog, verified, canceled));
    }

    private void tryJoinNow(final Dialog dialog) {
        SActivityBase activity = (SActivityBase) getActivity();
        if (activity == null)
            return;
        SLogin.verify(activity,
                (verified, canceled) -> joinNowVerified(dialog, verified, canceled));
    }

    private void tryWatchVideo(final Dialog dialog) {
        SActivityBase activity = (SActivityBase) getActivity();
        if (activity == null)
            return;
        SLogin.verify(activity,
                (verified, canceled) -> watchVideoVerified(dialog, verified, canceled));
    }

    /**
     * Resets the payment controller, then redraws only if the dialog still exists, because
     * getDialog can return null once it is gone.
     */
    void paymentCleared() {
        SPayController.getInstance().clear();
        Dialog dialog = getDialog();
        if (dialog != null)
            updateButtons(dialog);
    }

    void dismissPaid(int code, String msg) {
        dismiss();
    }

    @Override
    public int layoutResId() {
        return R.layout.slib_dialog_join_member;
    }

    @Override
    public void setupViews(Dialog dialog) {
        log("setupViews");
        // Reset on every view setup so a new dialog never starts in the loading state.
        mWatchingVideo = false;

        View btnWatchVideo = dialog.findViewById(R.id.slib_dlg_jm_stb_watch_video);
        TextView btnWeekMember = dialog.findViewById(R.id.slib_dlg_jm_stb_week_member);

        btnWatchVideo.setOnClickListener(v -> clickWatchVideo(dialog, v));
        btnWeekMember.setOnClickListener(v -> clickWeekMember(dialog, v));
        dialog.findViewById(R.id.slib_dlg_jm_lay_join_now).setOnClickListener(v -> clickJoinNow(dialog, v));
        dialog.findViewById(R.id.slib_dlg_jm_stb_skip).setOnClickListener(v -> clickSkip(v));

        // Outside touches do not close it, so every exit goes through skip or the flows above.
        dialog.setCanceledOnTouchOutside(false);

        update(dialog);
    }

    @Override
    public int windowAt() {
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getDialog can be null here, and then nothing is redrawn.
        final Dialog dialog = getDialog();
        if (dialog == null)
            return;
        update(dialog);
    }

    @Override
    public void onDismiss(SDialogBase dlg) {
        // Undoes the setup from showDialog: clears the video flag, the ad-controller open mark and
        // any pending clear, then notifies the caller.
        super.onDismiss(dlg);
        log("onDismiss");
        mWatchingVideo = false;
        SAdController.getInstance().setDialogOpened(SAdController.DIALOG_JOIN_MEMBER, false);
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }
        if (mEventHandler != null)
            mEventHandler.onDismiss();
    }
}
