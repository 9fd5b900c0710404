/*
 * Checks the launch paths. A plain launch reaches MainActivity with its four tab pages. When the
 * manifest meta-data slightfun.SPECIAL_REQ is set, a welcome dialog comes before the main screen:
 * declining finishes the launch screen, the policy link opens a browser dialog, and agreeing moves
 * on. Other tests check that the browser dialog keeps its title after the launch screen is
 * recreated, and that a version 1 library database is upgraded with its rows intact. The last test
 * shows that a newer policy timestamp from AppServer's core/flags brings a changed-policy notice
 * on the next launch, and only once.
 */
package com.velsadex.timebook;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.timebook.stubs.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.album.AlbumPageFragment;
import app.album.DiaryDatabase;
import app.album.MePageFragment;
import app.album.RemindPageFragment;
import app.album.TimePageFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app starts from its launcher to the main screen, whose four tab pages are there. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
    @Test
    public void launcherReachesTheFourTabs() throws Exception {
        // Without the special meta-data, the activity a launch settles on is already MainActivity.
        Activity a = new AppHost().launch();
        assertTrue(a instanceof MainActivity);
        MainActivity main = (MainActivity) a;
        List<Class<?>> pages = new ArrayList<>();
        // Each page is selected in turn so every tab fragment is created and given a view before
        // the fragments are listed.
        for (int i = 0; i < 4; i++) {
            main.selectPage(i);
            AppHost.idle(300);
            assertEquals(i, main.getCurPageIndex());
        }
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            assertTrue(f.getView() != null);
            pages.add(f.getClass());
        }
        assertTrue(pages.contains(TimePageFragment.class));
        assertTrue(pages.contains(RemindPageFragment.class));
        assertTrue(pages.contains(AlbumPageFragment.class));
        assertTrue(pages.contains(MePageFragment.class));
    }

    @Test
    public void welcomeDialogFirstUnderTheSpecialRequirement() throws Exception {
        // Set before the launch, which reads it to decide whether the welcome dialog comes first.
        AppHost.setMetaData("slightfun.SPECIAL_REQ", "CHNGVN");
        AppHost host = new AppHost();
        Activity a = host.launch();
        assertTrue(a instanceof LaunchActivity);
        // declining ends the launch without the main screen
        AppHost.dialog(a).getDialog().findViewById(com.velsadex.slib.R.id.slib_dlg_wlc_stb_btn_decline).performClick();
        // The top activity stays the launch screen, which is finishing, and no MainActivity is
        // started.
        assertTrue(host.follow() instanceof LaunchActivity);
        assertTrue(a.isFinishing());

        // A fresh host starts a second launch for the policy path.
        host = new AppHost();
        a = openPolicyFromTheWelcome(host);
        // The link swaps the welcome for the browser dialog on the launch screen.
        assertTrue(AppHost.dialog(a) instanceof com.velsadex.slib.dialog.SBrowserDlg);
        AppHost.dialog(a).getDialog().findViewById(com.velsadex.slib.R.id.slib_dlg_bwr_sib_close).performClick();
        AppHost.idle(300);
        // closing the policy shows the welcome again; agreeing goes on to the main screen
        AppHost.dialog(a).getDialog().findViewById(com.velsadex.slib.R.id.slib_dlg_wlc_stb_btn_agree).performClick();
        assertTrue(host.follow() instanceof MainActivity);
    }

    /** Launches to the welcome dialog and taps its link to the privacy policy. */
    static Activity openPolicyFromTheWelcome(AppHost host) throws Exception {
        Activity a = host.launch();
        AppHost.dialog(a).getDialog().findViewById(com.velsadex.slib.R.id.slib_dlg_wlc_tv_go_check).performClick();
        AppHost.idle(300);
        return a;
    }

    @Test
    public void policyPageKeepsItsTitleWhenTheLaunchScreenIsRecreated() throws Exception {
        AppHost.setMetaData("slightfun.SPECIAL_REQ", "CHNGVN");
        AppHost host = new AppHost();
        openPolicyFromTheWelcome(host);
        // recreate() rebuilds the top activity as after a configuration change; the browser dialog
        // is then found again by its fragment tag.
        Activity a = host.stack.peek().recreate().get();
        AppHost.idle(300);
        DialogFragment browser = (DialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("SBrowserDlg");
        assertEquals(a.getString(com.velsadex.slib.R.string.slib_privacy_policy),
                ((TextView) browser.getDialog().findViewById(com.velsadex.slib.R.id.slib_dlg_bwr_tv_title)).getText().toString());
    }

    @Test
    public void anOlderLibraryDatabaseIsUpgradedWithItsRows() throws Exception {
        // Builds the library database at version 1 by hand, with one sync row for user 7 at epoch
        // 123, before the app first opens it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath("com.velsadex.slib"), null);
        old.execSQL("CREATE TABLE slib_today ( id int(11) PRIMARY KEY NOT NULL, depoch int(11) NOT NULL DEFAULT 0, uri_bg varchar(255) NOT NULL, uri_clip varchar(255) NOT NULL, motto text NOT NULL, bg_color varchar(18) NOT NULL, font_color varchar(18) NOT NULL, font_size_dp int(8) NOT NULL, mask_color varchar(18) NOT NULL, like_num int(11) NOT NULL, liked boolean NOT NULL, created_at int(11) NOT NULL,updated_at int(11) NOT NULL )");
        old.execSQL("CREATE TABLE slib_sync ( id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, usr_id int(11) NOT NULL, epoch int(11) NOT NULL )");
        old.execSQL("INSERT INTO slib_sync (usr_id, epoch) VALUES (7, 123)");
        old.setVersion(1);
        old.close();
        // The launch opens the database, which runs the upgrade from version 1.
        Activity main = new AppHost().launch();
        assertEquals(123, DiaryDatabase.getInstance(main).syncGetLastEpoch(7));
        SQLiteDatabase upgraded = SQLiteDatabase.openDatabase(main.getDatabasePath("com.velsadex.slib").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // bg_color, font_color and mask_color were NOT NULL in the old table. This insert succeeds
        // only if the upgraded table accepts NULL there; otherwise execSQL throws
        // SQLiteConstraintException.
        upgraded.execSQL("INSERT INTO slib_today VALUES (1, 0, '', '', '', NULL, NULL, 14, NULL, 0, 0, 0, 0)");
        upgraded.close();
    }

    @Test
    public void changedPolicyNoticeOnTheNextLaunchOnce() throws Exception {
        AppHost.setMetaData("slightfun.SPECIAL_REQ", "CHNGVN");
        AppHost host = new AppHost();
        Activity a = host.launch();
        AppHost.dialog(a).getDialog().findViewById(com.velsadex.slib.R.id.slib_dlg_wlc_stb_btn_agree).performClick();
        // the server's policy changes after the welcome was agreed; the main screen reads core/flags
        int newer = SConfigsBase.getPrivacyPolicyTimestamp() + 1;
        AppServer.serverFlags("", newer);
        try {
            assertTrue(host.follow() instanceof MainActivity);
            // Up to 100 rounds of real sleep plus looper time, letting the background request to
            // core/flags finish and store the server timestamp.
            for (int i = 0; i < 100 && SConfigsBase.getServerPrivacyTimestamp() != newer; i++) {
                Thread.sleep(100);
                AppHost.idle(100);
            }
            host = new AppHost();
            a = host.launch();
            android.app.Dialog d = AppHost.dialog(a).getDialog();
            // The second launch shows the welcome dialog with the changed-policy message.
            assertEquals(a.getString(com.velsadex.slib.R.string.slib_chn_gvn_req_pp_changed_msg),
                    ((TextView) d.findViewById(com.velsadex.slib.R.id.slib_dlg_wlc_tv_msg)).getText().toString());
            d.findViewById(com.velsadex.slib.R.id.slib_dlg_wlc_stb_btn_agree).performClick();
            assertTrue(host.follow() instanceof MainActivity);
            // Agreeing stores the server's timestamp as the agreed one, so a third launch goes
            // straight to the main screen.
            assertEquals(newer, SConfigsBase.getPrivacyPolicyTimestamp());
            assertTrue(new AppHost().launch() instanceof MainActivity);
        } finally {
            // Resets the server flags even when an assertion fails, so later tests see the default
            // policy.
            AppServer.serverFlags("", 0);
        }
    }
}
