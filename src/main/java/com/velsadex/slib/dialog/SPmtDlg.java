/*
 * Shows a promotion card for another app with its name, brief, promotion tag, rounded logo loaded
 * through Glide and store score, plus a button that opens the app's market page. From setupViews,
 * a countdown of MAX_COUNTDOWN_TIME ticks of TIME_TICK ms runs on an SHandler and shows the
 * remaining whole seconds. The close button does nothing until MAX_DISABLE_TIME ticks have passed.
 * The close and detail clicks notify the EventHandler themselves and set mDismissed, so onDismiss
 * only notifies for other dismissals. showDialog hands the result of pmtInfo.copy() and the
 * handler over through onShowDialog.
 */
package com.velsadex.slib.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SPmtInfo;
import com.velsadex.slib.platform.SStoreScore;
import com.velsadex.slib.utils.SNet;
import com.velsadex.slib.utils.SScreen;

import java.util.ArrayList;
import java.util.List;

public class SPmtDlg extends SDialogBase {
    public interface EventHandler {
        void onDismiss(boolean detailed);
    }

    private SPmtInfo mPmt;
    private EventHandler mEventHandler;
    /**
     * Counts in ticks, not seconds: 55 ticks of 100 ms make about 5.5 seconds.
     */
    private int mCountdownTime = MAX_COUNTDOWN_TIME;
    private TextView mTvCount;
    private SHandler mHandler;
    /**
     * True once a click handler has already told mEventHandler about the dismissal; reset in
     * setupViews.
     */
    private boolean mDismissed;

    private final static int MAX_COUNTDOWN_TIME = 55;
    /**
     * Close is ignored while mCountdownTime is above 55 - 35 = 20, that is for the first 35 ticks,
     * about 3.5 seconds.
     */
    private final static int MAX_DISABLE_TIME = 35;
    private final static int TIME_TICK = 100;

    private final static String TAG = "SPmtDlg";
    private final static boolean DEBUG = false;
    private static void log(String m) {
    }

    @Override
    public int windowAt() {
        return 0;
    }

    @Override
    public int layoutResId() {
        return R.layout.slib_dialog_promotion;
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void onDismiss(SDialogBase dialog) {
        super.onDismiss(dialog);
        // Skips a second notification when onCloseClick or onDetailClick has already reported the
        // dismissal.
        if (mDismissed)
            return;
        if (mEventHandler != null)
            mEventHandler.onDismiss(false);
        // Stops pending ticks and resets the count, so a later setupViews starts from full.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
            mCountdownTime = MAX_COUNTDOWN_TIME;
        }
    }

    private void updateCount() {
        if (mTvCount == null)
            return;
        if (mCountdownTime > 0) {
            // Converts ticks to a rounded-up seconds label with integer division. 55 ticks gives
            // 5500/1000 + 1 = 6, and 9 ticks gives 0 + 1 = 1, so the label never shows 0.
            String seconds = "" + (mCountdownTime * TIME_TICK/1000 + 1);
            mTvCount.setText(seconds);
            mTvCount.setVisibility(View.VISIBLE);
        } else {
            mTvCount.setVisibility(View.GONE);
        }
    }

    private void updateInfo(Dialog dlg) {
        // Without info there is nothing to show, so the body is hidden and the dialog closes at
        // once.
        if (mPmt == null) {
            View promo = dlg.findViewById(R.id.slib_dlg_pmt_lay_body);
            promo.setVisibility(View.INVISIBLE);
            dismiss();
            return;
        }
        TextView name = dlg.findViewById(R.id.slib_dlg_pmt_tv_name);
        name.setText(mPmt.name);
        TextView brief = dlg.findViewById(R.id.slib_dlg_pmt_tv_brief);
        brief.setText(mPmt.brief);
        TextView title = dlg.findViewById(R.id.slib_dlg_pmt_tv_title);
        // A null promotion and "new" both get the "new" title; any other value gets the general
        // promotion title.
        title.setText((mPmt.promotion != null && !mPmt.promotion.equals("new")) ? dlg.getContext().getString(R.string.slib_promotion_title) : dlg.getContext().getString(R.string.slib_promotion_new));
        ImageView pTag = dlg.findViewById(R.id.slib_dlg_pmt_iv_pmt);
        int iTag = 0;
        if (mPmt.promotion != null) {
            switch (mPmt.promotion) {
                case "hot":
                    iTag = R.drawable.img_pmt_hot;
                    break;
                case "sale":
                    iTag = R.drawable.img_pmt_sale;
                    break;
                case "new":
                    iTag = R.drawable.img_pmt_new;
                    break;
            }
        }
        // Unknown or null promotion values leave iTag at 0 and hide the tag image.
        if (iTag == 0) {
            pTag.setVisibility(View.INVISIBLE);
        } else {
            pTag.setVisibility(View.VISIBLE);
            pTag.setImageResource(iTag);
        }
        if (mPmt.logo != null && !mPmt.logo.isEmpty()) {
            ImageView logo = dlg.findViewById(R.id.slib_dlg_pmt_iv_logo);
            // The logo field is a file name appended to the base URL that SAppInfo.getResUrl
            // returns.
            String url = SAppInfo.getResUrl(dlg.getContext(), mPmt.logo) + mPmt.logo;

            RequestOptions options = new RequestOptions();
            List<Transformation<Bitmap>> ts = new ArrayList<>();
            ts.add(new RoundedCorners(SScreen.dp2Px(10)));
            MultiTransformation<Bitmap> mt = new MultiTransformation<>(ts);
            options = options.transform(mt);
            // A failure while starting the Glide request is caught, so the score below is still
            // shown.
            try {
                Glide.with(dlg.getContext())
                        .load(url)
                        .apply(options)
                        .into(logo);
            } catch (Exception e) {
                log("Glide Exception: " + e.getMessage());
            }

        }
        ImageView score = dlg.findViewById(R.id.slib_dlg_pmt_iv_score);
        SStoreScore.show(score, mPmt.score);
    }

    public static void onDetailClick(SPmtDlg dlg, Dialog dialog, View v) {
        // Detail with no info only hides the body before closing, without notifying the handler.
        if (dlg.mPmt == null) {
            View promo = dialog.findViewById(R.id.slib_dlg_pmt_lay_body);
            promo.setVisibility(View.INVISIBLE);
        } else {
            SActivityBase activity = (SActivityBase)dlg.getActivity();
            // With no activity the click returns early and the dialog stays open.
            if (activity == null)
                return;
            SNet.visitMarketDetail(activity, dlg.mPmt.pkg);
            if (dlg.mEventHandler != null)
                dlg.mEventHandler.onDismiss(true);
            // Set after notifying with detailed = true, so onDismiss does not report a second,
            // non-detailed dismissal.
            dlg.mDismissed = true;
        }

        dlg.dismiss();
    }

    public static void onCloseClick(SPmtDlg dlg, View v) {
        // For example, with 30 ticks left, 30 > 20 and the click is ignored; at 20 ticks it goes
        // through.
        if (dlg.mCountdownTime > MAX_COUNTDOWN_TIME - MAX_DISABLE_TIME)
            return;

        if (dlg.mEventHandler != null)
            dlg.mEventHandler.onDismiss(false);
        dlg.mDismissed = true;

        dlg.dismiss();
    }

    @Override
    public void setupViews(final Dialog dlg) {
        mDismissed = false;
        View close = dlg.findViewById(R.id.slib_dlg_pmt_sib_close);
        close.setOnClickListener(v -> onCloseClick(this, v));
        View detail = dlg.findViewById(R.id.slib_dlg_pmt_stb_ok);
        // Both click handlers are static methods that take the dialog explicitly.
        detail.setOnClickListener(v -> onDetailClick(this, dlg, v));
        dlg.setCanceledOnTouchOutside(false);

        updateInfo(dlg);

        startCount(dlg);
    }

    private void setInfo(SPmtInfo pmtInfo) {
        // Keeps pmtInfo.copy() rather than the passed object; a null pmtInfo throws a
        // NullPointerException here.
        mPmt = pmtInfo.copy();
    }

    private void setEventHandler(EventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    public static void showDialog(SActivityBase activity, final SPmtInfo pmtInfo, EventHandler eventHandler) {
        SDialogBase.showDialog(activity,
                new OnShowDialogListener() {
                    @Override
                    public SDialogBase newInstance() {
                        return new SPmtDlg();
                    }

                    @Override
                    public void onShowDialog(SDialogBase dialog) {
                        SPmtDlg myDlg = (SPmtDlg) dialog;
                        myDlg.setInfo(pmtInfo);
                        myDlg.setEventHandler(eventHandler);
                    }

                    @Override
                    public String tag() {
                        return TAG;
                    }
                });
    }

    private void startCount(Dialog dlg) {
        // Each setupViews restarts the count from full, whatever state an earlier showing left.
        mCountdownTime = MAX_COUNTDOWN_TIME;
        mTvCount = dlg.findViewById(R.id.slib_dlg_pmt_tv_count);
        updateCount();
        // The handler is created once and reused; onDismiss sets it back to null.
        if (mHandler == null)
            mHandler = new SHandler();
        // The first tick fires after one TIME_TICK, so the label shows the full value for 100 ms
        // first.
        mHandler.postDelayed(mRunnable, TIME_TICK);
    }

    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mCountdownTime--;
            updateCount();

            // Stops rescheduling once the count reaches zero; updateCount has just hidden the
            // label.
            if (mCountdownTime > 0)
                mHandler.postDelayed(mRunnable, TIME_TICK);
        }
    };
}
