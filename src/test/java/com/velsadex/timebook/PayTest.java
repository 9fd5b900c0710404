/*
 * Drives the promotion, membership and donation dialogs end to end against the local AppServer.
 * Each test runs start first: it clears the saved account and the promotion singleton, launches
 * the app through AppHost to its main screen, and signs in with a test address. Since no WeChat
 * app is present, three tests check through assertUnpaid that payment fails with
 * ERR_WX_NOT_INSTALLED, shows no result dialog and leaves the controller idle. The fourth installs
 * PayingSdk, so the order is reported paid and the account turns into a member who gets no
 * promotion.
 */
package com.velsadex.timebook;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.ad.business.SPaySdk;
import com.velsadex.slib.business.SAdController;
import com.velsadex.slib.business.SPayController;
import com.velsadex.slib.business.SPayment;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.timebook.flows.PayFlow;
import com.velsadex.timebook.stubs.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static com.velsadex.timebook.flows.AccountFlow.await;
import static com.velsadex.timebook.flows.AccountFlow.tap;
import static com.velsadex.timebook.flows.PayFlow.click;
import static com.velsadex.timebook.flows.PayFlow.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Promotion, membership and donation against the server stand-in. With no WeChat app here every
 * payment ends unpaid; only the paid-branch test pays, through a pay SDK of its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PayTest {
    /** A test-only pay SDK that pays every order: the stand-in then grants the sku. */
    static class PayingSdk extends SPaySdk {
        /**
         * The order info comes from AppServer.paidOrder for the payment's sku, and done is
         * reported with code 0 at once, so the controller goes straight on to makePayment, which
         * also succeeds.
         */
        @Override
        public void makeOrder(SPayment pmt, SActivityBase host, EventHandler handler) {
            SPayController.getInstance().setOrderInfo(AppServer.paidOrder(pmt.sku), "", "", 0);
            handler.onDone(0, "");
        }

        @Override
        public void makePayment(SActivityBase host, EventHandler handler) {
            handler.onDone(0, "");
        }
    }

    private AppHost host;
    private MainActivity main;

    private void start(String email) throws Exception {
        AppServer.start();
        // Saving a cleared account makes each test begin signed out, whatever an earlier test
        // saved.
        SUserAcc signedOut = new SUserAcc(); // the library's statics outlive a test
        signedOut.clear();
        signedOut.save();
        // so is the promotion's state: an earlier test may have left a fetch that never returned
        java.lang.reflect.Field pmt = com.velsadex.slib.ad.business.SPmtAppAd.class.getDeclaredField("sInstance");
        pmt.setAccessible(true);
        pmt.set(null, null);
        host = new AppHost();
        Activity a = host.launch();
        // Waits for the main screen for up to 20 rounds of 500 ms of app time, about 10 s.
        for (int i = 0; i < 20 && !(a instanceof MainActivity); i++) {
            AppHost.idle(500);
            a = host.follow();
        }
        main = (MainActivity) a;
        PayFlow.signIn(host, main, email);
    }

    /**
     * The tap starts a payment that must end failed with the not-installed error and no result
     * dialog. After 3.5 s more of app time the controller must be idle again.
     */
    private static void assertUnpaid(Activity a, String tag, int button) throws Exception {
        click(a, tag, button);
        assertTrue(await(() -> SPayController.getInstance().paymentFinished()));
        assertTrue(SPayController.getInstance().paymentFailed());
        assertEquals(SPayController.ERR_WX_NOT_INSTALLED, SPayController.getInstance().getLastErr());
        assertNull(dialog(a, "SPaymentResultDlg"));
        AppHost.idle(3500);
        assertTrue(SPayController.getInstance().isIdle());
    }

    @Test
    public void promotionOnLeavingTheEditScreenLeadsToTheJoinDialogWhichEndsUnpaid() throws Exception {
        // The offer is made before start so the launch can fetch it. The finally withdraws it, so
        // later tests see no promotion.
        AppServer.offerPmt(PayFlow.promotedApp());
        try {
            start("pmt@example.com");
            await(() -> com.velsadex.slib.ad.business.SPmtAppAd.getInstance().isAdAvailable());
            tap(host, main, R.id.slib_avt_sib_center);
            PayFlow.back(host);
            assertTrue(await(() -> dialog(main, "SPmtDlg") != null));
            assertEquals("Example Notes", ((TextView) dialog(main, "SPmtDlg").findViewById(R.id.slib_dlg_pmt_tv_name)).getText().toString());
            AppHost.idle(4000);
            // Closing the promotion dialog must open the join-member dialog, whose weekly button
            // then ends unpaid.
            click(main, "SPmtDlg", R.id.slib_dlg_pmt_sib_close);
            assertNotNull(dialog(main, "SJoinMemberDlg"));
            assertUnpaid(main, "SJoinMemberDlg", R.id.slib_dlg_jm_stb_week_member);
        } finally {
            AppServer.offerPmt(null);
        }
    }

    @Test
    public void donateFromTheMeTabEndsUnpaid() throws Exception {
        start("donor@example.com");
        main.findViewById(com.velsadex.timebook.R.id.lay_me_thanks).performClick();
        AppHost.idle(500);
        assertUnpaid(main, "SDonateDlg", R.id.slib_dlg_dnt_lay_pay_now);
    }

    @Test
    public void buyMemberFromTheAccountScreenEndsUnpaidAndTheAccountStaysNoMember() throws Exception {
        start("buyer@example.com");
        Activity acc = tap(host, main, R.id.slib_login_lay_body);
        acc.findViewById(R.id.slib_aia_stb_amb_btn).performClick();
        AppHost.idle(500);
        assertUnpaid(acc, "SBuyMemberDlg", R.id.slib_dlg_bm_lay_pay_now);
        assertEquals("Not a member", ((TextView) acc.findViewById(R.id.slib_aia_tv_amb_msg)).getText().toString());
    }

    @Test
    public void paidBranchSetByTestCodeMakesAMemberWhoGetsNoPromotion() throws Exception {
        start("member@example.com");
        Context app = RuntimeEnvironment.getApplication();
        // The paying SDK is set before the buy dialog opens, so that dialog's payment goes through
        // it.
        SPayController.getInstance().setSdk(new PayingSdk(), app);
        Activity acc = tap(host, main, R.id.slib_login_lay_body);
        acc.findViewById(R.id.slib_aia_stb_amb_btn).performClick();
        AppHost.idle(500);
        click(acc, "SBuyMemberDlg", R.id.slib_dlg_bm_lay_pay_now);
        assertTrue(await(() -> dialog(acc, "SPaymentResultDlg") != null));
        PayFlow.shot(acc, "paytest-payment-result", "the paid branch's result dialog (test-only pay SDK)");
        click(acc, "SPaymentResultDlg", R.id.slib_dlg_pmi_tv_ok);
        assertTrue(await(() -> dialog(acc, "SBuyMemberDlg") == null));
        // Loading a fresh SUserAcc reads the saved account, which shows the grant was stored and
        // not only held on screen.
        SUserAcc user = new SUserAcc();
        user.load();
        assertTrue(user.isVip());
        assertEquals("Member, 365 days left", ((TextView) acc.findViewById(R.id.slib_aia_tv_amb_msg)).getText().toString());
        // A member's ad SDK is forbidden, so showing ads over the main screen must open no
        // promotion dialog.
        assertTrue(SAdController.getInstance().getSdk().forbidden());
        SAdController.getInstance().show(main);
        AppHost.idle(500);
        assertFalse(dialog(main, "SPmtDlg") != null);
    }
}
