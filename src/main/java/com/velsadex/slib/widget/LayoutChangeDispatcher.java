package com.velsadex.slib.widget;

import android.view.View;

import com.velsadex.slib.widget.calendarview.SCalendarCellView;
import com.velsadex.slib.widget.calendarview.SCalendarPage;
import com.velsadex.slib.widget.calendarview.SCalendarView;
import com.velsadex.slib.widget.calendarview.SCalendarWeekView;
import com.velsadex.slib.widget.chart.SLineChartUnitView;
import com.velsadex.slib.widget.medialib.SMediaLibView;
import com.velsadex.slib.widget.palettewindow.SPaletteView;

/**
 * One listener class serves many views. The kind value picks which static dispatchLayoutChange
 * receives the event, and target must be that class or the cast throws ClassCastException. Callers
 * hard-code these numbers (SWindowView passes 17), so renumbering a case breaks them. Any kind
 * outside 0–23 goes to SPaletteView, so a mismatched kind with another target type also fails the
 * cast.
 */
public final class LayoutChangeDispatcher implements View.OnLayoutChangeListener {
	public final Object target;
	public final int kind;

	public LayoutChangeDispatcher(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		switch (kind) {
		case 0:
			SAdNotifyBar.dispatchLayoutChange((SAdNotifyBar) target, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 1:
			SAlphabetLocator.dispatchLayoutChange((SAlphabetLocator) target, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 2:
			SBarChart.dispatchLayoutChange((SBarChart) target, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 3:
			SBubbleBase.dispatchLayoutChange((SBubbleBase) target, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 4:
			SClipFrame.dispatchLayoutChange((SClipFrame) target, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 5:
			SColorBar.dispatchLayoutChange((SColorBar) target, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 6:
			SCountdownView.dispatchLayoutChange((SCountdownView) target, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 7:
			SLineBarChart.dispatchLayoutChange((SLineBarChart) target, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 8:
			SMaskedOptionMenu.dispatchLayoutChange((SMaskedOptionMenu) target, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 9:
			SNumSlider.dispatchLayoutChange((SNumSlider) target, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 10:
			SPhotoView.dispatchLayoutChange((SPhotoView) target, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 11:
			SPhotoViewer.dispatchLayoutChange((SPhotoViewer) target, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 12:
			SPromptWindow.dispatchLayoutChange((SPromptWindow) target, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 13:
			SRedDotTextView.dispatchLayoutChange((SRedDotTextView) target, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 14:
			SShadowView.dispatchLayoutChange((SShadowView) target, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 15:
			// Here target is the nested Helper object, not a View, which is why target is typed as
			// Object.
			SSidePanelInterface.Helper.dispatchLayoutChange((SSidePanelInterface.Helper) target, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 16:
			SSyncInfoBar.dispatchLayoutChange((SSyncInfoBar) target, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 17:
			SWindowView.dispatchLayoutChange((SWindowView) target, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 18:
			SCalendarCellView.dispatchLayoutChange((SCalendarCellView) target, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 19:
			SCalendarPage.dispatchLayoutChange((SCalendarPage) target, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 20:
			SCalendarView.dispatchLayoutChange((SCalendarView) target, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 21:
			SCalendarWeekView.dispatchLayoutChange((SCalendarWeekView) target, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 22:
			SLineChartUnitView.dispatchLayoutChange((SLineChartUnitView) target, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		case 23:
			SMediaLibView.dispatchLayoutChange((SMediaLibView) target, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			break;
		default:
			SPaletteView.dispatchLayoutChange((SPaletteView) target, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
		}
	}
}
