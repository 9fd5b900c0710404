/*
 * Wraps the account server's HTTP endpoints for registration, email/password login, third-party
 * sign-in, logout, profile edits, email verification, avatar upload and account cancellation. Each
 * public method builds a string map and posts it through the activity's httpApi with an anonymous
 * callback. The map usually carries the group id and package name, plus the stored id and token
 * when the call acts on a signed-in account. Callbacks parse the reply into one of the nested Resp
 * subclasses, write account changes through SUserAcc and forward results to the caller's
 * EventHandler. Login-style calls store an epoch timestamp in SConfigsBase before posting and read
 * it back when the reply arrives, to hand to SCoreApi.checkExt.
 */
package com.velsadex.slib.login;

import android.util.Log;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.core.SCoreApi;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.opensdk.SGoogle;
import com.velsadex.slib.opensdk.SWechat;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SEncryption;
import com.velsadex.slib.utils.SHttpApi;
import com.velsadex.slib.utils.SText;
import com.velsadex.slib.widget.STipTextView;

import java.io.File;
import java.util.HashMap;

/**
 * Stateless helper: every member is static except the empty public constructor, so no state is
 * shared between calls apart from what SConfigsBase and SUserAcc hold.
 */
class SLoginApi {
    private static final boolean DEBUG = false;
    private static final String TAG = "SLoginApi";

    public SLoginApi() {}

    /**
     * Reply shape for login, signIn and users/getInfo; body is the full account record that those
     * callbacks save.
     */
    public static class ApiUserAccInfo extends SHttpApi.Resp {
        public SUserAcc body;

        private ApiUserAccInfo() {}
    }

    /**
     * Reply to users/avatar; uploadAvatar compares body.id with the current user before it accepts
     * body.url.
     */
    public static class ApiAvatarInfo extends SHttpApi.Resp {
        public static class _avatarInfo {
            public long id; //target user id
            public String url; //the URL of the avatar
        }
        public _avatarInfo body;

        private ApiAvatarInfo() {}
    }

    /**
     * Reply to products/cmd; body.result is compared against an MD5 digest computed locally in
     * productCmd.
     */
    public static class ApiCmdInfo extends SHttpApi.Resp {
        public static class _cmdInfo {
            public String result;
        }
        public _cmdInfo body;

        private ApiCmdInfo() {}
    }

    /**
     * Caller-facing result callback. onDone's argument differs per call: null for most calls, the
     * account's params string after login and signIn, and an error text that is empty on success
     * after uploadAvatar. signIn's onError receives the sent values instead of the server message.
     */
    public interface EventHandler {
        void onDone(String params);
        void onError(int err, String msg);
    }

    /**
     * Writes at error level only when DEBUG is true; with DEBUG false every call is a no-op.
     */
    private static void log(String text) {
        if (DEBUG) {
            Log.e(TAG, text);
        }
    }

    /**
     * Deletes path only when it names an existing regular file; null paths, directories and
     * missing files are skipped, and any exception is logged rather than thrown, so callbacks can
     * call it unconditionally.
     */
    private static void clearUpFile(String path) {
        try {
            if (path != null) {
                File file = new File(path);
                if (file.isFile() && file.exists()) {
                    log("Result: " + file.delete());
                }
            }
        } catch (Exception e) {
            log("Exception: " + e);
        }
    }

    /**
     * The user name sent is derived from the email by SText.getNameFromEmailAddr. getParseClass
     * returns null, so the reply body is not parsed and success is reported to the handler as
     * onDone(null).
     */
    public static void register(final SActivityBase activity, String email, String passwd,
                                final String vcode, final EventHandler handler) {
        HashMap<String, String> params = new HashMap<>();
        params.put("gid", SAppInfo.getGroupId(activity));
        params.put("uname", SText.getNameFromEmailAddr(email));
        params.put("email", email);
        params.put("pwd", passwd);
        params.put("vcode", vcode);
        params.put("pkg", activity.getApplicationInfo().packageName);
        activity.httpApi.post("groups/register", params, new SHttpApi.Callback() {
            @Override
            public Class<?> getParseClass() { return null; }

            @Override
            public void onDone(SHttpApi.Resp resp) {
                log("onDone resp ");
                if (handler != null) {
                    handler.onDone(null);
                }
            }

            @Override
            public void onError(int err, String msg) {
                log("onError err " + err + " " + msg);
                if (handler != null) {
                    handler.onError(err, msg);
                }
            }
        });
    }

    /**
     * Same flow as register, but it posts to users/passwd and sends no user name; the vcode
     * travels alongside the new password.
     */
    public static void setPassword(final SActivityBase activity, String email, String passwd,
                                   final String vcode, final EventHandler handler) {
        HashMap<String, String> params = new HashMap<>();
        params.put("gid", SAppInfo.getGroupId(activity));
        params.put("email", email);
        params.put("pwd", passwd);
        params.put("vcode", vcode);
        params.put("pkg", activity.getApplicationInfo().packageName);
        activity.httpApi.post("users/passwd", params, new SHttpApi.Callback() {
            @Override
            public Class<?> getParseClass() { return null; }

            @Override
            public void onDone(SHttpApi.Resp resp) {
                log("onDone resp ");
                if (handler != null) {
                    handler.onDone(null);
                }
            }

            @Override
            public void onError(int err, String msg) {
                log("onError err " + err + " " + msg);
                if (handler != null) {
                    handler.onError(err, msg);
                }
            }
        });
    }

    public static void login(final SActivityBase activity, String email, String passwd,
                             final EventHandler handler) {
        log("email " + email);
        log("passwd ***");
        HashMap<String, String> params = new HashMap<>();
        params.put("gid", SAppInfo.getGroupId(activity));
        params.put("email", email);
        params.put("pwd", passwd);
        params.put("pkg", activity.getApplicationInfo().packageName);
        // The timestamp is stored before posting so the callback can read it back from
        // SConfigsBase; the same value is also sent with the request.
        int timestamp = SDateTime.getEpochTime();
        SConfigsBase.setAccountLoginTimestamp(timestamp);
        params.put("timestamp", "" + timestamp);
        log("groups/login");
        activity.httpApi.post("groups/login", params, new SHttpApi.Callback() {
            @Override
            public Class<?> getParseClass() { return ApiUserAccInfo.class; }

            @Override
            public void onDone(SHttpApi.Resp resp) {
                log("onDone resp ");
                // A null reply skips everything, so the handler gets neither onDone nor onError.
                if (resp != null) {
                    ApiUserAccInfo userInfo = (ApiUserAccInfo) resp;
                    log("userInfo.id " + userInfo.body.id);
                    // The body is saved before checkExt runs; ext and timestamp are then nulled
                    // and zeroed on the in-memory body only after checkExt has consumed them.
                    userInfo.body.save();
                    // Read back from SConfigsBase rather than taken from the captured local, so if
                    // another login-style call stored a newer timestamp in the meantime, that
                    // newer value is what checkExt receives.
                    String myTimestamp = "" + SConfigsBase.getAccountLoginTimestamp();
                    SCoreApi.checkExt(activity, userInfo.body.ext, userInfo.body.timestamp, myTimestamp);
                    userInfo.body.ext = null;
                    userInfo.body.timestamp = 0;
                    if (handler != null) {
                        handler.onDone(userInfo.body.params);
                    }
                }
            }

            @Override
            public void onError(int err, String msg) {
                log("onError err " + err + " " + msg);
                if (handler != null) {
                    handler.onError(err, msg);
                }
            }
        });
    }

    /**
     * Loads the stored account and signs out of the matching third-party SDK ("wx" or "gg"; any
     * other type skips this step), then notifies the server and wipes the local account. type must
     * be non-null, since switching on a null String throws NullPointerException.
     */
    public static void logout(final SActivityBase activity) {
        SUserAcc userAcc = new SUserAcc();
        userAcc.load();
        switch (userAcc.type) {
            case "wx":
                SWechat.getInstance().logout();
                break;
            case "gg":
                SGoogle.logout(activity);
                break;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("gid", SAppInfo.getGroupId(activity));
        params.put("id", "" + userAcc.id);
        params.put("token", userAcc.token);
        params.put("pkg", activity.getApplicationInfo().packageName);
        // Posted with a null callback, so the server's answer is ignored; the local account is
        // cleared and saved right after posting, whatever the server replies.
        activity.httpApi.post("groups/logout", params, null);
        userAcc.clear();
        userAcc.save();
    }

    /**
     * Third-party sign-in: sends siid, sitoken and type plus optional profile fields, and on
     * success saves the account and calls checkExt the same way login does.
     */
    public static void signIn(final SActivityBase activity, SUserAcc userAcc, final EventHandler handler) {
        HashMap<String, String> params = new HashMap<>();
        params.put("gid", SAppInfo.getGroupId(activity));
        String sep = ",";
        // comma-separated copy of the sent values, handed back on error
        String paramsStr = SAppInfo.getGroupId(activity) + sep;
        params.put("siid", userAcc.siid);
        paramsStr += userAcc.siid + sep;
        params.put("sitoken", userAcc.sitoken);
        paramsStr += userAcc.sitoken + sep;
        params.put("type", userAcc.type);
        paramsStr += userAcc.type + sep;
        params.put("pkg", activity.getApplicationInfo().packageName);
        paramsStr += activity.getApplicationInfo().packageName + sep;
        // Optional fields are sent only when non-empty (gender only when above zero), and these
        // strings must be non-null because isEmpty() is called on them. Skipped fields also drop
        // out of paramsStr, so positions shift: with an empty siname and a siavatar of "a", the
        // sixth entry is "a". Every value is followed by a comma, so the string always ends with
        // one.
        if (!userAcc.siname.isEmpty()) {
            params.put("uname", userAcc.siname);
            paramsStr += userAcc.siname + sep;
        }
        if (!userAcc.siavatar.isEmpty()) {
            params.put("avatar", userAcc.siavatar);
            paramsStr += userAcc.siavatar + sep;
        }
        if (userAcc.sigender > 0) {
            params.put("gender", "" + userAcc.sigender);
            paramsStr += userAcc.sigender + sep;
        }
        if (!userAcc.email.isEmpty()) {
            params.put("email", userAcc.email);
            paramsStr += userAcc.email + sep;
        }

        // The timestamp is sent but not appended to paramsStr.
        int timestamp = SDateTime.getEpochTime();
        SConfigsBase.setAccountLoginTimestamp(timestamp);
        params.put("timestamp", "" + timestamp);
        log("groups/signin");
        // Copied into a separate local because paramsStr is reassigned above and so cannot be
        // captured by the anonymous callback.
        String finalParamsStr = paramsStr;
        activity.httpApi.post("groups/signin", params, new SHttpApi.Callback() {
            @Override
            public Class<?> getParseClass() { return ApiUserAccInfo.class; }

            @Override
            public void onDone(SHttpApi.Resp resp) {
                log("onDone resp ");
                if (resp != null) {
                    ApiUserAccInfo userInfo = (ApiUserAccInfo) resp;
                    log("userInfo.id " + userInfo.body.id);
                    log("userInfo.avatar " + userInfo.body.avatar);
                    userInfo.body.save();
                    String myTimestamp = "" + SConfigsBase.getAccountLoginTimestamp();
                    SCoreApi.checkExt(activity, userInfo.body.ext, userInfo.body.timestamp, myTimestamp);
                    userInfo.body.ext = null;
                    userInfo.body.timestamp = 0;
                    if (handler != null) {
                        handler.onDone(userInfo.body.params);
                    }
                }
            }

            @Override
            public void onError(int err, String msg) {
                log("onError err " + err + " " + msg);
                if (handler != null) {
                    // The caller receives the comma-joined sent values in place of msg; err is
                    // passed through unchanged.
                    handler.onError(err, finalParamsStr);
                }
            }
        });
    }

    /**
     * Like logout, but it uses the caller's account object instead of loading one, also sends
     * siid, sitoken and type, and finishes the activity after clearing. The same non-null type
     * rule applies.
     */
    public static void signOut(final SActivityBase activity, SUserAcc userAcc) {
        switch (userAcc.type) {
            case "wx":
                SWechat.getInstance().logout();
                break;
            case "gg":
                SGoogle.logout(activity);
                break;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("id", "" + userAcc.id);
        params.put("token", userAcc.token);
        params.put("gid", SAppInfo.getGroupId(activity));
        params.put("siid", userAcc.siid);
        params.put("sitoken", userAcc.sitoken);
        params.put("type", userAcc.type);
        params.put("pkg", activity.getApplicationInfo().packageName);
        activity.httpApi.post("groups/signout", params, null);
        userAcc.clear();
        userAcc.save();
        activity.finish();
    }

    /**
     * Pushes the editable profile fields, with gender and birthday sent as decimal strings.
     * Success is only logged. On ERR_ACCESS_DENIED the passed account is cleared and saved and the
     * activity finishes; other errors are only logged. No handler is taken, so callers get no
     * completion signal.
     */
    public static void setUserInfo(final SActivityBase activity, final SUserAcc userAcc) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", "" + userAcc.id);
        params.put("token", userAcc.token);
        params.put("gid", SAppInfo.getGroupId(activity));
        params.put("pkg", activity.getApplicationInfo().packageName);

        params.put("uname", userAcc.uname);
        params.put("gender", "" + userAcc.gender);
        params.put("birthday", "" + userAcc.birthday);
        params.put("signature", userAcc.signature);
        activity.httpApi.post("users/setInfo", params, new SHttpApi.Callback() {
            @Override
            public Class<?> getParseClass() { return null; }

            @Override
            public void onDone(SHttpApi.Resp resp) {
                log("onDone resp ");
            }

            @Override
            public void onError(int err, String msg) {
                log("onError err " + err + " " + msg);
                if (err == SHttpApi.ERR_ACCESS_DENIED) {
                    userAcc.clear();
                    userAcc.save();
                    activity.finish();
                }
            }
        });
    }

    /**
     * err is passed to getString, so it must be a string resource id, for example one returned by
     * getErrorMsgRes.
     */
    public static void showError(final SActivityBase activity, final STipTextView tipView, int err, String msg) {
        tipView.setText(activity.getString(err));
        tipView.show(1, 2000);
    }

    /**
     * Delegates the mapping from an error code to a message resource to SHttpApi.
     */
    public static int getErrorMsgRes(int err) {
        return SHttpApi.getErrorMsgRes(err);
    }

    /**
     * for_login is sent as the text "true" or "false"; unlike most calls here, no package name is
     * sent.
     */
    public static void getVcode(final SActivityBase activity, String email, boolean forLogin,
                                final EventHandler handler) {
        HashMap<String, String> params = new HashMap<>();
        params.put("gid", SAppInfo.getGroupId(activity));
        params.put("email", email);
        params.put("for_login", "" + forLogin);
        activity.httpApi.post("verifyCodes/get", params, new SHttpApi.Callback() {
            @Override
            public Class<?> getParseClass() { return null; }

            @Override
            public void onDone(SHttpApi.Resp resp) {
                log("onDone resp ");

                if (handler != null) {
                    handler.onDone(null);
                }
            }

            @Override
            public void onError(int err, String msg) {
                log("onError err " + err + " " + msg);
                if (handler != null) {
                    handler.onError(err, msg);
                }
            }
        });
    }

    /**
     * Refreshes the account from users/getInfo, storing a fresh timestamp first as login does so
     * the callback can pass it to checkExt.
     */
    public static void updateUserInfo(final SActivityBase activity, final SUserAcc userAcc,
                                      final EventHandler handler) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", "" + userAcc.id);
        params.put("token", userAcc.token);
        params.put("gid", SAppInfo.getGroupId(activity));
        params.put("pkg", activity.getApplicationInfo().packageName);
        int timestamp = SDateTime.getEpochTime();
        SConfigsBase.setAccountLoginTimestamp(timestamp);
        params.put("timestamp", "" + timestamp);
        activity.httpApi.post("users/getInfo", params, new SHttpApi.Callback() {
            @Override
            public Class<?> getParseClass() { return ApiUserAccInfo.class; }

            @Override
            public void onDone(SHttpApi.Resp resp) {
                log("updateUserInfo onDone resp ");
                ApiUserAccInfo userInfo = ((ApiUserAccInfo) resp);
                //keep token
                userInfo.body.token = userAcc.token;
                // save() has to run before userAcc.load() at the end of this callback, which
                // reloads the caller's object.
                userInfo.body.save();
                String myTimestamp = "" + SConfigsBase.getAccountLoginTimestamp();
                log("updateUserInfo onDone resp " + userInfo.body.ext);
                log("updateUserInfo onDone resp " + userInfo.body.timestamp);
                SCoreApi.checkExt(activity, userInfo.body.ext, userInfo.body.timestamp,
                        myTimestamp);
                userInfo.body.ext = null;
                userInfo.body.timestamp = 0;
                userAcc.load(); //update the current account object

                if (handler != null) {
                    handler.onDone(null);
                }
            }

            @Override
            public void onError(int err, String msg) {
                log("updateUserInfo onError err " + err + " " + msg);
                // On access denied, a freshly constructed SUserAcc is saved instead of the
                // caller's object and the activity finishes; the handler is not told in that case.
                if (err == SHttpApi.ERR_ACCESS_DENIED) {
                    SUserAcc userAcc = new SUserAcc();
                    userAcc.save();
                    activity.finish();
                }
                else if (handler != null) {
                    handler.onError(err, msg);
                }
            }
        });
    }

    /**
     * Sends the vcode with the signed-in account's id and token; error handling matches
     * updateUserInfo.
     */
    public static void verifyEmail(final SActivityBase activity, final SUserAcc userAcc,
                                   final String vcode, final EventHandler handler) {
        HashMap<String, String> params = new HashMap<>();
        params.put("gid", SAppInfo.getGroupId(activity));
        params.put("id", "" + userAcc.id);
        params.put("token", userAcc.token);
        params.put("vcode", vcode);
        params.put("pkg", activity.getApplicationInfo().packageName);
        activity.httpApi.post("users/vemail", params, new SHttpApi.Callback() {
            @Override
            public Class<?> getParseClass() { return null; }

            @Override
            public void onDone(SHttpApi.Resp resp) {
                log("onDone resp ");

                if (handler != null) {
                    handler.onDone(null);
                }
            }

            @Override
            public void onError(int err, String msg) {
                log("onError err " + err + " " + msg);
                if (err == SHttpApi.ERR_ACCESS_DENIED) {
                    SUserAcc userAcc = new SUserAcc();
                    userAcc.save();
                    activity.finish();
                }
                else if (handler != null) {
                    handler.onError(err, msg);
                }
            }
        });
    }

    /**
     * Sends the new email and its vcode with the account's id and token; the caller's
     * userAcc.email is not changed here.
     */
    public static void modifyEmail(final SActivityBase activity, final SUserAcc userAcc, final String email,
                                   final String vcode, final EventHandler handler) {
        HashMap<String, String> params = new HashMap<>();
        params.put("gid", SAppInfo.getGroupId(activity));
        params.put("id", "" + userAcc.id);
        params.put("token", userAcc.token);
        params.put("email", email);
        params.put("vcode", vcode);
        params.put("pkg", activity.getApplicationInfo().packageName);
        activity.httpApi.post("users/memail", params, new SHttpApi.Callback() {
            @Override
            public Class<?> getParseClass() { return null; }

            @Override
            public void onDone(SHttpApi.Resp resp) {
                log("onDone resp ");

                if (handler != null) {
                    handler.onDone(null);
                }
            }

            @Override
            public void onError(int err, String msg) {
                log("onError err " + err + " " + msg);
                if (err == SHttpApi.ERR_ACCESS_DENIED) {
                    SUserAcc userAcc = new SUserAcc();
                    userAcc.save();
                    activity.finish();
                }
                else if (handler != null) {
                    handler.onError(err, msg);
                }
            }
        });
    }

    /**
     * Sends the command with passwd under the key "phr". Success is accepted only if the server's
     * result equals md5(passwd + appSecret + cmd) computed locally.
     */
    public static void productCmd(final SActivityBase activity, final String email, final String vcode,
                                   final String cmd, final String passwd, final EventHandler handler) {
        HashMap<String, String> params = new HashMap<>();
        params.put("gid", SAppInfo.getGroupId(activity));
        params.put("email", email);
        params.put("vcode", vcode);
        params.put("cmd", cmd);
        params.put("phr", passwd);
        params.put("pkg", activity.getApplicationInfo().packageName);
        activity.httpApi.post("products/cmd", params, new SHttpApi.Callback() {
            @Override
            public Class<?> getParseClass() { return ApiCmdInfo.class; }

            @Override
            public void onDone(SHttpApi.Resp resp) {
                if (resp != null) {
                    ApiCmdInfo cmdInfo = (ApiCmdInfo) resp;
                    String result = cmdInfo.body.result;
                    log("onDone resp " + result);
                    String appSecret = SAppInfo.getAppSecret(activity);
                    // Concatenation order matters: the same three strings joined in a different
                    // order give a different digest, and the check fails.
                    String _result = SEncryption.md5(passwd + appSecret + cmd);
                    if (handler != null) {
                        if (_result.equals(result)) {
                            handler.onDone(null);
                        }
                        else {
                            // A mismatch is reported as error -3 with an empty message; a null
                            // reply reaches neither handler method.
                            handler.onError(-3, "");
                        }
                    }
                }
            }

            @Override
            public void onError(int err, String msg) {
                log("onError err " + err + " " + msg);
                if (handler != null) {
                    handler.onError(err, msg);
                }
            }
        });
    }

    /**
     * Posts the clipped image file at clippedAvatarPath together with the account credentials; the
     * file is deleted on both the success and the error path.
     */
    public static void uploadAvatar(final SActivityBase activity, final SUserAcc userAcc, final String clippedAvatarPath,
                                   final EventHandler handler) {
        HashMap<String, String> params = new HashMap<>();
        params.put("gid", SAppInfo.getGroupId(activity));
        params.put("id", "" + userAcc.id);
        params.put("token", userAcc.token);
        params.put("pkg", activity.getApplicationInfo().packageName);
        activity.httpApi.post("users/avatar", params, clippedAvatarPath, new SHttpApi.Callback() {
            @Override
            public Class<?> getParseClass() { return ApiAvatarInfo.class; }

            @Override
            public void onDone(SHttpApi.Resp resp) {
                String err = "";
                log("onDone resp ");
                if (resp != null) {
                    ApiAvatarInfo avatarInfo = (ApiAvatarInfo) resp;
                    log("avatarInfo.id " + avatarInfo.body.id);
                    // The new URL is kept and saved only if the reply names this account.
                    // Otherwise, or on a null reply, onDone receives "failed" instead of an empty
                    // string, so callers must check that string rather than treat onDone as
                    // success.
                    if (avatarInfo.body.id == userAcc.id) {
                        userAcc.avatar = avatarInfo.body.url;
                        userAcc.save();
                    }
                    else {
                        err = "failed";
                    }
                }
                else {
                    err = "failed";
                }
                // The file is deleted before the handler runs, so the handler cannot expect it to
                // still exist.
                clearUpFile(clippedAvatarPath); //clear up the file

                if (handler != null) {
                    handler.onDone(err);
                }
            }

            @Override
            public void onError(int err, String msg) {
                log("onError err " + err + " " + msg);
                clearUpFile(clippedAvatarPath); //clear up the file
                // On access denied, a new SUserAcc is saved and the activity finishes without the
                // handler being notified; other errors go to the handler.
                if (err == SHttpApi.ERR_ACCESS_DENIED) {
                    SUserAcc userAcc = new SUserAcc();
                    userAcc.save();
                    activity.finish();
                }
                else if (handler != null) {
                    handler.onError(err, msg);
                }
            }
        });
    }

    /**
     * Sends the vcode to cancel the account. On success the caller's userAcc is cleared and saved
     * before the handler's onDone; error handling matches updateUserInfo.
     */
    public static void cancellation(final SActivityBase activity, final SUserAcc userAcc, final String vcode,
                                    final EventHandler handler) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", "" + userAcc.id);
        params.put("token", userAcc.token);
        params.put("gid", SAppInfo.getGroupId(activity));
        params.put("pkg", activity.getApplicationInfo().packageName);
        params.put("vcode", vcode);
        activity.httpApi.post("users/cancellation", params, new SHttpApi.Callback() {
            @Override
            public Class<?> getParseClass() { return null; }

            @Override
            public void onDone(SHttpApi.Resp resp) {
                log("onDone resp ");
                userAcc.clear();
                userAcc.save();
                if (handler != null) {
                    handler.onDone(null);
                }
            }

            @Override
            public void onError(int err, String msg) {
                log("onError err " + err + " " + msg);
                if (err == SHttpApi.ERR_ACCESS_DENIED) {
                    SUserAcc userAcc = new SUserAcc();
                    userAcc.save();
                    activity.finish();
                }
                else if (handler != null) {
                    handler.onError(err, msg);
                }
            }
        });
    }
}
