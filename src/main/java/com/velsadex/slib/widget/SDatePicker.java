/*
 * A DatePicker that, after construction, walks its child views and makes the divider of each
 * NumberPicker thinner. On Android Q and later it uses the public height setter; before that it
 * writes NumberPicker's private divider fields by reflection. It adds string-based min/max date
 * setters and a listener interface that receives the SDatePicker itself. Before Oreo, the listener
 * is attached by calling init again with the current date.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import com.velsadex.slib.android.SBuild;
import com.velsadex.slib.utils.SScreen;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SDatePicker extends DatePicker {
    private final static String TAG = "SDatePicker";
    private final static boolean DEBUG = false;

    private static void log(String msg) {}

    /**
     * Same shape as DatePicker's listener, but typed to SDatePicker so callers need no cast.
     */
    public interface OnDateChangedListener {
        void onDateChanged(SDatePicker view,
                           int year, int monthOfYear, int dayOfMonth);
    }

    /**
     * The cast holds because the picker only passes itself as view. A null listener is ignored,
     * which lets callers clear it.
     */
    static void invokeListenerFromInit(OnDateChangedListener listener,
                                               DatePicker view,
                                               int year, int month, int dayOfMonth) {
        if (listener != null) {
            listener.onDateChanged((SDatePicker) view, year, month, dayOfMonth);
        }
    }

    static void invokeListenerOreo(OnDateChangedListener listener,
                                           DatePicker view,
                                           int year, int month, int dayOfMonth) {
        if (listener != null) {
            listener.onDateChanged((SDatePicker) view, year, month, dayOfMonth);
        }
    }

    static void invokeListenerLegacy(OnDateChangedListener listener,
                                             DatePicker view,
                                             int year, int month, int dayOfMonth) {
        if (listener != null) {
            listener.onDateChanged((SDatePicker) view, year, month, dayOfMonth);
        }
    }

    /**
     * Recursive depth-first search; NumberPickers are treated as leaves and are not searched
     * further.
     */
    private static void setupDivider(ViewGroup viewGroup) {
        for (int j = 0; j < viewGroup.getChildCount(); j++) {
            View child = viewGroup.getChildAt(j);
            if (child instanceof NumberPicker) {
                setupNumberPickerDivider((NumberPicker) child);
            } else if (child instanceof ViewGroup) {
                setupDivider((ViewGroup) child);
            }
        }
    }

    private static void setupNumberPickerDivider(NumberPicker picker) {
        // On Q and later, reflection is skipped and only the height is set, so the divider keeps
        // its default colour.
        if (SBuild.isQ()) {
            picker.setSelectionDividerHeight(SScreen.dp2Px(0.5f));
            return;
        }

        // Before Q, a flat light-grey drawable is set and the height becomes 1 dp, through
        // NumberPicker's private fields.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        boolean colorReplaced = false;
        boolean heightReplaced = false;
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, new ColorDrawable(0xFFE8E8E8));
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
                colorReplaced = true;
            }

            if (pf.getName().equals("mSelectionDividerHeight")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, SScreen.dp2Px(1));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                heightReplaced = true;
            }

            // Stops scanning once both fields have been seen; a field counts as handled even if
            // setting it threw.
            if (colorReplaced && heightReplaced)
                return;
        }
    }

    public SDatePicker(Context context) {
        super(context);

        setupDivider(this);
    }

    public SDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupDivider(this);
    }

    public SDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setupDivider(this);
    }

    public SDatePicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        setupDivider(this);
    }

    /**
     * An overload with SDatePicker's listener type that wraps it into the framework listener. The
     * date arguments are used as in DatePicker.init.
     */
    public void init(int year, int monthOfYear, int dayOfMonth,
                     SDatePicker.OnDateChangedListener onDateChangedListener) {
        super.init(year, monthOfYear, dayOfMonth,
                (view, newYear, newMonth, newDay) ->
                        invokeListenerFromInit(onDateChangedListener, view, newYear, newMonth, newDay));
    }

    /**
     * Parses "yyyy-MM-dd" in local time, giving midnight of that day. Null, empty or unparseable
     * strings change nothing, and only a positive millisecond value is applied.
     */
    public void setMaxDate(String date) {
        if (date != null && !date.isEmpty()) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            long millis = 0;
            Calendar calendar = Calendar.getInstance();
            try {
                Date d = df.parse(date);
                if (d != null) {
                    calendar.setTime(d);
                    millis = calendar.getTimeInMillis();
                }
            } catch (Exception ex) {
                millis = 0;
            }
            if (millis > 0) {
                setMaxDate(millis);
            }
        }
    }

    /**
     * Same parsing and ignore rules as setMaxDate(String).
     */
    public void setMinDate(String date) {
        if (date != null && !date.isEmpty()) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            long millis = 0;
            Calendar calendar = Calendar.getInstance();
            try {
                Date d = df.parse(date);
                if (d != null) {
                    calendar.setTime(d);
                    millis = calendar.getTimeInMillis();
                }
            } catch (Exception ex) {
                millis = 0;
            }
            if (millis > 0) {
                setMinDate(millis);
            }
        }
    }

    /**
     * DatePicker.setOnDateChangedListener exists only from Oreo (API 26), hence the version check.
     */
    public void setOnDateChangedListener(OnDateChangedListener listener) {
        if (SBuild.isOreo()) {
            super.setOnDateChangedListener((view, year, month, dayOfMonth) ->
                    invokeListenerOreo(listener, view, year, month, dayOfMonth));
        } else {
            // Older platforms attach a listener only through init, so the current year, month and
            // day are passed back to keep the shown date unchanged.
            super.init(getYear(), getMonth(), getDayOfMonth(),
                    (view, year, month, dayOfMonth) ->
                            invokeListenerLegacy(listener, view, year, month, dayOfMonth));
        }
    }
}
