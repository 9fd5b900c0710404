/*
 * Drives the remind tab through Robolectric as a user would: it presses views and dialog buttons,
 * waits with AppHost.idle, takes each newly opened screen from host.follow, and prints a "screen:"
 * line for each picture it saves. run shifts the default time zone for the whole flow and puts it
 * back afterwards. The editor helpers (type, setDate, setTime, setRepeat) need the editor activity
 * returned by open or openRow. Each dialog is looked up by its fragment tag after a 300 ms idle.
 * The second half inserts an album row directly into DiaryDatabase, calls the
 * reminder-notification method twice and fires the minute alarm, reporting through the shadows of
 * NotificationManager and AlarmManager.
 */
package com.velsadex.timebook.flows;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;

import com.velsadex.slib.utils.SDateTime;
import com.velsadex.timebook.AppHost;
import com.velsadex.timebook.MainActivity;
import com.velsadex.timebook.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import app.album.DiaryDatabase;

import static org.robolectric.Shadows.shadowOf;

/**
 * The remind flow: the empty remind tab, adding reminders (a kept draft, date, time, repeat, icon),
 * editing and deleting one, then the notify work: a baby album 30 days old today, one worker run
 * that posts the due reminders and the milestone, a second run that posts none, and the minute tick.
 */
public final class RemindFlow {
    public static void run(AppHost host, MainActivity main) throws Exception {
        // The device clock reads about midday, so the album notices' 9:00-21:00 window is open.
        TimeZone zone = TimeZone.getDefault();
        // zone(12) gives an offset under which the local clock now reads 12 and some minutes;
        // Calendar.getInstance in setDate reads this zone as well, so "today" there is the shifted
        // day.
        TimeZone.setDefault(zone(12));
        try {
            work(host, main);
        } finally {
            // Restoring in finally keeps the shifted zone from leaking into later flows in the
            // same JVM, even when a step throws.
            TimeZone.setDefault(zone);
        }
    }

    private static void work(AppHost host, MainActivity main) throws Exception {
        // The first shot records page index 1 as the remind tab; the 500 ms idle gives the page
        // switch time to settle before drawing.
        main.selectPage(1);
        AppHost.idle(500);
        shot(main, "remind-1-empty", "the remind tab with no reminders: the empty state and its Add reminder button");

        // Done with a title but no date keeps the draft; the next add starts from it.
        Activity edit = open(host, main, R.id.stb_remind_add);
        type(edit, "Dentist");
        shot(edit, "remind-2-add", "EditRemindActivity adding a reminder: title typed, no date set yet");
        edit.findViewById(R.id.sib_edrmd_done).performClick();
        host.follow();
        shot(main, "remind-3-draft-kept", "the remind tab still empty after Done without a date");
        // The second open starts from the kept draft, so the title is not typed again; the date
        // dialog's caption names that kept title.
        edit = open(host, main, R.id.stb_remind_add);
        edit.findViewById(R.id.lay_edrmd_date).performClick();
        AppHost.idle(300);
        DialogFragment dlg = dialog(edit, "SDatePicker");
        shotDialog(dlg, "remind-4-date-dialog", "the date dialog (SDatePicker) opened from the editor, which kept the draft title Dentist");
        // OK is pressed without turning the picker, so the reminder keeps the date the picker
        // opened at, which the filled shot describes as today.
        dlg.getDialog().findViewById(com.velsadex.slib.R.id.slib_dlg_dp_stb_ok).performClick();
        // The private overload also saves the time dialog's picture, after both pickers are turned
        // and before OK closes the dialog.
        setTime(edit, 9, 0, "remind-5-time-dialog");
        edit.findViewById(R.id.lay_edrmd_icon).performClick();
        AppHost.idle(1000);
        shot(edit, "remind-6-filled", "the editor filled in: Dentist, today, 09:00, no repeat, icon pulsed to the next kind (purple)");
        edit.findViewById(R.id.sib_edrmd_done).performClick();
        host.follow();
        shot(main, "remind-7-one", "the remind tab listing Dentist with its icon and today's date");

        // The top button adds the next ones: a yearly one ten days ahead, a weekly one from today.
        edit = open(host, main, com.velsadex.slib.R.id.slib_avt_sib_button);
        type(edit, "Anniversary");
        setDate(edit, 10);
        // The repeat dialog is handled inline here rather than through setRepeat, so that it can
        // be shot before OK; the third reminder uses setRepeat.
        edit.findViewById(R.id.lay_edrmd_repeat).performClick();
        AppHost.idle(300);
        dlg = dialog(edit, "SNumberPickerDlg");
        spin(dlg.getDialog().findViewById(com.velsadex.slib.R.id.slib_dlg_np_snp_picker1), 3);
        shotDialog(dlg, "remind-8-repeat-dialog", "the repeat dialog (SNumberPickerDlg) turned to Repeats yearly");
        dlg.getDialog().findViewById(com.velsadex.slib.R.id.slib_dlg_np_stb_ok).performClick();
        AppHost.idle(300);
        edit.findViewById(R.id.sib_edrmd_done).performClick();
        host.follow();
        edit = open(host, main, com.velsadex.slib.R.id.slib_avt_sib_button);
        type(edit, "Call grandma");
        setDate(edit, 0);
        setTime(edit, 8, 30);
        setRepeat(edit, 1);
        edit.findViewById(R.id.sib_edrmd_done).performClick();
        host.follow();
        shot(main, "remind-9-list", "the remind tab listing Dentist, Anniversary (ten days ahead) and Call grandma");

        // Edit the first row, then delete the second through the prompt.
        edit = openRow(host, main, 0);
        type(edit, "Dentist at nine");
        shot(edit, "remind-10-edit", "EditRemindActivity editing Dentist: Edit reminder title and the Delete button");
        edit.findViewById(R.id.sib_edrmd_done).performClick();
        host.follow();
        // Row 1 is taken to be Anniversary, because remind-9 listed Dentist, Anniversary and Call
        // grandma in that order, and only the title of row 0 changed since then.
        edit = openRow(host, main, 1);
        edit.findViewById(R.id.stb_edrmd_remove).performClick();
        AppHost.idle(300);
        shot(edit, "remind-11-delete-prompt", "the delete prompt (SPromptWindow) over the editor of Anniversary");
        // The remind-12 shot expects the prompt's first answer to delete Anniversary.
        edit.findViewById(com.velsadex.slib.R.id.slib_pmt_stb_answer1).performClick();
        host.follow();
        shot(main, "remind-12-after-edit-delete", "the remind tab: Dentist at nine and Call grandma; Anniversary deleted");

        // A baby album whose 30th day is today, then the notify work.
        Context ctx = main.getApplicationContext();
        DiaryDatabase db = DiaryDatabase.getInstance(ctx);
        HashMap<String, String> album = new HashMap<>();
        album.put("title", "Baby Lily");
        album.put("theme", "0");
        // The birthday is 29 day numbers before today's. Counting the birthday itself as day 1,
        // today is day 30.
        album.put("birthday", "" + (SDateTime.getDepoch(0) - 29));
        album.put("cover_img", "");
        album.put("notified_at", "0");
        album.put("created_at", "" + SDateTime.getEpochTime());
        album.put("updated_at", "" + SDateTime.getEpochTime());
        // The insert holds db's monitor, so code that synchronizes on the same object cannot
        // interleave with this write.
        synchronized (db) {
            db.mDb.table("albums").insert(album);
        }
        // get() blocks on the ListenableFuture. The printed list shows what SApplication enqueued
        // under this unique name before the flow calls the work's method directly.
        System.out.println("remind: notify work enqueued by SApplication: "
                + WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("notifyWork10002").get());
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int run = 1; run <= 2; run++) {
            // The count is taken before and after each run, so each printed number is what that
            // run added; the second run is expected to add none.
            int before = shadowOf(nm).getAllNotifications().size();
            DiaryDatabase.sendReminderNotifications(ctx); // what NotifyWorker.doWork runs
            System.out.println("remind: worker run " + run + " posted " + (shadowOf(nm).getAllNotifications().size() - before));
        }
        // For each notification the line prints its title, its text and the class of the component
        // that its content intent wraps, as read back through the PendingIntent's shadow.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            System.out.println("remind: notification \"" + n.extras.getCharSequence(Notification.EXTRA_TITLE) + "\" / \""
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "\" opens "
                    + shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }

        // The minute tick re-arms the alarm and, on a new day, refreshes the page.
        main.currentDay--;
        AlarmManager am = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // The alarm's PendingIntent is fired by hand while currentDay is one day behind. The print
        // then shows whether the tick set it back to getDepoch(0), and when the next alarm is due.
        shadowOf(am).getNextScheduledAlarm().operation.send(); // the minute alarm goes off
        AppHost.idle(300);
        System.out.println("remind: after the tick the day is " + (main.currentDay == SDateTime.getDepoch(0) ? "today" : "stale")
                + ", next minute alarm at " + shadowOf(am).getNextScheduledAlarm().triggerAtTime);
    }

    /**
     * Clicks a view on the main screen and returns host.follow's result; callers use that result
     * as the opened editor.
     */
    public static Activity open(AppHost host, MainActivity main, int id) throws Exception {
        main.findViewById(id).performClick();
        return host.follow();
    }

    public static Activity openRow(AppHost host, MainActivity main, int row) throws Exception {
        RecyclerView list = main.findViewById(R.id.slv_remind_list);
        // getChildAt counts attached child views, not adapter positions, so the row must be on
        // screen; index 0 is the topmost attached row.
        list.getChildAt(row).performClick();
        return host.follow();
    }

    /**
     * Sets the title field's text directly, without key events, and replaces any kept draft title.
     */
    public static void type(Activity edit, String title) {
        ((TextView) edit.findViewById(R.id.ste_edrmd_title)).setText(title);
    }

    public static DialogFragment dialog(Activity a, String tag) {
        // Gives null when no fragment has this tag, and throws ClassCastException if the fragment
        // is not a DialogFragment; callers call getDialog on the result straight away.
        return (DialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Opens the date dialog, turns it to today plus the given days, and confirms. */
    public static void setDate(Activity edit, int days) {
        edit.findViewById(R.id.lay_edrmd_date).performClick();
        AppHost.idle(300);
        DialogFragment dlg = dialog(edit, "SDatePicker");
        Calendar c = Calendar.getInstance();
        // add rolls the month and year over; for example, 25 January plus 10 days gives 4
        // February. Calendar.MONTH is zero-based, like updateDate's month argument, so it is
        // passed on unchanged.
        c.add(Calendar.DAY_OF_MONTH, days);
        android.widget.DatePicker p = dlg.getDialog().findViewById(com.velsadex.slib.R.id.slib_dlg_dp_sdp_date);
        p.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dlg.getDialog().findViewById(com.velsadex.slib.R.id.slib_dlg_dp_stb_ok).performClick();
        AppHost.idle(300);
    }

    public static void setTime(Activity edit, int hour, int minute) throws Exception {
        setTime(edit, hour, minute, null);
    }

    private static void setTime(Activity edit, int hour, int minute, String shot) throws Exception {
        edit.findViewById(R.id.lay_edrmd_time).performClick();
        AppHost.idle(300);
        DialogFragment dlg = dialog(edit, "STimePickerDlg");
        spin(dlg.getDialog().findViewById(com.velsadex.slib.R.id.slib_dlg_tp_snp_hour), hour);
        spin(dlg.getDialog().findViewById(com.velsadex.slib.R.id.slib_dlg_tp_snp_min), minute);
        if (shot != null) shotDialog(dlg, shot, "the time dialog (STimePickerDlg) turned to " + String.format("%02d:%02d", hour, minute));
        dlg.getDialog().findViewById(com.velsadex.slib.R.id.slib_dlg_tp_stb_ok).performClick();
        AppHost.idle(300);
    }

    public static void setRepeat(Activity edit, int repeat) throws Exception {
        edit.findViewById(R.id.lay_edrmd_repeat).performClick();
        AppHost.idle(300);
        DialogFragment dlg = dialog(edit, "SNumberPickerDlg");
        spin(dlg.getDialog().findViewById(com.velsadex.slib.R.id.slib_dlg_np_snp_picker1), repeat);
        dlg.getDialog().findViewById(com.velsadex.slib.R.id.slib_dlg_np_stb_ok).performClick();
        AppHost.idle(300);
    }

    /** Turns a number picker to a value as a finger would, telling its listener. */
    public static void spin(NumberPicker p, int value) throws Exception {
        // NumberPicker.setValue does not notify the OnValueChangeListener, so the private
        // setValueInternal is called with true as its second argument, and the dialog sees the
        // change as a user's turn.
        Method m = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        m.setAccessible(true);
        m.invoke(p, value, true);
    }

    /** A zone where the clock now reads the given hour and some minutes (zones of one day differ by whole hours). */
    public static TimeZone zone(int hour) {
        // currentTimeMillis / 3600000 % 24 is the current UTC hour, from 0 to 23, so for hour 12
        // the offset runs from -11 to +12. Example: at 15:40 UTC, 12 - 15 = -3 gives "GMT-03:00",
        // where the clock reads 12:40. %+03d always writes the sign and two digits.
        return TimeZone.getTimeZone(String.format("GMT%+03d:00", hour - System.currentTimeMillis() / 3600000 % 24));
    }

    private static void shot(Activity a, String name, String what) throws Exception {
        // AppHost.snap saves the picture, and its returned value is printed as the saved screen.
        System.out.println("screen: " + AppHost.snap(a, name) + " shows " + what);
    }

    private static void shotDialog(DialogFragment d, String name, String what) throws Exception {
        View v = d.getDialog().getWindow().getDecorView();
        // Bitmap.createBitmap throws on a zero width or height, which a window that has not been
        // laid out would report, so each side is kept at least 1.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        // Only the dialog's own window is drawn, not the activity behind it.
        v.draw(new Canvas(b));
        File f = new File("target/screens", name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + f + " shows " + what);
    }
}
