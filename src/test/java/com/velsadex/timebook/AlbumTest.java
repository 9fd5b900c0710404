/*
 * Runs the album screens from an app launch under Robolectric and checks each result against what
 * DiaryDatabase stores. It covers the album tab's strip and photo grid, creating, editing,
 * covering and deleting albums, and picking an album in the entry editor. Before each test the
 * database, image-task, album and editor statics are cleared, so no singleton or draft album
 * carries from one test into the next. Albums are inserted with the columns the album editor
 * writes, and entries, strip rows, clicks and dialogs go through AlbumFlow's helpers. The last
 * test checks that the four theme resource tables share one order.
 */
package com.velsadex.timebook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import com.velsadex.slib.utils.SDateTime;

import app.album.Album;
import app.album.DiaryDatabase;
import app.album.LocalImagesTask;

import static com.velsadex.timebook.flows.AlbumFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The album jobs, each worked from the app's start, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    AppHost host = new AppHost();
    /**
     * main and tab are set by launchMain and openTab; tests that never open the tab leave them
     * null.
     */
    DiaryDatabase db;
    MainActivity main;
    View tab;

    @Before
    public void reset() {
        // Cleared so getInstance below builds its instance again rather than returning one held
        // from an earlier test.
        DiaryDatabase.sInstance = null;
        LocalImagesTask.instance = null;
        Album.instance = null;
        EditAlbumActivity.defaultAlbum = null;
        db = DiaryDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Stores an album as the album editor's done button does. */
    int album(String title, int theme) {
        HashMap<String, String> map = new HashMap<>();
        map.put("title", title);
        map.put("theme", "" + theme);
        // Only theme 1 gets a birthday, which with the 0-based month is 15 March 2024; every other
        // theme stores 0.
        map.put("birthday", "" + (theme == 1 ? SDateTime.getDepoch(2024, 2, 15) : 0));
        for (String k : new String[]{"notified_at", "created_at", "updated_at"}) map.put(k, "0");
        // An empty cover path is stored for each album made here.
        map.put("cover_img", "");
        return Integer.parseInt(db.mDb.table("albums").insert(map));
    }

    /** Launches the app and waits out the splash screen, which shows when its interval has passed. */
    MainActivity launchMain() throws Exception {
        Activity a = host.launch();
        // Idles 2000 and follows the front activity up to five times until MainActivity shows; the
        // cast fails if it never does.
        for (int i = 0; i < 5 && !(a instanceof MainActivity); i++) {
            AppHost.idle(2000);
            a = host.follow();
        }
        return (MainActivity) a;
    }

    void openTab() throws Exception {
        main = launchMain();
        // Page 2 is the album tab, and its strip and grid are found under the content root kept in
        // tab.
        main.selectPage(2);
        AppHost.idle(500);
        tab = main.findViewById(android.R.id.content);
    }

    Activity longPress(int i) throws Exception {
        // Row 0 of the strip is the default album, so row 1 is the first stored album shown.
        row(tab, R.id.slv_album_sel, i).performLongClick();
        return host.follow();
    }

    @Test
    public void tabListsAlbumsWithPhotoCountsAndOpensAPhoto() throws Exception {
        int a = album("Alpha", 0), b = album("Beta", 2);
        // The default album's count of 3 covers every photo, while Alpha shows the two in its
        // entry and Beta the one in its entry.
        entry(db, "One", a, picture(RuntimeEnvironment.getApplication(), "p1", Color.RED), "/x/p2.png");
        int two = entry(db, "Two", b, "/x/p3.png");
        openTab();
        assertEquals("Default (3) Alpha (2) Beta (1)", strip(main));
        // Selecting Beta's row narrows the grid to its single photo; tapping that photo starts the
        // full view with the entry's id and index 0.
        row(tab, R.id.slv_album_sel, 2).performClick();
        AppHost.idle(300);
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) main.findViewById(R.id.slv_album_list)).getAdapter().getItemCount());
        row(tab, R.id.slv_album_list, 0).performClick();
        Intent full = shadowOf(main).getNextStartedActivity();
        assertEquals(FullViewActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(two, full.getIntExtra("EXTRA_DIARY_ID", -1));
        assertEquals(0, full.getIntExtra("EXTRA_INDEX", -1));
    }

    @Test
    public void topButtonCreatesABabyAlbumWithBirthdayAndAShortName() throws Exception {
        openTab();
        // The theme2 icon gives theme 1, and the 25-character name is cut to its first 20
        // characters.
        newAlbum(host, main, "Little Tom and his sister", R.id.iv_edalb_theme2, false);
        Album made = db.getAlbum(1);
        assertEquals("Little Tom and his s", made.title);
        assertEquals(1, made.theme);
        assertEquals("2024-03-15", SDateTime.getDepochString(made.birthday, "yyyy-MM-dd"));
    }

    @Test
    public void editorWithNoAlbumCreatesOneAndTakesIt() throws Exception {
        // Album 0 leaves the entry in the default album.
        int e = entry(db, "Walk", 0, "/x/p1.png");
        main = launchMain();
        main.startActivity(new Intent(main, EditActivity.class).putExtra("EXTRA_ID", e));
        Activity ea = host.follow();
        // With no stored albums, the editor's album button opens the album editor rather than a
        // chooser dialog.
        click(ea, R.id.tv_edit_album);
        Activity ed = host.follow();
        click(ed, R.id.lay_edalb_name);
        click(typeName(host, host.follow(), "Walks"), R.id.sib_edalb_done);
        click(host.follow(), R.id.sib_edit_done);
        host.follow();
        // The album made from inside the entry editor is created and set on the entry when the
        // entry is saved.
        assertEquals("Walks", db.getDiary(e).album.title);
    }

    @Test
    public void doneWithoutANameKeepsTheDraftForTheNextNewAlbum() throws Exception {
        openTab();
        click(main, com.velsadex.slib.R.id.slib_avt_sib_button);
        Activity ed = host.follow();
        // The theme3 icon gives theme 2, as the later assertion reads back.
        click(ed, R.id.iv_edalb_theme3);
        click(ed, R.id.sib_edalb_done);
        host.follow();
        // Done without a name stores nothing, yet the next new-album editor opens with theme 2
        // still chosen.
        assertEquals(0, db.listAlbums().size());
        click(main, com.velsadex.slib.R.id.slib_avt_sib_button);
        assertEquals(2, ((EditAlbumActivity) host.follow()).album.theme);
    }

    @Test
    public void longPressOpensTheAlbumFilledInAndSavesChanges() throws Exception {
        int a = album("Tom", 1);
        openTab();
        Activity ed = longPress(1);
        // The editor opens with the stored name and the birthday shown as yyyy-MM-dd.
        assertEquals("Tom", ((TextView) ed.findViewById(R.id.tv_edalb_name)).getText().toString());
        assertEquals("2024-03-15", ((TextView) ed.findViewById(R.id.tv_edalb_birthday)).getText().toString());
        click(ed, R.id.lay_edalb_name);
        ed = typeName(host, host.follow(), "Trip to the sea");
        // The fifth theme control gives theme 4, one less than its position.
        click(ed, R.id.tv_edalb_theme5);
        click(ed, R.id.sib_edalb_done);
        host.follow();
        assertEquals("Trip to the sea", db.getAlbum(a).title);
        assertEquals(4, db.getAlbum(a).theme);
    }

    @Test
    public void chosenCoverIsSavedWithTheAlbum() throws Exception {
        int a = album("Trip", 2);
        entry(db, "Beach", a, "/x/p1.png", "/x/p2.png");
        openTab();
        Activity ed = longPress(1);
        click(ed, R.id.lay_edalb_cover);
        Activity cover = host.follow();
        // Row 1 of the cover list is the entry's second photo, p2.
        row(cover.findViewById(android.R.id.content), R.id.slv_albcv_list, 1).performClick();
        click(cover, R.id.sib_albcv_done);
        click(host.follow(), R.id.sib_edalb_done);
        host.follow();
        assertEquals("/x/p2.png", db.getAlbum(a).coverImage);
    }

    @Test
    public void coverPickerOpensWhenTheCoversPhotoIsGone() throws Exception {
        int a = album("Trip", 2);
        HashMap<String, String> cover = new HashMap<>();
        cover.put("cover_img", "/x/p1.png");
        // The cover points at a path that no file exists at.
        db.mDb.table("albums").where("id", "=", "" + a).update(cover);
        openTab();
        click(longPress(1), R.id.lay_edalb_cover);
        assertEquals(AlbumCoverActivity.class, host.follow().getClass());
    }

    @Test
    public void deletingTheLastAlbumShowsTheEmptyTab() throws Exception {
        album("Only", 0);
        openTab();
        Activity ed = longPress(1);
        click(ed, R.id.stb_edalb_remove);
        // The confirm prompt lives in the editor's window, so its answer button is looked up
        // there.
        ed.getWindow().getDecorView().findViewById(com.velsadex.slib.R.id.slib_pmt_stb_answer1).performClick();
        host.follow();
        AppHost.idle(300);
        // With no album left, the strip is hidden and the empty view shows.
        assertEquals(View.GONE, main.findViewById(R.id.lay_album_sel).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lay_album_empty).getVisibility());
    }

    @Test
    public void deleteMovesItsEntriesToTheDefaultAlbumOnly() throws Exception {
        int a = album("Old", 3), b = album("Keep", 0);
        int e1 = entry(db, "E1", a, "/x/p1.png"), e2 = entry(db, "E2", a, "/x/p2.png"), e3 = entry(db, "E3", b, "/x/p3.png");
        openTab();
        // Row 2 here is the Old album, as the null lookup below confirms.
        Activity ed = longPress(2);
        click(ed, R.id.stb_edalb_remove);
        ed.getWindow().getDecorView().findViewById(com.velsadex.slib.R.id.slib_pmt_stb_answer1).performClick();
        host.follow();
        assertNull(db.getAlbum(a));
        // The deleted album's entries lose their album, which puts them in the default album,
        // while Keep's entry keeps its album.
        assertNull(db.getDiary(e1).album);
        assertNull(db.getDiary(e2).album);
        assertEquals(b, db.getDiary(e3).album.id);
        // The default count stays 3 because no photo was deleted with the album.
        assertEquals("Default (3) Keep (1)", strip(main));
    }

    @Test
    public void editorAlbumDialogSavesTheChosenAlbumWithTheEntry() throws Exception {
        int a = album("Alpha", 0), b = album("Beta", 0);
        int e = entry(db, "Walk", 0, "/x/p1.png");
        main = launchMain();
        main.startActivity(new Intent(main, EditActivity.class).putExtra("EXTRA_ID", e));
        Activity ea = host.follow();
        click(ea, R.id.tv_edit_album);
        // With albums stored, the editor's album button opens a chooser dialog instead of the
        // album editor; its row 2 is Beta.
        Dialog d = dialog(ea);
        row(d.findViewById(R.id.slv_album_sel), R.id.slv_album_sel, 2).performClick();
        AppHost.idle(300);
        click(ea, R.id.sib_edit_done);
        host.follow();
        assertEquals(b, db.getDiary(e).album.id);
    }

    @Test
    public void themeTablesKeepOneOrder() {
        Resources r = RuntimeEnvironment.getApplication().getResources();
        String[] names = {"Default", "Baby", "Travel", "Memorial", "Friends"};
        String[] art = {"gray", "baby", "travel", "commemorative", "friends"};
        for (int i = 0; i < 5; i++) {
            // Index i of the names, icons, selected icons and white icons must all refer to the
            // same theme.
            assertEquals(names[i], r.getString(Album.themeNameIds[i]));
            assertEquals("img_theme_" + art[i] + "_d", r.getResourceEntryName(Album.themeIconIds[i]));
            assertEquals("img_theme_" + art[i] + "_h", r.getResourceEntryName(Album.themeSelectedIconIds[i]));
            assertEquals("img_theme_" + art[i] + "_w", r.getResourceEntryName(Album.themeWhiteIconIds[i]));
        }
    }
}
