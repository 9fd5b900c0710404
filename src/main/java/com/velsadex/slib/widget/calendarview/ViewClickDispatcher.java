/*
 * Click listener that sends a click to SCalendarView's previous, next or today handler, chosen by
 * the kind fixed at construction.
 */
package com.velsadex.slib.widget.calendarview;

import android.view.View;

public final class ViewClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final SCalendarView calendarView;

    public ViewClickDispatcher(SCalendarView calendarView, int kind) {
        this.kind = kind;
        this.calendarView = calendarView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Kind 0 calls the previous handler, kind 1 the next handler, and every other value the
        // today handler.
        switch (this.kind) {
            case 0:
                calendarView.onPrevClicked(view);
                return;
            case 1:
                calendarView.onNextClicked(view);
                return;
            default:
                calendarView.onTodayClicked(view);
                return;
        }
    }
}
