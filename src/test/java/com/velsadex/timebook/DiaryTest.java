/*
 * Tests the diary features by calling the app's classes directly against a fresh database, and
 * some through a full launch with AppHost. Each test starts from setUp, which drops the app's
 * static singletons and reopens the database, so rows one test inserts never reach another. The
 * helpers addDiary and addAlbum write rows straight into the tables. The screen tests then either
 * follow the app from its launcher activity or build one activity alone with open, and check what
 * it shows, starts or saves.
 */
package com.velsadex.timebook;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velsadex.slib.widget.listview.SListView;
import com.velsadex.timebook.flows.DiaryFlow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.album.Album;
import app.album.DiaryDatabase;
import app.album.DiaryListItem;
import app.album.DiaryRecord;
import app.album.FullViewClickListener;
import app.album.FullViewMenuListener;
import app.album.LocalImagesTask;
import app.album.TimePageFragment;
import app.album.ViewActivityMenuListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The diary jobs through the app's own classes, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class DiaryTest {
    /**
     * Photo addresses are this prefix followed by a number, so PIC + "1" and PIC + "2" stand for
     * different photos.
     */
    static final String PIC = "content://media/external/images/media/";
    DiaryDatabase db;

    /**
     * Order matters: the statics are cleared before getInstance, so db is a new instance tied to
     * this test's application rather than one left over from an earlier test.
     */
    @Before
    public void setUp() throws Throwable {
        // The app keeps these singletons in statics, which outlive one test's application.
        DiaryDatabase.sInstance = null;
        LocalImagesTask.instance = null;
        EditActivity.pendingEntry = null;
        Album.instance = null;
        DiaryFlow.setUpDevice();
        db = DiaryDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Stores an entry the way the editor does (row, then its photos). */
    int addDiary(String title, int albumId, int createdAt, String... pics) {
        // Needs at least one photo, because pics[0] becomes the cover. The id must be set from the
        // insert before insertPhotos runs, since the photo rows are written for r.id.
        DiaryRecord r = new DiaryRecord();
        r.title = title;
        r.album.id = albumId;
        r.createdAt = createdAt;
        r.setImages(new ArrayList<>(Arrays.asList(pics)));
        r.coverImage = pics[0];
        HashMap<String, String> map = new HashMap<>();
        map.put("title", title);
        map.put("album_id", "" + albumId);
        map.put("content", "text of " + title);
        map.put("address", "");
        map.put("cover_img", r.coverImage);
        map.put("created_at", "" + createdAt);
        map.put("updated_at", "" + createdAt);
        // The table's insert returns the new row id as a string, so it is parsed back to an int.
        r.id = Integer.parseInt(db.mDb.table("diaries").insert(map));
        db.insertPhotos(r);
        return r.id;
    }

    int addAlbum(String title) {
        HashMap<String, String> map = new HashMap<>();
        // Every numeric column gets "0", and the returned id is what addDiary takes as albumId. An
        // albumId of 0 works as "no album" in these tests.
        for (String k : new String[]{"theme", "birthday", "notified_at", "created_at", "updated_at"}) map.put(k, "0");
        map.put("title", title);
        map.put("cover_img", "");
        return Integer.parseInt(db.mDb.table("albums").insert(map));
    }

    /**
     * Takes a raw list and casts each element to DiaryListItem, so passing any other element type
     * throws ClassCastException.
     */
    List<String> titles(List items) {
        List<String> t = new ArrayList<>();
        for (Object o : items) t.add(((DiaryListItem) o).diary.title);
        return t;
    }

    /** Launches the app and follows it past its splash to the main screen. */
    static MainActivity launch(AppHost host) throws Exception {
        // The splash can take longer than one follow, so each round gives it 1 s more of app time,
        // for at most 10 rounds. If the main screen has still not appeared, the cast below fails
        // the test.
        Activity a = host.launch();
        for (int i = 0; i < 10 && !(a instanceof MainActivity); i++) {
            AppHost.idle(1000);
            a = host.follow();
        }
        return (MainActivity) a;
    }

    <T extends Activity> T open(Class<T> c, String extra, int id) {
        // Built outside AppHost's stack, so any activity this screen starts is only recorded by
        // its shadow and never launched. The 300 ms idle lets the screen's posted work run before
        // the checks.
        T a = Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c).putExtra(extra, id)).setup().get();
        AppHost.idle(300);
        return a;
    }

    @Test
    public void writeEntryFromTheCentreButton() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = launch(host);
        DiaryFlow.click(main, R.id.slib_avt_sib_center);
        // Photos at positions 0 and 1 of the picker come back as media 6 and 5, in that order. The
        // first one picked is expected to become the cover.
        Activity edit = DiaryFlow.pickPhotos(host, host.follow(), null, 0, 1);
        DiaryFlow.click(edit, R.id.sib_edit_done);
        // Saving with an empty title must show the tip and write nothing. Only after a title is
        // typed does the second tap on done create the row.
        assertEquals(edit.getString(R.string.title_empty_tip), ((TextView) edit.findViewById(R.id.ttv_edit_tip)).getText().toString());
        assertTrue(db.listDiaries(0, "").isEmpty());
        DiaryFlow.type(edit, R.id.ste_edit_title, "Beach");
        DiaryFlow.click(edit, R.id.sib_edit_done);
        host.follow();
        DiaryRecord saved = ((DiaryListItem) db.listDiaries(0, "").get(0)).diary;
        assertEquals("Beach", saved.title);
        assertEquals(Arrays.asList(PIC + "6", PIC + "5"), saved.images);
        assertEquals(PIC + "6", saved.coverImage);
    }

    @Test
    public void locationReachesTheEntryAndItsView() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = launch(host);
        DiaryFlow.click(main, R.id.slib_avt_sib_center);
        EditActivity edit = (EditActivity) DiaryFlow.pickPhotos(host, host.follow(), null, 0);
        TextView row = edit.findViewById(R.id.tv_edit_loc);
        // Clicking the filled location row clears it, so the row shows the open-service prompt and
        // the entry's address becomes "". The location is then set again so that the saved entry
        // and its view carry the address.
        DiaryFlow.locate(edit, 48.8580, 2.2950);
        assertEquals("Eiffel Tower, Paris", row.getText().toString());
        DiaryFlow.click(edit, R.id.tv_edit_loc);
        assertEquals(edit.getString(com.velsadex.slib.R.string.slib_loc_open_service), row.getText().toString());
        assertEquals("", edit.entry.address);
        DiaryFlow.locate(edit, 48.8580, 2.2950);
        DiaryFlow.type(edit, R.id.ste_edit_title, "Tower");
        DiaryFlow.click(edit, R.id.sib_edit_done);
        host.follow();
        DiaryRecord saved = ((DiaryListItem) db.listDiaries(0, "").get(0)).diary;
        assertEquals("Eiffel Tower, Paris", saved.address);
        ViewActivity view = open(ViewActivity.class, "EXTRA_ID", saved.id);
        assertEquals("Eiffel Tower, Paris", ((TextView) view.findViewById(R.id.tv_view_loc)).getText().toString());
    }

    @Test
    public void timelineListsNewestFirstAndItsAlbumStripFilters() throws Exception {
        // "New" has the later createdAt (2000 against 1000), so it comes first. Only "Old" belongs
        // to Holidays, which leaves it alone after the album is picked from the strip.
        int holidays = addAlbum("Holidays");
        addDiary("Old", holidays, 1000, PIC + "1");
        addDiary("New", 0, 2000, PIC + "2");
        MainActivity main = launch(new AppHost());
        TimePageFragment page = DiaryFlow.timePage(main);
        assertEquals(Arrays.asList("New", "Old"), titles(page.items));
        // Tapping the title shows the album strip, and picking an album hides it again.
        DiaryFlow.click(main, R.id.slib_avt_stv_title);
        assertTrue(!page.albumHidden);
        DiaryFlow.tapText(page.albumView, "Holidays");
        assertEquals(Arrays.asList("Old"), titles(page.items));
        assertTrue(page.albumHidden);
    }

    @Test
    public void viewShowsTheEntry() {
        int id = addDiary("Walk", addAlbum("Parks"), 1000, PIC + "1", PIC + "2");
        ViewActivity view = open(ViewActivity.class, "EXTRA_ID", id);
        assertEquals("Walk", ((TextView) view.findViewById(R.id.tv_view_title)).getText().toString());
        assertEquals("Parks", ((TextView) view.findViewById(R.id.tv_view_album)).getText().toString());
        // With two photos, slot 1 is shown and slot 2 is invisible. Tapping slot 1 starts the full
        // view with EXTRA_INDEX 1.
        assertEquals(View.VISIBLE, view.picViews[1].getVisibility());
        assertEquals(View.INVISIBLE, view.picViews[2].getVisibility());
        view.picViews[1].performClick();
        Intent full = shadowOf(view).getNextStartedActivity();
        assertEquals(1, full.getIntExtra("EXTRA_INDEX", -1));
    }

    @Test
    public void viewMenuEditsSharesAndDeletes() {
        int id = addDiary("Walk", 0, 1000, PIC + "1", PIC + "2");
        ViewActivity view = open(ViewActivity.class, "EXTRA_ID", id);
        ViewActivityMenuListener menu = new ViewActivityMenuListener(view);
        // The first argument picks the item: 0 starts the editor with the same id, and 1 starts a
        // share chooser. For onClosed, 0 leaves the entry alone, while 1 deletes it along with its
        // photo rows and finishes the view.
        menu.onClick(0, 0);
        assertEquals(id, shadowOf(view).getNextStartedActivity().getIntExtra("EXTRA_ID", -1));
        menu.onClick(1, 0);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(view).getNextStartedActivity().getAction());
        menu.onClosed(0);
        assertEquals("Walk", db.getDiary(id).title);
        menu.onClosed(1);
        assertNull(db.getDiary(id));
        assertEquals(0, db.listPhotos(0, 0).size());
        assertTrue(view.isFinishing());
    }

    @Test
    public void editorClosesForAGoneEntryAndStartsANewOneWithoutExtras() {
        // Id 99 was never inserted, so the editor finishes at once. Without the extra, it stays
        // open on a new entry whose id is 0.
        assertTrue(open(EditActivity.class, "EXTRA_ID", 99).isFinishing());
        EditActivity bare = Robolectric.buildActivity(EditActivity.class, new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)).setup().get();
        assertTrue(!bare.isFinishing());
        assertEquals(0, bare.entry.id);
    }

    @Test
    public void editorSavesChangesToAnEntry() throws Exception {
        int id = addDiary("Walk", 0, 1000, PIC + "1", PIC + "2");
        // Changing only the title must keep both photo rows, which the size check of 2 confirms.
        EditActivity edit = open(EditActivity.class, "EXTRA_ID", id);
        DiaryFlow.type(edit, R.id.ste_edit_title, "Walk in May");
        DiaryFlow.click(edit, R.id.sib_edit_done);
        assertEquals("Walk in May", db.getDiary(id).title);
        assertEquals(2, db.getDiary(id).images.size());
    }

    @Test
    public void fullViewFadesSetsTheCoverAndItsCancelRemovesNothing() {
        int id = addDiary("Walk", 0, 1000, PIC + "1", PIC + "2");
        org.robolectric.android.controller.ActivityController<FullViewActivity> screen = Robolectric.buildActivity(
                FullViewActivity.class, new Intent().putExtra("EXTRA_DIARY_ID", id).putExtra("EXTRA_INDEX", 1)).setup();
        FullViewActivity full = screen.get();
        AppHost.idle(300);
        // The 500 ms idle lets the switch to full screen finish. The pause and resume that follow
        // check that the state and the hidden title (alpha 0) survive a resume.
        new FullViewClickListener(full, 1).onClick(full.fullButton);
        AppHost.idle(500);
        assertTrue(full.fullScreen);
        screen.pause().resume(); // the screen turns off and on again
        assertTrue(full.fullScreen);
        assertEquals(0f, full.titleView.getAlpha(), 0f);
        // The second argument is the chosen item's string id. With the cancel string neither photo
        // is removed and the screen stays open, while set_as_cover makes photo 1 the entry's
        // cover.
        new FullViewMenuListener(full).onClick(2, com.velsadex.slib.R.string.slib_cancel);
        assertEquals(2, db.getDiary(id).images.size());
        assertTrue(!full.isFinishing());
        new FullViewMenuListener(full).onClick(0, R.string.set_as_cover);
        assertEquals(db.getDiary(id).images.get(1), db.getDiary(id).coverImage);
    }

    @Test
    public void searchFindsTitlesInTheChosenAlbum() throws Exception {
        int parks = addAlbum("Parks");
        addDiary("Park walk", parks, 1000, PIC + "1");
        addDiary("Park day", 0, 2000, PIC + "2");
        addDiary("Beach", parks, 3000, PIC + "3");
        // Only "Park walk" matches, because "park" is searched inside the Parks album: "Park day"
        // has no album and "Beach" lacks the word. The results arrive later, hence the waitFor,
        // and the list must show exactly one row.
        SearchActivity search = open(SearchActivity.class, "EXTRA_ALBUM_ID", parks);
        DiaryFlow.type(search, com.velsadex.slib.R.id.slib_sra_ste_text_input, "park");
        DiaryFlow.waitFor(() -> !search.results.isEmpty());
        assertEquals(Arrays.asList("Park walk"), titles(search.results));
        assertEquals(1, ((SListView) search.findViewById(com.velsadex.slib.R.id.slib_sra_slv_result)).getChildCount());
    }

    @Test
    public void listDiariesFiltersByAlbumAndTitle() {
        int a = addAlbum("A");
        addDiary("Red kite", a, 1000, PIC + "1");
        addDiary("Blue kite", 0, 2000, PIC + "2");
        addDiary("Red sun", a, 3000, PIC + "3");
        // Entries come newest first by createdAt. A null title filters the same as "", and album 0
        // lists every album.
        assertEquals(Arrays.asList("Red sun", "Blue kite", "Red kite"), titles(db.listDiaries(0, "")));
        assertEquals(Arrays.asList("Red sun", "Red kite"), titles(db.listDiaries(a, null)));
        assertEquals(Arrays.asList("Blue kite", "Red kite"), titles(db.listDiaries(0, "kite")));
        assertEquals(Arrays.asList("Red kite"), titles(db.listDiaries(a, "kite")));
    }

    @Test
    public void savingAnEntryRewritesItsPhotoRows() {
        int id = addDiary("Walk", addAlbum("A"), 1000, PIC + "1", PIC + "2", PIC + "3");
        DiaryRecord r = db.getDiary(id);
        // Three photos are replaced by two in a new order. The count of 2 shows the old photo rows
        // were rewritten, not added to.
        r.setImages(new ArrayList<>(Arrays.asList(PIC + "3", PIC + "1")));
        r.album = new Album();
        db.updateDiary(r);
        assertEquals(Arrays.asList(PIC + "3", PIC + "1"), db.getDiary(id).images);
        assertEquals(2, db.listPhotos(0, 0).size());
        assertEquals(0, db.listPhotos(r.album.id + 1, 0).size());
    }
}
