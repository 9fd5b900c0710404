/*
 * A RecyclerView LinearLayoutManager that lays out children like the stock one, except that an
 * IndexOutOfBoundsException raised during child layout is caught and handed to log instead of
 * propagating.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SLinearLayoutManager extends LinearLayoutManager {
    public static final boolean DEBUG = false;
    private static final String TAG = "SBonusView";

    public SLinearLayoutManager(Context context) {
        super(context);
    }

    public SLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public SLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        //This following codes try to ignore IndexOutOfBoundsException
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            log("IndexOutOfBoundsException: " + e.getMessage());
        }
    }

    private static void log(String info) {
    }
}
