package com.velsadex.timebook;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: mvn -q test -Dtest=StartApp. Launches the app as Android does, follows it to
 * the main screen, switches through the four tabs and saves a PNG of each screen under target/screens.
 * With -Dflow=NAME[,NAME...] it then runs each flow class com.velsadex.timebook.flows.NAMEFlow
 * (its static run(AppHost, MainActivity)), which works the app as a user would and saves its screens.
 * With -Dspecial=CHNGVN the manifest's slightfun.SPECIAL_REQ is set so: the welcome dialog comes
 * first, its privacy link opens the browser dialog, and agreeing goes on to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private static final String[] TABS = {"time", "remind", "album", "me"};

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        String special = System.getProperty("special", "");
        if (!special.isEmpty()) AppHost.setMetaData("slightfun.SPECIAL_REQ", special);
        Activity a = host.launch();
        if (AppHost.dialog(a) != null) {
            System.out.println("screen: " + AppHost.snap(AppHost.dialog(a), "0-welcome") + " shows SWelcomeDlg over " + a.getClass().getName());
            AppHost.dialog(a).getDialog().findViewById(com.velsadex.slib.R.id.slib_dlg_wlc_tv_go_check).performClick();
            AppHost.idle(500);
            System.out.println("screen: " + AppHost.snap(AppHost.dialog(a), "0-privacy") + " shows SBrowserDlg (the privacy policy) over " + a.getClass().getName());
            String url = org.robolectric.Shadows.shadowOf((android.webkit.WebView) AppHost.dialog(a).getDialog().findViewById(com.velsadex.slib.R.id.slib_dlg_bwr_wv_cont)).getLastLoadedUrl();
            System.out.println("privacy: " + url + " serves the page \"" + AppHost.pageTitle(url) + "\"");
            AppHost.dialog(a).getDialog().findViewById(com.velsadex.slib.R.id.slib_dlg_bwr_sib_close).performClick();
            AppHost.idle(500);
            AppHost.dialog(a).getDialog().findViewById(com.velsadex.slib.R.id.slib_dlg_wlc_stb_btn_agree).performClick();
            a = host.follow();
        }
        System.out.println("screen: " + AppHost.snap(a, "0-start") + " shows " + a.getClass().getName());
        if (!(a instanceof MainActivity)) return;
        MainActivity main = (MainActivity) a;
        for (int i = 0; i < TABS.length; i++) {
            main.selectPage(i);
            AppHost.idle(500);
            String name = (i + 1) + "-tab-" + TABS[i];
            System.out.println("screen: " + AppHost.snap(main, name) + " shows " + main.getClass().getName()
                    + ", tab " + TABS[i] + " (page " + main.getCurPageIndex() + ")");
        }
        for (String flow : System.getProperty("flow", "").split(",")) {
            if (flow.isEmpty()) continue;
            String cls = "com.velsadex.timebook.flows." + Character.toUpperCase(flow.charAt(0)) + flow.substring(1) + "Flow";
            Class.forName(cls).getMethod("run", AppHost.class, MainActivity.class).invoke(null, host, main);
        }
    }
}
