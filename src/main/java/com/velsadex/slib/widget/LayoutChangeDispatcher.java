/*
 * Relays View layout-change callbacks to per-widget handlers, so one listener class can be passed
 * to addOnLayoutChangeListener by many widgets; SWindowView, for example, registers itself with
 * kind 17. Every case passes v and all eight coordinates in the order they were received, so each
 * handler sees the old and new bounds unaltered. The switch only selects the receiver and restores
 * its static type.
 */
package com.velsadex.slib.widget;

import android.view.View;

import com.velsadex.slib.widget.calendarview.SCalendarCellView;
import com.velsadex.slib.widget.calendarview.SCalendarPage;
import com.velsadex.slib.widget.calendarview.SCalendarView;
import com.velsadex.slib.widget.calendarview.SCalendarWeekView;
import com.velsadex.slib.widget.medialib.SMediaLibView;
import com.velsadex.slib.widget.palettewindow.SPaletteView;

/**
 * One listener class serves many views. The kind value picks which owner's layout handler
 * receives the event, and target must be that class or the cast throws ClassCastException. Callers
 * hard-code these numbers (SWindowView passes 17), so renumbering a case breaks them. Any kind
 * outside 0–21 and 23 goes to SPaletteView (SLineChartUnitView, once 22, listens with its own
 * lambda), so a mismatched kind with another target type also fails the cast.
 */
public final class LayoutChangeDispatcher implements View.OnLayoutChangeListener {
	/**
	 * Declared as Object so that one field can hold any of the owner types; the matching case
	 * casts it back.
	 */
	public final Object target;
	public final int kind;

	public LayoutChangeDispatcher(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Kind is final, so each instance always takes the same branch, and nothing runs before or
		// after the forwarded call.
		switch (kind) {
		case 0:
			((SAdNotifyBar) target).onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 1:
			((SAlphabetLocator) target).onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 2:
			((SBarChart) target).onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 3:
			((SBubbleBase) target).applyPendingLayout(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 4:
			((SClipFrame) target).onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 5:
			((SColorBar) target).onLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 6:
			((SCountdownView) target).handleLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 7:
			((SLineBarChart) target).onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 8:
			((SMaskedOptionMenu) target).handleLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 9:
			((SNumSlider) target).onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 10:
			((SPhotoView) target).onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 11:
			((SPhotoViewer) target).onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 12:
			((SPromptWindow) target).handlePromptLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 13:
			((SRedDotTextView) target).handleLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 14:
			// Cases 14 to 17, 21 and 23 call static helpers that take the target as their first
			// argument instead of calling an instance method. The target is still the receiving
			// object, so the same type rule applies.
			SShadowView.dispatchInitLayout((SShadowView) target, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 15:
			SSidePanelInterface.Helper.dispatchNewLayout((SSidePanelInterface.Helper) target, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 16:
			SSyncInfoBar.layoutChanged((SSyncInfoBar) target, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 17:
			// SWindowView.init registers this case with the view itself, and the helper forwards
			// to its private onLayoutChanged.
			SWindowView.dispatchLayoutChange((SWindowView) target, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 18:
			((SCalendarCellView) target).onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 19:
			((SCalendarPage) target).onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 20:
			((SCalendarView) target).onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 21:
			SCalendarWeekView.forwardLayoutChange((SCalendarWeekView) target, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 23:
			SMediaLibView.dispatchLayoutChange((SMediaLibView) target, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		default:
			((SPaletteView) target).onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
		}
	}
}
