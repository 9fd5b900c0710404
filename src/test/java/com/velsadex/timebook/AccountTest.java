/*
 * Drives the login-library activities under Robolectric against AppServer, a local HTTP server
 * that each test starts, through registration, sign-in, password reset and change, email change,
 * profile and avatar edits, cancellation, logout and token expiry. The post helpers talk to the
 * server directly as a second client. They create accounts, fetch mailed codes and confirm on the
 * server what the UI changed. Each test starts from an empty saved account and a new email
 * address, so accounts left on the server by earlier tests never collide. The last tests call the
 * client's ext-check and settings-apply rules directly.
 */
package com.velsadex.timebook;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.core.SCoreApi;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.login.SAccInfoActivity;
import com.velsadex.slib.login.SCancellationActivity;
import com.velsadex.slib.login.SFindPasswordActivity;
import com.velsadex.slib.login.SLoginActivity;
import com.velsadex.slib.login.SModifyEmailActivity;
import com.velsadex.slib.login.SModifyPasswordActivity;
import com.velsadex.slib.login.SRegisterActivity;
import com.velsadex.slib.utils.SEncryption;
import com.velsadex.timebook.stubs.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import app.album.SyncParams;
import com.velsadex.timebook.flows.AccountFlow;
import com.velsadex.timebook.flows.DiaryFlow;

import static com.velsadex.timebook.flows.AccountFlow.await;
import static com.velsadex.timebook.flows.AccountFlow.code;
import static com.velsadex.timebook.flows.AccountFlow.tap;
import static com.velsadex.timebook.flows.AccountFlow.text;
import static com.velsadex.timebook.flows.AccountFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs against the local server stand-in, and the client rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Shared across tests; together with the nanosecond clock it makes each test's email address
     * unique.
     */
    private static final AtomicInteger N = new AtomicInteger();
    /**
     * Each activity opened through open is pushed onto this host's stack, and host.follow and tap
     * are handed the same host.
     */
    private final AppHost host = new AppHost();
    private String email;

    @Before
    public void setUp() throws Exception {
        // post also calls start, taking its result as the base URL for each API path, so start is
        // called many times per test.
        AppServer.start();
        SUserAcc none = new SUserAcc();
        // save after clear writes the empty account over whatever an earlier test stored.
        none.clear(); // SConfigsBase keeps the last test's account in memory
        none.save();
        email = "user" + N.incrementAndGet() + "-" + System.nanoTime() + "@example.com";
    }

    /**
     * Builds the activity, pushes its controller onto the host's stack, runs setup, then idles for
     * 200 so the activity's first queued work runs before the caller types or clicks.
     */
    private Activity open(Class<? extends Activity> c, Intent intent) {
        ActivityController<? extends Activity> ctl = Robolectric.buildActivity(c, intent);
        host.stack.push(ctl);
        ctl.setup();
        AppHost.idle(200);
        return ctl.get();
    }

    /** Posts a form to the stand-in as another client would; returns the reply. */
    private static JsonObject post(String api, String... kv) throws Exception {
        // Every form begins with gid=1. The varargs are read as name, value pairs and only the
        // values are URL-encoded, so an odd count throws at kv[i + 1].
        StringBuilder form = new StringBuilder("gid=1");
        for (int i = 0; i < kv.length; i += 2) {
            form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
        }
        // setDoOutput turns the request into a POST. The body is written and closed before
        // getInputStream, which sends the request and reads the JSON reply.
        HttpURLConnection c = (HttpURLConnection) URI.create(AppServer.start() + api).toURL().openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new Gson().fromJson(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
    }

    private static int login(String email, String pass) throws Exception {
        // The password is sent as its md5 hash; only the reply's code is returned, and the tests
        // treat 0 as a successful sign-in.
        return post("groups/login", "email", email, "pwd", SEncryption.md5(pass)).get("code").getAsInt();
    }

    /**
     * Creates the account on the server alone. It asks for a code for the address, then registers
     * with the code that AppServer.mail returns for it.
     */
    private void account(String pass) throws Exception {
        post("verifyCodes/get", "email", email, "for_login", "false");
        post("groups/register", "email", email, "pwd", SEncryption.md5(pass), "vcode", AppServer.mail(email));
    }

    /**
     * Creates the account, then signs in through the login screen and waits for the screen to
     * finish. The account is then saved locally, which acc reads in later steps.
     */
    private Activity signIn(String pass) throws Exception {
        account(pass);
        Activity a = open(SLoginActivity.class, null);
        type(a, R.id.slib_login_ste_email, email);
        type(a, R.id.slib_login_ste_password, pass);
        a.findViewById(R.id.slib_login_cb_read_policy).performClick();
        a.findViewById(R.id.slib_login_stb_login).performClick();
        await(a::isFinishing);
        return a;
    }

    /**
     * Loads a new SUserAcc each time, so each call reflects the latest saved account.
     */
    private static SUserAcc acc() {
        SUserAcc u = new SUserAcc();
        u.load();
        return u;
    }

    @Test
    public void registerWithMailedCode() throws Exception {
        Activity r = open(SRegisterActivity.class, null);
        type(r, R.id.slib_reg_ste_email, email);
        type(r, R.id.slib_reg_ste_vcode, code(r, R.id.slib_reg_stb_reg, email));
        type(r, R.id.slib_reg_ste_password, "pass-1");
        type(r, R.id.slib_reg_ste_repeat, "pass-1");
        r.findViewById(R.id.slib_reg_cb_policy).performClick();
        r.findViewById(R.id.slib_reg_stb_reg).performClick();
        assertTrue(await(r::isFinishing));
        // Registration finishes with result code 1, and the chosen password then signs in on the
        // server.
        assertEquals(1, shadowOf(r).getResultCode());
        assertEquals(0, login(email, "pass-1"));
    }

    @Test
    public void loginRefusesEmptyAndWrongPassword() throws Exception {
        account("pass-1");
        Activity a = open(SLoginActivity.class, null);
        // The first press has neither email nor password and the second has no password; the 500
        // idle gives either of them time to finish the screen, and neither may.
        a.findViewById(R.id.slib_login_cb_read_policy).performClick();
        a.findViewById(R.id.slib_login_stb_login).performClick();
        type(a, R.id.slib_login_ste_email, email);
        a.findViewById(R.id.slib_login_stb_login).performClick();
        AppHost.idle(500);
        assertFalse(a.isFinishing());
        type(a, R.id.slib_login_ste_password, "wrong");
        a.findViewById(R.id.slib_login_stb_login).performClick();
        // A wrong password leaves the screen open and shows the login-failure message once the
        // server replies.
        await(() -> !text(a, R.id.slib_login_stv_err).isEmpty());
        assertEquals(a.getString(R.string.slib_login_fail_msg), text(a, R.id.slib_login_stv_err));
        type(a, R.id.slib_login_ste_password, "pass-1");
        a.findViewById(R.id.slib_login_stb_login).performClick();
        assertTrue(await(a::isFinishing));
        // Only the correct password finishes the screen, and the signed-in email is then saved
        // locally.
        assertEquals(email, acc().email);
    }

    @Test
    public void wechatAndGoogleRefuseWithoutTheirApps() throws Exception {
        Activity a = open(SLoginActivity.class, null);
        a.findViewById(R.id.slib_login_cb_policy).performClick();
        a.findViewById(R.id.slib_login_sib_wechat).performClick();
        // With no WeChat app installed, the not-installed message shows as soon as the button is
        // pressed.
        assertEquals(a.getString(R.string.slib_not_install_wx), text(a, R.id.slib_login_stv_err));
        tap(host, a, R.id.slib_login_sib_google);
        AppHost.idle(500);
        // The Google failure message is checked only after the host has followed whatever the tap
        // started.
        host.follow();
        assertEquals(a.getString(R.string.slib_google_sign_in_fail), text(a, R.id.slib_login_stv_err));
    }

    @Test
    public void signInFromMeTabAppliesStoredSettings() throws Exception {
        account("pass-1");
        host.launch();
        // launch may first show the splash, so the test idles 2000 before following to
        // MainActivity.
        AppHost.idle(2000); // the splash, when shown, counts down first
        MainActivity main = (MainActivity) host.follow();
        // stored is the opposite of the current notification setting, so the later assertion
        // passes only if the server's settings were applied on sign-in.
        boolean stored = !SConfigsBase.isNotificationOn();
        // Signs in as a second client to get an id and token, then saves settings on the server
        // with timestamp 5 and synchronization 2.
        JsonObject p = post("groups/login", "email", email, "pwd", SEncryption.md5("pass-1")).getAsJsonObject("body");
        post("groups/setparams", "id", p.get("id").getAsString(), "token", p.get("token").getAsString(),
                "params", "{\"timestamp\":5,\"notificationOn\":" + stored + ",\"synchronization\":2,\"version\":\"1\"}");
        // Page 3 is where the login body is tapped to open the login screen.
        main.selectPage(3);
        AppHost.idle(500);
        Activity a = tap(host, main, R.id.slib_login_lay_body);
        type(a, R.id.slib_login_ste_email, email);
        type(a, R.id.slib_login_ste_password, "pass-1");
        a.findViewById(R.id.slib_login_cb_read_policy).performClick();
        a.findViewById(R.id.slib_login_stb_login).performClick();
        await(a::isFinishing);
        host.follow();
        // After sign-in, both settings match what the server held, and the tab shows the signed-in
        // email as the name.
        assertEquals(stored, SConfigsBase.isNotificationOn());
        assertEquals(2, SConfigsBase.getSynchronization());
        assertEquals(email, text(main, R.id.slib_login_tv_name));
    }

    @Test
    public void findPasswordResetsIt() throws Exception {
        account("pass-1");
        Activity f = open(SFindPasswordActivity.class, new Intent().putExtra("EXTRA_EMAIL", email));
        type(f, R.id.slib_fpwd_ste_email, email);
        type(f, R.id.slib_fpwd_ste_vcode, code(f, R.id.slib_fpwd_stb_find_pass, email));
        type(f, R.id.slib_fpwd_ste_password, "pass-2");
        type(f, R.id.slib_fpwd_ste_repeat, "pass-2");
        f.findViewById(R.id.slib_fpwd_stb_find_pass).performClick();
        assertTrue(await(f::isFinishing));
        // After the reset, the new password signs in on the server.
        assertEquals(0, login(email, "pass-2"));
    }

    @Test
    public void accountInfoEditsReachTheServer() throws Exception {
        signIn("pass-1");
        Activity info = open(SAccInfoActivity.class, null);
        Activity input = tap(host, info, R.id.slib_aia_lay_nickname);
        type(input, R.id.slib_tia_ste_text_input, "Nick");
        tap(host, input, R.id.slib_tia_sib_done);
        // The first choice in the gender dialog is the one the server later reports as gender 2.
        info.findViewById(R.id.slib_aia_lay_gender).performClick();
        AppHost.idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.slib_dlg_gs_tv_1).performClick();
        // The condition never becomes true, so the whole wait passes before the server is asked
        // for the profile.
        await(() -> false);
        SUserAcc u = acc();
        JsonObject body = post("users/getInfo", "id", "" + u.id, "token", u.token).getAsJsonObject("body");
        assertEquals("Nick", body.get("uname").getAsString());
        assertEquals(2, body.get("gender").getAsInt());
        assertEquals("Nick", text(info, R.id.slib_aia_tv_nickname));
    }

    @Test
    public void avatarClipIsUploaded() throws Throwable {
        signIn("pass-1");
        DiaryFlow.setUpDevice();
        Activity info = open(SAccInfoActivity.class, null);
        // pickAvatar ends back on the same info screen.
        assertEquals(info, AccountFlow.pickAvatar(host, info, false));
        assertTrue(await(() -> !acc().avatar.isEmpty()));
        // Downloads the avatar from the URL saved in the account; the served image must be square.
        android.graphics.Bitmap served = android.graphics.BitmapFactory.decodeStream(URI.create(acc().avatar).toURL().openStream());
        assertEquals(served.getWidth(), served.getHeight());
        // No regular file is left under the app's external files directory once the pick and
        // upload are done.
        assertEquals(0, java.nio.file.Files.walk(info.getExternalFilesDir(null).toPath()).filter(java.nio.file.Files::isRegularFile).count());
    }

    @Test
    public void modifyPasswordWithCode() throws Exception {
        signIn("pass-1");
        Activity m = open(SModifyPasswordActivity.class, null);
        type(m, R.id.slib_mpwd_ste_vcode, code(m, R.id.slib_mpwd_stb_modify_pass, email));
        type(m, R.id.slib_mpwd_ste_password, "pass-2");
        type(m, R.id.slib_mpwd_ste_repeat, "pass-2");
        m.findViewById(R.id.slib_mpwd_stb_modify_pass).performClick();
        assertTrue(await(m::isFinishing));
        // The changed password signs in on the server.
        assertEquals(0, login(email, "pass-2"));
    }

    @Test
    public void modifyEmailVerifiesOldThenNew() throws Exception {
        signIn("pass-1");
        Activity m = open(SModifyEmailActivity.class, null);
        // The same button first asks for a code for the current address, then verifies it; its
        // label turns to the verified text when that step is done.
        m.findViewById(R.id.slib_meml_stb_modify_email).performClick();
        AppHost.idle(300);
        type(m, R.id.slib_meml_ste_vcode, code(m, R.id.slib_meml_stb_modify_email, email));
        m.findViewById(R.id.slib_meml_stb_modify_email).performClick();
        await(() -> text(m, R.id.slib_meml_stb_modify_email).equals(m.getString(R.string.slib_login_verify_email_done)));
        AppHost.idle(2500);
        // The new address goes through its own code step before the button completes the change.
        type(m, R.id.slib_meml_ste_new_email, "new-" + email);
        type(m, R.id.slib_meml_ste_new_vcode, code(m, R.id.slib_meml_stb_modify_email, "new-" + email));
        m.findViewById(R.id.slib_meml_stb_modify_email).performClick();
        assertTrue(await(m::isFinishing));
        assertEquals("new-" + email, acc().email);
        // Both the saved account and the server now use the new address, and the old password
        // still works with it.
        assertEquals(0, login("new-" + email, "pass-1"));
    }

    @Test
    public void cancellationDeletesTheAccount() throws Exception {
        signIn("pass-1");
        Activity c = open(SCancellationActivity.class, null);
        // The first button leads to the code page; the page-2 button and then the prompt's first
        // answer complete the cancellation.
        c.findViewById(R.id.slib_canc_stb_cancellation).performClick();
        type(c, R.id.slib_canc_ste_vcode, code(c, R.id.slib_canc_stb_page2_btn, email));
        c.findViewById(R.id.slib_canc_stb_page2_btn).performClick();
        AppHost.idle(500);
        c.findViewById(R.id.slib_pmt_stb_answer1).performClick();
        assertTrue(await(c::isFinishing));
        // The screen finishes with result code 9 and the local account is cleared, and the email
        // no longer signs in on the server.
        assertEquals(9, shadowOf(c).getResultCode());
        assertTrue(acc().isEmpty());
        assertEquals(200006, login(email, "pass-1"));
    }

    @Test
    public void logoutClearsAccountAndToken() throws Exception {
        signIn("pass-1");
        SUserAcc u = acc();
        ShadowChoreographer.setPaused(true); // frames take time, so the waiting window's endless spinner lets time pass
        Activity info = open(SAccInfoActivity.class, null);
        info.findViewById(R.id.slib_aia_stb_logout).performClick();
        assertTrue(await(info::isFinishing));
        assertTrue(acc().isEmpty());
        // The full wait lets the logout request reach the server before the old token is tried.
        await(() -> false);
        // The old token is refused with the same code that the expired-token test receives.
        assertEquals(100007, post("users/getInfo", "id", "" + u.id, "token", u.token).get("code").getAsInt());
    }

    @Test
    public void expiredTokenClearsTheAccount() throws Exception {
        SActivityBase a = (SActivityBase) signIn("pass-1");
        login(email, "pass-1"); // a sign-in elsewhere replaces the token
        int[] code = {0};
        // The callback stores the server's code; 0 marks that no reply has come yet, so the wait
        // ends at the first reply.
        SCoreApi.getInstance().accountCheckIn(a, (c, m) -> code[0] = c);
        await(() -> code[0] != 0);
        assertEquals(100007, code[0]);
        // A refused token clears the locally saved account.
        assertTrue(acc().isEmpty());
    }

    @Test
    public void checkExtStoresAssetsOnlyForOwnTimestampAndKey() throws Exception {
        SActivityBase a = (SActivityBase) open(SLoginActivity.class, null);
        String assets = "[{\"type\":\"WEEKMEMBER\",\"content\":\"w\",\"value\":1,\"epoch\":2000000000}]";
        // ext is the assets JSON encrypted with the md5 of a fixed secret joined with the
        // timestamp 1234.
        String ext = SEncryption.encryptBase64(assets, SEncryption.md5("local-app-secret" + 1234));
        SCoreApi.checkExt(a, ext, 1234, "1234");
        // Assets are stored only when the last argument equals the timestamp as text and the key
        // matches.
        assertEquals(assets, SConfigsBase.getUserAccAssetsJson());
        SCoreApi.checkExt(a, ext, 1234, "1235");
        // A mismatched timestamp string stores an empty array rather than leaving the earlier
        // assets in place.
        assertEquals("[]", SConfigsBase.getUserAccAssetsJson());
        SCoreApi.checkExt(a, SEncryption.encryptBase64(assets, SEncryption.md5("other" + 1234)), 1234, "1234");
        // A different secret also stores an empty array.
        assertEquals("[]", SConfigsBase.getUserAccAssetsJson());
    }

    @Test
    public void settingsAppliedOnlyWhenNewer() throws Exception {
        SActivityBase a = (SActivityBase) open(SLoginActivity.class, null);
        SConfigsBase.setParamsLastSyncTimestamp(100);
        SConfigsBase.setSynchronization(1);
        // A timestamp equal to the last sync is not newer, so synchronization stays at 1.
        SyncParams.applyParams(a, "{\"timestamp\":100,\"synchronization\":2}");
        assertEquals(1, SConfigsBase.getSynchronization());
        SyncParams.applyParams(a, "{\"timestamp\":101,\"synchronization\":2}");
        // Timestamp 101 is newer, so its settings are applied and 101 becomes the new last-sync
        // time.
        assertEquals(2, SConfigsBase.getSynchronization());
        assertEquals(101, SConfigsBase.getParamsLastSyncTimestamp());
    }
}
