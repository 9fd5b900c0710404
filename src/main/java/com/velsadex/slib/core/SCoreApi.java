package com.velsadex.slib.core;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.info.SUserAssets;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SEncryption;
import com.velsadex.slib.utils.SHttpApi;

import java.util.HashMap;

/**
 * Client of the app's own server for the server flags, the account check-in (membership assets
 * and synced params), the promoted app and the report of a watched rewarded ad. It posts through
 * SHttpApi once enable() has given it the API prefix; replies are {code, error, body}.
 *
 * Membership assets come in the reply's "ext" together with the request's "timestamp" echoed
 * back; see checkExt.
 */
public class SCoreApi {
    private static final String TAG = "SCoreApi";
    private static final boolean DEBUG = false;

    /** Form: gid, pkg, lang. Body: {flags: String, privacy: int (privacy policy timestamp)}. */
    public static final String API_FLAGS = "core/flags";
    /** Form: gid, pkg, lang, id, token, timestamp. Body: {ext, timestamp, params}. */
    public static final String API_CHECK_IN = "core/checkin";
    /** Form: gid, pkg, lang. Body: {id, pkg, name, logo, brief, score, promotion}. */
    public static final String API_PMT = "core/pmt";
    /** Form: gid, pkg, lang, id, token, timestamp. Body: as API_CHECK_IN. */
    public static final String API_REWARDED = "core/rewarded";

    public interface EventHandler {
        void onComplete(int code, String msg);
    }

    public static class ApiFlags extends SHttpApi.Resp {
        public static class _flags {
            public String flags;
            public int privacy;
        }
        public _flags body;

        private ApiFlags() {}
    }

    public static class ApiAccExt extends SHttpApi.Resp {
        public static class _accExt {
            public String ext;
            public int timestamp;
            public String params;
        }
        public _accExt body;

        private ApiAccExt() {}
    }

    public static class ApiPmt extends SHttpApi.Resp {
        public static class _pmt {
            public int id;
            public String pkg;
            public String name;
            public String logo;
            public String brief;
            public int score;
            public String promotion;
        }
        public _pmt body;

        private ApiPmt() {}
    }

    private static SCoreApi sInstance;

    private SHttpApi mHttpApi;
    private String mPrefix;
    private Context mContext;

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    public static SCoreApi getInstance() {
        if (sInstance == null) sInstance = new SCoreApi();
        return sInstance;
    }

    private SCoreApi() {}

    /**
     * Points the client at the server under prefix. Called by every activity on create; the
     * client is rebuilt only when the prefix changes.
     */
    public void enable(String prefix, SActivityBase activity) {
        if (activity == null || prefix == null) return;
        mContext = activity.getApplicationContext();
        if (mHttpApi == null || !prefix.equals(mPrefix)) {
            mPrefix = prefix;
            mHttpApi = new SHttpApi(prefix);
        }
    }

    private HashMap<String, String> commonParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("gid", SAppInfo.getGroupId(mContext));
        params.put("pkg", mContext.getPackageName());
        params.put("lang", SAppInfo.getLang());
        return params;
    }

    private static void complete(EventHandler handler, int code, String msg) {
        if (handler != null) handler.onComplete(code, msg != null ? msg : "");
    }

    /**
     * Stores the server flags (ad control) and the server's privacy policy timestamp.
     */
    public void queryServerFlags() {
        if (mHttpApi == null) return;
        mHttpApi.post(API_FLAGS, commonParams(), new SHttpApi.Callback() {
            @Override
            public Class<?> getParseClass() {
                return ApiFlags.class;
            }

            @Override
            public void onDone(SHttpApi.Resp resp) {
                ApiFlags rp = (ApiFlags) resp;
                if (rp.body == null) return;
                SConfigsBase.setServerFlags(rp.body.flags != null ? rp.body.flags : "");
                SConfigsBase.setServerPrivacyTimestamp(rp.body.privacy);
            }

            @Override
            public void onError(int errCode, String error) {
                log("queryServerFlags onError " + errCode + " " + error);
            }
        });
    }

    public void accountCheckIn(SActivityBase activity) {
        accountCheckIn(activity, null);
    }

    /**
     * Refreshes the signed-in account's membership assets and hands its synced params to the
     * activity. Without an account it completes at once with ERR_ACCESS_DENIED.
     */
    public void accountCheckIn(final SActivityBase activity, final EventHandler handler) {
        postAccExt(API_CHECK_IN, activity, handler);
    }

    /**
     * Reports a watched rewarded ad; the server answers with the account's assets, which then
     * hold the temporary membership it granted.
     */
    public void reportWatchedRewardedAd(final SActivityBase activity, final EventHandler handler) {
        postAccExt(API_REWARDED, activity, handler);
    }

    private void postAccExt(final String api, final SActivityBase activity, final EventHandler handler) {
        final SUserAcc userAcc = new SUserAcc();
        userAcc.load();
        if (mHttpApi == null || activity == null || userAcc.isEmpty()) {
            complete(handler, SHttpApi.ERR_ACCESS_DENIED, "");
            return;
        }
        HashMap<String, String> params = commonParams();
        params.put("id", "" + userAcc.id);
        params.put("token", userAcc.token);
        int timestamp = SDateTime.getEpochTime();
        SConfigsBase.setAccountCkinTimestamp(timestamp);
        params.put("timestamp", "" + timestamp);
        mHttpApi.post(api, params, new SHttpApi.Callback() {
            @Override
            public Class<?> getParseClass() {
                return ApiAccExt.class;
            }

            @Override
            public void onDone(SHttpApi.Resp resp) {
                ApiAccExt rp = (ApiAccExt) resp;
                if (rp.body == null) {
                    complete(handler, SHttpApi.ERR_RESPONSE_PARSE_ERROR, "");
                    return;
                }
                String myTimestamp = "" + SConfigsBase.getAccountCkinTimestamp();
                checkExt(activity, rp.body.ext, rp.body.timestamp, myTimestamp);
                activity.onAccParamsUpd(rp.body.params);
                complete(handler, 0, "");
            }

            @Override
            public void onError(int errCode, String error) {
                log(api + " onError " + errCode + " " + error);
                if (errCode == SHttpApi.ERR_ACCESS_DENIED) {
                    userAcc.clear();
                    userAcc.save();
                }
                complete(handler, errCode, error);
            }
        });
    }

    /**
     * Fetches the promoted app into SConfigsBase (read back by SPmtInfo.load). An empty body
     * clears it.
     */
    public void fetchPmt(final EventHandler handler) {
        if (mHttpApi == null) {
            complete(handler, SHttpApi.ERR_UNKNOWN_ERROR, "");
            return;
        }
        mHttpApi.post(API_PMT, commonParams(), new SHttpApi.Callback() {
            @Override
            public Class<?> getParseClass() {
                return ApiPmt.class;
            }

            @Override
            public void onDone(SHttpApi.Resp resp) {
                ApiPmt._pmt pmt = ((ApiPmt) resp).body;
                if (pmt == null) pmt = new ApiPmt._pmt();
                SConfigsBase.setPmtId(pmt.id);
                SConfigsBase.setPmtPkg(pmt.pkg != null ? pmt.pkg : "");
                SConfigsBase.setPmtName(pmt.name != null ? pmt.name : "");
                SConfigsBase.setPmtLogo(pmt.logo != null ? pmt.logo : "");
                SConfigsBase.setPmtBrief(pmt.brief != null ? pmt.brief : "");
                SConfigsBase.setPmtScore(pmt.score);
                SConfigsBase.setPmtPromotion(pmt.promotion != null ? pmt.promotion : "");
                complete(handler, 0, "");
            }

            @Override
            public void onError(int errCode, String error) {
                complete(handler, errCode, error);
            }
        });
    }

    /**
     * Applies the membership assets of an account reply. The reply must echo this client's own
     * request timestamp (myTimestamp, as sent), and ext must be the assets JSON array encrypted
     * with SEncryption (AES-GCM, Base64) under the key md5(APP_SECRET + myTimestamp). Only then
     * are the assets stored; a reply that fails the check leaves the account without assets
     * ("[]"), so a stale or forged reply grants nothing.
     */
    public static void checkExt(SActivityBase activity, String ext, int timestamp, String myTimestamp) {
        String assets = "[]";
        if (activity != null && ext != null && !ext.isEmpty() && timestamp > 0
                && myTimestamp != null && myTimestamp.equals("" + timestamp)) {
            String key = SEncryption.md5(SAppInfo.getAppSecret(activity) + myTimestamp);
            String json = SEncryption.decryptBase64(ext, key);
            if (json != null) {
                try {
                    if (new Gson().fromJson(json, SUserAssets.Asset[].class) != null) assets = json;
                } catch (Exception e) {
                    log("Exception: " + e.getMessage());
                }
            }
        }
        SUserAcc.setUserAccAssetsJson(assets);
    }
}
