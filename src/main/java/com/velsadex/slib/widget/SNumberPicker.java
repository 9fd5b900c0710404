/*
 * Extends the platform NumberPicker with a thinner selection divider, black 15 sp input text and
 * full fading edges. Each constructor calls setupDivider after the super constructor. Before
 * Android Q, setupDivider writes the private divider fields by reflection; on Q and later it uses
 * the public divider-height setter. The addView overrides restyle any EditText child as it is
 * added, and setOnValueChangeListener adapts the platform callback to this class's listener type.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.velsadex.slib.android.SBuild;
import com.velsadex.slib.utils.SScreen;

import java.lang.reflect.Field;

public class SNumberPicker extends android.widget.NumberPicker {
    private static final String TAG = "SNumberPicker";
    private static final boolean DEBUG = false;

    public interface OnValueChangeListener {
        void onValueChange(SNumberPicker picker, int oldVal, int newVal);
    }

    public SNumberPicker(Context context) {
        super(context);
        setupDivider(this);
    }

    public SNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupDivider(this);
    }

    public SNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupDivider(this);
    }

    public SNumberPicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupDivider(this);
    }

    private static void log(String msg) {
    }

    /**
     * Before Q, mSelectionDivider gets a solid ColorDrawable and mSelectionDividerHeight gets 1
     * dp, and the loop stops once both names are found. A failed write is only printed and the
     * flag is still set, so it is not retried. On Q and later only the height changes, to 0.5 dp,
     * and the default divider drawable stays.
     */
    private static void setupDivider(NumberPicker p) {
        boolean dividerSet = false;
        boolean heightSet = false;

        if (!SBuild.isQ()) {
            // Before Android Q the divider can only be changed through reflection
            for (Field field : NumberPicker.class.getDeclaredFields()) {
                if (field.getName().equals("mSelectionDivider")) {
                    field.setAccessible(true);
                    try {
                        field.set(p, new ColorDrawable(0xffe8e8e8));
                    } catch (IllegalArgumentException e) {
                        log("IllegalArgumentException");
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        log("Resources.NotFoundException");
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        log("IllegalAccessException");
                        e.printStackTrace();
                    }

                    dividerSet = true;
                }
                if (field.getName().equals("mSelectionDividerHeight")) {
                    field.setAccessible(true);
                    try {
                        field.set(p, SScreen.dp2Px(1.0f));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    heightSet = true;
                }

                if (dividerSet && heightSet)
                    break;
            }
        } else {
            p.setSelectionDividerHeight(SScreen.dp2Px(0.5f));
        }
    }

    @Override
    public void addView(View child) {
        // All three overloads pass the child to updateView after the platform has added it, so an
        // EditText child gets the text style whichever way it was added.
        super.addView(child);
        updateView(child);
    }

    @Override
    public void addView(View child, int index,
                        android.view.ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        updateView(child);
    }

    @Override
    public void addView(View child, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, params);
        updateView(child);
    }

    @Override
    public float getBottomFadingEdgeStrength() {
        // Returning 1 here and from the top getter keeps both fades at full strength whatever the
        // scroll position.
        return 1;
    }

    @Override
    public float getTopFadingEdgeStrength() {
        return 1;
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        // Casts the platform picker back to SNumberPicker. Passing null installs a wrapper that
        // ignores changes; it does not clear the callback.
        super.setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (listener != null)
                listener.onValueChange((SNumberPicker) picker, oldVal, newVal);
        });
    }

    public void updateView(View view) {
        // Other child types are left untouched. The one-argument setTextSize uses sp units.
        if (view instanceof EditText) {
            EditText v = ((EditText) view);
            v.setTextColor(Color.BLACK);
            v.setTextSize(15);
        }
    }
}
