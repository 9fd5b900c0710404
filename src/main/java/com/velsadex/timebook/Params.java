/*
 * Keeps the user's notification and synchronization settings in step with the server. Local
 * settings come from Configs. upload stamps them with the current time and app version and posts
 * them as JSON for a logged-in account. Settings that come back from the cloud are parsed by the
 * JSON constructor. save stores them only if they are newer than the last sync timestamp in
 * Configs. accParamsUpdated chooses between pushing the local settings and applying the cloud
 * ones.
 */
package com.velsadex.timebook;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SHttpApi;

import java.util.HashMap;

class Params {
    private static final String TAG = "Params";
    private static final boolean DEBUG = false;

    int timestamp;
    String version;
    boolean isNotificationOn;
    int synchronization;

    Params() {
    }

    /**
     * If parsing throws, or returns null so that copy throws, the error is only logged. timestamp
     * then stays 0 and isEmpty reports true.
     */
    Params(String json) {
        try {
            Gson gson = new Gson();
            Params params = gson.fromJson(json, Params.class);
            copy(params);
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }
    }

    void copy(Params params) {
        timestamp = params.timestamp;
        version = params.version;
        isNotificationOn = params.isNotificationOn;
        synchronization = params.synchronization;
    }

    /**
     * A timestamp of 0 or less marks missing or unparsed settings.
     */
    boolean isEmpty() {
        return this.timestamp <= 0;
    }

    static void setVersion(SActivityBase activity) {
        Configs.setParamsLastSyncVersion(SAppInfo.getVer(activity));
    }

    private static void log(String text) {
        if (BuildConfig.DEBUG && DEBUG) {
            Log.d(TAG, text);
        }
    }

    static void upload(Context context) {
        if (context == null) {
            return;
        }

        SUserAcc acc = new SUserAcc();
        acc.load();
        // Uploads only for a stored account with a positive id and a non-empty token. Otherwise
        // nothing happens.
        if (acc.id > 0 && acc.token != null && !acc.token.isEmpty()) {
            Gson gson = new Gson();
            HashMap<String, String> map = new HashMap<>();
            map.put("id", "" + acc.id);
            map.put("token", acc.token);
            map.put("gid", SAppInfo.getGroupId(context));
            map.put("pkg", context.getApplicationInfo().packageName);
            Params params = new Params();
            // Only the notification and sync settings are read from Configs. The timestamp and
            // version are set to now just below.
            params.load();
            params.timestamp = SDateTime.getEpochTime();
            params.version = SAppInfo.getVer(context);
            // The upload time is recorded locally before the request is sent. A later save of
            // cloud settings with the same or an older timestamp is then ignored.
            Configs.setParamsLastSyncTimestamp(params.timestamp);
            map.put("params", gson.toJson(params));

            String apiPrefix = SAppInfo.getApiUrlPrefix(context);
            log("apiPrefix: " + apiPrefix);
            SHttpApi api = new SHttpApi(apiPrefix);
            api.post("groups/setparams", map, new SHttpApi.Callback() {
                @Override
                public Class<?> getParseClass() {
                    // Null is returned, so no response class is given for parsing.
                    return null;
                }

                @Override
                public void onDone(SHttpApi.Resp resp) {
                    log("onDone resp ");
                }

                @Override
                public void onError(int err, String msg) {
                    log("onError err " + err + " " + msg);
                    // token expired: reset the stored account
                    if (err == 100007) {
                        SUserAcc acc = new SUserAcc();
                        acc.save();
                    }
                }
            });
        }
    }

    void load() {
        isNotificationOn = Configs.isNotificationOn();
        synchronization = Configs.getSynchronization();
    }

    void save() {
        int selfSyncTimestamp = Configs.getParamsLastSyncTimestamp();
        // Stores only settings newer than the last sync. For example, with a stored timestamp of
        // 1000, cloud settings stamped 900 are dropped, while ones stamped 1200 are written and
        // 1200 becomes the new sync timestamp.
        if (this.timestamp > selfSyncTimestamp) {
            Configs.setNotificationOn(isNotificationOn);
            Configs.setSynchronization(synchronization);

            Configs.setParamsLastSyncVersion(this.version);
            Configs.setParamsLastSyncTimestamp(this.timestamp);
        }
    }

    static void accParamsUpdated(SActivityBase activity, String paramsJson) {
        // When the cloud has no usable settings, the local version is recorded and the local
        // settings are uploaded. Otherwise the cloud copy is stored, subject to save's timestamp
        // check.
        if (paramsJson == null || paramsJson.isEmpty()) {
            setVersion(activity);
            upload(activity);
        } else {
            Params cloudParams = new Params(paramsJson);
            if (cloudParams.isEmpty()) {
                setVersion(activity);
                upload(activity);
            } else {
                cloudParams.save();
            }
        }
    }
}
