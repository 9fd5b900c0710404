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
