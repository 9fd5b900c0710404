/*
 * Drives the album tab and album editor of the running app under Robolectric, tapping views as a
 * user would, saving screenshots and printing what each one shows. run is the entry point:
 * newAlbum creates albums through the editor screens, while entry and picture write entries and
 * their photos straight into the database. run then filters the tab by album, changes a cover,
 * moves an entry through the entry editor's album dialog and deletes an album. After each tap that
 * opens or closes a screen, the code calls host.follow() and works on the activity it returns.
 * idle and settle pump the main looper so layouts and background picture loads catch up.
 */
package com.velsadex.timebook.flows;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.velsadex.slib.widget.SDatePicker;
import com.velsadex.timebook.AppHost;
import com.velsadex.timebook.MainActivity;
import com.velsadex.timebook.R;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import app.album.AlbumItem;
import app.album.DiaryDatabase;
import app.album.DiaryRecord;

/** The album flow: works the album tab and the album editor as a user would. */
public final class AlbumFlow {
    /**
     * Screenshot counter shared by snap and snapDialog; it is pre-incremented, so the first file
     * is numbered 1 (album-1-tab-empty). Being static, it keeps counting across calls in one JVM.
     */
    static int n = 0;
    /**
     * The top button of the album tab's title bar; newAlbum taps it to open the album editor for a
     * new album.
     */
    static final int SLIB_TOP = com.velsadex.slib.R.id.slib_avt_sib_button;

    /** Saves the screen once its picture fades (which start on their first draw) have run. */
    static void snap(Activity a, String name, String what) throws Exception {
        View v = a.getWindow().getDecorView();
        // A throwaway first draw starts the fades. The sizes are clamped to at least 1 because
        // Bitmap.createBitmap rejects a zero width or height. The 500 ms idle then lets the fades
        // finish before AppHost.snap captures the screen.
        v.draw(new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888)));
        AppHost.idle(500);
        System.out.println("screen: " + AppHost.snap(a, "album-" + (++n) + "-" + name) + " shows " + what);
    }

    /**
     * Throws a NullPointerException if the id is not on this activity's screen. The 300 ms idle
     * runs whatever the click posted, such as a started activity or a shown dialog.
     */
    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        AppHost.idle(300);
    }

    /** The row view at position i of the list view with the given id, inside root (scrolled to it). */
    public static View row(View root, int listId, int i) {
        // The leading idle lets pending adapter changes land before the list is laid out.
        AppHost.idle(300);
        RecyclerView rv = root.findViewById(listId);
        // scrollToPosition only requests a scroll, so measure and layout are forced at the list's
        // current size. That makes the holder for position i exist now; otherwise
        // findViewHolderForAdapterPosition returns null and the next line throws.
        rv.scrollToPosition(i);
        rv.requestLayout();
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Types a name in the text input screen and presses done; returns the screen below. */
    public static Activity typeName(AppHost host, Activity input, String text) throws Exception {
        ((TextView) input.findViewById(com.velsadex.slib.R.id.slib_tia_ste_text_input)).setText(text);
        // The click on done makes the input screen hand the text back. follow then returns the
        // screen the input was opened from.
        click(input, com.velsadex.slib.R.id.slib_tia_sib_done);
        return host.follow();
    }

    /** Lets the picture loads finish (they run off the main thread) and their results show. */
    public static void settle() throws Exception {
        // Ten rounds of 100 ms real sleep plus 100 ms of looper time, about two seconds in all.
        // Real sleep is needed because the loads finish on other threads and post their results
        // back to the looper.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            AppHost.idle(100);
        }
    }

    /**
     * Unlike snap, this writes its own PNG, because a dialog has its own window separate from the
     * activity's.
     */
    static void snapDialog(Dialog d, String name, String what) throws Exception {
        View v = d.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        AppHost.idle(500);
        // The second draw happens only after the fades have run. The bitmap is first cleared to
        // white so the first draw's pixels do not show through and transparent parts of the dialog
        // come out on a white ground.
        b.eraseColor(Color.WHITE);
        v.draw(new Canvas(b));
        // The path is relative to the working directory; FileOutputStream throws if target/screens
        // does not exist.
        File f = new File("target/screens/album-" + (++n) + "-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + f + " shows " + what);
    }

    /**
     * Returns the dialog of the first DialogFragment the activity holds, or null if there is none;
     * callers use the result without checking.
     */
    public static Dialog dialog(Activity a) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments())
            if (f instanceof DialogFragment) return ((DialogFragment) f).getDialog();
        return null;
    }

    /** Writes a solid-colour picture into the app's files and returns its path. */
    public static String picture(Context c, String name, int color) throws Exception {
        // A 120x120 solid square of the given colour. A second call with the same name overwrites
        // the file.
        Bitmap b = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawColor(color);
        File f = new File(c.getFilesDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    /** Stores an entry with its photos as the editor's done button does; returns its id. */
    public static int entry(DiaryDatabase db, String title, int albumId, String... pics) {
        // Builds the record the way the editor would, then inserts the diaries row directly. pics
        // must hold at least one path, because pics[0] becomes the cover.
        DiaryRecord r = new DiaryRecord();
        r.title = title;
        r.album = db.getAlbum(albumId);
        ArrayList<String> list = new ArrayList<>();
        for (String p : pics) list.add(p);
        r.setImages(list);
        r.coverImage = pics[0];
        HashMap<String, String> map = new HashMap<>();
        map.put("title", r.title);
        map.put("album_id", "" + albumId);
        map.put("content", "");
        map.put("address", "");
        map.put("cover_img", r.coverImage);
        map.put("created_at", "0");
        map.put("updated_at", "0");
        // The insert runs while holding db's monitor, so it cannot interleave with other code that
        // synchronizes on the same database instance.
        synchronized (db) {
            // The insert returns the new row id as a string. r.id must be set before insertPhotos
            // on the next line, which stores the photos for that record.
            r.id = Integer.parseInt(db.mDb.table("diaries").insert(map));
        }
        db.insertPhotos(r);
        return r.id;
    }

    /** Creates an album from the album tab's top button: name, theme, and a birthday for theme 1. */
    public static Activity newAlbum(AppHost host, MainActivity main, String name, int themeId, boolean shots) throws Exception {
        // When shots is false, no screenshots are taken, so the numbering in n advances only for
        // the flows that ask for them.
        click(main, SLIB_TOP);
        Activity ed = host.follow();
        if (shots) snap(ed, "new", "the album editor (EditAlbumActivity) for a new album");
        click(ed, R.id.lay_edalb_name);
        Activity in = host.follow();
        if (shots) {
            ((TextView) in.findViewById(com.velsadex.slib.R.id.slib_tia_ste_text_input)).setText(name);
            snap(in, "name", "the album name input (STextInputActivity) with the name typed, at most 20 characters");
        }
        ed = typeName(host, in, name);
        click(ed, themeId);
        // Only the iv_edalb_theme2 theme gets a birthday step; every other theme id goes straight
        // to the filled-in editor.
        if (themeId == R.id.iv_edalb_theme2) {
            click(ed, R.id.lay_edalb_birthday);
            Dialog d = dialog(ed);
            ((SDatePicker) d.findViewById(com.velsadex.slib.R.id.slib_dlg_dp_sdp_date)).updateDate(2024, 2, 15);
            if (shots) snapDialog(d, "birthday", "the birthday picker (dialog.SDatePicker) set to 2024-03-15");
            d.findViewById(com.velsadex.slib.R.id.slib_dlg_dp_stb_ok).performClick();
            AppHost.idle(300);
        }
        if (shots) snap(ed, "filled", "the album editor filled in: name, the baby theme and its birthday");
        click(ed, R.id.sib_edalb_done);
        return host.follow();
    }

    /** The position of the album with this title in the strip and the album dialog, after the default album. */
    static int at(DiaryDatabase db, String title) {
        // Returns the album's index in listAlbums plus one, because position 0 in the strip is
        // taken by the default album. For example, the second listed album sits at position 2.
        // Returns -1 if no title matches, and a later row call on -1 then fails.
        ArrayList albums = db.listAlbums();
        for (int i = 0; i < albums.size(); i++) if (((AlbumItem) albums.get(i)).album.title.equals(title)) return i + 1;
        return -1;
    }

    /**
     * Builds text such as "Title (count) Title (count)", scrolling to each strip row in turn so
     * every row's views exist when read.
     */
    public static String strip(MainActivity main) {
        StringBuilder s = new StringBuilder();
        RecyclerView rv = main.findViewById(R.id.slv_album_sel);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View v = row(main.findViewById(android.R.id.content), R.id.slv_album_sel, i);
            s.append(((TextView) v.findViewById(R.id.item_tv_title)).getText()).append(" (")
                    .append(((TextView) v.findViewById(com.velsadex.slib.ad.R.id.item_tv_num)).getText()).append(") ");
        }
        // Scrolls back to the first row so later taps and screenshots start from the strip's
        // start.
        row(main.findViewById(android.R.id.content), R.id.slv_album_sel, 0);
        return s.toString().trim();
    }

    public static void run(AppHost host, MainActivity main) throws Exception {
        // Page index 2 is the album tab.
        main.selectPage(2);
        AppHost.idle(500);
        DiaryDatabase db = DiaryDatabase.getInstance(main);
        snap(main, "tab-empty", db.listAlbums().isEmpty() ? "the album tab with no album yet" : "the album tab with the albums of earlier flows");
        newAlbum(host, main, "Little Tom", R.id.iv_edalb_theme2, true);
        newAlbum(host, main, "Summer trip", R.id.iv_edalb_theme3, false);
        // The ids are found by title after creation; one stays 0 if its album is missing.
        int tom = 0, trip = 0;
        for (Object o : db.listAlbums()) {
            AlbumItem it = (AlbumItem) o;
            if (it.album.title.equals("Little Tom")) tom = it.album.id;
            if (it.album.title.equals("Summer trip")) trip = it.album.id;
        }
        entry(db, "First steps", tom, picture(main, "p1", Color.rgb(239, 83, 80)), picture(main, "p2", Color.rgb(255, 167, 38)));
        entry(db, "Beach", trip, picture(main, "p3", Color.rgb(66, 165, 245)), picture(main, "p4", Color.rgb(102, 187, 106)),
                picture(main, "p5", Color.rgb(171, 71, 188)));
        int garden = entry(db, "Garden", 0, picture(main, "p6", Color.rgb(141, 110, 99)));
        // The entries were written to the database behind the UI's back, so the page is told to
        // reload.
        main.updateCurrentPage();
        settle();
        snap(main, "tab-all", "the album tab, \"all\" chosen: " + strip(main));
    
        View content = main.findViewById(android.R.id.content);
        row(content, R.id.slv_album_sel, at(db, "Little Tom")).performClick();
        settle();
        snap(main, "tab-tom", "the album tab with \"Little Tom\" chosen: its two photos");
        // Row 1 of the photo list is the second photo of "First steps".
        row(content, R.id.slv_album_list, 1).performClick();
        // The full view decodes its picture with BitmapFactory, which under this host needs
        // java.io opened to the tests (--add-opens java.base/java.io=ALL-UNNAMED).
        if (Object.class.getModule().isOpen("java.io", AlbumFlow.class.getClassLoader().getUnnamedModule())) {
            Activity full = host.follow();
            snap(full, "full", "the full view (" + full.getClass().getSimpleName() + ") opened at the second photo of \"First steps\"");
            full.finish();
            host.follow();
        } else {
            // getNextStartedActivity removes the intent from the shadow's queue, so it is read
            // only once.
            android.content.Intent i = shadowOf(main).getNextStartedActivity();
            System.out.println("album flow: the photo tap started " + i.getComponent().getShortClassName() + " with diary "
                    + i.getIntExtra("EXTRA_DIARY_ID", -1) + ", photo " + i.getIntExtra("EXTRA_INDEX", -1)
                    + " (not shown: it needs --add-opens java.base/java.io=ALL-UNNAMED here)");
        }

        // A long press on an album in the strip opens the album editor filled in with that album's
        // values.
        row(content, R.id.slv_album_sel, at(db, "Summer trip")).performLongClick();
        Activity ed = host.follow();
        settle();
        snap(ed, "edit", "the album editor opened by a long press on \"Summer trip\", filled in");
        click(ed, R.id.lay_edalb_cover);
        Activity cov = host.follow();
        settle();
        snap(cov, "cover", "the cover picker (" + cov.getClass().getSimpleName() + ") with the album's three photos");
        // Position 2 is the third of the album's three photos.
        row(cov.findViewById(android.R.id.content), R.id.slv_albcv_list, 2).performClick();
        AppHost.idle(300);
        snap(cov, "cover-chosen", "the cover picker with the third photo chosen");
        click(cov, R.id.sib_albcv_done);
        ed = host.follow();
        settle();
        snap(ed, "edit-cover", "the album editor showing the new cover");
        click(ed, R.id.sib_edalb_done);
        host.follow();
        settle();
        snap(main, "tab-cover", "the album tab: \"Summer trip\" has the chosen cover; " + strip(main));
    
        // Job 6: the editor's album dialog puts an entry in an album.
        android.content.Intent edit = new android.content.Intent(main, com.velsadex.timebook.EditActivity.class);
        edit.putExtra("EXTRA_ID", garden);
        main.startActivity(edit);
        Activity ea = host.follow();
        click(ea, R.id.tv_edit_album);
        Dialog d = dialog(ea);
        // The row is found inside the dialog's view, using the same strip positions that at
        // computes.
        row(d.findViewById(R.id.slv_album_sel), R.id.slv_album_sel, at(db, "Little Tom")).performClick();
        settle();
        snapDialog(d, "dialog", "the editor's album dialog (SelAlbumDialog), \"Little Tom\" chosen, its photos below");
        // The same row is tapped again after the screenshot; the next line prints which album the
        // editor then names.
        row(d.findViewById(R.id.slv_album_sel), R.id.slv_album_sel, at(db, "Little Tom")).performClick();
        AppHost.idle(300);
        System.out.println("album flow: the entry editor names the album \"" + ((TextView) ea.findViewById(R.id.tv_edit_album)).getText() + "\"");
        click(ea, R.id.sib_edit_done);
        host.follow();
        System.out.println("album flow: \"Garden\" is now in album " + db.getDiary(garden).album.title);

        // Job 5: delete an album; its entries go back to the default album.
        newAlbum(host, main, "Old things", R.id.iv_edalb_theme4, false);
        int old = 0;
        // Looked up by title, like the earlier ids; it stays 0 if the album is missing.
        for (Object o : db.listAlbums()) if (((AlbumItem) o).album.title.equals("Old things")) old = ((AlbumItem) o).album.id;
        int letter = entry(db, "Letter", old, picture(main, "p7", Color.rgb(255, 238, 88)));
        main.updateCurrentPage();
        settle();
        snap(main, "tab-four", "the album tab before the delete: " + strip(main));
        row(content, R.id.slv_album_sel, at(db, "Old things")).performLongClick();
        ed = host.follow();
        click(ed, R.id.stb_edalb_remove);
        snap(ed, "remove", "the remove prompt (SPromptWindow) over the editor of \"Old things\"");
        // The prompt's answer button is reached through the editor's own window, so the prompt is
        // part of that window and not a separate dialog.
        ed.getWindow().getDecorView().findViewById(com.velsadex.slib.R.id.slib_pmt_stb_answer1).performClick();
        host.follow();
        settle();
        snap(main, "tab-removed", "the album tab after \"Old things\" was removed: " + strip(main));
        // The entry's album is printed as is; the text expects null, meaning the default album.
        System.out.println("album flow: \"Letter\" is now in album " + db.getDiary(letter).album + " (null: the default album)");
    }
}
