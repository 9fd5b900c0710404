/*
 * Adapts the platform DatePicker change callback to an SDatePicker listener. Kind picks which
 * static SDatePicker helper relays the change: 0 uses invokeListenerFromInit, 1 uses
 * invokeListenerLegacy, and any other value uses invokeListenerOreo. The view, year, month and day
 * are passed through unchanged.
 */
package com.velsadex.slib.widget;

import android.widget.DatePicker;

public final class DatePickerChangeListener implements DatePicker.OnDateChangedListener {
	public final SDatePicker.OnDateChangedListener listener;
	public final int kind;

	public DatePickerChangeListener(SDatePicker.OnDateChangedListener listener, int kind) {
		this.kind = kind;
		this.listener = listener;
	}

	@Override
	public final void onDateChanged(DatePicker view, int year, int month, int day) {
		switch (kind) {
		case 0:
			SDatePicker.invokeListenerFromInit(listener, view, year, month, day);
			break;
		case 1:
			SDatePicker.invokeListenerLegacy(listener, view, year, month, day);
			break;
		default:
			SDatePicker.invokeListenerOreo(listener, view, year, month, day);
		}
	}
}
