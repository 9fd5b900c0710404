/*
 * Runs the account screens end to end against AppServer; StartApp calls run by reflection when
 * given -Dflow=account. Starting on the Me tab, run checks login refusals, registers two users,
 * signs in, edits the profile, changes the password and email, logs out, resets the second user's
 * password, cancels that account, then picks an avatar and opens the phone screen. The server's
 * accounts and mailbox carry over between steps, so the order matters: for example, the last
 * logins use the email and password set earlier. The helpers pair a tap with host.follow() to
 * reach the screen it starts, wait for replies with await, which also lets the main looper run,
 * and read verify codes from the mailbox with code().
 */
package com.velsadex.timebook.flows;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.gallery.SGalleryActivity;
import com.velsadex.slib.activity.gallery.SGalleryClipFragment;
import com.velsadex.timebook.AppHost;
import com.velsadex.timebook.MainActivity;
import com.velsadex.timebook.stubs.AppServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * The account flow (-Dflow=account): starts the local server stand-in (stubs/AppServer), starts the
 * account screens against it (activities created from here on post to it), and works the account screens from the Me tab's header.
 */
public final class AccountFlow {
    private AccountFlow() {}

    public static void run(AppHost host, MainActivity main) throws Throwable {
        AppServer.start();
        // Frames take looper time, so an endless spinner (the waiting window) lets time pass.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // Page 3 is the Me tab.
        main.selectPage(3);
        AppHost.idle(500);
        // While signed out, the header opens the login screen; once signed in, the same view opens
        // the account screen.
        Activity a = tap(host, main, R.id.slib_login_lay_body);
        shot(a, "account-1-login", "the login screen");
        // Pressing login with empty fields is refused, and the login screen stays.
        tap(host, a, R.id.slib_login_stb_login);
        // The policy box is checked before the third-party buttons are tried.
        a.findViewById(R.id.slib_login_cb_policy).performClick();
        tap(host, a, R.id.slib_login_sib_wechat);
        shot(a, "account-1b-wechat", "the WeChat button's refusal without the WeChat app: " + text(a, R.id.slib_login_stv_err));
        Activity top = tap(host, a, R.id.slib_login_sib_google);
        System.out.println("google sign-in started " + top.getClass().getName());
        // Three seconds of looper time before the top activity is read again.
        AppHost.idle(3000);
        top = host.follow();
        shot(top, "account-1c-google", "the Google button's refusal without Google Play services: " + text(a, R.id.slib_login_stv_err));
        System.out.println("sign in with an empty email: refused, the login screen stays (finishing: " + a.isFinishing() + ")");
        // The second user is registered without a screenshot, because the snapshot name is null.
        register(host, a, "alice@example.com", "alice-pass1", "account-2-register");
        register(host, a, "bob@example.com", "bob-pass1", null);
        login(host, a, "alice@example.com", "wrong-pass");
        shot(a, "account-3-login-wrong", "a wrong password refused: " + text(a, R.id.slib_login_stv_err));
        login(host, a, "alice@example.com", "alice-pass1");
        AppHost.idle(500);
        shot(main, "account-4-me-signed-in", "the Me tab signed in as " + text(main, R.id.slib_login_tv_name));

        // The account screen is the base for the profile edits and the security center below.
        Activity info = tap(host, main, R.id.slib_login_lay_body);
        Activity input = tap(host, info, R.id.slib_aia_lay_nickname);
        type(input, R.id.slib_tia_ste_text_input, "Alice A.");
        shot(input, "account-6-nickname", "the nickname editor");
        tap(host, input, R.id.slib_tia_sib_done);
        input = tap(host, info, R.id.slib_aia_lay_signature);
        type(input, R.id.slib_tia_ste_text_input, "Pictures of every day");
        tap(host, input, R.id.slib_tia_sib_done);
        info.findViewById(R.id.slib_aia_lay_gender).performClick();
        AppHost.idle(300);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        snap(d, "account-7-gender", "the gender dialog");
        d.findViewById(R.id.slib_dlg_gs_tv_1).performClick();
        AppHost.idle(300);
        info.findViewById(R.id.slib_aia_lay_birthday).performClick();
        AppHost.idle(300);
        d = ShadowDialog.getLatestDialog();
        ((android.widget.DatePicker) d.findViewById(R.id.slib_dlg_dp_sdp_date)).updateDate(1990, 4, 17);
        snap(d, "account-8-birthday", "the birthday date picker");
        d.findViewById(R.id.slib_dlg_dp_stb_ok).performClick();
        AppHost.idle(300);
        // A condition that is never true makes await run all 200 rounds, giving the profile saves
        // time to reach the server.
        await(() -> false);
        shot(info, "account-5-acc-info", "the account screen after nickname, signature, gender and birthday were set");

        Activity sec = tap(host, info, R.id.slib_aia_lay_security_center);
        shot(sec, "account-9-security", "the security center");
        Activity mp = tap(host, sec, R.id.slib_secc_lay_modify_passwd);
        // The modify button first asks for the code; finishAfter taps it again to submit.
        type(mp, R.id.slib_mpwd_ste_vcode, code(mp, R.id.slib_mpwd_stb_modify_pass, "alice@example.com"));
        type(mp, R.id.slib_mpwd_ste_password, "alice-pass2");
        type(mp, R.id.slib_mpwd_ste_repeat, "alice-pass2");
        shot(mp, "account-10-modify-password", "the password change with the mailed code");
        finishAfter(host, mp, R.id.slib_mpwd_stb_modify_pass);

        Activity me = tap(host, sec, R.id.slib_secc_lay_bind_email);
        // The first tap on the modify button, then the code request, then a third tap to verify
        // the old address. The wait ends when the button reads the verify-done string.
        me.findViewById(R.id.slib_meml_stb_modify_email).performClick();
        AppHost.idle(300);
        type(me, R.id.slib_meml_ste_vcode, code(me, R.id.slib_meml_stb_modify_email, "alice@example.com"));
        me.findViewById(R.id.slib_meml_stb_modify_email).performClick();
        await(() -> text(me, R.id.slib_meml_stb_modify_email).equals(me.getString(R.string.slib_login_verify_email_done)));
        AppHost.idle(2500);
        type(me, R.id.slib_meml_ste_new_email, "alice2@example.com");
        // The same button then mails a code to the new address.
        type(me, R.id.slib_meml_ste_new_vcode, code(me, R.id.slib_meml_stb_modify_email, "alice2@example.com"));
        shot(me, "account-11-modify-email", "the email change: the old address verified, the new one's mailed code");
        finishAfter(host, me, R.id.slib_meml_stb_modify_email);

        tap(host, sec, R.id.slib_secc_sib_back);
        // Read before logout so the printout can compare it with the value after the next login.
        boolean on = com.velsadex.slib.info.SConfigsBase.isNotificationOn();
        tap(host, info, R.id.slib_aia_stb_logout);
        AppHost.idle(500);
        shot(main, "account-14-signed-out", "the Me tab after logout");

        // Toggles the notification switch while signed out; the next login prints the value again
        // after the stored settings are applied.
        main.findViewById(com.velsadex.timebook.R.id.sis_me_notification).performClick();
        AppHost.idle(300);
        System.out.println("notifications " + on + " stored with alice's settings; changed locally to " + com.velsadex.slib.info.SConfigsBase.isNotificationOn());
        Activity login = tap(host, main, R.id.slib_login_lay_body);
        forgotPassword(host, login, "bob@example.com", "bob-pass2");
        // Signs in with the email and password changed above.
        login(host, login, "alice2@example.com", "alice-pass2");
        AppHost.idle(500);
        System.out.println("signed in with the new email and password as " + text(main, R.id.slib_login_tv_name)
                + "; notifications after the stored settings were applied: " + com.velsadex.slib.info.SConfigsBase.isNotificationOn());

        // Logs alice out and signs bob in, since the cancellation below applies to the signed-in
        // account.
        tap(host, tap(host, main, R.id.slib_login_lay_body), R.id.slib_aia_stb_logout);
        login(host, tap(host, main, R.id.slib_login_lay_body), "bob@example.com", "bob-pass2");
        info = tap(host, main, R.id.slib_login_lay_body);
        sec = tap(host, info, R.id.slib_aia_lay_security_center);
        Activity canc = tap(host, sec, R.id.slib_secc_lay_cancellation);
        canc.findViewById(R.id.slib_canc_stb_cancellation).performClick();
        // The second page's button requests the code; the click after it submits, and the prompt's
        // first answer confirms.
        type(canc, R.id.slib_canc_ste_vcode, code(canc, R.id.slib_canc_stb_page2_btn, "bob@example.com"));
        canc.findViewById(R.id.slib_canc_stb_page2_btn).performClick();
        AppHost.idle(500);
        shot(canc, "account-15-cancellation", "the cancellation prompt for bob");
        finishAfter(host, canc, R.id.slib_pmt_stb_answer1);
        AppHost.idle(500);
        System.out.println("after cancellation the Me tab shows " + text(main, R.id.slib_login_tv_name));
        login = tap(host, main, R.id.slib_login_lay_body);
        // The cancelled account is expected to be refused.
        login(host, login, "bob@example.com", "bob-pass2");
        shot(login, "account-16-login-cancelled", "signing in to the cancelled account fails: " + text(login, R.id.slib_login_stv_err));
        tap(host, login, R.id.slib_login_sib_back);
        login(host, tap(host, main, R.id.slib_login_lay_body), "alice2@example.com", "alice-pass2");
        info = tap(host, main, R.id.slib_login_lay_body);
        // The gallery reads images, so the media permission is set up only when it is missing.
        if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED)
            DiaryFlow.setUpDevice();
        pickAvatar(host, info, true);
        await(() -> false);
        // A new SUserAcc loaded from storage shows the avatar value now saved.
        com.velsadex.slib.info.SUserAcc acc = new com.velsadex.slib.info.SUserAcc();
        acc.load();
        DiaryFlow.screen(info, "account-13c-avatar-set", "the account screen with the clipped avatar the stand-in serves back: " + acc.avatar);
        sec = tap(host, info, R.id.slib_aia_lay_security_center);
        // The phone screen needs an SActivityBase to start from, so the security center screen is
        // cast and used.
        com.velsadex.slib.login.SModifyPhoneActivity.startActivityForResult((com.velsadex.slib.activity.SActivityBase) sec);
        shot(host.follow(), "account-12-modify-phone", "the phone screen (its row in the security center is hidden by the code; started directly)");
        // Back to the main screen, for the flows that come after.
        for (top = host.follow(); top != main; top = host.follow()) top.finish();
    }

    /**
     * From the account screen: the avatar row opens the gallery, the first photo opens its review,
     * its confirm opens the clip, and the clip's confirm hands the clipped picture back; returns the
     * account screen.
     */
    public static Activity pickAvatar(AppHost host, Activity info, boolean shots) throws Exception {
        // Waits until the grid has at least one photo; the flow then taps position 0.
        Activity gal = tap(host, info, R.id.slib_aia_lay_avatar);
        RecyclerView grid = gal.findViewById(R.id.smv_photo);
        DiaryFlow.waitFor(() -> grid.getChildCount() > 0);
        if (shots) DiaryFlow.screen(gal, "account-13-avatar", "the avatar picker the account screen opens");
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.idle(500);
        gal.findViewById(R.id.sib_confirm).performClick();
        AppHost.idle(500);
        // Only the clip fragment's confirm is pressed; if none is attached, nothing is confirmed.
        for (Fragment f : ((SGalleryActivity) gal).getSupportFragmentManager().getFragments()) {
            if (!(f instanceof SGalleryClipFragment)) continue;
            if (shots) DiaryFlow.screen(gal, "account-13b-avatar-clip", "the gallery's clip of the first photo");
            f.requireView().findViewById(R.id.sib_confirm).performClick();
        }
        return host.follow();
    }

    static void forgotPassword(AppHost host, Activity login, String email, String pass) throws Exception {
        // The email is typed on the login screen before the reset screen is opened.
        type(login, R.id.slib_login_ste_email, email);
        Activity f = tap(host, login, R.id.slib_login_stb_forget);
        // The find-pass button both requests the code and, through finishAfter, submits the reset.
        type(f, R.id.slib_fpwd_ste_vcode, code(f, R.id.slib_fpwd_stb_find_pass, email));
        type(f, R.id.slib_fpwd_ste_password, pass);
        type(f, R.id.slib_fpwd_ste_repeat, pass);
        shot(f, "account-17-find-password", "a forgotten password reset with the mailed code");
        finishAfter(host, f, R.id.slib_fpwd_stb_find_pass);
    }

    /** Taps a view, waits until the screen finishes (a server reply and the code's delay), follows back. */
    static Activity finishAfter(AppHost host, Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        // If the screen never finishes, await gives up after its rounds and follow returns
        // whatever is on top.
        await(a::isFinishing);
        return host.follow();
    }

    /** Draws a dialog's window into target/screens/NAME.png. */
    static void snap(android.app.Dialog d, String name, String what) throws Exception {
        android.view.View v = d.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so each side is at least 1 pixel.
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(b));
        // FileOutputStream throws if target/screens does not exist.
        java.io.File f = new java.io.File("target/screens", name + ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            // PNG is lossless, so the quality value 100 has no effect.
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + f + " shows " + what);
    }

    /** Registers on the register screen opened from the login screen, reading the code from the mailbox. */
    static void register(AppHost host, Activity login, String email, String pass, String snap) throws Exception {
        Activity r = tap(host, login, R.id.slib_login_stb_register);
        type(r, R.id.slib_reg_ste_email, email);
        // The register button first requests the code; the click further down submits the form.
        type(r, R.id.slib_reg_ste_vcode, code(r, R.id.slib_reg_stb_reg, email));
        type(r, R.id.slib_reg_ste_password, pass);
        type(r, R.id.slib_reg_ste_repeat, pass);
        // A click toggles the box, so this assumes it starts unchecked.
        r.findViewById(R.id.slib_reg_cb_policy).performClick();
        if (snap != null) shot(r, snap, "the register screen with the mailed verify code for " + email);
        r.findViewById(R.id.slib_reg_stb_reg).performClick();
        await(r::isFinishing);
        Activity back = host.follow();
        System.out.println("registered " + email + "; login screen email field: " + text(back, R.id.slib_login_ste_email));
    }

    static void login(AppHost host, Activity login, String email, String pass) throws Exception {
        type(login, R.id.slib_login_ste_email, email);
        type(login, R.id.slib_login_ste_password, pass);
        android.widget.CheckBox cb = login.findViewById(R.id.slib_login_cb_read_policy);
        // Clicked only when unchecked, because a click toggles it.
        if (!cb.isChecked()) cb.performClick();
        // A refusal shown before this try stays up, so only a new one counts.
        String fail = login.getString(R.string.slib_login_fail_msg), before = text(login, R.id.slib_login_stv_err);
        login.findViewById(R.id.slib_login_stb_login).performClick();
        // When the error text already shows the fail message before the tap, only the screen
        // finishing ends the wait early; otherwise it runs all its rounds.
        await(() -> login.isFinishing() || !before.equals(fail) && text(login, R.id.slib_login_stv_err).equals(fail));
        host.follow();
    }

    /** Taps the button that asks for a verify code, waits for the mail and the screen's next step; returns the code. */
    public static String code(Activity a, int button, String email) throws Exception {
        // The mailbox content before the request, so the wait below ends only when a new mail
        // arrives.
        String old = mail(email);
        a.findViewById(button).performClick();
        await(() -> !mail(email).equals(old));
        // A further 2.5 s of looper time lets the screen take its next step before the code is
        // returned.
        AppHost.idle(2500);
        return mail(email);
    }

    public static String mail(String email) {
        try {
            // Wrapped as unchecked so the method can be called inside BooleanSupplier lambdas,
            // which cannot throw IOException.
            return AppServer.mail(email);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void shot(Activity a, String name, String what) throws Exception {
        AppHost.idle(100); // lets a layout pass run after views were shown or hidden
        System.out.println("screen: " + AppHost.snap(a, name) + " shows " + a.getClass().getSimpleName() + ", " + what);
    }

    /** Clicks a view and follows what it starts. */
    public static Activity tap(AppHost host, Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        return host.follow();
    }

    /**
     * Sets the text directly; no key events are sent.
     */
    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Lets the main looper run while a reply from the server is awaited. */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 50 ms of looper time plus 20 ms of real sleep, so server replies on
        // other threads can arrive; about 10 s of looper time and 4 s of wall time at most.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            AppHost.idle(50);
            Thread.sleep(20);
        }
        AppHost.idle(100);
        // Reports the final state; most callers ignore it and rely on the checks that follow.
        return done.getAsBoolean();
    }
}
