package com.velsadex.timebook.flows;

import android.app.Activity;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.timebook.AppHost;
import com.velsadex.timebook.MainActivity;
import com.velsadex.timebook.stubs.AppServer;

import java.util.function.BooleanSupplier;

/**
 * The account flow (-Dflow=account): starts the local server stand-in (stubs/AppServer), starts the
 * account screens against it (activities created from here on post to it), and works the account screens from the Me tab's header.
 */
public final class AccountFlow {
    private AccountFlow() {}

    public static void run(AppHost host, MainActivity main) throws Exception {
        AppServer.start();
        main.selectPage(3);
        AppHost.idle(500);
        Activity a = tap(host, main, R.id.slib_login_lay_body);
        shot(a, "account-1-login", "the login screen");
        tap(host, a, R.id.slib_login_stb_login);
        System.out.println("login with an empty email: refused, focus on the email field: " + a.findViewById(R.id.slib_login_ste_email).isFocused());
        register(host, a, "alice@example.com", "alice-pass1", "account-2-register");
        register(host, a, "bob@example.com", "bob-pass1", null);
        login(host, a, "alice@example.com", "wrong-pass");
        shot(a, "account-3-login-wrong", "a wrong password refused: " + text(a, R.id.slib_login_stv_err));
        login(host, a, "alice@example.com", "alice-pass1");
        AppHost.idle(500);
        shot(main, "account-4-me-signed-in", "the Me tab signed in as " + text(main, R.id.slib_login_tv_name));
    }

    /** Registers on the register screen opened from the login screen, reading the code from the mailbox. */
    static void register(AppHost host, Activity login, String email, String pass, String snap) throws Exception {
        Activity r = tap(host, login, R.id.slib_login_stb_register);
        type(r, R.id.slib_reg_ste_email, email);
        type(r, R.id.slib_reg_ste_vcode, code(r, R.id.slib_reg_stb_reg, email));
        type(r, R.id.slib_reg_ste_password, pass);
        type(r, R.id.slib_reg_ste_repeat, pass);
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
        if (!cb.isChecked()) cb.performClick();
        login.findViewById(R.id.slib_login_stb_login).performClick();
        await(() -> login.isFinishing() || login.findViewById(R.id.slib_login_stv_err).getVisibility() == android.view.View.VISIBLE);
        host.follow();
    }

    /** Taps the button that asks for a verify code, waits for the mail and the screen's next step; returns the code. */
    public static String code(Activity a, int button, String email) throws Exception {
        String old = mail(email);
        a.findViewById(button).performClick();
        await(() -> !mail(email).equals(old));
        AppHost.idle(2500);
        return mail(email);
    }

    static String mail(String email) {
        try {
            return AppServer.mail(email);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void shot(Activity a, String name, String what) throws Exception {
        System.out.println("screen: " + AppHost.snap(a, name) + " shows " + a.getClass().getSimpleName() + ", " + what);
    }

    /** Clicks a view and follows what it starts. */
    public static Activity tap(AppHost host, Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        return host.follow();
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Lets the main looper run while a reply from the server is awaited. */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            AppHost.idle(50);
            Thread.sleep(20);
        }
        AppHost.idle(100);
        return done.getAsBoolean();
    }
}
