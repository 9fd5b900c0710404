/*
 * A tip bubble whose body is a fixed 240 by 120 dp built from its item layout. Before it shows, it
 * wires the turn-on view to open SSysMenu for the host activity. setHost must be called before
 * showing, or no click listener is set. The anchor-based show places the bubble at the anchor's
 * horizontal center, just below its bottom edge.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.android.SSysMenu;
import com.velsadex.slib.login.MultiViewClickListener;
import com.velsadex.slib.utils.SScreen;

/**
 * The storage permission tip bubble container.
 */
public class SStoragePermissionBubble extends SBubbleBase {
    private static final String TAG = "SStoragePermBubble";
    private static final boolean DEBUG = false;

    private static void log(String s) {
    }

    private SActivityBase mHost;

    public SStoragePermissionBubble(Context context) {
        this(context, null, 0);
    }

    public SStoragePermissionBubble(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SStoragePermissionBubble(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SStoragePermissionBubble(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void onShowClick(View view) {
        SSysMenu.open(mHost);
    }

    @Override
    public int getItemLayout() {
        return R.layout.slib_lay_storage_permission_bubble;
    }

    @Override
    public BodyParams getBodyParams() {
        BodyParams bp = new BodyParams();
        bp.width = SScreen.dp2Px(240);
        bp.height = SScreen.dp2Px(120);
        return bp;
    }

    @Override
    public void goingToShow() {
        View turnOn = findViewById(R.id.slib_spb_stb_to_turn_on);
        if (mHost != null && turnOn != null) {
            // Skipped when no host is set or the view is missing, so onShowClick never runs with a
            // null host.
            turnOn.setOnClickListener(new MultiViewClickListener(4, this));
        }
    }

    @Override
    public void goingToHide() {
    }

    public void setHost(SActivityBase host) {
        mHost = host;
    }

    public void show(View parent, View anchor, float yExtra) {
        // For example, an anchor at x 100 with width 40, at y 200 with height 30, and yExtra 8
        // gives the point (120, 238) in the anchor's parent coordinates.
        show(parent, anchor.getX() + (float)anchor.getWidth() / 2f, anchor.getY() + anchor.getHeight() + yExtra);
    }

    public static void dispatchShowClick(SStoragePermissionBubble bubble, View v) {
        bubble.onShowClick(v);
    }
}
