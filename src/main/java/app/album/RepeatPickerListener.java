/*
 * Feeds the repeat picker: it writes the chosen value into activity.remind.repeatType and gives
 * each value its label from Remind.repeatLabels.
 */
package app.album;

import com.velsadex.slib.dialog.SNumberPickerDlg;
import com.velsadex.timebook.EditRemindActivity;

public final class RepeatPickerListener implements SNumberPickerDlg.OnEventListener {
    public final EditRemindActivity activity;

    public RepeatPickerListener(EditRemindActivity activity) {
        this.activity = activity;
    }

    @Override public void onValueChanged(SNumberPickerDlg dlg, int oldVal, int newVal) {
        if (activity.remind != null) {
            activity.remind.repeatType = newVal;
            activity.updateViews();
        }
    }

    @Override public String getDisplayValue(int idx) {
        String label = "";
        if (activity != null) {
            // Out-of-range indexes are clamped to the table, e.g. 7 shows the last label and -1
            // the first.
            if (idx < 0) {
                idx = 0;
            }
            if (idx >= Remind.repeatLabels.length) {
                idx = Remind.repeatLabels.length - 1;
            }
            label = activity.getString(Remind.repeatLabels[idx]);
        }
        return label;
    }

    @Override public String getMessage(int idx) {
        // No value has a message; every index gets an empty string.
        return "";
    }
}
