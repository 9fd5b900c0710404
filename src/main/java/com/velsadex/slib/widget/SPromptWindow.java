/*
 * Shows a modal prompt over an owner view group. open inflates a layout chosen by type into a
 * RelativeLayout added to the owner, binds the title, description, optional picture and up to two
 * answer buttons, and doSetup paints them from the values stored by setupButtons, setupColors and
 * setupPic. Those setters only store values, so they must be called before open to take effect. A
 * button tap records its answer and calls close, which removes the window and passes the answer to
 * the SOnWindowClosed listener. With a null owner the methods only update flags and nothing is
 * shown.
 */
package com.velsadex.slib.widget;

import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.utils.SScreen;
import androidx.core.content.ContextCompat;

import java.util.Arrays;

public class SPromptWindow {
    private static final String TAG = "SPromptWindow";
    private static final boolean DEBUG = false;

    /**
     * Answer codes passed to SOnWindowClosed; ANSWER_NONE is reported when the prompt closes
     * without a button tap, such as a direct close call or a tap outside a prompt with no buttons.
     */
    public static final int ANSWER_NONE    = 0;
    public static final int ANSWER_BUTTON1 = 1;
    public static final int ANSWER_BUTTON2 = 2;

    /**
     * Layout types; the value indexes LAYOUT_RES_ID, and open clamps anything outside 0..1 into
     * this range.
     */
    public static final int TYPE_SIMPLE   = 0;
    public static final int TYPE_VERTICAL = 1;
    private static final int TYPE_MAX     = 2;

    private static final int ANSWER_BUTTON_MAX = 2;

    /**
     * Sizes given in dp and converted to pixels once, in the static block below, through
     * SScreen.dp2Px.
     */
    private static final int BG_STROKE_WIDTH;
    private static final int BTN_STROKE_WIDTH;
    private static final int TEXT_SOLO_HEIGHT;
    private static final int TEXT_TITLE_HEIGHT;
    private static final int TEXT_DESC_HEIGHT;
    static {
        BG_STROKE_WIDTH   = SScreen.dp2Px(1.0f);
        BTN_STROKE_WIDTH  = SScreen.dp2Px(0.5f);
        TEXT_SOLO_HEIGHT  = SScreen.dp2Px(45.0f);
        TEXT_TITLE_HEIGHT = SScreen.dp2Px(25.0f);
        TEXT_DESC_HEIGHT  = SScreen.dp2Px(37.5f);
    }

    /**
     * Button styles for setupButtons; doSetup treats any value other than BUTTON_DIMMED as
     * BUTTON_HIGHLIGHT.
     */
    public static final int BUTTON_HIGHLIGHT = 0;
    public static final int BUTTON_DIMMED    = 1;

    /**
     * Order must match TYPE_SIMPLE and TYPE_VERTICAL, since open indexes this array with the
     * clamped type.
     */
    private static final int[] LAYOUT_RES_ID = new int[] {
            R.layout.slib_lay_prompt_window,
            R.layout.slib_lay_prompt_window_vertical
    };

    /**
     * Answer to report on close; open sets it to ANSWER_NONE and a button tap overwrites it just
     * before close.
     */
    private int       mAnswer;
    /**
     * Number of non-empty button labels; when it is zero, a tap on the window background closes
     * the prompt.
     */
    private int       mBtnTotal;
    private boolean   mShowing;
    private int       mPicResId;
    private int       mTitleColor;
    private int       mDescColor;
    private int       mBtnHighlightColor;
    private int       mBtnDimmedColor;
    private int       mBgColor;
    private int       mStrokeColor;
    /**
     * Filled by open from the inflated layout, so doSetup must run after those lookups; a
     * container entry may be null when the layout has none, which doSetup checks.
     */
    private final STextButton[] mStvAnswers = new STextButton[ANSWER_BUTTON_MAX];
    private final RelativeLayout[] mLayAnswers = new RelativeLayout[ANSWER_BUTTON_MAX];
    private int       mType = TYPE_SIMPLE;
    /**
     * Label and style per slot; an empty label hides that slot's button in doSetup.
     */
    private final String[] mArrBtns = new String[ANSWER_BUTTON_MAX];
    private final int[]    mArrBtnTypes = new int[ANSWER_BUTTON_MAX];
    private ViewGroup mOwner;
    private RelativeLayout mLayWindow;
    private ViewGroup mLayPrompt;
    private ImageView mIvPic;
    private TextView  mTvTitle;
    private TextView  mTvDesc;
    private SOnWindowClosed mOnWindowClosed;
    /**
     * True until the prompt container has a positive height; open resets it and the layout
     * listener clears it.
     */
    private boolean   mLayoutPending = true;

    public SPromptWindow(ViewGroup owner) {
        init(owner);
    }

    /**
     * Uses the activity's decor view as owner, so the prompt is added above all of the activity's
     * content.
     */
    public SPromptWindow(SActivityBase host) {
        ViewGroup owner = (ViewGroup)host.getWindow().getDecorView();
        init(owner);
    }

    /**
     * Defaults give two buttons: slot 0 is labelled OK and highlighted, and slot 1 is labelled
     * Cancel and dimmed. With a null owner the colors stay 0, both labels stay empty and mBtnTotal
     * stays 0.
     */
    private void init(ViewGroup owner) {
        mOwner = owner;
        mAnswer = ANSWER_NONE;
        mShowing = false;
        mPicResId = 0;
        Arrays.fill(mArrBtns, "");

        if (mOwner != null) {
            mTitleColor = ContextCompat.getColor(mOwner.getContext(), R.color.colorPromptTitleText);
            mDescColor = ContextCompat.getColor(mOwner.getContext(), R.color.colorPromptDescText);
            mBtnHighlightColor = ContextCompat.getColor(mOwner.getContext(), R.color.colorPromptHighlightText);
            mBtnDimmedColor = ContextCompat.getColor(mOwner.getContext(), R.color.colorPromptDimmedText);
            mBgColor = ContextCompat.getColor(mOwner.getContext(), R.color.colorPromptDefaultBg);
            mStrokeColor = ContextCompat.getColor(mOwner.getContext(), R.color.colorPromptBgStroke);
            mArrBtns[ANSWER_NONE] = mOwner.getResources().getString(R.string.slib_ok);
            mArrBtnTypes[ANSWER_NONE] = BUTTON_HIGHLIGHT;
            mArrBtns[ANSWER_BUTTON1] = mOwner.getResources().getString(R.string.slib_cancel);
            mArrBtnTypes[ANSWER_BUTTON1] = BUTTON_DIMMED;
            mBtnTotal = 2;
        }
    }

    /**
     * Applies the stored settings to the views looked up by open. The picture and the background
     * stroke go together: a positive mPicResId shows the image with a stroke of BG_STROKE_WIDTH,
     * otherwise the image is hidden but keeps its space and the stroke width is 0.
     */
    private void doSetup() {
        mTvTitle.setTextColor(mTitleColor);
        mTvDesc.setTextColor(mDescColor);
        // Sets a default text color for every button; the loop below replaces it for each visible
        // one.
        for (STextButton stvAnswer : mStvAnswers) {
            stvAnswer.setTextColor(mBtnHighlightColor);
        }

        GradientDrawable gdBg = (GradientDrawable)mLayPrompt.getBackground();
        gdBg.setColor(mBgColor);
        if (mPicResId > 0) {
            mIvPic.setImageResource(mPicResId);
            mIvPic.setVisibility(View.VISIBLE);
            gdBg.setStroke(BG_STROKE_WIDTH, mStrokeColor);
        }
        else {
            mIvPic.setVisibility(View.INVISIBLE);
            gdBg.setStroke(0, mStrokeColor);
        }
        mLayPrompt.setBackground(gdBg);

        // For TYPE_VERTICAL the text color comes from the color resources rather than from
        // setupColors, while the container fill and stroke use the stored colors in both types.
        for (int i = 0; i < ANSWER_BUTTON_MAX; i++) {
            if (mArrBtns[i].isEmpty()) {
                mStvAnswers[i].setVisibility(View.GONE);
                if (mLayAnswers[i] != null)
                    mLayAnswers[i].setVisibility(View.GONE);
            }
            else {
                int btnType = BUTTON_HIGHLIGHT;
                if (mArrBtnTypes[i] == BUTTON_DIMMED)
                    btnType = BUTTON_DIMMED;

                mStvAnswers[i].setText(mArrBtns[i]);
                if (btnType == BUTTON_HIGHLIGHT) {
                    if (mType == TYPE_VERTICAL)
                        mStvAnswers[i].setTextColor(ContextCompat.getColor(mOwner.getContext(), R.color.colorPromptHighlightText));
                    else
                        mStvAnswers[i].setTextColor(mBtnHighlightColor);
                }
                else {
                    if (mType == TYPE_VERTICAL)
                        mStvAnswers[i].setTextColor(ContextCompat.getColor(mOwner.getContext(), R.color.colorPromptDimmedText));
                    else
                        mStvAnswers[i].setTextColor(mBtnDimmedColor);
                }
                mStvAnswers[i].setVisibility(View.VISIBLE);

                if (mLayAnswers[i] != null) {
                    mLayAnswers[i].setVisibility(View.VISIBLE);

                    // A highlighted button is filled and outlined in the highlight color; a dimmed
                    // one takes the prompt background as its fill and the dimmed color as its
                    // outline.
                    GradientDrawable gdAns = (GradientDrawable)mLayAnswers[i].getBackground();
                    if (btnType == BUTTON_HIGHLIGHT) {
                        gdAns.setColor(mBtnHighlightColor);
                        gdAns.setStroke(BTN_STROKE_WIDTH, mBtnHighlightColor);
                    }
                    else {
                        gdAns.setColor(mBgColor);
                        gdAns.setStroke(BTN_STROKE_WIDTH, mBtnDimmedColor);
                    }
                    mLayAnswers[i].setBackground(gdAns);
                }
            }
        }
    }

    /**
     * Sets mLayoutPending to false the first time the prompt container reports a positive height
     * after open.
     */
    void handlePromptLayoutChanged(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (mLayoutPending) {
            if (mLayPrompt.getHeight() > 0) {
                mLayoutPending = false;
            }
        }
    }

    private static void log(String msg) {
    }

    /**
     * Clears mShowing first, so isShowing is already false inside the listener callback. The
     * window is removed and dropped, so the next open inflates a fresh layout for its type. The
     * listener gets the answer stored before close was called.
     */
    public void close() {
        mShowing = false;
        if (mOwner != null) {
            mLayWindow.setVisibility(View.GONE);
            mOwner.removeView(mLayWindow);
            mLayWindow = null;
            if (mOnWindowClosed != null)
                mOnWindowClosed.onClosed(mAnswer);
        }
    }

    /**
     * Negative types become TYPE_SIMPLE and types of 2 or more become TYPE_VERTICAL; for example,
     * open(5, ...) uses the vertical layout. A layout is inflated only when no window exists, so a
     * second open before close reuses the views inflated for the earlier type.
     */
    public void open(int type, String title, String desc) {
        mAnswer = ANSWER_NONE;
        if (mOwner != null) {
            mShowing = true;
            mType = type;
            if (mType < 0) mType = TYPE_SIMPLE;
            if (mType >= TYPE_MAX) mType = TYPE_VERTICAL;

            if (mLayWindow == null) {
                mLayWindow = new RelativeLayout(mOwner.getContext());
                mOwner.addView(mLayWindow);
                View.inflate(mOwner.getContext(), LAYOUT_RES_ID[mType], mLayWindow);

                // Tapping outside the buttons only closes a prompt that has no buttons
                mLayWindow.findViewById(R.id.slib_lay_prompt_window).setOnClickListener(view -> {
                    if (mBtnTotal == 0) {
                        mAnswer = ANSWER_NONE;
                        close();
                    }
                });
            }
            // Views are looked up on each open, so these fields refer to the current window's
            // layout.
            mLayPrompt = mLayWindow.findViewById(R.id.slib_pmt_lay_prompt);
            mIvPic     = mLayWindow.findViewById(R.id.slib_pmt_iv_pic);
            mTvTitle   = mLayWindow.findViewById(R.id.slib_pmt_tv_title);
            mTvDesc    = mLayWindow.findViewById(R.id.slib_pmt_tv_desc);
            // A null or empty title or description hides its view; a title that is given is
            // centered.
            if (title == null || title.isEmpty()) {
                mTvTitle.setVisibility(View.GONE);
            }
            else {
                mTvTitle.setGravity(Gravity.CENTER);
            }
            if (desc == null || desc.isEmpty()) {
                mTvDesc.setVisibility(View.GONE);
            }
            mTvTitle.setText(title);
            mTvDesc.setText(desc);
            // Answer listeners are attached on each open; slot 0 reports ANSWER_BUTTON1 and slot 1
            // reports ANSWER_BUTTON2.
            mStvAnswers[0] = mLayWindow.findViewById(R.id.slib_pmt_stb_answer1);
            mStvAnswers[0].setOnClickListener(view -> {
                mAnswer = ANSWER_BUTTON1;
                close();
            });
            mLayAnswers[0] = mLayWindow.findViewById(R.id.slib_pmt_lay_answer1);
            mStvAnswers[1] = mLayWindow.findViewById(R.id.slib_pmt_stb_answer2);
            mStvAnswers[1].setOnClickListener(view -> {
                mAnswer = ANSWER_BUTTON2;
                close();
            });
            mLayAnswers[1] = mLayWindow.findViewById(R.id.slib_pmt_lay_answer2);

            // Brought to the front so the prompt draws above views added to the owner after it.
            mLayWindow.setVisibility(View.VISIBLE);
            mLayWindow.bringToFront();
            doSetup();

            // If the container already has a height, the flag starts cleared; otherwise the layout
            // listener clears it once a height is measured.
            mLayoutPending = mLayPrompt.getHeight() <= 0;
            mLayPrompt.addOnLayoutChangeListener(this::handlePromptLayoutChanged);
        }
    }

    public void setOnWindowClosed(SOnWindowClosed onWindowClosed) {
        mOnWindowClosed = onWindowClosed;
    }

    /**
     * Example: setupButtons("", t1, "No", t2) writes t1, then overwrites slot 0's type with t2,
     * puts "No" in slot 0 and clears slot 1. The only button then answers ANSWER_BUTTON1 with
     * style t2. If both labels are empty, mBtnTotal is 0 and no buttons show. The change applies
     * on the next open.
     */
    public void setupButtons(String txtButton1, int button1Type, String txtButton2, int button2Type) {
        // Non-empty labels take the slots from the first one on; the remaining slots are cleared
        int count = 0;
        mArrBtnTypes[count] = button1Type;
        if (txtButton1 != null && !txtButton1.isEmpty()) {
            mArrBtns[count++] = txtButton1;
        }
        mArrBtnTypes[count] = button2Type;
        if (txtButton2 != null && !txtButton2.isEmpty()) {
            mArrBtns[count++] = txtButton2;
        }
        mBtnTotal = count;
        while (count < ANSWER_BUTTON_MAX) {
            mArrBtns[count++] = "";
        }
    }

    /**
     * Values are only stored; doSetup applies them on the next open.
     */
    public void setupColors(int titleColor, int descColor, int highColor, int dimColor, int bgColor, int bgStrokeColor) {
        mTitleColor        = titleColor;
        mDescColor         = descColor;
        mBtnHighlightColor = highColor;
        mBtnDimmedColor    = dimColor;
        mBgColor           = bgColor;
        mStrokeColor       = bgStrokeColor;
    }

    /**
     * A resource id above 0 shows the picture with a stroked background; 0 hides it.
     */
    public void setupPic(int picResId) {
        mPicResId = picResId;
    }

    /**
     * True from a successful open until close; it stays false when the owner is null.
     */
    public boolean isShowing() {
        return mShowing;
    }
}
