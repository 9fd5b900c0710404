/*
 * Sends an encrypted usage report to an HTTP endpoint on start and destroy events, and stores the
 * device id that the server returns. One instance is built from the first activity passed to
 * getInstance, and it reads the app identifiers once. sendReport serializes a DeviceInfo to JSON
 * and encrypts it with the qcode key. It posts the result with account credentials when a user is
 * logged in. A two-minute cooldown drops further reports, and the reply is decrypted with the same
 * key and parsed as an integer device id.
 */
package com.velsadex.slib.platform;

import android.util.Log;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.android.SBuild;
import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.utils.SEncryption;
import com.velsadex.slib.utils.SHttpApi;

import com.google.gson.Gson;

import java.util.HashMap;

public class SQAnalyse {
    private final static String TAG = "SQAnalyse";
    private final static boolean DEBUG = false;

    /**
     * 2 * 60 * 1000 = 120000 ms, which is two minutes.
     */
    private static final int COOL_DOWN_TIMEOUT = 2 * 60 * 1000;

    private static SQAnalyse sInstance;

    private final String mPkg;
    private final String mGid;
    private final SHttpApi mHttpApi;
    private String mQcode;
    private final String mChannel;
    private final int mBn;
    private final String mVer;
    /**
     * Set when a report is sent and cleared by a delayed callback. For example, onStart followed
     * by onDestroy 30 seconds later sends only the onStart report.
     */
    private boolean mCoolingDown;

    public static class ApiQanalyseRpt extends SHttpApi.Resp {
        public static class _rptRes {
            public String res;
        }
        public _rptRes body;

        private ApiQanalyseRpt() {
        }
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.e(TAG, msg);
        }
    }

    public void onStart() {
        sendReport("onStart");
    }

    public void onDestroy() {
        sendReport("onDestroy");
    }

    /**
     * Later calls return the same instance and ignore their activity argument.
     */
    public static SQAnalyse getInstance(SActivityBase activity) {
        if (sInstance == null) {
            sInstance = new SQAnalyse(activity);
        }
        return sInstance;
    }

    private SQAnalyse(SActivityBase activity) {
        String urlPrefix = SAppInfo.getApiUrlPrefix(activity);
        mHttpApi = new SHttpApi(urlPrefix);
        mQcode = SAppInfo.getQcode(activity);
        mGid = SAppInfo.getGroupId(activity);
        mPkg = activity.getApplicationInfo().packageName;
        mChannel = SAppInfo.getChannel(activity);
        mBn = SAppInfo.getBuildNumber(activity);
        mVer = SAppInfo.getVer(activity);
        mCoolingDown = false;
    }

    private void coolDownTimeOut() {
        mCoolingDown = false;
    }

    private void sendReport(String type) {
        if (mCoolingDown) {
            return;
        }
        // The cooldown starts before the post, so a failed request still blocks reports for two
        // minutes.
        mCoolingDown = true;

        new SHandler().postDelayed(this::coolDownTimeOut, COOL_DOWN_TIMEOUT);

        SUserAcc userInfo = new SUserAcc();
        userInfo.load();

        HashMap<String, String> params = new HashMap<>();
        // Credentials are added only for a positive id with a non-empty token; otherwise the
        // report goes without them.
        if (userInfo.id > 0 && userInfo.token != null && !userInfo.token.isEmpty()) {
            params.put("id", userInfo.id + "");
            params.put("token", userInfo.token);
        }
        params.put("gid", mGid);
        params.put("pkg", mPkg);

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.channel = mChannel;
        deviceInfo.bn = mBn;
        deviceInfo.ver = mVer;
        deviceInfo.type = type;

        // The JSON includes devid, which holds the id stored from an earlier reply.
        String str = deviceInfo.encode();
        log("str: " + str);

        String report = SEncryption.encryptBase64(str, mQcode);
        log("report: " + report);
        if (report != null) {
            log("report: " + report.length());
        }
        params.put("report", report);
        params.put("cip", "g");

        mHttpApi.post("qanalyse/rpt", params, new SHttpApi.Callback() {
            @Override
            public Class<?> getParseClass() {
                return ApiQanalyseRpt.class;
            }

            @Override
            public void onDone(SHttpApi.Resp resAny) {
                if (!(resAny instanceof ApiQanalyseRpt)) {
                    return;
                }
                ApiQanalyseRpt res = (ApiQanalyseRpt) resAny;

                // A reply without res ends the callback without changing anything.
                if (res.body.res == null) {
                    return;
                }

                log("onDone res " + res.body.res);

                // decrypt
                String str = SEncryption.decryptBase64(res.body.res, mQcode);
                if (str == null) {
                    return;
                }

                log("onDone dev " + str);

                int id;
                try {
                    // Text that is not numeric is caught, and the stored device id stays
                    // unchanged.
                    id = Integer.parseInt(str);
                    log("onDone id " + id);
                    SConfigsBase.setDeviceId(id);
                } catch (Exception e) {
                    log("Exception: " + e.getMessage());
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                log("onError err " + errCode + " " + errMsg);
            }
        });
    }

    public static class DeviceInfo {
        public int devid;
        public String model;
        public String os;
        public int osver;
        public String osdetail;
        public String lang;
        public String channel;
        public int bn;
        public String ver;
        public String log;
        public String type;
        /**
         * The constructor fills the platform fields, and sendReport sets channel, bn, ver and type
         * afterwards.
         */
        private DeviceInfo() {
            devid = SConfigsBase.getDeviceId();
            model = SAppInfo.getBrandId();
            os = "android";
            osver = SBuild.num();
            osdetail = "Android" + SBuild.num();
            lang = SAppInfo.getLang();
        }

        /**
         * Returns a newly parsed object and leaves this instance's fields untouched.
         */
        public DeviceInfo decode(String str) {
            return new Gson().fromJson(str, DeviceInfo.class);
        }
        public String encode() {
            return new Gson().toJson(this);
        }
    }
}
