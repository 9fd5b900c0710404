/*
 * Receives answers from the reminder editor's delete prompt, time picker and date picker. Each
 * picker result updates activity.remind and refreshes the views. A confirmed delete removes the
 * row and closes the activity with result 6.
 */
package app.album;

import com.velsadex.slib.dialog.SDatePicker;
import com.velsadex.slib.dialog.STimePickerDlg;
import com.velsadex.slib.platform.SDCBase;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.widget.SOnWindowClosed;
import com.velsadex.timebook.EditRemindActivity;

import java.util.Calendar;

public final class RemindDialogListener implements STimePickerDlg.OnTimeSetListener,
        SOnWindowClosed, SDatePicker.OnDateSetListener {
    public final EditRemindActivity activity;

    public RemindDialogListener(EditRemindActivity activity) {
        this.activity = activity;
    }

    public void onClosed(int answer) {
        if (answer == 1) {
            final SDCBase db = activity.dbHelper;
            final Remind remind = activity.remind;
            if (remind != null) {
                synchronized (db) {
                    // The row is matched by remind.id, and the shared database object is locked
                    // for the delete.
                    db.mDb.table("reminds").where("id", "=", "" + remind.id).delete();
                }
            }
            activity.setResult(6);
            activity.finish();
        }
    }

    public void onTimeSet(int hour, int minute) {
        if (activity.remind != null) {
            // Stored as minutes of the day, e.g. 21:05 becomes 1265.
            activity.remind.notifyClock = hour * 60 + minute;
            activity.updateViews();
        }
    }

    @Override
    public void onDateSet(int year, int month, int day) {
        if (activity.remind == null) {
            return;
        }

        try {
            final Calendar calendar = Calendar.getInstance();
            // Calendar months are zero-based here too. If the conversion fails, depoch keeps its
            // old value but the views still refresh.
            calendar.set(year, month, day);
            activity.remind.depoch = SDateTime.getDepoch((int) (calendar.getTimeInMillis() / 1000));
        } catch (final Exception e) {
            e.getMessage();
        }
        activity.updateViews();
    }
}
