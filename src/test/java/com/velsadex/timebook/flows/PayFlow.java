package com.velsadex.timebook.flows;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velsadex.slib.R;
import com.velsadex.slib.ad.business.SPmtAppAd;
import com.velsadex.slib.business.SPayController;
import com.velsadex.slib.dialog.SDialogBase;
import com.velsadex.timebook.AppHost;
import com.velsadex.timebook.MainActivity;
import com.velsadex.timebook.stubs.AppServer;

import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import static com.velsadex.timebook.flows.AccountFlow.await;
import static com.velsadex.timebook.flows.AccountFlow.tap;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pay flow (-Dflow=pay): the server stand-in offers one promoted app; signed in, the user
 * leaves the edit screen (an interstitial point), gets the promotion, closes it, gets the join
 * dialog, tries the week membership, the buy dialog (annual) and its donation, then the Me tab's
 * donation, and opens the account screen. Every payment ends unpaid: there is no WeChat app here.
 */
public final class PayFlow {
    private PayFlow() {}

    public static void run(AppHost host, MainActivity main) throws Exception {
        AppServer.start();
        AppServer.offerPmt(promotedApp());
        signIn(host, main, "payer@example.com");
        tap(host, main, R.id.slib_avt_sib_center);
        // The edit screen, an ad host, fetched the promotion on its resume.
        await(() -> SPmtAppAd.getInstance().isAdAvailable());
        back(host);
        await(() -> dialog(main, "SPmtDlg") != null);
        shot(main, "pay-1-promotion", "the promotion the stand-in offers, on leaving the edit screen");
        tick(4000);
        click(main, "SPmtDlg", R.id.slib_dlg_pmt_sib_close);
        await(() -> dialog(main, "SJoinMemberDlg") != null);
        shot(main, "pay-2-join-member", "the join dialog after the promotion is closed");
        pay(main, "SJoinMemberDlg", R.id.slib_dlg_jm_stb_week_member, R.id.slib_dlg_jm_tv_pay_fail, "pay-3-join-member-unpaid");
        click(main, "SJoinMemberDlg", R.id.slib_dlg_jm_lay_join_now);
        await(() -> dialog(main, "SBuyMemberDlg") != null);
        shot(main, "pay-4-buy-member", "the buy dialog, annual member selected");
        pay(main, "SBuyMemberDlg", R.id.slib_dlg_bm_lay_pay_now, R.id.slib_dlg_bm_tv_pay_fail, "pay-5-buy-member-unpaid");
        click(main, "SBuyMemberDlg", R.id.slib_dlg_bm_tv_donate);
        await(() -> dialog(main, "SDonateDlg") != null);
        click(main, "SDonateDlg", R.id.slib_dlg_dnt_sib_back);
        click(main, "SBuyMemberDlg", R.id.slib_dlg_bm_sib_back);
        click(main, "SJoinMemberDlg", R.id.slib_dlg_jm_stb_skip);
        main.selectPage(3);
        AppHost.idle(500);
        main.findViewById(com.velsadex.timebook.R.id.lay_me_thanks).performClick();
        await(() -> dialog(main, "SDonateDlg") != null);
        shot(main, "pay-6-donate", "the donate dialog from the Me tab's thanks row");
        pay(main, "SDonateDlg", R.id.slib_dlg_dnt_lay_pay_now, R.id.slib_dlg_dnt_tv_pay_fail, "pay-7-donate-unpaid");
        click(main, "SDonateDlg", R.id.slib_dlg_dnt_sib_back);
        Activity acc = tap(host, main, R.id.slib_login_lay_body);
        AppHost.idle(1000);
        System.out.println("screen: " + AppHost.snap(acc, "pay-8-account") + " shows " + acc.getClass().getSimpleName()
                + ", membership: " + ((TextView) acc.findViewById(R.id.slib_aia_tv_amb_msg)).getText());
        acc.finish();
        host.follow();
        AppServer.offerPmt(null);
    }

    /** {id, pkg, name, logo, brief, score, promotion} of the app the stand-in offers. */
    public static Map<String, Object> promotedApp() {
        Map<String, Object> p = new HashMap<>();
        p.put("id", 7);
        p.put("pkg", "com.example.notes");
        p.put("name", "Example Notes");
        p.put("logo", "notes.png");
        p.put("brief", "Quick notes with checklists and reminders.");
        p.put("score", 470);
        p.put("promotion", "hot");
        return p;
    }

    /**
     * Backs out of the top activity (the edit screen's photo picker); the edit screen, left with
     * no photos, finishes in onActivityResult, which Android then does not resume (AppHost.follow would).
     */
    public static void back(AppHost host) {
        ActivityController<? extends Activity> top = host.stack.pop();
        top.get().finish();
        top.pause().stop().destroy();
        while (true) {
            ActivityController<? extends Activity> caller = host.stack.peek();
            shadowOf(caller.get()).receiveResult(top.get().getIntent(), shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
            if (!caller.get().isFinishing()) {
                caller.resume();
                AppHost.idle(500);
                return;
            }
            top = host.stack.pop();
            top.stop().destroy();
        }
    }

    /** Registers and signs in from the Me tab's header, unless signed in (an earlier flow); back on the main screen. */
    public static void signIn(AppHost host, MainActivity main, String email) throws Exception {
        main.selectPage(3);
        AppHost.idle(500);
        com.velsadex.slib.info.SUserAcc acc = new com.velsadex.slib.info.SUserAcc();
        acc.load();
        if (!acc.isEmpty()) return;
        Activity login = tap(host, main, R.id.slib_login_lay_body);
        AccountFlow.register(host, login, email, "pay-pass1", null);
        AccountFlow.login(host, login, email, "pay-pass1");
    }

    /** Taps a pay button of a dialog, waits for the payment's end and shows the dialog then. */
    static void pay(Activity a, String tag, int button, int failText, String name) throws Exception {
        click(a, tag, button);
        await(() -> SPayController.getInstance().paymentFinished());
        TextView fail = dialog(a, tag).findViewById(failText);
        shot(a, name, tag + " after paying: \"" + fail.getText() + "\" (" + SPayController.getInstance().getLastErrMsg() + ")");
        tick(3500);
    }

    /**
     * Lets looper time pass in steps, so the dialogs' countdowns tick on time also after the account
     * flow paused the frames (a view's pending traversal then stops one long idle at its first step).
     */
    static void tick(long ms) {
        for (long t = 0; t < ms; t += 100) AppHost.idle(100);
    }

    public static void click(Activity a, String tag, int id) throws Exception {
        dialog(a, tag).findViewById(id).performClick();
        AppHost.idle(500);
    }

    /** The showing dialog of the SDialogBase added under this tag, or null. */
    public static Dialog dialog(Activity a, String tag) {
        Fragment f = ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
        Dialog d = f instanceof SDialogBase ? ((SDialogBase) f).getDialog() : null;
        return d != null && d.isShowing() ? d : null;
    }

    /** Draws the activity, dimmed, with its showing dialogs over it, into target/screens/NAME.png. */
    public static void shot(Activity a, String name, String what) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        root.draw(c);
        StringBuilder names = new StringBuilder();
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            Dialog d = f instanceof SDialogBase ? ((SDialogBase) f).getDialog() : null;
            if (d == null || !d.isShowing()) continue;
            c.drawColor(0x80000000);
            View v = d.getWindow().getDecorView();
            boolean bottom = (d.getWindow().getAttributes().gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM;
            int save = c.save();
            c.translate((b.getWidth() - v.getWidth()) / 2f, bottom ? b.getHeight() - v.getHeight() : (b.getHeight() - v.getHeight()) / 2f);
            v.draw(c);
            c.restoreToCount(save);
            names.append(f.getClass().getSimpleName()).append(' ');
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file + " shows " + names + "over " + a.getClass().getSimpleName() + ", " + what);
    }
}
