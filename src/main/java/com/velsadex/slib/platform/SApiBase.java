package com.velsadex.slib.platform;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonArray;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.utils.SHttpApi;

import java.util.HashMap;
import java.util.List;

/**
 * Record-sync client of the app's server. Posts through the host's SHttpApi as the signed-in user
 * and delivers every reply on the Looper given to the constructor. A failed pull or push is sent
 * again after RETRY_DELAY; a failed sync is reported with its error code and a length of 0.
 */
public class SApiBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "SApiBase";

    public static final String API_SYNC = "records/sync";
    public static final String API_PULL = "records/pull";
    public static final String API_PUSH = "records/push";

    private static final int RETRY_DELAY = 30000;

    public interface UserDataSyncRespHandler {
        /** result is 0 on success, else the error code; len is the number of records to pull. */
        void respHandler(int result, int len);
    }

    public interface UserDataPullRespHandler {
        void respHandler(SRecord[] chunk);
        /** Returns size blank records, each replaced by its decoded copy. */
        SRecord[] getRecordArray(int size);
    }

    public interface UserDataPushRespHandler {
        /** epoch is the server's sync epoch of the pushed records. */
        void respHandler(int epoch);
    }

    public static class ApiSyncInfo extends SHttpApi.Resp {
        public static class _syncInfo {
            public int len;
        }
        public _syncInfo body;

        private ApiSyncInfo() {}
    }

    public static class ApiPullInfo extends SHttpApi.Resp {
        public static class _pullInfo {
            public JsonArray records;
        }
        public _pullInfo body;

        private ApiPullInfo() {}
    }

    public static class ApiPushInfo extends SHttpApi.Resp {
        public static class _pushInfo {
            public int epoch;
        }
        public _pushInfo body;

        private ApiPushInfo() {}
    }

    private final SActivityBase mHost;
    private final Looper mLooper;
    private final Handler mRetryHandler;

    public SApiBase(SActivityBase host, Looper looper) {
        mHost = host;
        mLooper = looper;
        mRetryHandler = new Handler(looper);
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    /** Common fields of every call: group, package and the signed-in user. */
    private HashMap<String, String> newParams(String tab) {
        SUserAcc userAcc = new SUserAcc();
        userAcc.load();
        HashMap<String, String> params = new HashMap<>();
        params.put("gid", SAppInfo.getGroupId(mHost));
        params.put("pkg", mHost.getApplicationInfo().packageName);
        params.put("id", "" + userAcc.id);
        params.put("token", userAcc.token);
        params.put("tab", tab);
        return params;
    }

    private void retry(Runnable call) {
        mRetryHandler.postDelayed(call, RETRY_DELAY);
    }

    /** Asks how many records of tab changed on the server since the epoch last. */
    public void sync(final String tab, final int last, final UserDataSyncRespHandler handler) {
        HashMap<String, String> params = newParams(tab);
        params.put("last", "" + last);
        mHost.httpApi.post(API_SYNC, params, null, mLooper, new SHttpApi.Callback() {
            @Override
            public Class<?> getParseClass() { return ApiSyncInfo.class; }

            @Override
            public void onDone(SHttpApi.Resp resp) {
                ApiSyncInfo info = (ApiSyncInfo) resp;
                int len = info.body != null ? info.body.len : 0;
                log("sync " + tab + " len " + len);
                if (handler != null) handler.respHandler(0, len);
            }

            @Override
            public void onError(int err, String msg) {
                log("sync onError " + err + " " + msg);
                if (handler != null) handler.respHandler(err, 0);
            }
        });
    }

    /** Fetches len records of tab changed since last, from offset start. */
    public void pull(final String tab, final int last, final int start, final int len,
                     final UserDataPullRespHandler handler) {
        HashMap<String, String> params = newParams(tab);
        params.put("last", "" + last);
        params.put("start", "" + start);
        params.put("len", "" + len);
        mHost.httpApi.post(API_PULL, params, null, mLooper, new SHttpApi.Callback() {
            @Override
            public Class<?> getParseClass() { return ApiPullInfo.class; }

            @Override
            public void onDone(SHttpApi.Resp resp) {
                ApiPullInfo info = (ApiPullInfo) resp;
                JsonArray records = info.body != null ? info.body.records : null;
                int size = records != null ? records.size() : 0;
                log("pull " + tab + " size " + size);
                if (handler == null) return;
                SRecord[] chunk = size > 0 ? handler.getRecordArray(size) : new SRecord[0];
                if (chunk == null) chunk = new SRecord[0];
                for (int i = 0; i < chunk.length && i < size; i++) {
                    if (chunk[i] != null) chunk[i] = chunk[i].decode(records.get(i).toString());
                }
                handler.respHandler(chunk);
            }

            @Override
            public void onError(int err, String msg) {
                log("pull onError " + err + " " + msg);
                retry(() -> pull(tab, last, start, len, handler));
            }
        });
    }

    /** Sends the records of tab, each in its encode() form, as one JSON array. */
    public void push(final String tab, final List<SRecord> list, final UserDataPushRespHandler handler) {
        HashMap<String, String> params = newParams(tab);
        StringBuilder records = new StringBuilder("[");
        for (SRecord record : list) {
            if (records.length() > 1) records.append(",");
            records.append(record.encode());
        }
        records.append("]");
        params.put("records", records.toString());
        mHost.httpApi.post(API_PUSH, params, null, mLooper, new SHttpApi.Callback() {
            @Override
            public Class<?> getParseClass() { return ApiPushInfo.class; }

            @Override
            public void onDone(SHttpApi.Resp resp) {
                ApiPushInfo info = (ApiPushInfo) resp;
                int epoch = info.body != null ? info.body.epoch : 0;
                log("push " + tab + " epoch " + epoch);
                if (handler != null) handler.respHandler(epoch);
            }

            @Override
            public void onError(int err, String msg) {
                log("push onError " + err + " " + msg);
                retry(() -> push(tab, list, handler));
            }
        });
    }
}
