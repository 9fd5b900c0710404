/*
 * Asks the server how many discovery articles are newer than the timestamp this app has stored,
 * and reports the count to a handler supplied by the caller. check posts the request, and its
 * callback passes ApiArticleCheck.count on success or -1 on error. setTimestamp moves the stored
 * timestamp forward; the article list screen calls it after each loaded batch.
 */
package com.velsadex.slib.content;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.utils.SHttpApi;

import java.util.HashMap;
import java.util.Map;

public class SDiscovery {
    private static final String TAG = "SDiscovery";
    private static final boolean DEBUG = false;

    private static void log(String msg) {}

    /**
     * Only raises the stored value, so an older or equal timestamp, such as 0 from an empty batch,
     * leaves it unchanged.
     */
    public static void setTimestamp(int timestamp) {
        if (timestamp > SConfigsBase.getDiscoveryLastTimestamp()) {
            SConfigsBase.setDiscoveryLastTimestamp(timestamp);
        }
    }

    public interface EventHandler {
        void onCheckFinished(int count);
    }

    public static class ApiArticleCheck extends SHttpApi.Resp {
        public int count;

        private ApiArticleCheck() {}
    }

    private EventHandler mEventHandler;

    public boolean support() {
        return false;
    }

    /**
     * The handler is kept in a field that is read when the response arrives, so a second check
     * made before the first finishes sends both results to the newer handler.
     */
    public void check(SActivityBase activity, EventHandler handler) {
        mEventHandler = handler;
        HashMap<String, String> params = new HashMap<>();
        params.put("gid", SAppInfo.getGroupId(activity));
        params.put("pkg", activity.getApplicationInfo().packageName);
        params.put("lang", SAppInfo.getLang());
        params.put("last", "" + SConfigsBase.getDiscoveryLastTimestamp());
        String urlPrefix = SAppInfo.getApiUrlPrefix(activity);
        new SHttpApi(urlPrefix).post("articles/check", params, new SHttpApi.Callback() {
            @Override
            public Class<?> getParseClass() {
                return ApiArticleCheck.class;
            }

            @Override
            public void onDone(SHttpApi.Resp resp) {
                log("onDone resp ");
                // A null response produces no callback at all.
                if (resp != null) {
                    ApiArticleCheck apiArticleCheck = (ApiArticleCheck) resp;
                    if (mEventHandler != null) {
                        mEventHandler.onCheckFinished(apiArticleCheck.count);
                    }
                }
            }

            @Override
            public void onError(int err, String errStr) {
                log("onError err " + err + " " + errStr);
                if (mEventHandler != null) {
                    mEventHandler.onCheckFinished(-1);
                }
            }
        });
    }
}
