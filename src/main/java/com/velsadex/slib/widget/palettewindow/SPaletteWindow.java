/*
 * Shows a full-screen popup over the owner view where the user picks a source color on a palette
 * and writes it into the selected slot of a color array shown in a color bar. open() inflates the
 * layout, wires the close button, back key, color bar, palette and replace button, and then paints
 * both swatches. The private helpers all read views from the inflated layout, so they only work
 * after open(). close() is reached from the close button, the back key and the popup's dismiss
 * listener, and the mOpened flag lets its body run once per opening.
 */
package com.velsadex.slib.widget.palettewindow;

import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.widget.SColorBar;
import com.velsadex.slib.widget.SOnWindowClosed;

import androidx.appcompat.content.res.AppCompatResources;

public class SPaletteWindow {
    private static final String TAG = "SPaletteWindow";
    private static final boolean DEBUG = false;

    private final View mOwner;
    /**
     * True between a successful open() and the next close(); it stops a second popup from opening
     * and stops close() from notifying twice.
     */
    private boolean mOpened;
    private PopupWindow mPopupWindow;
    private RelativeLayout mLayWindow;
    private SColorBar mColorBar;
    /**
     * Kept by reference, not copied: replaceColor() writes into this same array, so the caller and
     * getColorSet() see each edit.
     */
    private final int[] mColorSet;
    /**
     * Color last picked on the palette; replaceColor() copies it into the selected bar slot.
     */
    private int mSrcColor;
    private SOnWindowClosed mOnWindowClosed;

    public SPaletteWindow(View owner, int[] colorSet) {
        mOwner = owner;
        mColorSet = colorSet;
        mOpened = false;
    }

    public void setOnWindowClosed(SOnWindowClosed listener) {
        mOnWindowClosed = listener;
    }

    public int[] getColorSet() {
        return mColorSet;
    }

    public void open() {
        // Without an owner to anchor the popup or a color set to edit, nothing happens.
        if (mOwner != null && mColorSet != null) {
            if (!mOpened) {
                mLayWindow = (RelativeLayout) View.inflate(mOwner.getContext(), R.layout.slib_lay_palette_window, null);
                // Both sizes are MATCH_PARENT and focusable is true, so the popup covers the
                // screen and receives key events such as back.
                mPopupWindow = new PopupWindow(mLayWindow, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, true);
                mPopupWindow.showAtLocation(mOwner, Gravity.BOTTOM, 0, 0);
                mOpened = true;
                // close() clears mOpened before it calls dismiss(), so when this listener calls
                // close() again it returns at once and the listener is told only once.
                mPopupWindow.setOnDismissListener(() -> close());

                mLayWindow.findViewById(R.id.slib_pw_sib_close).setOnClickListener(view -> {
                    onCloseClicked(view);
                });

                mLayWindow.setOnKeyListener((view, keyCode, keyEvent) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        close();
                        return true;
                    }

                    return false;
                });

                mColorBar = mLayWindow.findViewById(R.id.slib_pw_scb_color_bar);
                mColorBar.setColors(mColorSet);
                // Starts with the last slot selected; with a five-color set that is index 4.
                mColorBar.setColIndex(mColorSet.length - 1);
                mColorBar.setOnColorChangedListener(color -> {
                    refreshDestColor(color);
                });

                SPaletteView paletteView = mLayWindow.findViewById(R.id.slib_pw_spv_palette);
                paletteView.setOnColorChangedListener(color -> {
                    setSourceColor(color);
                });

                // The bar must be set up before this call because setupDestColor() reads the bar's
                // color. mSrcColor takes the palette's starting color so replace works before the
                // palette is touched.
                setupDestColor();
                mSrcColor = paletteView.getColor();
                setupSrcColor(mSrcColor);

                mLayWindow.findViewById(R.id.slib_pw_sib_replace).setOnClickListener(view -> {
                    replaceColor(view);
                });
            }
        }
    }

    public void close() {
        if (mOpened) {
            mOpened = false;
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }

            if (mOnWindowClosed != null) {
                // Reports code 0 whichever way the window was closed.
                mOnWindowClosed.onClosed(0);
            }
        }
    }

    private void onCloseClicked(View v) {
        close();
    }

    private void refreshDestColor(int color) {
        setupDestColor();
    }

    /**
     * Paints the destination swatch and its hex label from the color bar's selected color.
     */
    private void setupDestColor() {
        RelativeLayout lay = mLayWindow.findViewById(R.id.slib_pw_lay_color_d);
        GradientDrawable drawable;
        drawable = (GradientDrawable) AppCompatResources.getDrawable(lay.getContext(), R.drawable.xml_pw_dest_color_bg);
        if (drawable != null) drawable.setColor(mColorBar.getColor());
        // If the drawable can't be loaded, the background is set to null and the label is still
        // updated.
        lay.setBackground(drawable);
        TextView textView = mLayWindow.findViewById(R.id.slib_pw_tv_color_d);
        // Masking with 0xFFFFFF drops the alpha byte, so opaque red 0xFFFF0000 prints as #FF0000.
        String text = String.format("#%06X", 0xFFFFFF & mColorBar.getColor());
        textView.setText(text);
    }

    private void setSourceColor(int color) {
        mSrcColor = color;
        setupSrcColor(mSrcColor);
    }

    private void setupSrcColor(int color) {
        RelativeLayout lay = mLayWindow.findViewById(R.id.slib_pw_lay_color_s);
        GradientDrawable drawable;
        drawable = (GradientDrawable) AppCompatResources.getDrawable(lay.getContext(), R.drawable.xml_pw_src_color_bg);
        if (drawable != null) drawable.setColor(color);
        lay.setBackground(drawable);
        TextView textView = mLayWindow.findViewById(R.id.slib_pw_tv_color_s);
        String text = String.format("#%06X", 0xFFFFFF & color);
        textView.setText(text);
    }

    private void replaceColor(View v) {
        // Overwrites the bar's selected slot with the palette color, then gives the array back to
        // the bar and repaints the destination swatch so both show the new value.
        mColorSet[mColorBar.getIndex()] = mSrcColor;
        mColorBar.setColors(mColorSet);
        setupDestColor();
    }

    private static void log(String s) {
    }
}
