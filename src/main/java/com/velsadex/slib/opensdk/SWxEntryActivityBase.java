/*
 * Base activity that the WeChat client starts to deliver callbacks. onCreate builds its own IWXAPI
 * with the configured app id and passes the launching intent to it, and onNewIntent does the same
 * for later intents. onResp routes each result by type. Pay results are mapped to library codes
 * and passed to SWechat.onPayDone. An auth code starts a chain of SWxNetworkUtil calls whose
 * replies WxMsgHandler handles under the what value each call passes (1, then 4). The last step
 * saves the profile as a "wx" SUserAcc; other request and response types are only logged, and the
 * activity finishes after each callback.
 */
package com.velsadex.slib.opensdk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.info.SUserAcc;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SWxEntryActivityBase extends SActivityBase implements IWXAPIEventHandler {
    private static final String TAG = "SWxEntryActivityBase";
    /**
     * While false, log() writes nothing, so the token and profile details logged below never reach
     * logcat.
     */
    private static final boolean DEBUG = false;
    private static void log(String str) {
        if (DEBUG) Log.i(TAG, str);
    }

    /**
     * Created per activity in onCreate rather than taken from SWechat's instance.
     */
    private IWXAPI mWxApi;
    private WxMsgHandler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before handleIntent, because the SDK calls onResp from inside handleIntent,
        // and onResp passes this handler to the network call.
        mHandler = new WxMsgHandler(this);

        // Any setup failure is only logged, and the activity stays open without handling the
        // intent.
        try {
            final String appId = SWechat.getWxAppId(this);
            mWxApi = WXAPIFactory.createWXAPI(this, appId, false);
            mWxApi.handleIntent(this.getIntent(), this);
            mWxApi.registerApp(appId);
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        log("onReq: " + baseReq.getType());
        switch (baseReq.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                log("COMMAND_GETMESSAGE_FROM_WX");
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                log("COMMAND_SHOWMESSAGE_FROM_WX");
                break;
            default:
                break;
        }
        this.finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        log("onResp in");
        log("onResp: (" + baseResp.errCode + ") " + baseResp.getType());
        switch (baseResp.getType()) {
            // Exchanges the one-time auth code for tokens through the oauth2 access_token
            // endpoint, with app id, secret and code in the query; the reply returns as message 1.
            case ConstantsAPI.COMMAND_SENDAUTH: {
                SendAuth.Resp sendAuthResp = (SendAuth.Resp) baseResp;
                final String code = sendAuthResp.code;
                SWxNetworkUtil.sendWxAPI(getHandler(),
                        String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
                            SWechat.getWxAppId(this), SWechat.getWxAppSecret(this), code
                        )
                        , 1
                );
            }
            break;
            // Maps the client's errCode to library codes: 0 stays 0, -2 (user cancel) becomes 1,
            // -1 becomes 202, and anything else becomes 3 with the raw value in the message, so -5
            // gives (3, "Unknown errCode: -5").
            case ConstantsAPI.COMMAND_PAY_BY_WX: {
                int code;
                String msg;
                switch (baseResp.errCode) {
                    case 0:
                        code = 0;
                        msg = "";
                        log("onResp: resp.errCode = 0   支付成功");
                        break;
                    case -2:
                        code = 1;
                        msg = "Cancelled by user.";
                        log("onResp: resp.errCode = -2  用户取消");
                        break;
                    case -1:
                        code = 202;
                        msg = "signature error, unauthorized appid, wrong appid, etc.";
                        log("onResp: resp.errCode = -1  支付错误");
                        break;
                    default:
                        code = 3;
                        msg = "Unknown errCode: " + baseResp.errCode;
                        break;
                }
                SWechat.getInstance().onPayDone(code, msg);
            }
            break;
            // This branch and the three after it only format and log the response fields; nothing
            // is stored or forwarded.
            case ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE: {
                SubscribeMessage.Resp subscribeMsgResp = (SubscribeMessage.Resp) baseResp;
				String text = String.format(Locale.getDefault(),
                        "openid=%s\ntemplate_id=%s\nscene=%d\naction=%s\nreserved=%s",
                        subscribeMsgResp.openId, subscribeMsgResp.templateID, subscribeMsgResp.scene,
                        subscribeMsgResp.action, subscribeMsgResp.reserved);
				log("COMMAND_SUBSCRIBE_MESSAGE: " + text);
            }
            break;
            case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM: {
                WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) baseResp;
				String text = String.format("openid=%s\nextMsg=%s\nerrStr=%s",
                        launchMiniProgramResp.openId, launchMiniProgramResp.extMsg, launchMiniProgramResp.errStr);
				log("COMMAND_LAUNCH_WX_MINIPROGRAM: " + text);
            }
            break;
            case ConstantsAPI.COMMAND_OPEN_BUSINESS_VIEW: {
                WXOpenBusinessView.Resp businessResp = (WXOpenBusinessView.Resp) baseResp;
                String text = String.format("openid=%s\nextMsg=%s\nerrStr=%s\nbusinessType=%s",
                        businessResp.openId, businessResp.extMsg, businessResp.errStr, businessResp.businessType);
                log("COMMAND_OPEN_BUSINESS_VIEW: " + text);
            }
            break;
            case ConstantsAPI.COMMAND_OPEN_BUSINESS_WEBVIEW: {
                WXOpenBusinessWebview.Resp businesswebviewResp = (WXOpenBusinessWebview.Resp) baseResp;
				String text = String.format(Locale.getDefault(),
                        "businessType=%d\nresultInfo=%s\nret=%d",
                        businesswebviewResp.businessType, businesswebviewResp.resultInfo, businesswebviewResp.errCode);
				log("COMMAND_OPEN_BUSINESS_WEBVIEW: " + text);
            }
            break;
            default:
                break;
        }
        // Finishes after every response type, including ones not listed in the switch.
        this.finish();
    }

    private WxMsgHandler getHandler() {
        return mHandler;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mWxApi.handleIntent(intent, this);
    }

    /**
     * Static, holding the activity only through a weak reference, so pending network replies do
     * not keep a finished activity alive. Each reply's JSON text arrives in the message Bundle
     * under "result".
     */
    public static class WxMsgHandler extends SHandler {
        private final WeakReference<SWxEntryActivityBase> wxEntryActivityWeakReference;

        // Returns the first charset in which the string survives an encode/decode round trip
        private static String getEncode(String str) {
            // Tried in this order; returns "" when none round-trips. An ASCII-only nickname
            // already round-trips in GB2312, the first entry.
            String[] array = new String[]{"GB2312", "ISO-8859-1", "UTF-8", "GBK", "Big5", "UTF-16LE", "Shift_JIS", "EUC-JP"};
            for (String s : array) {
                try {
                    if (str.equals(new String(str.getBytes(s), s)))
                        return s;
                } catch (Exception e) {
                    log("Exception: " + e.getMessage());
                }
            }
            return "";
        }

        @Override
        public void handleMessage(Message msg) {
            int flag = msg.what;
            Bundle data = msg.getData();
            log("handleMessage: " + flag);
            // onResp finishes the activity right after starting a request, so the activity can be
            // collected before the reply arrives; the reply is then dropped.
            SWxEntryActivityBase activity = wxEntryActivityWeakReference.get();
            if (activity == null) return;
            WxMsgHandler handler = activity.getHandler();
            switch (flag) {
                // Parses the same token fields as message 1 and also requests userinfo, answered
                // as message 4.
                case 3: {
                    try {
                        JSONObject obj = new JSONObject(data.getString("result"));
                        final String openId = obj.getString("openid");
                        final String token = obj.getString("access_token");
                        final String refreshToken = obj.getString("refresh_token");
                        final String scope = obj.getString("scope");
                        log("REFRESH_TOKEN: " + " openId(" + openId + ") accessToken(" + token + ") refreshToken(" + refreshToken + ") scope(" + scope + ")");
                        SWxNetworkUtil.sendWxAPI(handler, String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s", token, openId), 4);
                    } catch (JSONException e) {
                        log("JSONException: " + e.getMessage());
                    }
                }
                break;
                // Reply to the code exchange. getString throws JSONException for any absent key,
                // so refresh_token and scope must be present as well as openid and access_token.
                // The userinfo request it sends is answered as message 4.
                case 1: {
                    try {
                        JSONObject obj = new JSONObject(data.getString("result"));
                        final String openId = obj.getString("openid");
                        final String token = obj.getString("access_token");
                        final String refreshToken = obj.getString("refresh_token");
                        final String scope = obj.getString("scope");
                        log("GET_TOKEN: " + " openId(" + openId + ") accessToken(" + token + ") refreshToken(" + refreshToken + ") scope(" + scope + ")");
                        SWxNetworkUtil.sendWxAPI(handler, String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s", token, openId), 4);
                    } catch (JSONException e) {
                        log("JSONException: " + e.getMessage());
                    }
                }
                break;
                // Userinfo reply: if any listed key is missing, JSONException is caught and no
                // account is saved.
                case 4: {
                    try {
                        JSONObject obj = new JSONObject(data.getString("result"));
                        final String headImgUrl = obj.getString("headimgurl");
                        final String encode = getEncode(obj.getString("nickname"));
                        // Because getEncode chose a charset in which the nickname round-trips,
                        // this yields the same text. If getEncode returned "", getBytes throws,
                        // the generic catch logs it, and nothing is saved.
                        final String nickName = new String(obj.getString("nickname").getBytes(encode), encode);
                        final int sex = obj.getInt("sex");
                        final String province = obj.getString("province");
                        final String city = obj.getString("city");
                        final String country = obj.getString("country");
                        final String unionId = obj.getString("unionid");
                        final String openId = obj.getString("openid");
                        log("GET_INFO: "
                                + " nickname(" + nickName + ") unionid(" + unionId
                                + ") sex(" + sex
                                + ") country(" + country
                                + ") province(" + province + ") city(" + city
                                + ") headimgurl(" + headImgUrl + ")");

                        // Builds a fresh SUserAcc rather than loading the stored one: unionid goes
                        // to siid, openid to sitoken and nickname to siname. Gender is set only
                        // when sex is positive, so 0 leaves sigender as constructed.
                        SUserAcc acc = new SUserAcc();
                        acc.type = "wx";
                        acc.siid = unionId;
                        acc.sitoken = openId;
                        acc.siname = nickName;
                        if (sex > 0) acc.sigender = sex;
                        acc.siavatar = headImgUrl;
                        acc.save();
                    } catch (JSONException e) {
                        log("JSONException: " + e.getMessage());
                    } catch (Exception e) {
                        log("Exception: " + e.getMessage());
                    }
                }
                break;
            }
        }

        public WxMsgHandler(SWxEntryActivityBase activity) {
            wxEntryActivityWeakReference = new WeakReference<>(activity);
        }
    }
}
