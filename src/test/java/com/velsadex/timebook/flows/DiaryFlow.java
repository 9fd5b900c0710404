package com.velsadex.timebook.flows;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velsadex.timebook.AppHost;
import com.velsadex.timebook.MainActivity;
import com.velsadex.timebook.stubs.MediaStoreStandIn;

import org.robolectric.RuntimeEnvironment;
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
    public static void setUpDevice() throws Exception {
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

    static void screen(Activity a, String name, String what) throws Exception {
        System.out.println("screen: " + AppHost.snap(a, name) + " shows " + a.getClass().getName() + ", " + what);
    }

    /** Picks the photos at the given grid positions in the gallery the editor opened; returns the editor. */
    public static Activity pickPhotos(AppHost host, Activity gallery, String snapName, int... positions) throws Exception {
        RecyclerView grid = gallery.findViewById(com.velsadex.slib.R.id.smv_photo);
        waitFor(() -> grid.getChildCount() >= COLORS.length);
        waitFor(() -> false);
        System.out.println("DBG grid " + grid.getChildCount() + " " + (grid.getAdapter()==null?-1:grid.getAdapter().getItemCount()) + " h=" + grid.getHeight() + " w=" + grid.getWidth());
        View c0 = grid.getChildAt(0);
        System.out.println("DBG child0 " + c0.getAlpha() + " " + c0.getTop() + " " + c0.getHeight() + " " + c0.getWidth() + " vis=" + c0.getVisibility() + " d=" + ((android.widget.ImageView) c0.findViewById(com.velsadex.slib.R.id.item_iv_img)).getDrawable() + " gridvis=" + grid.getVisibility() + " " + grid.getAlpha()+ " " + grid.getTranslationY());
        try { System.out.println("DBG stream " + gallery.getContentResolver().openInputStream(android.net.Uri.parse("content://media/external/images/media/1"))); } catch (Exception e) { e.printStackTrace(System.out); }
        com.bumptech.glide.Glide.with(gallery).load(android.net.Uri.parse("content://media/external/images/media/1")).listener(new com.bumptech.glide.request.RequestListener<android.graphics.drawable.Drawable>() {
            public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object m, com.bumptech.glide.request.target.Target<android.graphics.drawable.Drawable> t, boolean f) { System.out.println("DBG glide failed"); e.logRootCauses("DBG"); e.printStackTrace(System.out); for (Throwable c : e.getRootCauses()) c.printStackTrace(System.out); return false; }
            public boolean onResourceReady(android.graphics.drawable.Drawable r, Object m, com.bumptech.glide.request.target.Target<android.graphics.drawable.Drawable> t, com.bumptech.glide.load.DataSource d, boolean f) { System.out.println("DBG glide ok " + r); return false; }
        }).submit();
        waitFor(() -> false);
        if (snapName != null) screen(gallery, snapName, "the gallery's photo list");
        for (int pos : positions) {
            grid.findViewHolderForAdapterPosition(pos).itemView.findViewById(com.velsadex.slib.R.id.item_lay_sel).performClick();
            AppHost.idle(100);
        }
        click(gallery, com.velsadex.slib.R.id.sib_done);
        return host.follow();
    }

    public static void run(AppHost host, MainActivity main) throws Exception {
        setUpDevice();
        main.selectPage(0);
        AppHost.idle(300);
        click(main, com.velsadex.slib.R.id.slib_avt_sib_center);
        Activity gallery = host.follow();
        Activity edit = pickPhotos(host, gallery, "diary-1-gallery", 0, 1, 2);
        waitFor(() -> false);
        System.out.println("DBG edit images " + ((com.velsadex.timebook.EditActivity) edit).entry.images);
        screen(edit, "diary-2-edit", "the editor with three photos");
    }
}
