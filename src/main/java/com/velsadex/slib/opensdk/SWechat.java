/*
 * Wraps the WeChat OpenSDK as one shared instance for sign-in and in-app payment. init reads the
 * app id and secret from manifest meta-data and registers an IWXAPI only when both are non-empty
 * and the id is not the literal "soon". Payment runs in two phases. startPay calls wxPayApp, which
 * posts the order to the server and stores the returned signing fields in mPayInfo. launchPayUi
 * then builds a PayReq from those fields and hands it to the client app. Results come back through
 * onPayDone, which the entry activity calls, and go to the last handler set by startPay or
 * launchPayUi.
 */
package com.velsadex.slib.opensdk;

import android.content.Context;
import android.util.Log;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.business.SPayController;
import com.velsadex.slib.business.SPaySdkBase;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.utils.SHttpApi;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class SWechat {
    private static final String TAG = "SWechat";
    /**
     * While false, log() writes nothing, so none of the messages below reach logcat.
     */
    private static final boolean DEBUG = false;
    private static void log(String str) {
        if (DEBUG) Log.i(TAG, str);
    }

    /**
     * Sign-in callbacks: checkStatus calls onLoggedIn when a stored account of type "wx" is still
     * valid, and signIn calls onError("not_install", null) when the client app is missing.
     */
    public interface EventHandler {
        void onLoggedIn();
        void onError(String type, String msg);
    }

    private EventHandler mEventHandler;
    /**
     * Shared by startPay, launchPayUi and onPayDone; each of the first two replaces it, so only
     * the most recent caller receives pay results.
     */
    private SPaySdkBase.EventHandler mPayEventHandler;
    /**
     * Created on the first getInstance call and then reused for the process lifetime.
     */
    private static SWechat sWechat;

    /**
     * Stays null when init finds the app unconfigured; the null checks in signIn and the pay
     * methods turn those calls into no-ops.
     */
    private IWXAPI mWxApi;
    private String mAppId;
    private String mAppSecret;

    private SWechat() {}

    /**
     * Checks only the app id, unlike the instance available(), which also requires the secret; it
     * reads meta-data directly, so it can run before init.
     */
    public static boolean available(Context context) {
        return !getWxAppId(context).isEmpty();
    }

    public static SWechat getInstance() {
        if (sWechat == null) sWechat = new SWechat();
        return sWechat;
    }

    public static String getWxAppId(Context context) {
        return SAppInfo.getMetaData(context, "slightfun.WX_APP_ID");
    }

    public static String getWxAppSecret(Context context) {
        return SAppInfo.getMetaData(context, "slightfun.WX_APP_SECRET");
    }

    public void setEventHandler(EventHandler handler) {
        mEventHandler = handler;
    }

    /**
     * The instance checks below read mAppId and mAppSecret, and only this method sets them. When
     * unconfigured it still stores both values but leaves mWxApi null.
     */
    public void init(Context context) {
        mAppId = getWxAppId(context);
        mAppSecret = getWxAppSecret(context);
        if (!available() || comingSoon()) return;
        mWxApi = WXAPIFactory.createWXAPI(context, mAppId, false);
        mWxApi.registerApp(mAppId);
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAppSecret() {
        return mAppSecret;
    }

    public IWXAPI getWxApi() {
        return mWxApi;
    }

    public boolean available() {
        return !mAppId.isEmpty() && !mAppSecret.isEmpty();
    }

    /**
     * A "soon" id is treated like a missing configuration by init and checkStatus; signIn then
     * stops on the null mWxApi.
     */
    public boolean comingSoon() {
        return mAppId.equals("soon");
    }

    /**
     * Brings a stored account in line with the current configuration. A "wx" account on an
     * unconfigured build has its type cleared and is saved; otherwise the handler hears
     * onLoggedIn. Accounts of other types are left unchanged.
     */
    public void checkStatus(SUserAcc acc) {
        if (acc == null) return;
        if (acc.type.equals("wx")) {
            if (!available() || comingSoon()) {
                acc.type = "";
                acc.save();
            } else {
                log("微信已登录: " + acc.siid + ", " + acc.uname);
                if (mEventHandler != null) mEventHandler.onLoggedIn();
            }
        }
    }

    /**
     * Marks the account as a pending "wx" login with an empty siid before sending the auth
     * request. The entry activity later saves siid and the other si fields once the token and
     * userinfo calls succeed. The outcome arrives asynchronously, never as a return value.
     */
    public void signIn(SUserAcc acc) {
        if (!available() || mWxApi == null) return;
        if (!mWxApi.isWXAppInstalled()) {
            log("还未安装微信客户端");
            if (mEventHandler != null) mEventHandler.onError("not_install", null);
            return;
        }

        acc.type = "wx";
        acc.siid = "";
        acc.save();

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "diandi_wx_login";
        mWxApi.sendReq(req);
    }

    public void logout() {}

    /**
     * First phase of payment: after checking the client app (code 201 if missing), it asks the
     * server for a prepay order through wxPayApp. Code 0 means mPayInfo is filled; the pay UI has
     * not been opened yet.
     */
    public void startPay(String sku, SActivityBase activity, SPaySdkBase.EventHandler handler) {
        if (activity == null
                || mWxApi == null
                || !available()) return;

        mPayEventHandler = handler;
        if (!mWxApi.isWXAppInstalled()) {
            log("还未安装微信客户端");
            if (mPayEventHandler != null) {
                mPayEventHandler.onDone(201, "WeChat is not installed.");
            }
            return;
        }

        wxPayApp(sku, activity);
    }

    /**
     * Second phase: sends a PayReq built from the mPayInfo stored by an earlier successful
     * wxPayApp; without it the handler gets code 200 from startWxPayReq.
     */
    public void launchPayUi(SActivityBase activity, SPaySdkBase.EventHandler handler) {
        if (activity == null
                || mWxApi == null
                || !available()) return;

        mPayEventHandler = handler;
        if (!mWxApi.isWXAppInstalled()) {
            log("还未安装微信客户端");
            if (mPayEventHandler != null) {
                mPayEventHandler.onDone(201, "WeChat is not installed.");
            }
            return;
        }

        startWxPayReq();
    }

    /**
     * Called by the entry activity with the pay result already mapped to library codes; it does
     * nothing when no pay handler has been set.
     */
    public void onPayDone(int code, String msg) {
        if (mPayEventHandler != null) {
            mPayEventHandler.onDone(code, msg);
        }
    }

    /**
     * Server-issued fields needed to sign a PayReq, built only inside wxPayApp's success callback.
     */
    public static class PayInfo {
        public String appId;
        public String partnerId;
        public String prepayId;
        public String nonce;
        public String timestamp;
        public String sign;

        private PayInfo() {}
    };
    /**
     * Holds the last fetched order. A later wxPayApp success replaces it, and nothing here resets
     * it, so launchPayUi reuses it.
     */
    private PayInfo mPayInfo;

    private void startWxPayReq() {
        if (mWxApi == null) return;
        if (mPayInfo == null) {
            if (mPayEventHandler != null) mPayEventHandler.onDone(200, "Pay information lost.");
            return;
        }

        log("调起微信支付...");

        PayReq req = new PayReq();
        req.appId = mPayInfo.appId;
        req.partnerId = mPayInfo.partnerId;
        req.prepayId = mPayInfo.prepayId;
        // Fixed package value for the app-pay request; every other field comes straight from the
        // server reply.
        req.packageValue = "Sign=WXPay";
        req.nonceStr = mPayInfo.nonce;
        req.timeStamp = mPayInfo.timestamp;
        req.sign = mPayInfo.sign;
        mWxApi.sendReq(req);
    }

    /**
     * Posts the id/token, group id, package name, app id, sku and language to "wxpay/app". Codes
     * sent to the pay handler: 6 when no id/token is available, 3 on an HTTP error with the error
     * number in parentheses (err 5, msg "x" gives "(5) x"), 203 when the body is missing, and 0
     * once the order is stored.
     */
    public void wxPayApp(String sku, SActivityBase activity) {
        if (activity == null) return;
        final String appId = getWxAppId(activity);
        HashMap<String, String> data = new HashMap<>();
        // A nonzero result means no credentials could be added, so the request is not sent.
        int err = SPayController.getInstance().putIdToken(data);
        if (err != 0) {
            if (mPayEventHandler != null) {
                mPayEventHandler.onDone(6, "No id and token available");
            }
            return;
        }
        data.put("gid", SAppInfo.getGroupId(activity));
        data.put("pkg", activity.getApplicationInfo().packageName);
        data.put("appid", appId);
        data.put("sku", sku);
        data.put("lang", SAppInfo.getLang());
        activity.httpApi.post("wxpay/app", data, new SHttpApi.Callback() {
            @Override
            public Class<?> getParseClass() {
                return WxPayAppResp.class;
            }

            @Override
            public void onError(int err, String msg) {
                log("onError err " + err + " " + msg);
                // The server rejected the account: reset the local user
                if (err == SHttpApi.ERR_ACCESS_DENIED) {
                    SUserAcc acc = new SUserAcc();
                    acc.clear();
                    acc.save();
                }
                if (mPayEventHandler != null) {
                    mPayEventHandler.onDone(3, "(" + err + ") " + msg);
                }
            }

            @Override
            public void onDone(SHttpApi.Resp response) {
                log("onDone resp ");
                // A null response ends here without calling the handler, so the caller receives no
                // result.
                if (response == null) return;
                WxPayAppResp res = (WxPayAppResp) response;

                log("wxPayApp res.err " + res.err);
                log("wxPayApp res.errMsg " + res.errMsg);
                log("wxPayApp res.body " + res.body);

                if (res.body == null) {
                    if (mPayEventHandler != null) {
                        mPayEventHandler.onDone(203, "Response Parse Failed!");
                    }
                    return;
                }

                String orderId = res.body.odr_id;
                // The server sends the timestamp as a string. It is parsed to an int for the order
                // record and stays 0 when null, empty or not numeric; "12345" becomes 12345.
                // PayReq still uses the original string.
                int timestamp = 0;
                try {
                    if (res.body.timestamp != null && !res.body.timestamp.isEmpty()) {
                        timestamp = Integer.parseInt(res.body.timestamp);
                    }
                } catch (Exception e) {
                    log("Exception: " + e.getMessage());
                }
                // Records the order id and parsed timestamp with SPayController, passing empty
                // strings for the other two arguments.
                SPayController.getInstance().setOrderInfo(orderId, "", "", timestamp);

                mPayInfo = new PayInfo();
                mPayInfo.appId = appId;
                mPayInfo.partnerId = res.body.partner_id;
                mPayInfo.prepayId = res.body.prepay_id;
                mPayInfo.nonce = res.body.nonce;
                mPayInfo.timestamp = res.body.timestamp;
                mPayInfo.sign = res.body.sign;

                if (mPayEventHandler != null) mPayEventHandler.onDone(0, "");
            }
        });
    }

    /**
     * Type that SHttpApi parses the wxpay/app reply into, selected through getParseClass.
     */
    @SuppressWarnings("unused")
    public static class WxPayAppResp extends SHttpApi.Resp {
        public int err;
        public String errMsg;
        public _Body body;

        private WxPayAppResp() {}

        public static class _Body {
            public String partner_id;
            public String prepay_id;
            public String nonce;
            public String timestamp;
            public String sign;
            public String odr_id;
        }
    }
}
