package com.velsadex.slib.opensdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HTTP GET for the WeChat web API. The request runs on OkHttp's own threads; the reply body is
 * posted to the handler as message what, under the Bundle key "result".
 */
public class SWxNetworkUtil {
    private static final String TAG = "SWxNetworkUtil";
    private static final boolean DEBUG = false;
    private static void log(String str) {
        if (DEBUG) Log.i(TAG, str);
    }

    private static OkHttpClient sClient;

    private static synchronized OkHttpClient client() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return sClient;
    }

    /**
     * A failed request or a non-2xx reply is only logged: nothing is posted then.
     */
    public static void sendWxAPI(final Handler handler, final String url, final int what) {
        if (handler == null || url == null) return;
        Request request = new Request.Builder().url(url).get().build();
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                log("onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        log("onResponse: HTTP " + response.code());
                        return;
                    }
                    Bundle data = new Bundle();
                    data.putString("result", body.string());
                    Message msg = handler.obtainMessage(what);
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            }
        });
    }
}
