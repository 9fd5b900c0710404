/*
 * A relative layout that acts as an options container, forwarding option clicks and side resets to
 * an OptionsContainerHelper.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SSelector extends RelativeLayout implements SOptionsContainerInterface {
    private static final String TAG = "SSelector";
    private static final boolean DEBUG = false;

    /**
     * The helper receives this container and null; every interface call is handed to it.
     */
    private final OptionsContainerHelper mHelper = new OptionsContainerHelper(this, null);

    public SSelector(Context context) {
        this(context, null);
    }

    public SSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SSelector(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
    }

    @SuppressWarnings("unused")
    private static void log(String msg) {
    }

    /**
     * Passes the clicked option view straight to the helper.
     */
    @Override
    public void onOptionClicked(View option) {
        mHelper.onOptionClicked(option);
    }

    /**
     * Forwarded to the helper, with no state kept in this class.
     */
    @Override
    public void setCurOptionSideA() {
        mHelper.setCurOptionSideA();
    }

}
