/*
 * Static helpers that connect a login header and a login check to the stored account. Every entry
 * point builds a fresh SUserAcc, calls load(), and branches on isEmpty(). show() fills the avatar,
 * name, signature and VIP badge. init() makes the header body open the login screen or the account
 * screen. verify() reports login and VIP state, directly or after the login screen returns.
 * checkAnonymous() registers an anonymous id and token with the "shop/ano" endpoint when no
 * account is stored.
 */
package com.velsadex.slib.login;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.business.SPayController;
import com.velsadex.slib.core.SFragment;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.utils.SHttpApi;

import java.util.HashMap;

public class SLogin {
    private static final String TAG = "SLogin";
    private static final boolean DEBUG = false;

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    /**
     * Parse target named by getParseClass for the "shop/ano" reply; body.id and body.token are
     * handed to SPayController.
     */
    public static class ApiAnoResp extends SHttpApi.Resp {
        public static class _Body {
            public int id;
            public String token;
        }
        public _Body body;

        private ApiAnoResp() {}
    }

    public interface EventHandler {
        void onLoggedIn(String params);
    }

    public interface VerifyCallback {
        void verified(boolean loggedIn, boolean vip);
    }

    /**
     * Each null view is skipped. An empty account gets the login prompt and note, with the VIP
     * badge INVISIBLE so it keeps its space. Otherwise the name falls back to the email when
     * empty, and an empty signature hides its view with GONE.
     */
    public static void show(SUserAcc userAcc, ImageView iv, TextView tv0, TextView tv1, ImageView iv_vip) {
        if (userAcc == null) return;
        if (iv != null) userAcc.showAvatarImage(iv);
        if (userAcc.isEmpty()) {
            if (tv0 != null) {
                String txt = tv0.getContext().getString(R.string.slib_login);
                tv0.setText(txt);
            }
            if (tv1 != null) {
                String txt = tv1.getContext().getString(R.string.slib_login_note);
                tv1.setVisibility(View.VISIBLE);
                tv1.setText(txt);
            }
            if (iv_vip != null) iv_vip.setVisibility(View.INVISIBLE);
        } else {
            if (tv0 != null) {
                String name = userAcc.getUname();
                if (name.isEmpty()) name = userAcc.email;
                tv0.setText(name);
            }
            if (tv1 != null) {
                String txt = userAcc.signature;
                if (txt.isEmpty()) {
                    tv1.setVisibility(View.GONE);
                } else {
                    tv1.setVisibility(View.VISIBLE);
                    tv1.setText(txt);
                }
            }
            if (iv_vip != null) {
                if (userAcc.isVip()) iv_vip.setVisibility(View.VISIBLE);
                else iv_vip.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Reloads the account on every call so changes made on other screens show up; views are looked
     * up inside the fragment.
     */
    public static void onResume(SFragment fragment) {
        if (fragment == null) return;
        SUserAcc userAcc = new SUserAcc();
        userAcc.load();
        log("userAcc.avatar " + userAcc.avatar);
        show(userAcc, (ImageView) fragment.findViewById(R.id.slib_login_iv_avatar),
                (TextView) fragment.findViewById(R.id.slib_login_tv_name),
                (TextView) fragment.findViewById(R.id.slib_login_tv_signature),
                (ImageView) fragment.findViewById(R.id.slib_login_siv_vip));
    }

    public static void onResume(SActivityBase activity) {
        if (activity == null) return;
        SUserAcc userAcc = new SUserAcc();
        userAcc.load();
        log("userAcc.avatar " + userAcc.avatar);
        show(userAcc, activity.findViewById(R.id.slib_login_iv_avatar),
                activity.findViewById(R.id.slib_login_tv_name),
                activity.findViewById(R.id.slib_login_tv_signature),
                activity.findViewById(R.id.slib_login_siv_vip));
    }

    /**
     * A result code of 1 counts as logged in and reloads the account to read VIP status; any other
     * code reports (false, false). A null callback is ignored.
     */
    private static void verifyResultBody(VerifyCallback verifyCallback, int resultCode, Intent data) {
        if (resultCode == 1) {
            if (verifyCallback != null) {
                SUserAcc userAcc = new SUserAcc();
                userAcc.load();
                verifyCallback.verified(true, userAcc.isVip());
            }
        } else {
            if (verifyCallback != null) verifyCallback.verified(false, false);
        }
    }

    public static void onVerifyResult(VerifyCallback verifyCallback, int resultCode, Intent data) {
        verifyResultBody(verifyCallback, resultCode, data);
    }

    /**
     * The account is checked at click time, not at init time, so logging in or out later changes
     * where the click goes.
     */
    private static void fragmentInitClickBody(SFragment fragment, SLogin.EventHandler eventHandler, View v) {
        SUserAcc userAcc = new SUserAcc();
        userAcc.load();
        boolean isEmpty = userAcc.isEmpty();
        SActivityBase activity = (SActivityBase) fragment.getActivity();
        if (isEmpty) {
            SLoginActivity.startActivityForResult(activity, eventHandler);
        } else {
            SAccInfoActivity.startActivityForResult(activity);
        }
    }

    private static void activityInitClickBody(SActivityBase activity, SLogin.EventHandler eventHandler, View v) {
        SUserAcc userAcc = new SUserAcc();
        userAcc.load();
        if (userAcc.isEmpty()) {
            SLoginActivity.startActivityForResult(activity, eventHandler);
        } else {
            SAccInfoActivity.startActivityForResult(activity);
        }
    }

    public static void onFragmentInitClick(SFragment fragment, SLogin.EventHandler eventHandler, View v) {
        fragmentInitClickBody(fragment, eventHandler, v);
    }

    public static void onActivityInitClick(SActivityBase activity, SLogin.EventHandler eventHandler, View v) {
        activityInitClickBody(activity, eventHandler, v);
    }

    /**
     * Sets the default avatar through a static setter before attaching the click handler; the body
     * view must already exist in the fragment.
     */
    public static void init(SFragment fragment, int defAvatar, SLogin.EventHandler eventHandler) {
        if (fragment == null) return;
        SUserAcc.setDefAvatar(defAvatar);
        View view = fragment.findViewById(R.id.slib_login_lay_body);
        view.setOnClickListener(v -> onFragmentInitClick(fragment, eventHandler, v));
    }

    public static void init(SFragment fragment, SLogin.EventHandler eventHandler) {
        init(fragment, R.drawable.img_login_head, eventHandler);
    }

    /**
     * Activity counterpart of the fragment init; the body view must already be in the activity's
     * layout.
     */
    public static void init(SActivityBase activity, int defAvatar, SLogin.EventHandler eventHandler) {
        if (activity == null) return;
        SUserAcc.setDefAvatar(defAvatar);
        View view = activity.findViewById(R.id.slib_login_lay_body);
        view.setOnClickListener(v -> onActivityInitClick(activity, eventHandler, v));
    }

    public static void init(SActivityBase activity, SLogin.EventHandler eventHandler) {
        init(activity, R.drawable.img_login_head, eventHandler);
    }

    /**
     * With a stored account the callback runs immediately on the caller's thread; otherwise the
     * login activity is opened and its result is routed through onVerifyResult.
     */
    public static void verify(SActivityBase activity, SLogin.VerifyCallback verifyCallback) {
        if (activity == null) return;
        SUserAcc userAcc = new SUserAcc();
        userAcc.load();
        if (userAcc.isEmpty()) {
            Intent intent = new Intent(activity, SLoginActivity.class);
            activity.startActivityForResult(intent,
                    (resultCode, data) -> onVerifyResult(verifyCallback, resultCode, data));
        } else {
            if (verifyCallback != null) verifyCallback.verified(true, userAcc.isVip());
        }
    }

    public interface CheckAnonymousCallback {
        void done(int err, String message);
    }

    /**
     * A request is posted only when no account is stored, sending the app's group id as "gid" and
     * its package name as "pkg". With an account, done(0, null) is called at once.
     */
    public static void checkAnonymous(final SActivityBase activity, final CheckAnonymousCallback callback) {
        if (activity == null) return;
        SUserAcc userAcc = new SUserAcc();
        userAcc.load();
        if (userAcc.isEmpty()) {
            HashMap<String, String> postData = new HashMap<>();
            String groupId = SAppInfo.getGroupId(activity);
            postData.put("gid", groupId);
            String pkg = activity.getApplicationInfo().packageName;
            postData.put("pkg", pkg);
            activity.httpApi.post("shop/ano", postData, new SHttpApi.Callback() {
                @Override
                public Class<?> getParseClass() {
                    return ApiAnoResp.class;
                }

                // Stores the anonymous id and token only when a response object arrives, but
                // reports success (0, null) either way.
                @Override
                public void onDone(SHttpApi.Resp resp) {
                    log("onDone resp ");
                    if (resp != null) {
                        ApiAnoResp anoResp = (ApiAnoResp) resp;
                        SPayController.getInstance().setAno(anoResp.body.id, anoResp.body.token);
                    }
                    if (callback != null) callback.done(0, null);
                }

                // Passes the HTTP layer's error code and message straight to the callback; nothing
                // is stored.
                @Override
                public void onError(int err, String message) {
                    log("onError err " + err + " " + message);
                    if (callback != null) callback.done(err, message);
                }
            });
        } else {
            if (callback != null) callback.done(0, null);
        }
    }
}
