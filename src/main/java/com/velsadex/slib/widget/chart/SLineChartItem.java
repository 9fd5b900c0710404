package com.velsadex.slib.widget.chart;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.widget.listview.SListViewItem;

/**
 * One cell of SLineChart: a value with its neighbours, drawn by an SLineChartUnitView as wide as
 * SLineChart computed. The first and the last cell are "fat" (one and a half units wide), since
 * they hold the chart's ends.
 */
class SLineChartItem extends SListViewItem {
    private static final int ITEM_TYPE_UNIT = 1;

    private final float mValue;
    private final float mPrev;
    private final float mNext;
    private final boolean mHasPrev;
    private final boolean mHasNext;
    private final String mLabel;

    private float mLineStrokeWidth = 0;
    private int mWidth = 0;
    private float mAvg = 0;
    private float mMax = 0;
    private int mDecimalNumber = 1;
    private int mTextSizeInDp = 0;
    private String mUnitName = "";

    /**
     * No cell layout of its own is in the resources, so the cell uses the plain list row layout:
     * its text view shows the label, and setupView puts the unit view above it.
     */
    static SparseIntArray getLayoutResMap() {
        SparseIntArray map = new SparseIntArray();
        map.put(ITEM_TYPE_UNIT, R.layout.slib_item_list_empty);
        return map;
    }

    SLineChartItem(float value, float prev, float next, boolean hasPrev, boolean hasNext, String label) {
        mValue = value;
        mPrev = prev;
        mNext = next;
        mHasPrev = hasPrev;
        mHasNext = hasNext;
        mLabel = label == null ? "" : label;
        ViewType = ITEM_TYPE_UNIT;
    }

    /**
     * The first and the last cell, where the line starts or ends inside the cell.
     */
    boolean isFat() {
        return !mHasPrev || !mHasNext;
    }

    void setLineStrokeWidth(float lineStrokeWidth) {
        mLineStrokeWidth = lineStrokeWidth;
    }

    void setTextFormat(int decimalNumber, int textSizeInDp, String unitName) {
        mDecimalNumber = decimalNumber;
        mTextSizeInDp = textSizeInDp;
        mUnitName = unitName == null ? "" : unitName;
    }

    /**
     * width is the cell width in px; avg and max give the vertical scale of the unit view.
     */
    void setup(int width, float avg, float max) {
        mWidth = width;
        mAvg = avg;
        mMax = max;
    }

    @Override
    protected void setupView(View view) {
        if (view == null) {
            return;
        }
        if (mWidth > 0) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = mWidth;
            view.setLayoutParams(lp);
        }

        SLineChartUnitView unit = findUnitView(view);
        if (unit == null) {
            return;
        }
        unit.setLineStrokeWidth(mLineStrokeWidth);
        unit.setTextFormat(mDecimalNumber, mTextSizeInDp, mUnitName);
        unit.setRange(mAvg, mMax);
        unit.setValue(mValue, mPrev, mNext, mHasPrev, mHasNext);

        TextView tvLabel = view.findViewById(R.id.slib_tv_list_empty);
        if (tvLabel != null) {
            tvLabel.setText(mLabel);
        }
    }

    // The unit view of a row: the row itself, a child, or (first bind of the plain row) a new
    // one taking the row's free height above the label, in place of the row's image.
    private static SLineChartUnitView findUnitView(View view) {
        if (view instanceof SLineChartUnitView) {
            return (SLineChartUnitView) view;
        }
        if (!(view instanceof LinearLayout)) {
            return null;
        }
        LinearLayout group = (LinearLayout) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof SLineChartUnitView) {
                return (SLineChartUnitView) group.getChildAt(i);
            }
        }
        View image = group.findViewById(R.id.slib_iv_list_empty);
        if (image != null) {
            image.setVisibility(View.GONE);
        }
        SLineChartUnitView unit = new SLineChartUnitView(view.getContext());
        group.addView(unit, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return unit;
    }
}
