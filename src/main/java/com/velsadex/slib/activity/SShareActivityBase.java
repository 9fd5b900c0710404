/*
 * Base screen for sharing a rendered view as an image. onCreate sets the shared layout and wires
 * back and share; onStart inflates the subclass layout once into the main area, calls update(),
 * and sizes the main layout and background as soon as the frame has a measured height; onResume
 * refreshes the storage-permission prompt and info text. share() wraps the image capture between
 * the subclass's hideBeforeShare and showAfterShare hooks. Subclasses supply content through
 * getLayoutRes, update, updateBg and getInfoString.
 */
package com.velsadex.slib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.android.SShare;
import com.velsadex.slib.android.SSysMenu;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.utils.SScreen;

public abstract class SShareActivityBase extends SActivityBase {
    private static final String TAG = "SShareActivityBase";
    private static final boolean DEBUG = false;

    /**
     * Height in dp reserved below the main layout for the bottom bar; converted to pixels in
     * setupViews.
     */
    private static final int BOTTOM_HEIGHT_DP = 60;

    /**
     * True while waiting for the frame to be measured, so the layout listener runs setupViews only
     * once per pending start.
     */
    private boolean mLayoutPending = false;

    /**
     * Keeps later onStart calls from inflating the subclass content a second time, which would add
     * duplicate views to the main layout.
     */
    private boolean mContentInflated = false;

    /**
     * Called synchronously just before and after the capture in share, letting subclasses change
     * views only for the duration of the capture.
     */
    public abstract void hideBeforeShare();

    public abstract void showAfterShare();

    private static void log(final String msg) {
        if (DEBUG) {
            Log.d(TAG, "" + msg);
        }
    }

    static void onShareClicked(SShareActivityBase activity, View v) {
        activity.share();
    }

    static void onBackClicked(SShareActivityBase activity, View v) {
        activity.finish();
    }

    static void onPermissionClicked(SShareActivityBase activity, View v) {
        SSysMenu.open(activity);
    }

    public String getInfoString() {
        return "";
    }

    /**
     * Needs measured heights, so it is only reached once the frame height is above zero. Example:
     * frame 1000 px, bottom bar 180 px, main 600 px; since 600 + 180 < 1000 the main layout
     * becomes 820 px and the background gets 820. If main were already 900 px it stays 900 and the
     * background matches 900.
     */
    private void setupViews() {
        View layFrame = findViewById(R.id.slib_sha_lay_frame);
        LinearLayout layMain = findViewById(R.id.slib_sha_lay_main);
        ImageView ivBg = findViewById(R.id.slib_sha_iv_bg);

        int frameHeight = layFrame.getHeight();
        int mainHeight = layMain.getHeight();
        int bottomHeightPx = SScreen.dp2Px(BOTTOM_HEIGHT_DP);
        // Stretch the main layout to fill the frame above the bottom bar
        if (mainHeight + bottomHeightPx < frameHeight) {
            ViewGroup.LayoutParams layoutParams = layMain.getLayoutParams();
            mainHeight = frameHeight - bottomHeightPx;
            layoutParams.height = mainHeight;
            layMain.setLayoutParams(layoutParams);
        }

        // The background height always follows the main layout's final height, whether or not it
        // was stretched.
        ViewGroup.LayoutParams layoutParams = ivBg.getLayoutParams();
        layoutParams.height = mainHeight;
        ivBg.setLayoutParams(layoutParams);
        // Called after the background size is assigned, so subclasses see its final layout params.
        updateBg(ivBg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_share);

        findViewById(R.id.slib_sha_sib_back).setOnClickListener(v -> onBackClicked(SShareActivityBase.this, v));
        findViewById(R.id.slib_sha_stb_share).setOnClickListener(v -> onShareClicked(SShareActivityBase.this, v));
    }

    @Override
    public void onStart() {
        super.onStart();

        View layFrame = findViewById(R.id.slib_sha_lay_frame);
        LinearLayout layMain = findViewById(R.id.slib_sha_lay_main);

        if (!mContentInflated) {
            mContentInflated = true;
            // The subclass layout is attached with layMain as its parent.
            View.inflate(this, getLayoutRes(), layMain);
        }
        // Runs on every start, before any sizing.
        update();

        // If the frame already has a height, size immediately; otherwise defer to the layout
        // listener.
        if (layFrame.getHeight() > 0) {
            mLayoutPending = false;
            setupViews();
        } else {
            // Wait until the frame has been measured
            mLayoutPending = true;
            // A new listener is added each time onStart meets an unmeasured frame; the pending
            // flag makes only the first callback that sees a positive height run setupViews.
            layFrame.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                if (mLayoutPending && layFrame.getHeight() > 0) {
                    mLayoutPending = false;
                    setupViews();
                }
            });
        }
    }

    public int getLayoutRes() {
        return R.layout.slib_include_share;
    }

    public void update() {
    }

    public void updateBg(ImageView iv) {
    }

    @Override
    public void onResume() {
        super.onResume();

        View stbShare = findViewById(R.id.slib_sha_stb_share);
        View layNeedPermission = findViewById(R.id.slib_sha_lay_need_permission);

        View stbYesNeedPermission = findViewById(R.id.slib_sha_stb_ans_yes);
        // Set on every resume; each call replaces the previous listener on this view.
        stbYesNeedPermission.setOnClickListener(v -> onPermissionClicked(SShareActivityBase.this, v));

        // Refreshes the cached permission state first, since it may have changed while the
        // activity was paused.
        SAppInfo.updateStoragePermission(this);
        if (SAppInfo.hasStoragePermission()) {
            // INVISIBLE rather than GONE keeps the hidden view's space, so the layout does not
            // shift between the two states.
            layNeedPermission.setVisibility(View.INVISIBLE);
            stbShare.setVisibility(View.VISIBLE);
        } else {
            layNeedPermission.setVisibility(View.VISIBLE);
            stbShare.setVisibility(View.INVISIBLE);
        }

        TextView tvInfo = findViewById(R.id.slib_sha_tv_info);
        tvInfo.setText(getInfoString());
    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.anim_activity_stay_put, R.anim.anim_activity_out_to_left);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A null activity or intent is ignored. No result callback is registered, and the new screen
     * slides in from the right.
     */
    public static void startActivityForResult(SActivityBase activity, Intent intent) {
        if ((activity == null) || (intent == null)) {
            return;
        }

        activity.startActivityForResult(intent, null);
        activity.overridePendingTransition(R.anim.anim_activity_in_from_right, R.anim.anim_activity_stay_put);
    }

    /**
     * Both hooks run on the calling thread around shareViewAsImage, so only what that call does
     * before returning sees the hidden state.
     */
    public void share() {
        hideBeforeShare();
        SShare.shareViewAsImage(SShareActivityBase.this,
                getString(R.string.share_image_title),
                findViewById(R.id.slib_sha_lay_body));
        showAfterShare();
    }
}
