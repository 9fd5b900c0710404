/*
 * Carries the synced app settings (notification switch, synchronization value, version, timestamp)
 * as JSON between the local config and the server. applyParams either pushes local settings up,
 * when the given params are empty or hold no positive timestamp, or adopts the given values when
 * they are newer than the last stored sync. uploadParams stamps the settings with the current
 * epoch time and posts them with the account's credentials.
 */
package app.album;

import android.content.Context;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SHttpApi;

import java.util.HashMap;

import com.google.gson.Gson;

public final class SyncParams {
    public int timestamp;
    public boolean notificationOn;
    public String version;
    public int synchronization;

    public SyncParams() {
    }

    public SyncParams(String json) {
        // Any parsing exception is swallowed and leaves the defaults (0, false, null, 0);
        // applyParams treats that zero timestamp like missing params.
        try {
            SyncParams params = new Gson().fromJson(json, SyncParams.class);
            this.timestamp = params.timestamp;
            this.version = params.version;
            this.notificationOn = params.notificationOn;
            this.synchronization = params.synchronization;
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public static void applyParams(SActivityBase activity, String params) {
        if (params == null || params.isEmpty()) {
            saveVersion(activity);
            uploadParams(activity);
        } else {
            int timestamp;
            SyncParams syncParams = new SyncParams(params);
            if (syncParams.timestamp <= 0) {
                saveVersion(activity);
                uploadParams(activity);
            } else {
                timestamp = SConfigsBase.getParamsLastSyncTimestamp();
                // Only strictly newer params are applied: with a stored timestamp of 100, params
                // stamped 150 are copied into the config and 150 becomes the stored timestamp,
                // while 100 or less changes nothing.
                if (syncParams.timestamp > timestamp) {
                    SConfigsBase.setNotificationOn(syncParams.notificationOn);
                    SConfigsBase.setSynchronization(syncParams.synchronization);
                    SConfigsBase.setParamsLastSyncVersion(syncParams.version);
                    SConfigsBase.setParamsLastSyncTimestamp(syncParams.timestamp);
                }
            }
        }
    }

    public static void saveVersion(SActivityBase activity) {
        String version = SAppInfo.getVer(activity);
        SConfigsBase.setParamsLastSyncVersion(version);
    }

    public static void uploadParams(Context context) {
        if (context == null) {
            return;
        }

        SUserAcc userAcc = new SUserAcc();
        userAcc.load();
        // Without a positive account id and a non-empty token nothing is sent.
        if (userAcc.id <= 0 || userAcc.token == null || userAcc.token.isEmpty()) {
            return;
        }

        Gson encoder = new Gson();

        HashMap<String, String> para = new HashMap<>();
        para.put("id", "" + userAcc.id);
        para.put("token", userAcc.token);
        para.put("gid", SAppInfo.getGroupId(context));
        para.put("pkg", context.getApplicationInfo().packageName);

        SyncParams syncParams = new SyncParams();

        syncParams.notificationOn = SConfigsBase.isNotificationOn();
        syncParams.synchronization = SConfigsBase.getSynchronization();
        syncParams.version = SAppInfo.getVer(context);
        syncParams.timestamp = SDateTime.getEpochTime();
        // The local sync timestamp is advanced before the post, whatever the request's outcome.
        SConfigsBase.setParamsLastSyncTimestamp(syncParams.timestamp);
        para.put("params", encoder.toJson(syncParams));

        String url = SAppInfo.getApiUrlPrefix(context);
        SHttpApi api = new SHttpApi(url);
        SyncResultCallback listener = new SyncResultCallback();
        // The response goes to SyncResultCallback.
        api.post("groups/setparams", para, listener);
    }

}
