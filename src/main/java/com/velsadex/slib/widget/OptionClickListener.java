/*
 * Routes an option click that carries a fixed index to the owner chosen by kind: 0 goes to
 * SMaskedOptionMenu, 1 goes to SCalendarWeekView, and any other value goes to a ViewActivity,
 * which opens FullViewActivity on its diary's id at that index. Target is typed KeyEvent.Callback
 * and is cast according to kind.
 */
package com.velsadex.slib.widget;

import android.view.KeyEvent;
import android.view.View;

import com.velsadex.slib.widget.calendarview.SCalendarWeekView;
import com.velsadex.timebook.FullViewActivity;
import com.velsadex.timebook.ViewActivity;

public final class OptionClickListener implements View.OnClickListener {
	public final KeyEvent.Callback target;
	public final int index;
	public final int kind;

	public OptionClickListener(KeyEvent.Callback target, int index, int kind) {
		this.kind = kind;
		this.target = target;
		this.index = index;
	}

	@Override
	public final void onClick(View view) {
		switch (kind) {
		case 0:
			((SMaskedOptionMenu) target).handleOptionClick(index, view);
			break;
		case 1:
			SCalendarWeekView.forwardSelection((SCalendarWeekView) target, index, view);
			break;
		default:
			ViewActivity viewActivity = (ViewActivity) target;
			// The flag is set on the activity before FullViewActivity.open is called with it.
			viewActivity.returning = true;
			FullViewActivity.open(viewActivity, viewActivity.diary.id, index, false);
		}
	}
}
