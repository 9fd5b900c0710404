/*
 * Sends POST requests with OkHttp and turns every outcome into a JSON string handed to an
 * ApiRespHandler on a Looper. A request goes out as a URL-encoded form, or as a multipart body
 * carrying a file when the given path exists. The handler parses that string with Gson into a
 * Resp, or the callback's own class, then calls onDone for code 0 and onError for anything else.
 * Network failures and replies without a body are rewritten into the same JSON shape with local
 * codes, so one parse path covers every case. Host names are checked against a fixed list during
 * TLS verification.
 */
package com.velsadex.slib.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.velsadex.slib.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class SHttpApi {
    public static void init() {
    }

    /**
     * Compile-time switch; while it is false, log() does nothing, so none of the URLs, headers or
     * bodies passed to it reach logcat.
     */
    private static final boolean DEBUG = false;
    private static final String TAG = "SHttpApi";

    private static void log(String res) {
        if (DEBUG) Log.d(TAG, res);
    }

    /**
     * Negative codes are produced on the device for network and parse failures, while the
     * six-digit codes below are expected in the code field of server replies; 0 means success.
     */
    public final static int ERR_NETWORK_FAILURE = -1; // network failure
    public final static int ERR_RESPONSE_PARSE_ERROR = -2; // response to json failed
    public final static int ERR_RESULT_ERROR = -3; // non zero result

    public final static int ERR_UNKNOWN_ERROR = 100000;
    public final static int ERR_REQUEST_FORMAT_ERROR = 100001;
    public final static int ERR_REQUEST_PARAM_ERROR = 100002;
    public final static int ERR_DATA_DO_NOT_EXIST = 100003;
    public final static int ERR_OPERATION_FAILED = 100004;
    public final static int ERR_UPLOAD_FAILED = 100005;
    public final static int ERR_DATA_ALREADY_EXIST = 100006;
    public final static int ERR_ACCESS_DENIED = 100007;
    public final static int ERR_FILE_IS_INVALID = 100008;
    public final static int ERR_FILE_TOO_BIG = 100009;

    public final static int ERR_TRY_AGAIN_LATER = 200001;
    public final static int ERR_VERIFY_CODE_EXPIRED = 200002;
    public final static int ERR_WRONG_VERIFY_CODE = 200003;
    public final static int ERR_ACCOUNT_ALREADY_EXISTS = 200004;
    public final static int ERR_AUTH_FAILED = 200005;
    public final static int ERR_ACCOUNT_NOT_EXIST = 200006;

    /**
     * Common shape of every reply: code 0 means success, and any other value is passed to
     * Callback.onError together with error.
     */
    public abstract static class Resp {
        public int code;
        public String error;
    }

    public static class ApiResp extends Resp {
        /**
         * Gson fills this with whatever the body field holds, as generic maps, lists, strings or
         * numbers, because the declared type is Object.
         */
        public Object body;

        /**
         * Private, so instances come only from Gson parsing inside ApiRespHandler.
         */
        private ApiResp() {
        }
    }

    /**
     * These methods run on the handler's Looper thread, not on OkHttp's worker thread.
     */
    public interface Callback {
        /**
         * Return a Resp subclass to get typed fields, or null to fall back to ApiResp; a class
         * that is not a Resp makes the cast fail, and that is reported as
         * ERR_RESPONSE_PARSE_ERROR.
         */
        Class<?> getParseClass();

        void onDone(Resp resp);

        void onError(int errCode, String error);
    }

    private final static String[] VALID_HOSTNAMES =
            new String[]
                    {
                            "www.site-one.example",
                            "api.site-one.example",
                            "www.site-two.example",
                            "www.site-three.example"
                    };

    /**
     * Exact, case-sensitive match against the list; null or any other spelling, such as a
     * different subdomain, gives false.
     */
    private static boolean validHostName(String hostname) {
        if (hostname != null) {
            for (String hn : VALID_HOSTNAMES) {
                if (hostname.equals(hn)) return true;
            }
        }
        return false;
    }

    /**
     * Receives the raw JSON string as msg.obj from the OkHttp callbacks in post() and turns it
     * into one call on mCallback; with a null mCallback every message ends as a no-op after
     * parsing.
     */
    public static class ApiRespHandler extends Handler {
        public SHttpApi.Callback mCallback;

        /**
         * Defaults to the main Looper, so callbacks can touch the UI.
         */
        public ApiRespHandler(SHttpApi.Callback callback) {
            super(Looper.getMainLooper());
            mCallback = callback;
        }

        public ApiRespHandler(SHttpApi.Callback callback, Looper looper) {
            super(looper);
            mCallback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            String json = (String) msg.obj;
            log("json: " + json);
            // A null body string ends handling without any callback.
            if (json == null) return;
            Gson jsonEncoder = new Gson();
            Resp resp = null;
            // Parse errors are swallowed here; Gson also returns null for an empty string, so both
            // cases reach the null check below and become ERR_RESPONSE_PARSE_ERROR.
            try {
                Class<?> cls = mCallback != null ? mCallback.getParseClass() : null;
                resp = (Resp) jsonEncoder.fromJson(json, cls != null ? cls : ApiResp.class);
            } catch (Exception e) {
                log("Exception: " + e.getMessage());
            }
            if (resp == null) {
                if (mCallback != null) mCallback.onError(ERR_RESPONSE_PARSE_ERROR, "");
                return;
            }
            // A reply whose JSON has no code field leaves the int at 0, so it is treated as
            // success.
            if (resp.code == 0) {
                if (mCallback != null) mCallback.onDone(resp);
            } else {
                if (mCallback != null) mCallback.onError(resp.code, resp.error != null ? resp.error : "");
            }
        }
    }

    private final String mUrlBase;

    public SHttpApi(String urlBase) {
        mUrlBase = urlBase;
    }

    /**
     * Maps a server error code to a string resource id; any code without a case, including the
     * negative local codes, returns 0, so callers must check for 0 before using the result as a
     * resource.
     */
    public static int getErrorMsgRes(int code) {
        switch (code) {
            case ERR_UNKNOWN_ERROR: return R.string.slib_err_100000;
            case ERR_REQUEST_FORMAT_ERROR: return R.string.slib_err_100001;
            case ERR_REQUEST_PARAM_ERROR: return R.string.slib_err_100002;
            case ERR_DATA_DO_NOT_EXIST: return R.string.slib_err_100003;
            case ERR_OPERATION_FAILED: return R.string.slib_err_100004;
            case ERR_UPLOAD_FAILED: return R.string.slib_err_100005;
            case ERR_DATA_ALREADY_EXIST: return R.string.slib_err_100006;
            case ERR_ACCESS_DENIED: return R.string.slib_err_100007;
            case ERR_FILE_IS_INVALID: return R.string.slib_err_100008;

            case ERR_TRY_AGAIN_LATER: return R.string.slib_err_200001;
            case ERR_VERIFY_CODE_EXPIRED: return R.string.slib_err_200002;
            case ERR_WRONG_VERIFY_CODE: return R.string.slib_err_200003;
            case ERR_ACCOUNT_ALREADY_EXISTS: return R.string.slib_err_200004;
            case ERR_AUTH_FAILED: return R.string.slib_err_200005;
            case ERR_ACCOUNT_NOT_EXIST: return R.string.slib_err_200006;
            default:  return 0;
        }
    }

    public void post(String api, HashMap<String, String> params, Callback callback) {
        post(api, params, null, null, callback);
    }

    public void post(String api, HashMap<String, String> params, String filePath, Callback callback) {
        post(api, params, filePath, null, callback);
    }

    /**
     * The handler must exist before enqueueing because the OkHttp callbacks capture it; when
     * looper is null, results arrive on the main thread.
     */
    public void post(String api, HashMap<String, String> params, String filePath, Looper looper, Callback callback) {
        ApiRespHandler handler =
                looper != null
                        ?
                        new ApiRespHandler(callback, looper)
                        :
                        new ApiRespHandler(callback);

        File file = null;
        if (filePath != null) file = new File(filePath);

        RequestBody requestBody;

        // A path that is null or names a missing file silently falls back to a plain form post
        // without the file.
        if (file != null && file.exists()) {
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> p : params.entrySet()) {
                    String key = p.getKey();
                    String val = p.getValue();
                    // Entries with a null key or value are dropped rather than sent as empty
                    // fields, and the form branch below follows the same rule.
                    if (key != null && val != null) {
                        multipartBuilder.addFormDataPart(key, val);
                    }
                }
            }

            MediaType mediaType;
            // MediaType.get throws IllegalArgumentException on a malformed type string; a null
            // type lets the part go out without a content type.
            try {
                mediaType = MediaType.get("application/octet-stream");
            } catch (IllegalArgumentException ex) {
                mediaType = null;
            }
            RequestBody body = RequestBody.create(file, mediaType);
            // The server receives the file under the part name "file", with its own file name.
            multipartBuilder.addFormDataPart("file", file.getName(), body);
            // Sent as multipart/mixed rather than multipart/form-data.
            multipartBuilder.setType(MultipartBody.MIXED);

            requestBody = multipartBuilder.build();
        } else {
            FormBody.Builder formBuilder = new FormBody.Builder();

            if (params != null) {
                for (Map.Entry<String, String> p : params.entrySet()) {
                    String key = p.getKey();
                    String val = p.getValue();
                    if (key != null && val != null) {
                        formBuilder.add(key, val);
                    }
                }
            }

            requestBody = formBuilder.build();
        }

        Request.Builder builder = new Request.Builder();
        String url = mUrlBase + api;
        builder.url(url);
        builder.method("POST", requestBody);

        Request request = builder.build();

        // A new client is built for every call, so connections and thread pools are not shared
        // between requests.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        clientBuilder.connectTimeout(10, unit);
        clientBuilder.readTimeout(30, unit);
        clientBuilder.writeTimeout(30, unit);
        // only accept the known hosts, and only with a certificate matching the host
        clientBuilder.hostnameVerifier((hostname, session) -> {
            log("hostname: " + hostname);
            return validHostName(hostname)
                    && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        });

        OkHttpClient client = clientBuilder.build();

        Call call = client.newCall(request);

        // enqueue returns at once; both callbacks run on an OkHttp worker thread and pass their
        // result to the handler through sendMessage.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                log("onFailure: " + e.getMessage());
                String error = e.getMessage();
                // Backslashes are doubled first and quotes escaped second, so the message stays
                // inside the JSON string literal; a null message is concatenated as the text null.
                if (error != null) error = error.replace("\\", "\\\\").replace("\"", "\\\"");
                // Built to mirror a server reply, e.g. {code:-1,error:"timeout"}, so it goes
                // through the same parsing as real replies.
                String json = "{code:" + ERR_NETWORK_FAILURE + ",error:\"" + error + "\"}";
                Message msg = handler.obtainMessage(0, json);
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                log(response.protocol() + " " + response.code() + " " + response.message());
                for (int i = 0; i < response.headers().size(); i++) {
                    log(response.headers().name(i) + ":" + response.headers().value(i));
                }
                String json;
                if (body != null) {
                    String res;
                    try {
                        // string() reads the whole body into memory; a read error is reported
                        // through onFailure as ERR_NETWORK_FAILURE.
                        res = body.string();
                    } catch (IOException e) {
                        response.close();
                        onFailure(call, e);
                        return;
                    }
                    log("onResponse: " + res);
                    json = res;
                } else {
                    // A response without a body becomes ERR_UNKNOWN_ERROR with an empty message.
                    json = "{code:" + ERR_UNKNOWN_ERROR +",error:\"\"}";
                }
                Message msg = handler.obtainMessage(0, json);
                handler.sendMessage(msg);
                // Closing after sendMessage is fine because the message carries only the string
                // already read.
                if (body != null) body.close();
                response.close();
            }
        });
    }
}
