/*
 * An EditText used for in-place editing. Focus marks it open; losing focus, or the IME Done
 * action, dismisses it. dismiss() hides the soft keyboard, hands focus to the parent view and
 * reports the final text through OnEditListener. mHadFocus tracks the open state between the focus
 * listener and the editor action listener, and OnKeyboardListener hears about each change. While
 * the text itself can scroll, touches stop the parent from taking the vertical drag.
 */
package com.velsadex.slib.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

public class STextEditor extends AppCompatEditText {
    public static final boolean DEBUG = false;

    private static final String TAG = "STextEditor";

    public interface OnKeyboardListener {
        void onKeyboardChanged(boolean keyboardState);
    }

    public interface OnEditListener {
        void onEditOver(String content);
    }

    private boolean mHadFocus;
    private STextEditor.OnKeyboardListener mOnKeyboardListener;
    private STextEditor.OnEditListener mOnEditListener;

    public STextEditor(Context context) {
        this(context, null);
    }

    public STextEditor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public STextEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHadFocus = false;
        init();
    }

    /**
     * Compares the text layout height with the visible height. For example, a layout of 500px in a
     * 220px view with 10px top and bottom padding gives an extent of 200 and a difference of 300,
     * so the text can scroll if scrollY is above 0 or below 299. Text shorter than the view gives
     * a negative difference and returns false at scrollY 0. The text layout must already exist,
     * which is only the case after a layout pass.
     */
    public static boolean canVerticalScroll(EditText editText) {
        int scrollY = editText.getScrollY();
        int scrollRange = editText.getLayout().getHeight();
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        int scrollDifference = scrollRange - scrollExtent;
        if (scrollDifference == 0)
            return false;
        else
            return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }

    public static void closeSoftKeyboard(EditText editor) {
        InputMethodManager imm = (InputMethodManager) editor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editor.getWindowToken(), 0);
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    private void init() {
        mHadFocus = false;
        setOnFocusChangeListener((v, hasFocus) -> {
            log("onFocusChange " + hasFocus);
            // The check on mHadFocus keeps a focus-loss event that comes before any focus gain
            // from dismissing.
            if (!hasFocus && mHadFocus) {
                dismiss();
            }
            if (mOnKeyboardListener != null) mOnKeyboardListener.onKeyboardChanged(hasFocus);
            mHadFocus = hasFocus;
        });
        setOnEditorActionListener((v, actionId, event) -> {
            boolean result = false;
            log("onEditorAction " + actionId);
            // mHadFocus is cleared before dismiss(), so the focus loss caused when dismiss() moves
            // focus to the parent does not call dismiss() again and report the text twice.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mHadFocus = false;
                dismiss();
                // The focus listener has already reported false if dismiss() took focus away. The
                // hasFocus() check sends the false only if the editor kept focus.
                if (mOnKeyboardListener != null && hasFocus()) mOnKeyboardListener.onKeyboardChanged(false);
                result = true;
            }
            return result;
        });
    }

    public void dismiss() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
        // The parent is made focusable so that it can take focus from the editor. The cast assumes
        // the parent is a View.
        View bkg = (View) getParent();
        if (bkg != null) {
            bkg.setFocusable(true);
            bkg.setFocusableInTouchMode(true);
            bkg.requestFocus();
        }
        if (mOnEditListener != null) {
            // An empty string is reported when there is no text, so listeners never receive null.
            String ret = "";
            if (getText() != null) ret = getText().toString();
            mOnEditListener.onEditOver(ret);
        }
    }

    /**
     * Reflects the last focus state handled by the listeners, not whether the keyboard is actually
     * on screen.
     */
    public boolean isOpened() {
        return mHadFocus;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        // While the text can scroll, the parent is told not to intercept until ACTION_UP, so
        // vertical drags scroll the text rather than the container.
        if (canVerticalScroll(this)) {
            getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Takes focus and asks the activity window to keep the soft keyboard visible. Nothing happens
     * if the activity or its window is null.
     */
    public void open(Activity act) {
        if (act == null) return;
        if (act.getWindow() == null) return;

        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public void open(Dialog dlg) {
        if (dlg == null) return;
        if (dlg.getWindow() == null) return;

        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Rounds each value by adding 0.5 and truncating, so a left of 10.6 becomes an 11px margin.
     * The layout params must be MarginLayoutParams.
     */
    public void setBounds(RectF pos) {
        if (pos == null) return;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        params.leftMargin = (int) (pos.left + 0.5f);
        params.topMargin = (int) (pos.top + 0.5f);
        params.width = (int) (pos.width() + 0.5f);
        params.height = (int) (pos.height() + 0.5f);
        setLayoutParams(params);
    }

    public void setHint(String hint) {
        setHint(new SpannableString(hint));
    }

    /**
     * Replaces all existing input filters. A value of 0 or below leaves the current filters
     * unchanged.
     */
    public void setMaxLength(int maxLen) {
        if (maxLen > 0) setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
    }

    public void setOnEditListener(STextEditor.OnEditListener editListener) {
        mOnEditListener = editListener;
    }

    public void setOnKeyboardListener(STextEditor.OnKeyboardListener keyboardListener) {
        mOnKeyboardListener = keyboardListener;
    }
}
