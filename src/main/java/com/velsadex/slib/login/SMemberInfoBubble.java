/*
 * Popup bubble that shows a member's VIP name, validity period and a donor or VIP logo beside a
 * reference view. show(info, refView) stores the account, and goingToShow then re-wires the click
 * listener and refreshes the views from that account. Clicks are forwarded to the registered
 * EventHandler.
 */
package com.velsadex.slib.login;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.velsadex.slib.R;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SBubbleBase;

public class SMemberInfoBubble extends SBubbleBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "SMemberInfoBubble";

    /**
     * Extra horizontal offset, in dp, added to every show() call and converted to pixels at show
     * time.
     */
    private static final int GAP_X_IN_DP = 30;

    private SUserAcc mUserAcc;
    private EventHandler mEventHandler;

    public interface EventHandler {
        void onClick();
    }

    public SMemberInfoBubble(Context context) {
        this(context, null);
    }

    public SMemberInfoBubble(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SMemberInfoBubble(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SMemberInfoBubble(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int getItemLayout() {
        return R.layout.slib_lay_member_info_bubble;
    }

    @Override
    public BodyParams getBodyParams() {
        // Fixed body size of 210 x 80 dp, converted to pixels by SScreen.
        BodyParams params = new BodyParams();
        params.width = SScreen.dp2Px(210);
        params.height = SScreen.dp2Px(80);
        return params;
    }

    private static void log(String text) {
        if (DEBUG) {
            Log.e(TAG, text);
        }
    }

    @Override
    public void goingToShow() {
        bodyInit();
        bodyUpdate();
    }

    @Override
    public void goingToHide() {

    }

    @Override
    public int getType() {
        return 0;
    }

    public void setEventHandler(EventHandler handler) {
        mEventHandler = handler;
    }

    /**
     * Replaces any earlier listener each time the bubble is about to show; while no handler is
     * set, clicks do nothing.
     */
    private void bodyInit() {
        setOnClickListener(view -> {
            if (mEventHandler != null) {
                mEventHandler.onClick();
            }
        });
    }

    private void bodyUpdate() {
        // Without an account the views keep whatever they showed before.
        if (mUserAcc == null) {
            return;
        }
        ((TextView) findViewById(R.id.slib_mib_tv_name)).setText(mUserAcc.vipName(getContext()));
        ((TextView) findViewById(R.id.slib_mib_tv_time)).setText(mUserAcc.getVipValidityPeriodStr(getContext()));
        ((ImageView) findViewById(R.id.slib_mib_siv_logo)).setImageResource(
                mUserAcc.isDonor() ? R.drawable.img_pay_donate_logo : R.drawable.img_pay_vip_logo);
    }

    /**
     * Stores the account first so bodyUpdate can read it, then shows with zero gaps, which the
     * override below turns into a horizontal offset of GAP_X_IN_DP.
     */
    public void show(SUserAcc info, View refView) {
        mUserAcc = info;
        show(refView, 0, 0);
    }

    @Override
    public void show(View refView, float xGap, float yGap) {
        // Every caller, including show(info, refView), gets GAP_X_IN_DP added to xGap; for
        // example, an xGap of 10 px becomes 10 px plus 30 dp expressed in pixels.
        super.show(refView, xGap + SScreen.dpToPx(GAP_X_IN_DP), yGap);
    }
}
