package com.velsadex.slib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.velsadex.slib.R;

/**
 * SImageOption extends the view of SImageButton, implements SOptionInterface, to
 * become a double status to simulate an option group of switcher status.
 * It provides two image, to choose between changing, to friendly showing the image representative
 * responsible status.
 */
public class SImageOption extends SImageButton implements SOptionInterface {
    ////////////////
    /// Constants
    ////////////////
    private static final boolean DEBUG = false;
    private static final String TAG = "SImageOption";

    ////////////////
    /// Members, private
    ////////////////
    private int mSideAResId;
    private int mSideBResId;

    /**
     * Created after the SImageButton constructor returns and before initStyleable, so it exists
     * when init() sets side A.
     */
    private final SOptionInterface.Helper mSOptionInterfaceHelper
            = new SOptionInterface.Helper(this);

    ////////////////
    /// Functions, private
    ////////////////
    private static void log(String txt) {
        if (DEBUG) Log.d(TAG, "* " + TAG + ": " + txt);
    }

    /**
     * Initialize function.
     */
    private void init() {
        // Runs after initStyleable so the side A resource id is loaded. The id is 0 when srcSideA
        // is not given.
        setToSideA();

        // Calls super directly because this class's setOnClickListener ignores every listener.
        // That override also drops the no-op listener installed by the SImageButton constructor,
        // which dispatches there. Selection is reported through setOnOptionSelected instead.
        super.setOnClickListener(view -> onOptionClick(view));
    }

    /**
     * Initialize styleable info from R.styleable.SImageOptions.
     * @param context The given context.
     * @param attrs This set of attributes.
     * @param defStyleAttr The given default style.
     */
    private void initStyleable(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SImageOptions, defStyleAttr, 0);
        mSideAResId = a.getResourceId(R.styleable.SImageOptions_srcSideA, 0);
        mSideBResId = a.getResourceId(R.styleable.SImageOptions_srcSideB, 0);
        a.recycle();
    }

    public void onOptionClick(View view) {
        // The helper's onClick runs before select on every click.
        onClick();
        select();
    }

    ////////////////
    /// Functions, public
    ////////////////
    /**
     * Initial functions.
     * @param context The application's context.
     */
    public SImageOption(Context context) {
        this(context, null, 0);
    }

    /**
     * Initial functions.
     * @param context The application's context.
     * @param attrs Given attributes for customized styleable properties.
     */
    public SImageOption(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Initial functions.
     * @param context The application's context.
     * @param attrs Given attributes for customized styleable properties.
     * @param defStyleAttr Given default style.
     */
    public SImageOption(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initStyleable(context, attrs, defStyleAttr);
        init();
    }

    public int getSrcSideA() {
        return mSideAResId;
    }

    public int getSrcSideB() {
        return mSideBResId;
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
     * Override function of android.view.View.setOnClickListener(OnClickListener).
     * As An SImageOption needs to handle by itself to have multiple status. Implementation of user's
     * click listener is not executed by this function directly.
     * @param onClickListener Customized listener implemented by user.
     */
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener onClickListener) {
    }

    public void setOnOptionSelected(SOnOptionSelected onOptionSelected){
        mSOptionInterfaceHelper.setOnOptionSelected(onOptionSelected);
    }

    /**
     * Only stores the id. The shown image changes on the next setToSideA.
     */
    public void setSrcSideA(int directionResId) {
        mSideAResId = directionResId;
    }

    /**
     * Only stores the id. The shown image changes on the next setToSideB.
     */
    public void setSrcSideB(int directionResId) {
        mSideBResId = directionResId;
    }

    @Override
    public void setToSideA() {
        mSOptionInterfaceHelper.setToSideA();
        // Helper state is updated before the image is set.
        setImageResource(mSideAResId);
    }

    @Override
    public void setToSideB() {
        mSOptionInterfaceHelper.setToSideB();
        setImageResource(mSideBResId);
    }
}
