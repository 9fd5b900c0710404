/*
 * A two-state option button built on STextButton. Each side has its own text and text color, read
 * from the STextOptions attributes and applied by setToSideA and setToSideB. A tap enters through
 * handleSideClick, which calls the helper's onClick and then select. Listeners set from outside
 * are ignored, so the click path stays under the control of this class and its helper.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velsadex.slib.R;
import com.velsadex.slib.login.MultiViewClickListener;

public class STextOption extends STextButton implements SOptionInterface {
    private static final boolean DEBUG = false;

    private static final String TAG = "STextOption";

    /**
     * Created right after the superclass constructor and before init(), because setToSideA() in
     * init() already calls into it.
     */
    private final SOptionInterface.Helper mSOptionInterfaceHelper;

    private int mSideAColor;
    private int mSideBColor;
    private String mSideAStr;
    private String mSideBStr;

    public STextOption(@NonNull Context context) {
        this(context, null);
    }

    public STextOption(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public STextOption(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSOptionInterfaceHelper = new SOptionInterface.Helper(this);

        initStyleable(context, attrs, defStyleAttr);
        init();
    }

    public static void handleSideClick(STextOption who, View view) {
        who.onSelfClick(view);
    }

    private void init() {
        setToSideA();
        // Calls super directly because this class's own setOnClickListener ignores every listener.
        super.setOnClickListener(new MultiViewClickListener(6, this));
    }

    private void initStyleable(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.STextOptions, defStyleAttr, 0);
        // Both colors default to transparent and both strings default to null, so a side without
        // attributes shows no visible text.
        mSideAColor = ta.getColor(R.styleable.STextOptions_textColorSideA, Color.TRANSPARENT);
        mSideBColor = ta.getColor(R.styleable.STextOptions_textColorSideB, Color.TRANSPARENT);
        mSideAStr = ta.getString(R.styleable.STextOptions_textSideA);
        mSideBStr = ta.getString(R.styleable.STextOptions_textSideB);
        ta.recycle();
    }

    /**
     * The helper's onClick runs before select, so it acts on the side that was in place before the
     * tap.
     */
    private void onSelfClick(View view) {
        onClick();
        select();
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    //public getters
    public int getTextColorSideA() {
        return mSideAColor;
    }

    public int getTextColorSideB() {
        return mSideBColor;
    }

    public String getTextSideA() {
        return mSideAStr;
    }

    public String getTextSideB() {
        return mSideBStr;
    }

    //public setters
    public void setTextColorSideA(int textColor) {
        mSideAColor = textColor;
    }

    public void setTextColorSideB(int textColor) {
        mSideBColor = textColor;
    }

    /**
     * These setters only store the value. The text on screen changes at the next setToSideA or
     * setToSideB.
     */
    public void setTextSideA(String text) {
        mSideAStr = text;
    }

    public void setTextSideB(String text) {
        mSideBStr = text;
    }

    @Override
    public boolean isOnSideA() {
        return mSOptionInterfaceHelper.isOnSideA();
    }

    @Override
    public void onClick() {
        mSOptionInterfaceHelper.onClick();
    }

    @Override
    public void select() {
        mSOptionInterfaceHelper.select();
    }

    /**
     * Ignores every listener. This includes the StaticClickDispatcher that STextButton's
     * constructor tries to install, because the override already applies while the superclass
     * constructor runs.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
    }

    public void setOnOptionSelected(SOnOptionSelected selected) {
        mSOptionInterfaceHelper.setOnOptionSelected(selected);
    }

    @Override
    public void setToSideA() {
        mSOptionInterfaceHelper.setToSideA();
        setText(mSideAStr);
        setTextColor(mSideAColor);
    }

    @Override
    public void setToSideB() {
        mSOptionInterfaceHelper.setToSideB();
        setText(mSideBStr);
        setTextColor(mSideBColor);
    }
}
