/*
 * Builds a horizontally scrolling line chart from a list of float values and optional labels,
 * turning each value into an SLineChartItem that also knows its neighbouring values, and hands
 * those items to the SListView in the inflated layout. Item widths come from the list view's
 * width, so construction only builds items once that width is nonzero; until then a layout-change
 * listener waits and builds on the first layout with a width. setup and setTextFormat only store
 * settings, so they take effect only if called before setValues or before that deferred build. An
 * empty value list shows the empty-text view in place of the list.
 */
package com.velsadex.slib.widget.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.velsadex.slib.R;
import com.velsadex.slib.widget.listview.SListView;
import com.velsadex.slib.widget.listview.SListViewItem;

import java.util.ArrayList;
import java.util.List;

public class SLineChart extends RelativeLayout {
    private static final String TAG = "SLineChart";
    private static final boolean DEBUG = false;

    /**
     * Number of items that share the list's width when setup receives a count of zero or less.
     */
    private static final int DEFAULT_SHOW_UNITS = 6;

    /**
     * True while the list view has no width; updateList returns at once meanwhile, and the first
     * layout with a width clears it and builds from the stored values.
     */
    private boolean mLayoutPending;

    /**
     * setValues stores the caller's list by reference.
     */
    private List<Float> mValueList = new ArrayList<>();
    private List<String> mLabList = new ArrayList<>();

    private int mShowUnits = DEFAULT_SHOW_UNITS;
    private int mTextSizeInDp = 0;
    private String mUnitName = "";
    private int mDecimalNumber = 1;
    private float mLineStrokeWidth = 0;

    private static void log(String msg) {
    }

    private void updateList() {
        if (mLayoutPending) return;
        ArrayList<SListViewItem> list = new ArrayList<>();

        log("mValueList.size() " + mValueList.size());

        float total = 0;
        // max starts at 0, so with all values negative it stays 0.
        float max = 0;
        boolean hasPrev;
        float prev;
        boolean hasNext;
        float next;
        // Each item gets its neighbours so it can draw the joining segments; for [2, 5, 3] the
        // middle item gets value 5, prev 2, next 3, while the ends get 0 with the matching
        // has-flag false.
        for (int i = 0; i < mValueList.size(); i++) {
            float value = mValueList.get(i);
            total += value;
            if (value > max) max = value;
            if (i > 0) {
                prev = mValueList.get(i - 1);
                hasPrev = true;
            } else {
                prev = 0;
                hasPrev = false;
            }
            if (i < mValueList.size() - 1) {
                next = mValueList.get(i + 1);
                hasNext = true;
            } else {
                next = 0;
                hasNext = false;
            }

            // Labels shorter than the values are padded with empty strings; extra labels are
            // ignored.
            String lab = (i < mLabList.size()) ? mLabList.get(i) : "";
            SLineChartItem item = new SLineChartItem(value, prev, next, hasPrev, hasNext, lab);
            item.setLineStrokeWidth(mLineStrokeWidth);
            list.add(item);
        }

        View tvEmpty = findViewById(R.id.slib_lc_tv_empty);
        SListView slv = findViewById(R.id.slib_lc_slv_list);
        log("slv.getWidth() " + slv.getWidth());
        log("slv.getHeight() " + slv.getHeight());
        if (list.size() <= 0) {
            tvEmpty.setVisibility(VISIBLE);
            slv.setVisibility(GONE);
        } else {
            tvEmpty.setVisibility(GONE);
            // For 10 values with mShowUnits 6, units becomes 6 and then 7, so a 700 px list gives
            // 100 px items; a single value keeps units at 1 and fills the whole width.
            int units = list.size();
            if (units > mShowUnits) units = mShowUnits;
            if (units > 1) {
                units++;
            }

            int width = slv.getWidth() / units;
            // mValueList is nonempty in this branch, so the division is by at least 1.
            float avg = total / mValueList.size();
            log("width " + width);
            log("avg " + avg);
            log("max " + max);
            for (SListViewItem item : list) {
                SLineChartItem lci = (SLineChartItem) item;
                // Fat items get one and a half unit widths
                int itemWidth = width;
                if (units > 1 && lci.isFat()) {
                    itemWidth += width / 2;
                }
                lci.setup(itemWidth, avg, max);
                lci.setTextFormat(mDecimalNumber, mTextSizeInDp, mUnitName);
            }
            slv.setVisibility(VISIBLE);
            slv.setOrientation(false);
            slv.init(list, SLineChartItem.getLayoutResMap());
            // Shows the end of the series first.
            slv.scrollToPosition(list.size() - 1);
        }
    }

    private void init() {
        View.inflate(getContext(), R.layout.slib_lay_line_chart, this);

        SListView slv = findViewById(R.id.slib_lc_slv_list);
        if (slv.getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }
        slv.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                onLayoutChange(this, slv, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
    }

    /**
     * The list's layout listener; also reached through dialog.LayoutChangeListener.
     */
    public static void onLayoutChange(SLineChart chart, SListView slv, View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Checks the pending flag so the build runs once per pending period, not on every later
        // layout.
        if (chart.mLayoutPending && slv.getWidth() > 0) {
            chart.mLayoutPending = false;
            chart.setupViews();
        }
    }

    private void setupViews() {
        updateList();
    }

    public SLineChart(Context context) {
        this(context, null);
    }

    public SLineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SLineChart(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setup(int showUnits, float lineStrokeWidth) {
        // A count of zero or less falls back to DEFAULT_SHOW_UNITS.
        mShowUnits = (showUnits > 0) ? showUnits : DEFAULT_SHOW_UNITS;
        mLineStrokeWidth = lineStrokeWidth;
    }

    public void setTextFormat(int decimalNumber, int textSizeInDp, String unitName) {
        mDecimalNumber = decimalNumber;
        mTextSizeInDp = textSizeInDp;
        mUnitName = unitName;
    }

    public void setValues(List<Float> values, List<String> labels) {
        // A null list is ignored and the previous data stays; null labels become an empty list.
        if (values == null) {
            return;
        }
        mValueList = values;
        mLabList = (labels != null) ? labels : new ArrayList<>();
        updateList();
    }
}
