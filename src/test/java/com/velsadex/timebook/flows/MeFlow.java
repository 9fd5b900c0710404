/*
 * Drives the Me tab end to end under Robolectric as one scripted run, saving screenshots and
 * printing what each one shows. run works through the tab's rows in order: notifications, sync,
 * password, copying pictures, share, rate, FAQ, terms, other works, a signed-in settings upload
 * and the forgot-password screen. Each step relies on the state the one before it left; the
 * password 1234 set early is the one typed on every later return. The helpers press password
 * digits, tap a number picker and draw its frames, snap a dialog's own window, and walk activity
 * changes on host's stack, handing each finished screen's result to its caller's result registry.
 */
package com.velsadex.timebook.flows;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultRegistry;
import androidx.fragment.app.DialogFragment;

import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.widget.STipTextView;
import com.velsadex.timebook.AppHost;
import com.velsadex.timebook.MainActivity;
import com.velsadex.timebook.R;

import app.album.DiaryDatabase;
import app.album.DiaryRecord;
import app.album.LocalImagesTask;

import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** The Me tab's jobs, worked as a user would: mvn -q test -Dtest=StartApp -Dflow=me */
public final class MeFlow {
    /**
     * The file path and the caption go on one line, so each saved screenshot can be matched to
     * what it should show.
     */
    static void say(File png, String what) {
        System.out.println("screen: " + png + " shows " + what);
    }

    /** Draws a dialog's own window (a snap of the activity leaves it out). */
    static File snapView(View v, String name) throws Exception {
        // Bitmap.createBitmap throws on a zero width or height, so a view that has not been laid
        // out is drawn onto a 1×1 bitmap instead of failing.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // FileOutputStream creates no folders, so target/screens must already exist before the
        // first snap.
        File f = new File("target/screens", name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Lays the window out now, so a view just added shows in the next snap. */
    static void layout(View root) {
        // Measuring with EXACTLY at the root's current size keeps the window the same size while
        // its children are measured again. The layout call then places them inside the unchanged
        // bounds.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
    }

    /** Presses the digits on the password screen, then its check button. */
    public static void typePassword(Activity a, String digits) {
        // The array index is the digit, so a character c selects keys[c - '0']; "1234" presses the
        // keys at indexes 1, 2, 3 and 4.
        int[] keys = {com.velsadex.slib.R.id.slib_pwa_stb_0, com.velsadex.slib.R.id.slib_pwa_stb_1,
                com.velsadex.slib.R.id.slib_pwa_stb_2, com.velsadex.slib.R.id.slib_pwa_stb_3,
                com.velsadex.slib.R.id.slib_pwa_stb_4, com.velsadex.slib.R.id.slib_pwa_stb_5,
                com.velsadex.slib.R.id.slib_pwa_stb_6, com.velsadex.slib.R.id.slib_pwa_stb_7,
                com.velsadex.slib.R.id.slib_pwa_stb_8, com.velsadex.slib.R.id.slib_pwa_stb_9};
        // The check button is not pressed here, so callers press slib_pwa_sib_check themselves.
        // Any character other than '0' to '9' falls outside the array and throws
        // ArrayIndexOutOfBoundsException.
        for (char c : digits.toCharArray()) {
            a.findViewById(keys[c - '0']).performClick();
            // The 200 ms idle after each key lets the screen take one digit before the next one is
            // pressed.
            AppHost.idle(200);
        }
    }

    /**
     * A tap on the lower third of a number picker, which moves it one value on. Its scroll runs as
     * it is drawn, and nothing draws a dialog's window here, so the frames are drawn by hand.
     */
    public static void tapNext(View picker) {
        long t = SystemClock.uptimeMillis();
        // The touch point is the horizontal centre at five sixths of the height, the middle of the
        // lower third; on a 300 px tall picker that gives y = 250.
        float x = picker.getWidth() / 2f, y = picker.getHeight() * 5f / 6f;
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // An up event 20 ms after the down event, at the same point, makes a tap rather than a
        // drag.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        View root = picker.getRootView();
        // The canvas is sized to the root view, so each draw covers the whole dialog window,
        // including the picker.
        Canvas c = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Twenty rounds of a 50 ms idle plus one draw give the scroll about one second of frames
        // to settle on the next value.
        for (int i = 0; i < 20; i++) {
            AppHost.idle(50);
            root.draw(c);
        }
    }

    /**
     * AppHost.follow, except that a caller which finished itself on the result is not resumed (Android
     * resumes no finished activity; resuming SPasswordActivity would reset its result to 3).
     */
    @SuppressWarnings("unchecked")
    public static Activity follow(AppHost host) throws Exception {
        // Each pass either hands over to host.follow or closes one finished screen. The loop stops
        // after 20 passes, so a chain of finishing screens cannot loop forever.
        for (int guard = 0; guard < 20; guard++) {
            AppHost.idle(200);
            ActivityController<? extends Activity> top = host.stack.peek();
            Activity a = top.get();
            // A screen that has started another, or is still live, goes to host.follow. Only a
            // screen that finished and started nothing is closed by hand below.
            if (shadowOf(a).peekNextStartedActivity() != null || !a.isFinishing()) {
                a = host.follow();
                // If host.follow ends on a screen that is itself finishing, top is read again so
                // that this screen is the one popped and destroyed.
                if (!a.isFinishing()) return a;
                top = host.stack.peek();
            }
            host.stack.pop();
            // The finished screen is taken through pause, stop and destroy before its caller sees
            // the result, matching the order of a real return.
            top.pause().stop().destroy();
            ActivityController<? extends Activity> caller = host.stack.peek();
            // Robolectric keys result requests by intent, so nested SPasswordActivity screens would
            // share one; the caller's own registry knows its request.
            ActivityResultRegistry reg = ((ComponentActivity) caller.get()).getActivityResultRegistry();
            // mLaunchedKeys and mKeyToRc are private fields of the registry, so they are read by
            // reflection through field.
            List<String> keys = (List<String>) field(reg, "mLaunchedKeys");
            if (!keys.isEmpty()) {
                // The last launched key is the caller's most recent request; its request code lets
                // dispatchResult route the finished screen's result code and intent to the
                // matching callback.
                int rc = ((Map<String, Integer>) field(reg, "mKeyToRc")).get(keys.get(keys.size() - 1));
                reg.dispatchResult(rc, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
            // A caller that finished itself on that result is left alone, and the next pass pops
            // it in turn.
            if (!caller.get().isFinishing()) caller.resume();
        }
        // After 20 passes the method returns whatever is then on top of the stack.
        return host.stack.peek().get();
    }

    static Object field(Object o, String name) throws Exception {
        // The field is looked up on ActivityResultRegistry itself, so o must be a registry;
        // calling it on any other object makes f.get throw.
        java.lang.reflect.Field f = ActivityResultRegistry.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    public static void run(AppHost host, MainActivity main) throws Exception {
        // Page 3 is the Me tab; the later selectPage(0) opens the Time tab.
        main.selectPage(3);
        AppHost.idle(500);
        say(AppHost.snap(main, "me-01-tab"), "the Me tab: header, notifications on, sync, password off, copy pictures on, share, rate, authors' works, FAQ, terms, version");

        main.findViewById(R.id.sis_me_notification).performClick();
        // The 1500 ms wait gives the switch time to store its new value before notificationOn is
        // read back.
        AppHost.idle(1500);
        say(AppHost.snap(main, "me-02-notifications-off"), "the notifications switch turned off (stored: notificationOn=" + SConfigsBase.isNotificationOn() + ")");

        main.findViewById(R.id.lay_me_sync).performClick();
        AppHost.idle(500);
        // The picker is a DialogFragment found by its tag. Its window is separate from the
        // activity's, which is why it is snapped with snapView rather than AppHost.snap.
        Dialog dlg = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("SNumberPickerDlg")).getDialog();
        tapNext(dlg.findViewById(com.velsadex.slib.R.id.slib_dlg_np_snp_picker1));
        // The stored synchronization value is read right after the tap and before OK, so the
        // picker stores the value as it moves.
        say(snapView(dlg.getWindow().getDecorView(), "me-03-sync-picker"), "the sync picker moved from Off to Wi-Fi only (stored: synchronization=" + SConfigsBase.getSynchronization() + ")");
        dlg.findViewById(com.velsadex.slib.R.id.slib_dlg_np_stb_ok).performClick();
        AppHost.idle(1500);

        main.findViewById(R.id.pps_me_password).performClick();
        AppHost.idle(500);
        say(AppHost.snap(main, "me-04-password-prompt"), "the prompt before setting a password (no account with an email)");
        // The prompt's buttons belong to the activity window, so they are found through the decor
        // view rather than the content.
        main.getWindow().getDecorView().findViewById(com.velsadex.slib.R.id.slib_pmt_stb_answer1).performClick();
        Activity pwd = host.follow();
        say(AppHost.snap(pwd, "me-05-password-create"), pwd.getClass().getSimpleName() + " asking to create a password");
        typePassword(pwd, "1234");
        pwd.findViewById(com.velsadex.slib.R.id.slib_pwa_sib_check).performClick();
        // After the first four digits, host.follow brings up the repeat screen, where the same
        // digits must be typed a second time.
        pwd = host.follow();
        typePassword(pwd, "1299");
        pwd.findViewById(com.velsadex.slib.R.id.slib_pwa_sib_check).performClick();
        AppHost.idle(100);
        // The 100 ms wait snaps the mismatch while its animation is running; the 1000 ms that
        // follows lets the dots clear before the digits are typed again.
        say(AppHost.snap(pwd, "me-06-password-repeat-differs"), "the repeat screen refusing 1299 after 1234 (dots shrink, then clear)");
        AppHost.idle(1000);
        typePassword(pwd, "1234");
        pwd.findViewById(com.velsadex.slib.R.id.slib_pwa_sib_check).performClick();
        // MeFlow.follow is used here instead of host.follow so the finished password screen's
        // result reaches main's registry and main is resumed.
        Activity back = follow(host);
        AppHost.idle(500);
        say(AppHost.snap(back, "me-07-password-on"), back.getClass().getSimpleName() + " with the password switch on (stored: protection="
                + SConfigsBase.needPasswordProtection() + ", password=" + SConfigsBase.getPassword() + ")");
    
        ActivityController<? extends Activity> mainCtl = host.stack.peek();
        // Pausing alone is enough to bring up the cover view, so it is snapped before the rest of
        // the lifecycle runs.
        mainCtl.pause();
        say(AppHost.snap(main, "me-08-password-cover"), "the main screen covered (slib_avt_lay_password_protect) while the app is left");
        mainCtl.stop().restart().start().resume();
        // Coming back opens the splash first; the 6000 ms wait lets it move on to the password
        // screen.
        Activity splash = follow(host);
        AppHost.idle(6000);
        pwd = follow(host);
        // 1111 differs from the stored 1234, so this entry is refused and the same screen stays on
        // top.
        typePassword(pwd, "1111");
        pwd.findViewById(com.velsadex.slib.R.id.slib_pwa_sib_check).performClick();
        AppHost.idle(100);
        say(AppHost.snap(pwd, "me-09-password-wrong"), pwd.getClass().getSimpleName() + " asking for the password on return (after the splash), refusing 1111");
        AppHost.idle(1000);
        typePassword(pwd, "1234");
        pwd.findViewById(com.velsadex.slib.R.id.slib_pwa_sib_check).performClick();
        back = follow(host);
        say(AppHost.snap(back, "me-10-password-accepted"), back.getClass().getSimpleName() + " again after 1234");
    
        // Two entries with a real small photo each, put in through the app's DiaryDatabase.
        DiaryDatabase db = DiaryDatabase.getInstance(main);
        File gallery = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        gallery.mkdirs();
        String[] photos = new String[2];
        int[] colors = {Color.RED, Color.BLUE};
        // Two passes write a 64×64 red and a 64×64 blue PNG into the public pictures folder and
        // add one diary row and its photo list for each image.
        for (int i = 0; i < 2; i++) {
            photos[i] = new File(gallery, "photo" + i + ".png").getPath();
            Bitmap bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(colors[i]);
            try (FileOutputStream out = new FileOutputStream(photos[i])) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            DiaryRecord entry = new DiaryRecord();
            entry.title = "Entry " + (i + 1);
            entry.content = "A day with a photo";
            entry.coverImage = photos[i];
            entry.images.add(photos[i]);
            HashMap<String, String> row = new HashMap<>();
            row.put("title", entry.title);
            row.put("album_id", "0");
            row.put("content", entry.content);
            row.put("address", "");
            row.put("cover_img", entry.coverImage);
            // The created and updated values differ by i, so the two rows get distinct,
            // consecutive stamps.
            row.put("created_at", "" + (1700000000 + i));
            row.put("updated_at", "" + (1700000000 + i));
            // insert returns the new row's id as a string; insertPhotos needs that id on the entry
            // to link the photo to its diary.
            entry.id = Integer.parseInt(db.mDb.table("diaries").insert(row));
            db.insertPhotos(entry);
        }
        View decor = main.getWindow().getDecorView();
        // Copying pictures starts on, so the first tap and its confirmation turn it off, and the
        // second tap turns it back on.
        main.findViewById(R.id.cps_me_copy_pics).performClick();
        AppHost.idle(300);
        decor.findViewById(com.velsadex.slib.R.id.slib_pmt_stb_answer1).performClick();
        AppHost.idle(300);
        main.findViewById(R.id.cps_me_copy_pics).performClick();
        AppHost.idle(300);
        say(AppHost.snap(main, "me-11-copy-ask"), "turning copy pictures back on asks first");
        decor.findViewById(com.velsadex.slib.R.id.slib_pmt_stb_answer1).performClick();
        AppHost.idle(300);
        // Turning it back on asks twice; this second answer starts the copy.
        decor.findViewById(com.velsadex.slib.R.id.slib_pmt_stb_answer1).performClick();
        // The waiting window is added to the decor view and has not been laid out yet, so it is
        // laid out here to appear in the next snap.
        layout(decor);
        say(AppHost.snap(main, "me-12-copy-waiting"), "the waiting window while the photos are copied");
        // A real sleep comes before the idle, so the copy has wall-clock time as well as looper
        // turns to finish.
        Thread.sleep(500);
        AppHost.idle(500);
        HashMap<String, String> copies = db.locImgLoad();
        // The originals are deleted only after locImgLoad has recorded the copies, so the Time tab
        // can show the photos only through the copies.
        for (String p : photos) new File(p).delete();
        say(AppHost.snap(main, "me-13-copy-done"), "the Me tab after copying; slib_localimg " + copies
                + ", copies in " + main.getExternalFilesDir(null));
        main.selectPage(0);
        AppHost.idle(1000);
        DiaryFlow.screen(main, "me-14-time-from-copies", "the Time tab after the originals were deleted; its entries' photos are read from the copies ("
                + photos[0] + " -> " + LocalImagesTask.getInstance(main).parse(photos[0]) + ")");
        main.selectPage(3);
        AppHost.idle(300);
    
        main.findViewById(R.id.lay_me_share).performClick();
        // getNextStartedActivity removes the intent from the queue, so the next call sees the rate
        // row's intent and not this one.
        Intent share = shadowOf(main).getNextStartedActivity();
        // The share intent is a chooser; the text being shared is on the inner intent stored in
        // EXTRA_INTENT.
        System.out.println("share: " + share.getAction() + " of " + ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        main.findViewById(R.id.lay_me_score).performClick();
        System.out.println("rate: " + shadowOf(main).getNextStartedActivity().getData());

        main.findViewById(R.id.lay_me_faq).performClick();
        Activity faq = follow(host);
        say(AppHost.snap(faq, "me-15-faq"), faq.getClass().getSimpleName() + " titled FAQ on "
                + shadowOf((WebView) faq.findViewById(com.velsadex.slib.R.id.slib_browser_wv_cont)).getLastLoadedUrl()
                + " (Robolectric's WebView draws no page)");
        faq.findViewById(com.velsadex.slib.R.id.slib_browser_sib_back).performClick();
        // Pressing back finishes the browser, and follow returns control to main.
        follow(host);

        main.findViewById(R.id.lay_me_terms_of_use).performClick();
        Activity terms = follow(host);
        say(AppHost.snap(terms, "me-16-terms"), terms.getClass().getSimpleName() + ": user agreement and privacy policy");
        terms.findViewById(com.velsadex.slib.R.id.slib_tua_tv_user_terms).performClick();
        Activity tos = follow(host);
        String tosUrl = shadowOf((WebView) tos.findViewById(com.velsadex.slib.R.id.slib_browser_wv_cont)).getLastLoadedUrl();
        System.out.println("terms: " + tos.getClass().getSimpleName() + " on " + tosUrl + ", which serves the page \""
                + AppHost.pageTitle(tosUrl) + "\"");
        tos.findViewById(com.velsadex.slib.R.id.slib_browser_sib_back).performClick();
        // Back from the terms page returns to the terms screen, whose own back button then closes
        // it too.
        follow(host).findViewById(com.velsadex.slib.R.id.slib_tua_sib_back).performClick();
        follow(host);

        main.findViewById(R.id.lay_me_authors_works).performClick();
        Activity works = follow(host);
        androidx.recyclerview.widget.RecyclerView apps = works.findViewById(com.velsadex.slib.R.id.slib_awa_slv_list);
        // The list fills and its logos load later, so the loop waits until the first row's logo
        // has a drawable, for at most 150 rounds of a 200 ms sleep plus an idle.
        for (int i = 0; i < 150 && (apps.getChildCount() == 0 || ((android.widget.ImageView) apps.getChildAt(0)
                .findViewById(com.velsadex.slib.R.id.slib_iv_item_logo)).getDrawable() == null); i++) {
            Thread.sleep(200);
            AppHost.idle(200);
        }
        AppHost.idle(500);
        say(AppHost.snap(works, "me-17-authors-works"), works.getClass().getSimpleName() + ": the team (name, website, slogan, logo) and the group's other apps for this platform");
        apps.getChildAt(0).findViewById(com.velsadex.slib.R.id.slib_lay_item_body).performClick();
        // A tap on the first app starts an activity that is not followed; only the data of its
        // intent is printed.
        System.out.println("authors' works: a tap on the first app opens " + shadowOf(works).getNextStartedActivity().getData());
        works.findViewById(com.velsadex.slib.R.id.slib_awa_sib_back).performClick();
        follow(host);
        System.out.println("donate: the thanks row is " + (main.findViewById(R.id.lay_me_thanks).getVisibility() == View.VISIBLE
                ? "shown" : "hidden, as paying is unavailable (no WeChat app id)"));
    
        // Stand-in for a signed-in account with an email (signing in is the account screens' job).
        SUserAcc acc = new SUserAcc();
        // An account with an id, token and email counts as signed in for the settings upload and
        // for the forgot link.
        acc.id = 7;
        acc.token = "token7";
        acc.email = "me@example.com";
        acc.save();
        // The last sync stamp is read before the tap, so a change in the printed pair shows that
        // the toggle caused an upload.
        int before = SConfigsBase.getParamsLastSyncTimestamp();
        main.findViewById(R.id.sis_me_notification).performClick();
        AppHost.idle(1500);
        System.out.println("notifications on again while signed in: settings uploaded to groups/setparams (last sync "
                + before + " -> " + SConfigsBase.getParamsLastSyncTimestamp() + ")");

        mainCtl = host.stack.peek();
        // The same leave-and-return sequence as before: main's lifecycle is run through pause to
        // resume, then the splash and the password screen follow.
        mainCtl.pause().stop().restart().start().resume();
        follow(host);
        AppHost.idle(6000);
        pwd = follow(host);
        say(AppHost.snap(pwd, "me-18-password-forgot-link"), pwd.getClass().getSimpleName() + " on return, now with the forgot link (signed in with an email)");
        pwd.findViewById(com.velsadex.slib.R.id.slib_pwa_stb_forget).performClick();
        Activity find = follow(host);
        ((EditText) find.findViewById(com.velsadex.slib.R.id.slib_flpw_ste_email)).setText("me@example.com");
        find.findViewById(com.velsadex.slib.R.id.slib_flpw_stb_reset_pass).performClick();
        // The reset request needs a reply, so the loop waits for the error tip, for at most 150
        // rounds of a 200 ms sleep plus a 50 ms idle.
        for (int i = 0; i < 150 && !((STipTextView) find.findViewById(com.velsadex.slib.R.id.slib_flpw_stv_err)).isShowing(); i++) {
            Thread.sleep(200);
            AppHost.idle(50);
        }
        AppHost.idle(400);
        say(AppHost.snap(find, "me-19-forgot-failed"), find.getClass().getSimpleName() + " refused: the flow's account (saved on the device) is not on the server, the error under the button");
        find.findViewById(com.velsadex.slib.R.id.slib_flpw_sib_back).performClick();
        pwd = follow(host);
        typePassword(pwd, "1234");
        pwd.findViewById(com.velsadex.slib.R.id.slib_pwa_sib_check).performClick();
        // After the right password, another follow with a 6000 ms wait in between leaves main on
        // top before the password row is used again.
        follow(host);
        AppHost.idle(6000);
        back = follow(host);

        // With the lock on, tapping the row opens the password screen instead of a prompt, and the
        // right password turns the lock off.
        main.findViewById(R.id.pps_me_password).performClick();
        pwd = follow(host);
        typePassword(pwd, "1234");
        pwd.findViewById(com.velsadex.slib.R.id.slib_pwa_sib_check).performClick();
        back = follow(host);
        AppHost.idle(500);
        say(AppHost.snap(back, "me-20-password-off"), back.getClass().getSimpleName() + " after turning the lock off with 1234 (stored: protection="
                + SConfigsBase.needPasswordProtection() + ", password='" + SConfigsBase.getPassword() + "')");
    }
}
