package com.velsadex.timebook.flows;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.velsadex.slib.widget.listview.SListView;

import com.velsadex.slib.ad.android.SLocation;
import com.velsadex.timebook.AppHost;
import com.velsadex.timebook.EditActivity;
import com.velsadex.timebook.MainActivity;
import com.velsadex.timebook.R;
import com.velsadex.timebook.stubs.MediaStoreStandIn;

import org.robolectric.RuntimeEnvironment;

import app.album.Album;
import app.album.TimePageFragment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The diary jobs as a user works them: write two entries (photos from the gallery, an album, one
 * empty title refused), the timeline and its album strip, view, full view, edit, share, delete and
 * search. Run: mvn -q test -Dtest=StartApp -Dflow=diary
 */
public final class DiaryFlow {
    static final int[] COLORS = {0xffe53935, 0xff43a047, 0xff1e88e5, 0xfffdd835, 0xff8e24aa, 0xff00acc1};

    /** The host's part: storage permission granted, a photo library of six small pictures. */
    public static void setUpDevice() throws Throwable {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "device-photos");
        dir.mkdirs();
        for (int i = 0; i < COLORS.length; i++) {
            Bitmap b = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            c.drawColor(COLORS[i]);
            Paint p = new Paint();
            p.setColor(Color.WHITE);
            p.setTextSize(40);
            c.drawText("" + (i + 1), 45, 60, p);
            try (FileOutputStream out = new FileOutputStream(new File(dir, "photo" + (i + 1) + ".png"))) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        MediaStoreStandIn.register(dir);
    }

    /**
     * The device's part of locating: the location permission, GPS on, and a fix at the given point
     * once the editor asks for one (a tap on its location row); waits until the editor stops locating.
     */
    public static void locate(EditActivity edit, double lat, double lng) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) edit.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        click(edit, R.id.tv_edit_loc);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        waitFor(() -> edit.location.getState() != SLocation.STATE_LOCATING);
    }

    /** Runs the main looper (and real time, for loaders and Glide) until the condition holds. */
    public static void waitFor(BooleanSupplier ok) throws Exception {
        for (int i = 0; i < 100 && !ok.getAsBoolean(); i++) {
            Thread.sleep(30);
            AppHost.idle(50);
        }
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        AppHost.idle(300);
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
        AppHost.idle(100);
    }

    /** Taps the row of the latest dialog's list whose text is the given string. */
    public static void tapDialogText(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        View v = find(d.getWindow().getDecorView(), text);
        while (v != null && !v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        AppHost.idle(500);
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Draws once first, so cross-fades that start on the first draw have ended in the PNG. */
    static void screen(Activity a, String name, String what) throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            AppHost.idle(50);
        }
        View v = a.getWindow().getDecorView();
        v.draw(new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888)));
        AppHost.idle(500);
        System.out.println("screen: " + AppHost.snap(a, name) + " shows " + a.getClass().getName() + ", " + what);
    }

    /** Picks the photos at the given grid positions in the gallery the editor opened; returns the editor. */
    public static Activity pickPhotos(AppHost host, Activity gallery, String snapName, int... positions) throws Exception {
        RecyclerView grid = gallery.findViewById(com.velsadex.slib.R.id.smv_photo);
        waitFor(() -> grid.getChildCount() >= COLORS.length);
        waitFor(() -> false);
        if (snapName != null) screen(gallery, snapName, "the gallery's photo list");
        for (int pos : positions) {
            grid.findViewHolderForAdapterPosition(pos).itemView.findViewById(com.velsadex.slib.R.id.item_lay_sel).performClick();
            AppHost.idle(100);
        }
        click(gallery, com.velsadex.slib.R.id.sib_done);
        return host.follow();
    }

    public static void run(AppHost host, MainActivity main) throws Throwable {
        setUpDevice();
        main.selectPage(0);
        AppHost.idle(300);
        // 1. The first entry: three photos, an empty title refused, a new album from the editor.
        click(main, R.id.slib_avt_sib_center);
        Activity gallery = host.follow();
        Activity edit = pickPhotos(host, gallery, "diary-1-gallery", 0, 1, 2);
        waitFor(() -> false);
        click(edit, R.id.sib_edit_done);
        screen(edit, "diary-2-edit-empty-title", "the editor refusing an empty title with its tip");
        type(edit, R.id.ste_edit_title, "Beach day");
        type(edit, R.id.ste_edit_input, "Sand, sun and a red kite.");
        click(edit, R.id.tv_edit_album);
        Activity album = host.follow();
        click(album, R.id.lay_edalb_name);
        Activity input = host.follow();
        type(input, com.velsadex.slib.R.id.slib_tia_ste_text_input, "Holidays");
        click(input, com.velsadex.slib.R.id.slib_tia_sib_done);
        album = host.follow();
        click(album, R.id.sib_edalb_done);
        edit = host.follow();
        waitFor(() -> false);
        screen(edit, "diary-3-edit", "the editor with title, text, three photos and the new album");
        click(edit, R.id.sib_edit_done);
        host.follow();

        // The second entry: a photo chosen from its review page, the album from the album dialog.
        AppHost.idle(1000);
        click(main, R.id.slib_avt_sib_center);
        gallery = host.follow();
        RecyclerView grid = gallery.findViewById(com.velsadex.slib.R.id.smv_photo);
        waitFor(() -> grid.getChildCount() >= COLORS.length);
        grid.findViewHolderForAdapterPosition(5).itemView.performClick();
        AppHost.idle(500);
        screen(gallery, "diary-4-gallery-review", "the gallery's review page of one photo");
        click(gallery, com.velsadex.slib.R.id.sib_confirm);
        edit = pickPhotos(host, gallery, null, 4);
        type(edit, R.id.ste_edit_title, "Park walk");
        type(edit, R.id.ste_edit_input, "Green trees.");
        click(edit, R.id.tv_edit_album);
        waitFor(() -> false);
        System.out.println("screen: " + snapDialog("diary-5-album-dialog") + " shows app.album.SelAlbumDialog over the editor, its albums and their photos");
        tapDialogText("Holidays");
        tapDialogText("Holidays");
        locate((EditActivity) edit, 48.8580, 2.2950);
        screen(edit, "diary-6-edit-second", "the editor of the second entry, album chosen in the dialog, location added");
        click(edit, R.id.sib_edit_done);
        host.follow();
        AppHost.idle(1000);
        screen(main, "diary-7-timeline", "the time tab: both entries, newest first, with cover, title and date");


        // 3. View the newest entry, then its second photo in the full view.
        TimePageFragment page = timePage(main);
        SListView list = (SListView) page.listView;
        list.getChildAt(0).performClick();
        Activity view = host.follow();
        screen(view, "diary-8-view", "the entry: title, album, date, location, text and photos");
        click(view, R.id.iv_view_pic2);
        Activity full = host.follow();
        waitFor(() -> false);
        screen(full, "diary-9-full-view", "the full view at the entry's second photo, controls shown");

        // 5. Full view: swipe back to the first photo, fade the controls out and in, the menu.
        ViewPager2 pager = full.findViewById(com.velsadex.slib.R.id.slib_pvr_vp_pager);
        pager.beginFakeDrag();
        for (int i = 0; i < 10; i++) {
            pager.fakeDragBy(60);
            AppHost.idle(16);
        }
        pager.endFakeDrag();
        AppHost.idle(800);
        click(full, R.id.sib_fvw_full);
        AppHost.idle(500);
        screen(full, "diary-10-full-view-faded", "the full view swiped to the first photo, controls faded out");
        tapPhoto(full);
        AppHost.idle(500);
        click(full, R.id.sib_fvw_more);
        System.out.println("screen: " + snapDialog("diary-11-full-view-menu") + " shows the full view's menu (set as cover, share, cancel)");
        tapDialogText(full.getString(com.velsadex.slib.R.string.slib_cancel));
        click(full, R.id.sib_fvw_more);
        tapDialogText(full.getString(com.velsadex.slib.R.string.slib_share_to_friends));
        System.out.println("share from the full view: " + shadowOf(full).peekNextStartedActivity());
        click(full, R.id.sib_fvw_more);
        tapDialogText(full.getString(R.string.set_as_cover));
        view = host.follow();

        // 4. Edit (new title, the album back to the default), share, delete from the view's menu.
        click(view, R.id.sib_view_more);
        tapDialogText(view.getString(com.velsadex.slib.R.string.slib_edit));
        edit = host.follow();
        type(edit, R.id.ste_edit_title, "Park walk in May");
        click(edit, R.id.tv_edit_album);
        tapDialogText(Album.defaultTitle(edit));
        tapDialogText(Album.defaultTitle(edit));
        click(edit, R.id.sib_edit_done);
        view = host.follow();
        screen(view, "diary-12-view-edited", "the entry after editing: new title, default album, cover set");
        click(view, R.id.sib_view_more);
        tapDialogText(view.getString(com.velsadex.slib.R.string.slib_share_to_friends));
        System.out.println("share from the view: " + shadowOf(view).peekNextStartedActivity());
        host.follow();
        view = host.stack.peek().get();

        // 2. The album strip: the title button slides it in; an album filters; a blank tap hides it.
        view.finish();
        host.follow();
        click(main, com.velsadex.slib.R.id.slib_avt_stv_title);
        AppHost.idle(600);
        screen(main, "diary-13-timeline-albums", "the time tab with the album strip slid in");
        tapText(page.albumView, "Holidays");
        AppHost.idle(600);
        tap(list, 0.95f);
        AppHost.idle(600);
        screen(main, "diary-14-timeline-filtered", "the time tab filtered to album Holidays (strip hidden on the pick)");
        click(main, com.velsadex.slib.R.id.slib_avt_stv_title);
        AppHost.idle(600);
        tapText(page.albumView, Album.defaultTitle(main));
        tap(list, 0.95f);
        AppHost.idle(600);

        // 6. Search from the time tab's top button.
        click(main, com.velsadex.slib.R.id.slib_avt_sib_button);
        Activity search = host.follow();
        type(search, com.velsadex.slib.R.id.slib_sra_ste_text_input, "park");
        waitFor(() -> ((SListView) search.findViewById(com.velsadex.slib.R.id.slib_sra_slv_result)).getChildCount() > 0);
        screen(search, "diary-15-search", "search for \"park\": the entry whose title holds it");
        search.finish();
        host.follow();

        // 4. Delete the edited entry from its view's menu, after the prompt.
        list.getChildAt(0).performClick();
        view = host.follow();
        click(view, R.id.sib_view_more);
        tapDialogText(view.getString(com.velsadex.slib.R.string.slib_delete));
        screen(view, "diary-16-delete-prompt", "the view's delete prompt");
        click(view, com.velsadex.slib.R.id.slib_pmt_stb_answer1);
        host.follow();
        AppHost.idle(600);
        screen(main, "diary-17-timeline-after-delete", "the time tab after the delete: one entry left");
    }

    public static TimePageFragment timePage(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TimePageFragment) return (TimePageFragment) f;
        }
        return null;
    }

    /** Taps the row of a list whose text is the given string. */
    public static void tapText(View list, String text) {
        View v = find(list, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        AppHost.idle(300);
    }

    /** A finger tap on the view at the given share of its height (0.95: below a list's rows). */
    static void tap(View v, float atHeight) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() * atHeight;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, y, 0));
        AppHost.idle(300);
    }

    /** Taps the full view's current photo. */
    static void tapPhoto(Activity full) {
        ViewPager2 pager = full.findViewById(com.velsadex.slib.R.id.slib_pvr_vp_pager);
        RecyclerView rv = (RecyclerView) pager.getChildAt(0);
        View page = rv.findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView;
        tap(page.findViewById(com.velsadex.slib.R.id.slib_fgm_pvr_spv_image), 0.5f);
        AppHost.idle(600);
    }

    /** Draws the latest dialog's window into target/screens/NAME.png. */
    static File snapDialog(String name) throws Exception {
        View v = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        AppHost.idle(500);
        b.eraseColor(Color.WHITE);
        v.draw(new Canvas(b));
        File f = new File("target/screens", name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
