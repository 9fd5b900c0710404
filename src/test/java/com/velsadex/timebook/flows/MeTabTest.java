/*
 * Tests each Me-tab row from a fresh launch with the Me tab open, on a 360×640 dp screen with
 * native graphics. Helpers tap a view and idle, confirm the activity-window prompt, type a
 * password and follow to the next screen through MeFlow.follow, and cycle main's lifecycle to pass
 * through the splash to the password screen. The tests set config values directly or save an
 * account where a step needs them, then check stored config, database rows, started intents and
 * which screen ends up on top. Two forgot-password tests point the app at an unreachable server or
 * at AppServer.
 */
package com.velsadex.timebook.flows;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SAuthorsWorksActivity;
import com.velsadex.slib.activity.SBrowserActivity;
import com.velsadex.slib.activity.SPasswordActivity;
import com.velsadex.slib.activity.STermsOfUseActivity;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.login.SFindLocalPwdActivity;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SFileManager;
import com.velsadex.slib.widget.SPwdProtSwitcher;
import com.velsadex.slib.widget.STipTextView;
import com.velsadex.timebook.AppHost;
import com.velsadex.timebook.MainActivity;
import com.velsadex.timebook.stubs.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;

import app.album.DiaryDatabase;
import app.album.DiaryRecord;
import app.album.LocalImagesTask;

import static com.velsadex.timebook.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab's jobs, each worked from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MeTabTest {
    AppHost host;
    MainActivity main;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        main = (MainActivity) host.launch();
        // Every test starts on page 3, the Me tab, after a 500 ms idle.
        main.selectPage(3);
        AppHost.idle(500);
    }

    void click(int id) {
        main.findViewById(id).performClick();
        AppHost.idle(300);
    }

    void answerOk() {
        main.getWindow().getDecorView().findViewById(R.id.slib_pmt_stb_answer1).performClick();
        AppHost.idle(300);
    }

    /**
     * The returned screen shows the result of the entry: the same password screen when it refused
     * the digits, or the next screen when it accepted them.
     */
    Activity enter(Activity pwd, String digits) throws Exception {
        MeFlow.typePassword(pwd, digits);
        pwd.findViewById(R.id.slib_pwa_sib_check).performClick();
        return MeFlow.follow(host);
    }

    /** Leaves the app and comes back: the splash, then the password check. */
    Activity leaveAndReturn() throws Exception {
        // The top controller is taken through pause to resume. The first follow reaches the
        // splash; the 6000 ms idle lets it pass on before the second follow returns the password
        // screen.
        host.stack.peek().pause().stop().restart().start().resume();
        MeFlow.follow(host);
        AppHost.idle(6000);
        return MeFlow.follow(host);
    }

    @Test
    public void notificationsSwitchIsStoredAndTheWorkerHonoursIt() throws Exception {
        DiaryDatabase db = DiaryDatabase.getInstance(main);
        HashMap<String, String> remind = new HashMap<>();
        // Each column except title and depoch is set to "0", so the reminder starts with
        // notifiedAt at 0.
        for (String c : new String[]{"notify_clock", "icon", "repeat_type", "notified_at", "created_at", "updated_at"}) remind.put(c, "0");
        remind.put("title", "Call home");
        remind.put("depoch", "" + SDateTime.getDepoch(0));
        db.mDb.table("reminds").insert(remind);

        click(sis_me_notification);
        assertFalse(SConfigsBase.isNotificationOn());
        // With notifications off, the worker leaves notifiedAt at 0. After the switch is turned
        // back on, the same call sets it above 0.
        DiaryDatabase.sendReminderNotifications(main);
        assertEquals(0, db.toReminder(db.mDb.table("reminds").first()).notifiedAt);

        click(sis_me_notification);
        assertTrue(SConfigsBase.isNotificationOn());
        DiaryDatabase.sendReminderNotifications(main);
        assertTrue(db.toReminder(db.mDb.table("reminds").first()).notifiedAt > 0);
    }

    @Test
    public void settingAPasswordNeedsTheSameRepeat() throws Exception {
        click(pps_me_password);
        answerOk();
        Activity create = MeFlow.follow(host);
        Activity repeat = enter(create, "1234");
        // A mismatched repeat returns the same repeat screen, not finished, and nothing is stored
        // yet.
        assertSame(repeat, enter(repeat, "1299"));
        assertFalse(repeat.isFinishing());
        assertEquals("", SConfigsBase.getPassword());
        // The 1000 ms idle lets the refused dots clear before the right digits are typed.
        AppHost.idle(1000);
        assertSame(main, enter(repeat, "1234"));
        assertTrue(SConfigsBase.needPasswordProtection());
        assertEquals("1234", SConfigsBase.getPassword());
    }

    @Test
    public void returningAsksForThePasswordAndRefusesAWrongOne() throws Exception {
        // The lock and password are stored directly, so only the return path is tested here.
        SConfigsBase.setPasswordProtection(true, true);
        SConfigsBase.setPassword("1234");
        host.stack.peek().pause();
        // Pausing alone shows the cover over main.
        assertEquals(View.VISIBLE, main.findViewById(R.id.slib_avt_lay_password_protect).getVisibility());
        Activity pwd = leaveAndReturn();
        assertTrue(pwd instanceof SPasswordActivity);
        // 4321 is refused, and the same password screen is returned.
        assertSame(pwd, enter(pwd, "4321"));
        AppHost.idle(1000);
        enter(pwd, "1234");
        // After the right entry the splash runs again, so 6000 ms pass before main is expected on
        // top.
        AppHost.idle(6000);
        assertSame(main, MeFlow.follow(host));
    }

    @Test
    public void turningTheLockOffNeedsThePassword() throws Exception {
        SConfigsBase.setPasswordProtection(true, true);
        SConfigsBase.setPassword("1234");
        ((SPwdProtSwitcher) main.findViewById(pps_me_password)).update();
        main.findViewById(pps_me_password).performClick();
        Activity pwd = MeFlow.follow(host);
        assertSame(main, enter(pwd, "1234"));
        assertFalse(SConfigsBase.needPasswordProtection());
        assertEquals("", SConfigsBase.getPassword());
    }

    @Test
    public void forgotOpensTheResetScreenWhichReportsAFailedCall() throws Exception {
        SUserAcc acc = new SUserAcc();
        acc.id = 7;
        acc.token = "t";
        acc.email = "me@example.com";
        acc.save();
        SConfigsBase.setPasswordProtection(true, true);
        SConfigsBase.setPassword("1234");
        // no server listens on this local port, whether or not an earlier test started the stand-in
        String server = System.getProperty(AppServer.PROPERTY);
        // Port 9 on the local host is set as the server address for the reset call. The previous
        // value is kept and restored in finally, or cleared if there was none.
        System.setProperty(AppServer.PROPERTY, "http://127.0.0.1:9/api/");
        try {
            Activity pwd = leaveAndReturn();
            pwd.findViewById(R.id.slib_pwa_stb_forget).performClick();
            Activity find = MeFlow.follow(host);
            assertTrue(find instanceof SFindLocalPwdActivity);
            ((EditText) find.findViewById(R.id.slib_flpw_ste_email)).setText("me@example.com");
            find.findViewById(R.id.slib_flpw_stb_reset_pass).performClick();
            STipTextView tip = find.findViewById(R.id.slib_flpw_stv_err);
            // Polls for at most 300 rounds of a 100 ms sleep plus an idle until the error tip
            // shows.
            for (int i = 0; i < 300 && !tip.isShowing(); i++) {
                Thread.sleep(100);
                AppHost.idle(50);
            }
            assertEquals(find.getString(R.string.slib_login_get_vcode_fail), tip.getText().toString());
            // A failed reset leaves the stored password unchanged.
            assertEquals("1234", SConfigsBase.getPassword());
        } finally {
            if (server == null) System.clearProperty(AppServer.PROPERTY);
            else System.setProperty(AppServer.PROPERTY, server);
        }
    }

    @Test
    public void forgotResetsTheLockWithTheMailedCodeOnly() throws Exception {
        AppServer.start();
        // nanoTime makes a new address on each run, so registering does not collide with an
        // account left from an earlier run.
        String email = "lock" + System.nanoTime() + "@example.com";
        Activity login = AccountFlow.tap(host, main, R.id.slib_login_lay_body);
        AccountFlow.register(host, login, email, "pass-1", null);
        AccountFlow.login(host, login, email, "pass-1");
        SConfigsBase.setPasswordProtection(true, true);
        SConfigsBase.setPassword("1234");
        Activity find = AccountFlow.tap(host, leaveAndReturn(), R.id.slib_pwa_stb_forget);
        AccountFlow.type(find, R.id.slib_flpw_ste_email, email);
        // AccountFlow.code presses reset and returns the code the server mailed.
        String code = AccountFlow.code(find, R.id.slib_flpw_stb_reset_pass, email);
        // The wrong code is chosen to differ from the real one: 000001 when the mailed code is
        // 000000, otherwise 000000.
        AccountFlow.type(find, R.id.slib_flpw_ste_vcode, code.equals("000000") ? "000001" : "000000");
        find.findViewById(R.id.slib_flpw_stb_reset_pass).performClick();
        STipTextView tip = find.findViewById(R.id.slib_flpw_stv_err);
        AccountFlow.await(tip::isShowing);
        assertEquals(find.getString(R.string.slib_login_verifying_info_fail), tip.getText().toString());
        assertEquals("1234", SConfigsBase.getPassword());
        AccountFlow.type(find, R.id.slib_flpw_ste_vcode, code);
        find.findViewById(R.id.slib_flpw_stb_reset_pass).performClick();
        // The right code makes the screen start the password-creation screen, so waiting for a
        // started activity marks success.
        AccountFlow.await(() -> shadowOf(find).peekNextStartedActivity() != null);
        Activity create = MeFlow.follow(host);
        // The new password is typed on the create screen and again on the repeat screen.
        enter(enter(create, "5678"), "5678");
        AppHost.idle(3000);
        assertSame(main, MeFlow.follow(host));
        assertTrue(SConfigsBase.needPasswordProtection());
        assertEquals("5678", SConfigsBase.getPassword());
    }

    @Test
    public void copyPicturesCopiesTheEntriesPhotos() throws Exception {
        File photo = new File(main.getCacheDir(), "photo.png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        DiaryDatabase db = DiaryDatabase.getInstance(main);
        HashMap<String, String> row = new HashMap<>();
        // album_id and both stamps are "0"; the cover and the single photo point at a 3-byte file
        // in the cache folder.
        for (String c : new String[]{"album_id", "created_at", "updated_at"}) row.put(c, "0");
        row.put("title", "Day");
        row.put("content", "");
        row.put("cover_img", photo.getPath());
        DiaryRecord entry = new DiaryRecord();
        entry.id = Integer.parseInt(db.mDb.table("diaries").insert(row));
        entry.images.add(photo.getPath());
        db.insertPhotos(entry);

        // The first tap and answer turn copying off; the second tap turns it on, and it asks twice
        // before the copy runs.
        click(cps_me_copy_pics);
        answerOk();
        click(cps_me_copy_pics);
        answerOk();
        answerOk();
        View frame = main.findViewById(lay_me_frame);
        // The waiting window is found through its info view. The loop waits until it is gone, for
        // at most 50 rounds of a 100 ms sleep plus an idle.
        for (int i = 0; i < 50 && frame.findViewById(R.id.slib_ww_tv_info) != null; i++) {
            Thread.sleep(100);
            AppHost.idle(50);
        }
        assertNull(frame.findViewById(R.id.slib_ww_tv_info));
        // locImgLoad maps the original path to a copy name, and getLocalDirImagePath turns that
        // name into the copy's file.
        String copy = SFileManager.getLocalDirImagePath(main, db.locImgLoad().get(photo.getPath()));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(copy).toPath()));
        assertEquals(copy, LocalImagesTask.getInstance(main).parse(photo.getPath()));
    }

    @Test
    public void syncModeIsPickedAndStored() throws Exception {
        click(lay_me_sync);
        AppHost.idle(500);
        androidx.fragment.app.DialogFragment dlg = (androidx.fragment.app.DialogFragment)
                main.getSupportFragmentManager().findFragmentByTag("SNumberPickerDlg");
        android.widget.NumberPicker picker = dlg.getDialog().findViewById(R.id.slib_dlg_np_snp_picker1);
        // The picker starts on Off, read through the label at its current index.
        assertEquals(main.getString(R.string.slib_off), picker.getDisplayedValues()[picker.getValue()]);
        MeFlow.tapNext(picker);
        // The value is stored as soon as the picker moves, before OK is pressed.
        assertEquals(1, SConfigsBase.getSynchronization());
        dlg.getDialog().findViewById(R.id.slib_dlg_np_stb_ok).performClick();
        AppHost.idle(300);
        click(lay_me_sync);
        dlg = (androidx.fragment.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("SNumberPickerDlg");
        picker = dlg.getDialog().findViewById(R.id.slib_dlg_np_snp_picker1);
        // Opening the dialog again shows Wi-Fi only, so the stored value is used as the picker's
        // start.
        assertEquals(main.getString(R.string.slib_wifi_only), picker.getDisplayedValues()[picker.getValue()]);
    }

    @Test
    public void rowsShareRateAndOpenFaqTermsAndAuthorsWorks() throws Exception {
        click(lay_me_share);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Share starts a chooser wrapping a send intent, which is found under EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        click(lay_me_score);
        assertEquals("market://details?id=com.velsadex.timebook", shadowOf(main).getNextStartedActivity().getDataString());
        // Tapping rate both opens the store page and records that the app was rated.
        assertTrue(SConfigsBase.isAlreadyScored());
        Class<?>[] opened = {SBrowserActivity.class, STermsOfUseActivity.class, SAuthorsWorksActivity.class};
        int[] rows = {lay_me_faq, lay_me_terms_of_use, lay_me_authors_works};
        // The rows and the classes they open are paired by index; each tap is checked by the class
        // name in the next started intent.
        for (int i = 0; i < rows.length; i++) {
            click(rows[i]);
            assertEquals(opened[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // the donate row shows while paying is available (the WeChat ids are set)
        assertEquals(View.VISIBLE, main.findViewById(lay_me_thanks).getVisibility());
    }
}
