/*
 * A RelativeLayout that implements SSidePanelInterface by passing show, hide and the
 * effect-playing listener to a public Helper built around this view.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SPanel extends RelativeLayout implements SSidePanelInterface {
    private static final String TAG = "SPanel";
    private static final boolean DEBUG = false;

    /**
     * This is set once the RelativeLayout constructor returns, before init runs, so every
     * forwarding method has a helper on a fully built view.
     */
    public SSidePanelInterface.Helper helper = new Helper(this);

    public SPanel(Context context) {
        this(context, null);
    }

    public SPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SPanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
    }

    private static void log(String msg) {
    }

    @Override
    public void hide(HideDirection dir) {
        helper.hide(dir);
    }

    @Override
    public void setOnPanelEffectPlaying(SOnEffectPlaying onEffectPlaying) {
        helper.setOnPanelEffectPlaying(onEffectPlaying);
    }

    @Override
    public void show() {
        helper.show();
    }
}
