/*
 * Implements five callback interfaces in one class so unrelated callers can share it. Colour
 * lookups go to SPaletteView, image results to SAccInfoActivity, week selections to SCalendarView,
 * and window-closed results to one of two SBackupRestoreTask dispatchers. Only onClosed looks at
 * the index; every other method forwards the same way for all instances.
 */
package com.velsadex.slib.login;

import android.content.Intent;

import com.velsadex.slib.activity.SResultCallback;
import com.velsadex.slib.dialog.SDonateDlg;
import com.velsadex.slib.graphics.SCanvas;
import com.velsadex.slib.platform.SBackupRestoreTask;
import com.velsadex.slib.widget.SOnWindowClosed;
import com.velsadex.slib.widget.calendarview.SCalendarView;
import com.velsadex.slib.widget.calendarview.SCalendarWeekView;
import com.velsadex.slib.widget.palettewindow.SPaletteView;

public final class MiscCallbacks implements SResultCallback, SOnWindowClosed, SCalendarWeekView.EventHandler,
        SCanvas.ColorByIdCallback, SDonateDlg.EventHandler {
    /**
     * Read only by onClosed. No instance holds an activity, so every forward is to a static
     * method.
     */
    public final int index;

    public MiscCallbacks(int index) {
        this.index = index;
    }

    @Override
    public final int getColor(int id) {
        return SPaletteView.colorAt(id);
    }

    @Override
    public final void onActivityResult(int resultCode, Intent data) {
        SAccInfoActivity.onImageSelected(resultCode, data);
    }

    @Override
    public final void onClosed(int result) {
        // Index 1 dispatches the backup code error choice, and every other index, 0 included,
        // dispatches the confirm-clear choice. The window's result value is passed on unchanged.
        switch (this.index) {
            case 1:
                SBackupRestoreTask.dispatchBackupCodeErrorChoice(result);
                break;
            default:
                SBackupRestoreTask.dispatchConfirmClearChoice(result);
                break;
        }
    }

    /**
     * The dismissal result is discarded and nothing is forwarded.
     */
    @Override
    public final void onDismiss(boolean result) {
    }

    @Override
    public final void onSelected(int first, int second) {
        SCalendarView.ignoreWeekEvent(first, second);
    }
}
