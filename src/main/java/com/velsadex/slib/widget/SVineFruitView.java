/*
 * An image view that carries six anchor integers (top, bottom, start, end, X and Y), read from its
 * XML styleable attributes and exposed through getters and setters. The view only stores them;
 * nothing in this class applies them to layout or drawing.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.velsadex.slib.R;

public class SVineFruitView extends AppCompatImageView {
    private static final String TAG = "SVineFruitView";
    private static final boolean DEBUG = false;

    private int mAnchorX;
    private int mAnchorY;
    private int mAnchorTop;
    private int mAnchorBottom;
    private int mAnchorStart;
    private int mAnchorEnd;

    private static void log(String msg) {
    }

    public SVineFruitView(Context context) {
        this(context, null);
    }

    public SVineFruitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SVineFruitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initStyleable(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Each anchor is read with getColor, so the attribute is parsed as a color integer and a
     * missing attribute yields 0. defStyleAttr is passed on so that a theme style can supply
     * defaults, and the TypedArray is recycled once all six values are read.
     */
    private void initStyleable(Context context, AttributeSet attrs, int defStyleAttr) {
        final TypedArray a = context.
                obtainStyledAttributes(attrs, R.styleable.SVineFruitView, defStyleAttr, 0);

        mAnchorTop = a.getColor(R.styleable.SVineFruitView_anchorTop, 0);
        mAnchorBottom = a.getColor(R.styleable.SVineFruitView_anchorBottom, 0);
        mAnchorStart = a.getColor(R.styleable.SVineFruitView_anchorStart, 0);
        mAnchorEnd = a.getColor(R.styleable.SVineFruitView_anchorEnd, 0);
        mAnchorX = a.getColor(R.styleable.SVineFruitView_anchorX, 0);
        mAnchorY = a.getColor(R.styleable.SVineFruitView_anchorY, 0);

        a.recycle();
    }

    private void init() {
    }

    public int getAnchorBottom() {
        return mAnchorBottom;
    }

    public int getAnchorEnd() {
        return mAnchorEnd;
    }

    public int getAnchorStart() {
        return mAnchorStart;
    }

    public int getAnchorTop() {
        return mAnchorTop;
    }

    public int getAnchorX() {
        return mAnchorX;
    }

    public int getAnchorY() {
        return mAnchorY;
    }

    /**
     * Setters only replace the stored value; they request no relayout or redraw.
     */
    public void setAnchorBottom(int anchorBottom) {
        this.mAnchorBottom = anchorBottom;
    }

    public void setAnchorEnd(int anchorEnd) {
        this.mAnchorEnd = anchorEnd;
    }

    public void setAnchorStart(int anchorStart) {
        this.mAnchorStart = anchorStart;
    }

    public void setAnchorTop(int anchorTop) {
        this.mAnchorTop = anchorTop;
    }

    public void setAnchorX(int anchorX) {
        this.mAnchorX = anchorX;
    }

    public void setAnchorY(int anchorY) {
        this.mAnchorY = anchorY;
    }
}
