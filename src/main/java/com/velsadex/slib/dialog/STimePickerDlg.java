/*
 * Lets the user pick an hour and minute on two number pickers and reports them to an
 * OnTimeSetListener on confirm. showDialog's onShowDialog stores the starting time and the
 * listener, and setupViews builds the pickers with those values. The value-change listeners keep
 * mHour and mMin current, and onConfirmClick passes both to the listener before dismissing. Only
 * onConfirmClick calls the listener, so closing any other way reports nothing.
 */
package com.velsadex.slib.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.DatePicker;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.widget.SNumberPicker;

public class STimePickerDlg extends SDialogBase {
    public interface OnTimeSetListener {
        void onTimeSet(int hour, int minute);
    }

    /**
     * Start at 00:00 unless showDialog supplies values, and afterwards hold the current picker
     * selections.
     */
    private int mHour = 0;
    private int mMin = 0;
    private OnTimeSetListener mOnTimeSetListener;

    private final static String TAG = "STimePickerDlg";
    private final static boolean DEBUG = false;
    private static void log(String m) {
    }

    @Override
    public int layoutResId() {
        return R.layout.slib_dialog_time_picker_temp;
    }

    @Override
    public void setupViews(final Dialog dlg) {
        // set hour picker
        String hourTexts[] = new String[24];
        for (int i = 0; i < hourTexts.length; i++) {
            // Pads single digits with a leading zero, so 7 becomes "07" and 12 stays "12".
            if (i < 10)
                hourTexts[i] = "0" + i;
            else
                hourTexts[i] = "" + i;
        }
        SNumberPicker numberPicker = dlg.findViewById(R.id.slib_dlg_tp_snp_hour);
        // Blocks focus on the picker's child views so its inner text field does not take focus.
        numberPicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        // Labels are cleared before the range changes and set again afterwards, so the range and
        // the 24-entry array match whenever the labels are applied.
        numberPicker.setDisplayedValues(null);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(hourTexts.length - 1);
        numberPicker.setDisplayedValues(hourTexts);
        // mHour comes from showDialog and is used directly as the picker value, so it is expected
        // to lie within 0..23.
        numberPicker.setValue(mHour);
        numberPicker.setOnValueChangeListener((np, oldVal, newVal) -> onHourChanged(this, np, oldVal, newVal));

        // set minute picker
        String minTexts[] = new String[60];
        for (int i = 0; i < minTexts.length; i++) {
            if (i < 10)
                minTexts[i] = "0" + i;
            else
                minTexts[i] = "" + i;
        }
        numberPicker = dlg.findViewById(R.id.slib_dlg_tp_snp_min);
        numberPicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        numberPicker.setDisplayedValues(null);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(minTexts.length - 1);
        numberPicker.setDisplayedValues(minTexts);
        // Set up like the hour picker, over 0..59 with 60 labels.
        numberPicker.setValue(mMin);
        numberPicker.setOnValueChangeListener((np, oldVal, newVal) -> onMinChanged(this, np, oldVal, newVal));

        View confirm = dlg.findViewById(R.id.slib_dlg_tp_stb_ok);
        confirm.setOnClickListener(v -> onConfirmClick(this, v));
    }

    public static void onConfirmClick(STimePickerDlg dlg, View v) {
        if (dlg.mOnTimeSetListener != null) {
            // Reports the current selections even if the pickers were never moved, in which case
            // the starting time comes back.
            dlg.mOnTimeSetListener.onTimeSet(dlg.mHour, dlg.mMin);
        }
        dlg.dismiss();
    }

    public static void onMinChanged(STimePickerDlg dlg, SNumberPicker np, int oldVal, int newVal) {
        // newVal is the picker value, which equals the minute because the range starts at 0.
        dlg.mMin = newVal;
    }

    public static void onHourChanged(STimePickerDlg dlg, SNumberPicker np, int oldVal, int newVal) {
        dlg.mHour = newVal;
    }

    private void setHour(int hour) {
        mHour = hour;
    }

    private void setMin(int min) {
        mMin = min;
    }

    private void setOnTimeSetListener(OnTimeSetListener onTimeSetListener) {
        mOnTimeSetListener = onTimeSetListener;
    }

    public static void showDialog(final SActivityBase activity, final int hour, final int min, final OnTimeSetListener onTimeSetListener) {
        SDialogBase.showDialog(activity,
                new OnShowDialogListener() {
                    @Override
                    public SDialogBase newInstance() {
                        return new STimePickerDlg();
                    }

                    @Override
                    public void onShowDialog(SDialogBase dialog) {
                        STimePickerDlg myDlg = (STimePickerDlg) dialog;
                        myDlg.setHour(hour);
                        myDlg.setMin(min);
                        myDlg.setOnTimeSetListener(onTimeSetListener);
                    }

                    @Override
                    public String tag() {
                        return TAG;
                    }
                });
    }
}
