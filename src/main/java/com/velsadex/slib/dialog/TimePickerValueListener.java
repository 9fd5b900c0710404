/*
 * Relays value changes from the number pickers of an STimePickerDlg: kind 0 goes to the hour
 * handler and any other kind to the minute handler, each with the picker and its old and new
 * values.
 */
package com.velsadex.slib.dialog;

import com.velsadex.slib.widget.SNumberPicker;

public final class TimePickerValueListener
        implements SNumberPicker.OnValueChangeListener {
    public final STimePickerDlg owner;
    public final int kind;

    public TimePickerValueListener(STimePickerDlg owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    public final void onValueChange(SNumberPicker picker, int oldVal, int newVal) {
        switch (this.kind) {
            case 0:
                STimePickerDlg.onHourChanged(this.owner, picker, oldVal, newVal);
                break;
            default:
                STimePickerDlg.onMinChanged(this.owner, picker, oldVal, newVal);
        }

    }
}
