/*
 * Launches the app to its main screen on the reminder tab and checks four things: the reminder
 * list, the add, edit and delete screens, the minute alarm, and which reminders and album
 * milestones DiaryDatabase.sendReminderNotifications posts. Before each test, start() sets the
 * default time zone so the local clock reads a noon hour, and end() puts the saved zone back. Rows
 * go straight into the database through insert(), with every column not given set to zero. post()
 * returns only the texts of the notifications one run added, sorted, so the expected lists are
 * written alphabetically.
 */
package com.velsadex.timebook;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.velsadex.slib.utils.SDateTime;
import com.velsadex.timebook.flows.RemindFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import app.album.DiaryDatabase;
import app.album.Remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The remind jobs from the app's start, and the rules of the reminder and milestone notifications. */
@RunWith(RobolectricTestRunner.class)
public class RemindTest {
    /**
     * Initialised before start() runs, so it holds the zone in effect before this test changed it.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private AppHost host;
    private MainActivity main;
    private DiaryDatabase db;
    /**
     * Day number of the current date, taken after the zone is set, so it matches the zone the
     * reminder code reads; depoch and birthday values below are built from it.
     */
    private int today;

    @Before
    public void start() throws Exception {
        // This static draft outlives the edit screen; clearing it keeps a title typed in an
        // earlier test from prefilling the editor.
        EditRemindActivity.defaultRemind = null;
        TimeZone.setDefault(RemindFlow.zone(12)); // the clock reads 12:xx, inside the album window
        host = new AppHost();
        android.app.Activity a = host.launch();
        // Up to ten rounds of half a second of looper time, following the top activity each round;
        // if MainActivity never comes up, the cast below throws ClassCastException.
        for (int i = 0; i < 10 && !(a instanceof MainActivity); i++) { // the splash takes 1.5 s
            AppHost.idle(500);
            a = host.follow();
        }
        main = (MainActivity) a;
        // Page 1 is the reminder tab; the short idle lets its fragment lay out before tests read
        // its views.
        main.selectPage(1);
        AppHost.idle(300);
        db = DiaryDatabase.getInstance(main);
        today = SDateTime.getDepoch(0);
    }

    @After
    public void end() {
        // Restores the zone so the shifted clock does not leak into later tests.
        TimeZone.setDefault(zone);
    }

    @Test
    public void tabShowsEmptyStateThenRows() {
        // Holds only on a fresh database with no reminder rows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.lay_remind_empty).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.stb_remind_add).getVisibility());
        // Icon 2 is expected to show img_remind_birthday, and the date column is shown as
        // yyyy-MM-dd.
        insert("reminds", "title", "Dentist", "depoch", "" + today, "icon", "2");
        // A direct insert does not refresh the page, so the test reloads it by hand.
        main.updateCurrentPage();
        AppHost.idle(300);
        assertEquals(View.GONE, main.findViewById(R.id.lay_remind_empty).getVisibility());
        View row = ((RecyclerView) main.findViewById(R.id.slv_remind_list)).getChildAt(0);
        assertEquals("Dentist", text(row, R.id.item_tv_title));
        assertEquals(SDateTime.getDepochString(today, "yyyy-MM-dd"), text(row, R.id.item_tv_date));
        assertEquals(R.drawable.img_remind_birthday, shadowOf(((android.widget.ImageView)
                row.findViewById(R.id.item_iv_icon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void addKeepsTheDraftUntilItHasADateThenSaves() throws Exception {
        // The first save has a title but no date: no row is written, yet reopening shows the same
        // title, so the draft survives.
        EditRemindActivity edit = (EditRemindActivity) RemindFlow.open(host, main, R.id.stb_remind_add);
        RemindFlow.type(edit, "Dentist");
        edit.findViewById(R.id.sib_edrmd_done).performClick();
        host.follow();
        assertEquals(0, rows("reminds").size());
        edit = (EditRemindActivity) RemindFlow.open(host, main, R.id.stb_remind_add);
        assertEquals("Dentist", text(edit.getWindow().getDecorView(), R.id.ste_edrmd_title));
        // Offset 2 gives depoch today + 2, and 9:30 becomes notifyClock 9 * 60 + 30 = 570.
        RemindFlow.setDate(edit, 2);
        RemindFlow.setTime(edit, 9, 30);
        RemindFlow.setRepeat(edit, 2);
        // Tapping the icon row and letting a second of looper time pass leaves icon 1 stored, as
        // the assertion below checks.
        edit.findViewById(R.id.lay_edrmd_icon).performClick();
        AppHost.idle(1000);
        edit.findViewById(R.id.sib_edrmd_done).performClick();
        host.follow();
        Remind r = db.toReminder(rows("reminds").get(0));
        assertEquals(Arrays.asList("Dentist", today + 2, 570, 2, 1),
                Arrays.asList(r.title, r.depoch, r.notifyClock, r.repeatType, r.icon));
        // One visible row after the editor closes shows that the list reloads on return.
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.slv_remind_list)).getChildCount());
    }

    @Test
    public void aRowOpensForEditAndDeletes() throws Exception {
        // Both rows carry today's date, and list position 0 is expected to be the first inserted
        // row (lowest id).
        insert("reminds", "title", "Dentist", "depoch", "" + today);
        insert("reminds", "title", "Gym", "depoch", "" + today);
        main.updateCurrentPage();
        AppHost.idle(300);
        EditRemindActivity edit = (EditRemindActivity) RemindFlow.openRow(host, main, 0);
        RemindFlow.type(edit, "Dentist at nine");
        edit.findViewById(R.id.sib_edrmd_done).performClick();
        host.follow();
        assertEquals("Dentist at nine", rows("reminds").get(0).get("title"));
        edit = (EditRemindActivity) RemindFlow.openRow(host, main, 1);
        // Remove only asks; the prompt's first answer confirms, and then Gym's row is gone.
        edit.findViewById(R.id.stb_edrmd_remove).performClick();
        edit.findViewById(com.velsadex.slib.R.id.slib_pmt_stb_answer1).performClick();
        host.follow();
        assertEquals(1, rows("reminds").size());
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.slv_remind_list)).getChildCount());
    }

    @Test
    public void theWorkerPostsDueRemindersAndMilestonesOnce() throws Exception {
        // The unique work is enqueued during launch, so it exists before any row is inserted.
        List<WorkInfo> work = WorkManager.getInstance(main).getWorkInfosForUniqueWork("notifyWork10002").get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        assertTrue(work.get(0).getTags().contains(Application.NotifyWorker.class.getName()));
        // Only today's reminder is due; the one three days ahead is not posted.
        insert("reminds", "title", "Dentist", "depoch", "" + today);
        insert("reminds", "title", "Later", "depoch", "" + (today + 3));
        // A birthday 29 days back makes today the 30th day, counting the birthday as day 1, which
        // gives the 30-day message.
        insert("albums", "title", "Lily", "birthday", "" + (today - 29));
        // An entry with a photo is added so the next assertion can check that posting leaves
        // cover_img empty.
        com.velsadex.timebook.flows.AlbumFlow.entry(db, "First", 1, "/x/p1.png");
        assertEquals(Arrays.asList("Remind: Dentist", "[Lily] Baby is already 30 days old"), post());
        assertEquals("", rows("albums").get(0).get("cover_img")); // the cover still follows the first photo
        Notification n = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // A second run posts nothing, so both the reminder and the milestone are sent only once a
        // day.
        assertEquals(Arrays.asList(), post());
        assertTrue(Integer.parseInt(rows("reminds").get(0).get("notified_at")) > 0);
    }

    @Test
    public void theMinuteTickRearmsTheAlarmAndRefreshesOnANewDay() throws Exception {
        // Moving currentDay back one day makes the next tick see a new day; the later assertions
        // show it reloads the list without updateCurrentPage.
        main.currentDay--;
        insert("reminds", "title", "Dentist", "depoch", "" + today);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        long next = alarms.peekNextScheduledAlarm().triggerAtTime;
        // The armed alarm lies in the future on a whole minute, a multiple of 60000 ms.
        assertTrue(next > System.currentTimeMillis() && next % 60000 == 0);
        // Sending the PendingIntent runs the same code path as a real alarm firing.
        alarms.getNextScheduledAlarm().operation.send(); // the minute alarm goes off
        AppHost.idle(300);
        assertEquals(today, main.currentDay);
        assertEquals(View.GONE, main.findViewById(R.id.lay_remind_empty).getVisibility());
        // Exactly one alarm afterwards shows the tick re-armed itself once, without stacking a
        // second alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void repeatsFireOnTheirDaysOnlyAndAfterTheirClock() throws Exception {
        // Repeat types by title: 0 once, 1 weekly, 2 monthly, 3 yearly.
        int monthAgo = sameDayBack(Calendar.MONTH), yearAgo = sameDayBack(Calendar.YEAR);
        // Fourteen days back is a whole number of weeks, so this one fires; three days back does
        // not, and a start seven days ahead has not begun yet.
        reminder("weekly", today - 14, 1);
        reminder("weekly off", today - 3, 1);
        reminder("weekly ahead", today + 7, 1);
        reminder("monthly", monthAgo, 2);
        reminder("monthly off", today - 40, 2);
        reminder("yearly", yearAgo, 3);
        reminder("yearly off", monthAgo, 3);
        reminder("once past", today - 7, 0);
        // The notify clock 23:59 is still ahead of the noon hour set in start(); the other rows
        // keep clock 0, which has already passed.
        insert("reminds", "title", "tonight", "depoch", "" + today, "notify_clock", "" + (23 * 60 + 59));
        assertEquals(Arrays.asList("Remind: monthly", "Remind: weekly", "Remind: yearly"), post());
    }

    @Test
    public void milestonesAreThe30thAnd100thDaysAndBirthdaysInDaytime() throws Exception {
        // Expected: a on its 30th day, b on its 100th, c exactly one year old. d, on its 31st day,
        // and e, on its birthday itself, get nothing.
        insert("albums", "title", "a", "birthday", "" + (today - 29));
        insert("albums", "title", "b", "birthday", "" + (today - 99));
        insert("albums", "title", "c", "birthday", "" + sameDayBack(Calendar.YEAR));
        insert("albums", "title", "d", "birthday", "" + (today - 30));
        insert("albums", "title", "e", "birthday", "" + today);
        TimeZone noon = TimeZone.getDefault();
        // The night run posts nothing, and the noon run after it still posts all three, so a night
        // run does not mark milestones as sent.
        TimeZone.setDefault(new SimpleTimeZone(noon.getRawOffset() + 10 * 3600000, "night")); // 22:xx, same day
        assertEquals(Arrays.asList(), post());
        TimeZone.setDefault(noon);
        assertEquals(Arrays.asList("[a] Baby is already 30 days old", "[b] Baby is already 100 days old",
                "[c] Baby is already 1 years old"), post());
    }

    /** The nearest earlier date with today's day of month, a whole number of months or years back. */
    private static int sameDayBack(int field) {
        // Each try starts from a fresh clone of now and steps back k whole units. Calendar.add
        // clamps the day, so from 31 March one month back lands on 28 or 29 February; that fails
        // the test, and k = 2 reaches 31 January. From 29 February the year field goes back to the
        // previous leap year.
        Calendar now = Calendar.getInstance(), c;
        int k = 0;
        do {
            c = (Calendar) now.clone();
            c.add(field, -++k);
        } while (c.get(Calendar.DAY_OF_MONTH) != now.get(Calendar.DAY_OF_MONTH));
        // getTimeInMillis() / 1000 gives seconds, which getDepoch turns into a day number.
        return SDateTime.getDepoch((int) (c.getTimeInMillis() / 1000));
    }

    private void reminder(String title, int depoch, int repeat) {
        insert("reminds", "title", title, "depoch", "" + depoch, "repeat_type", "" + repeat);
    }

    /** Inserts a row with the given columns, zero or empty in the others. */
    private void insert(String table, String... kv) {
        HashMap<String, String> map = new HashMap<>();
        // Fills every listed column, and the shared ones, with "0" and cover_img with an empty
        // string, so only the columns a test cares about need to be given.
        String cols = table.equals("reminds") ? "depoch notify_clock icon repeat_type" : "theme birthday cover_img";
        for (String c : (cols + " title notified_at created_at updated_at").split(" ")) {
            map.put(c, c.equals("cover_img") ? "" : "0");
        }
        // Pairs override the defaults; an odd-length list throws ArrayIndexOutOfBoundsException on
        // its last key.
        for (int i = 0; i < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
        synchronized (db) {
            db.mDb.table(table).insert(map);
        }
    }

    private List<HashMap<String, String>> rows(String table) {
        synchronized (db) {
            // Ascending id keeps get(0) the first row inserted.
            return db.mDb.table(table).orderBy("id", "asc").get();
        }
    }

    /** Runs what NotifyWorker.doWork runs; returns the texts it posted. */
    private List<String> post() {
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Earlier notifications are counted so only the ones this run adds are returned.
        int before = shadowOf(nm).getAllNotifications().size();
        // Called directly, so the result does not depend on WorkManager scheduling.
        DiaryDatabase.sendReminderNotifications(main.getApplicationContext());
        List<String> texts = new ArrayList<>();
        List<Notification> all = shadowOf(nm).getAllNotifications();
        for (Notification n : all.subList(before, all.size())) {
            texts.add(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
        // Sorting removes any dependence on posting order.
        Collections.sort(texts);
        return texts;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
