/*
 * Runs a single purchase as a state machine over a pluggable pay SDK. start copies the payment,
 * sets STATE_PAYING_STARTED and calls next, which steps through making an order, making the
 * payment, reporting it and marking it paid. SDK results come back through PayDoneHandler into the
 * static on*Result methods, which call next again or end in payFailed. Each state change goes to
 * the registered EventHandler, and key steps post a status to the shop server. A second path
 * handles payments finished outside this flow: setAsyncPaymentInfo stores them, and the next
 * onResume result reports them to the server.
 */
package com.velsadex.slib.business;

import android.content.Context;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.tab.MultiCallbackForwarder;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.utils.SHttpApi;

import java.util.HashMap;

public class SPayController {
    private static final String TAG = "SPayController";
    public static final boolean DEBUG = false;

    /**
     * ERR_CANCELLED is the only code the controller treats specially: it gives the cancelled state
     * and the status "CNC" instead of "PYF". Every other nonzero code counts as a plain failure.
     */
    public static final int ERR_CANCELLED = 1;
    public static final int ERR_TIME_OUT = 2;
    public static final int ERR_MAKE_ORDER_FAILED = 3;
    public static final int ERR_CONNECT_FAILED = 4;
    public static final int ERR_KEY_PARAM_WRONG = 5;
    public static final int ERR_AUTH_FAILED = 6;

    public static final int ERR_GP_OTHER_ERROR = 100;
    public static final int ERR_GP_CONNECT_SETUP_FAILED = 101;
    public static final int ERR_GP_SERVICE_DISCONNECTED = 102;
    public static final int ERR_GP_NO_PRODUCT_DETAILS = 103;
    public static final int ERR_GP_GET_PRODUCT_DETAILS_FAILED = 104;
    public static final int ERR_GP_BILLING_FLOW_FAILED = 105;
    public static final int ERR_GP_CONSUME_FAILED = 106;

    public static final int ERR_WX_OTHER_ERROR = 200;
    public static final int ERR_WX_NOT_INSTALLED = 201;
    public static final int ERR_WX_WRONG_APPID_OR_SIGN = 202;
    public static final int ERR_WX_WRONG_RESPONSE = 203;

    /**
     * isPaying tests the range 1 to 4, so the in-progress states must stay contiguous and come
     * before the three end states.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PAYING_STARTED = 1;
    public static final int STATE_MAKING_ORDER = 2;
    public static final int STATE_PAYING = 3;
    public static final int STATE_PAYING_ENDED = 4;
    public static final int STATE_PAID = 5;
    public static final int STATE_PAY_FAILED = 6;
    public static final int STATE_PAY_CANCELLED = 7;

    public interface EventHandler {
        void onStateUpdated(int state);
    }

    private static SPayController sInstance;
    private SPaySdkBase mPaySdk;
    private SPayment mPayment;
    /**
     * Kept apart from mPayment and not reset by clear(), so async payment data outlives a new
     * purchase until reportAsyncStatus posts it.
     */
    private SPayment mAsyncPayment;
    private int mState;
    /**
     * Only updated when setSdk gets a non-null SDK; while false, start and cancel do nothing.
     */
    private boolean mAvailable;
    private EventHandler mEventHandler;
    private int mLastErr;
    private String mLastErrMsg;
    /**
     * Anonymous credentials, used by putIdToken only when no user account is stored.
     */
    private int mAnoId;
    private String mAnoToken;

    /**
     * The first call creates the instance and runs clear(), so it starts idle with no payment and
     * no anonymous credentials.
     */
    public static SPayController getInstance() {
        if (sInstance == null) {
            sInstance = new SPayController();
            sInstance.clear();
        }
        return sInstance;
    }

    private static void log(String msg) {
    }

    private SPayController() {}

    /**
     * Posts the group id, package name and SKU list to shop/updprices and passes the returned
     * price array to SMemberPrices.set. A null response and HTTP errors leave the stored prices as
     * they were.
     */
    public void updatePrices(SActivityBase base) {
        if (base == null) return;
        HashMap<String, String> params = new HashMap<>();
        final String gid = SAppInfo.getGroupId(base);
        params.put("gid", gid);
        String pkg = base.getApplicationInfo().packageName;
        params.put("pkg", pkg);
        String skus = SShopItem.skus();
        params.put("skus", skus);
        base.httpApi.post("shop/updprices", params, new SHttpApi.Callback() {

            @Override
            public Class<?> getParseClass() {
                return ApiUpdPricesResp.class;
            }

            @Override
            public void onDone(SHttpApi.Resp resp) {
                log("updprices onDone resp ");
                if (resp != null) {
                    ApiUpdPricesResp updresp = (ApiUpdPricesResp) resp;
                    log("updprice ok: " + updresp.body.timestamp);
                    SMemberPrices.set(updresp.body.prices);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                log("updprices onError err " + errorCode + " " + errorMsg);
            }
        });
    }

    public void setSdk(SPaySdkBase sdk, Context context) {
        mPaySdk = sdk;
        if (mPaySdk != null) {
            mAvailable = mPaySdk.available(context);
        }
    }

    public boolean available() {
        return mAvailable;
    }

    public SPaySdkBase getSdk() {
        return mPaySdk;
    }

    /**
     * Leaves mAsyncPayment, the last error and the event handler untouched.
     */
    public void clear() {
        mState = STATE_IDLE;
        mAnoId = 0;
        mAnoToken = null;
        mPayment = null;
    }

    /**
     * Setters that touch mPayment do nothing when no purchase has been started.
     */
    public void setItemId(int itemId) {
        if (mPayment != null) mPayment.itemId = itemId;
    }

    public int getItemId() {
        return mPayment != null ? mPayment.itemId : 0;
    }

    public String getItemSku() {
        return mPayment != null ? mPayment.sku : "";
    }

    public void setAno(int id, String token) {
        mAnoId = id;
        mAnoToken = token;
    }

    public void setPaymentInfo(String type, String no, String note, int time) {
        if (mPayment != null) {
            mPayment.paymentType = type;
            mPayment.paymentNo = no;
            mPayment.note = note;
            mPayment.paymentTime = time;
        }
    }

    /**
     * Same as the four-argument overload, but also sets paymentId.
     */
    public void setPaymentInfo(String id, String type, String no, String note, int time) {
        if (mPayment != null) {
            mPayment.paymentId = id;
            mPayment.paymentType = type;
            mPayment.paymentNo = no;
            mPayment.note = note;
            mPayment.paymentTime = time;
        }
    }

    /**
     * note is shared with setPaymentInfo, so whichever runs last decides its value.
     */
    public void setOrderInfo(String orderId, String orderType, String note, int time) {
        if (mPayment != null) {
            mPayment.orderId = orderId;
            mPayment.orderType = orderType;
            mPayment.note = note;
            mPayment.orderTime = time;
        }
    }

    public void setAsyncPaymentInfo(int itemId, String type, String no, String note, int time) {
        if (mAsyncPayment == null) mAsyncPayment = new SPayment();
        mAsyncPayment.itemId = itemId;
        mAsyncPayment.paymentType = type;
        mAsyncPayment.paymentNo = no;
        mAsyncPayment.note = note;
        mAsyncPayment.paymentTime = time;
    }

    public void clearAsyncPaymentInfo() {
        mAsyncPayment = null;
    }

    public String paymentUnit() {
        return mPaySdk != null ? mPaySdk.paymentUnit() : "";
    }

    public int payLogoRes() {
        return mPaySdk != null ? mPaySdk.payLogoRes() : 0;
    }

    /**
     * Only itemId, sku, amount and unit are copied, so later setters never change the caller's
     * object. There is no check for a purchase already under way: a second call replaces mPayment
     * and the handler and starts again.
     */
    public void start(SActivityBase base, SPayment payment, EventHandler eventHandler) {
        if (!mAvailable) return;
        if (payment == null) return;
        mPayment = new SPayment();
        mPayment.itemId = payment.itemId;
        mPayment.sku = payment.sku;
        mPayment.amount = payment.amount;
        mPayment.unit = payment.unit;
        mEventHandler = eventHandler;
        setState(STATE_PAYING_STARTED);
        next(base);
    }

    public void cancel() {
        if (!mAvailable) return;
        // The SDK reports back through a MultiCallbackForwarder that wraps this controller.
        if (mPaySdk != null) mPaySdk.cancelPayment(new MultiCallbackForwarder(4, this));
    }

    /**
     * Checks only for an SDK, not mAvailable. The resume result comes back as step 1 and reaches
     * handleResumeResult.
     */
    public void onResume(SActivityBase base) {
        if (mPaySdk == null) return;
        SMemberPrices.load(base);
        mPaySdk.onResume(base, new PayDoneHandler(this, base, 1));
    }

    public boolean isIdle() {
        return mState == STATE_IDLE;
    }

    public boolean isPaying() {
        return mState >= STATE_PAYING_STARTED && mState <= STATE_PAYING_ENDED;
    }

    public boolean paymentFailed() {
        return mState == STATE_PAY_FAILED;
    }

    public boolean paymentCancelled() {
        return mState == STATE_PAY_CANCELLED;
    }

    public boolean paymentFinished() {
        return mState == STATE_PAID || mState == STATE_PAY_FAILED || mState == STATE_PAY_CANCELLED;
    }

    public int getLastErr() {
        return mLastErr;
    }

    public String getLastErrMsg() {
        return mLastErrMsg;
    }

    /**
     * Each case runs the step that follows the current state, and that step sets the next state
     * first, so calling next again moves forward. For example, STATE_MAKING_ORDER runs
     * makePayment, which sets STATE_PAYING. Idle and end states do nothing.
     */
    private void next(SActivityBase base) {
        switch (mState) {
            case STATE_PAYING_STARTED:
                makeOrder(base);
                break;
            case STATE_MAKING_ORDER:
                makePayment(base);
                break;
            case STATE_PAYING:
                reportPaymentResult(base);
                break;
            case STATE_PAYING_ENDED:
                updateResult(base);
                break;
        }
    }

    /**
     * Assigns the state directly, without notifying the event handler, before dispatching.
     */
    private void next(SActivityBase base, int state) {
        mState = state;
        next(base);
    }

    private void payFailed(int err, String msg) {
        mLastErr = err;
        mLastErrMsg = msg;
        if (err == ERR_CANCELLED) {
            setState(STATE_PAY_CANCELLED);
        } else {
            setState(STATE_PAY_FAILED);
        }
    }

    /**
     * Returns 1 for null params, 2 when there is no stored account and the anonymous id is not
     * positive or the token is empty, and 0 after adding "id" and "token". A stored account takes
     * precedence. For example, with no account, mAnoId 7 and token "t", it adds id "7" and token
     * "t".
     */
    public int putIdToken(HashMap<String, String> params) {
        if (params == null) return 1;
        SUserAcc acc = new SUserAcc();
        acc.load();
        if (acc.isEmpty()) {
            if (mAnoId <= 0) return 2;
            if (mAnoToken == null || mAnoToken.isEmpty()) return 2;
            params.put("id", mAnoId + "");
            params.put("token", mAnoToken);
        } else {
            params.put("id", acc.id + "");
            params.put("token", acc.token);
        }
        return 0;
    }

    /**
     * Sends nothing, without error, if there is no activity, status, payment, order id or
     * credentials, so status reports only happen once order info has been set. Optional fields are
     * added only when non-empty. The reply is only logged.
     */
    private void reportStatusChange(SActivityBase base, String status, String msg) {
        if (base == null) return;
        if (status == null || status.isEmpty()) return;
        if (mPayment == null) return;
        if (mPayment.orderId == null || mPayment.orderId.isEmpty()) return;
        HashMap<String, String> params = new HashMap<>();
        if (putIdToken(params) != 0) return;
        final String gid = SAppInfo.getGroupId(base);
        params.put("gid", gid);
        String pkg = base.getApplicationInfo().packageName;
        params.put("pkg", pkg);
        params.put("odr_id", mPayment.orderId);
        params.put("status", status);
        if (mPayment.orderType != null && !mPayment.orderType.isEmpty()) params.put("type", mPayment.orderType);
        if (mPayment.paymentType != null && !mPayment.paymentType.isEmpty()) params.put("payment_type", mPayment.paymentType);
        if (mPayment.paymentNo != null && !mPayment.paymentNo.isEmpty()) params.put("payment_no", mPayment.paymentNo);
        if (msg != null && !msg.isEmpty()) params.put("note", msg);

        base.httpApi.post("shop/setstatus", params, new SHttpApi.Callback() {

            @Override
            public Class<?> getParseClass() {
                return null;
            }

            @Override
            public void onDone(SHttpApi.Resp resp) {
                log("setstatus onDone resp ");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                log("setstatus onError err " + errorCode + " " + errorMsg);
            }
        });
    }

    /**
     * Needs a positive itemId, sent as "siid". payment_time is sent only when positive.
     */
    private void reportAsyncStatus(SActivityBase base, String status) {
        if (base == null) return;
        if (status == null || status.isEmpty()) return;
        if (mAsyncPayment == null) return;
        if (mAsyncPayment.itemId <= 0) return;
        HashMap<String, String> params = new HashMap<>();
        if (putIdToken(params) != 0) return;
        final String gid = SAppInfo.getGroupId(base);
        params.put("gid", gid);
        String pkg = base.getApplicationInfo().packageName;
        params.put("pkg", pkg);
        String siid = "" + mAsyncPayment.itemId;
        params.put("siid", siid);
        params.put("status", status);
        if (mAsyncPayment.paymentType != null && !mAsyncPayment.paymentType.isEmpty()) params.put("payment_type", mAsyncPayment.paymentType);
        if (mAsyncPayment.paymentNo != null && !mAsyncPayment.paymentNo.isEmpty()) params.put("payment_no", mAsyncPayment.paymentNo);
        if (mAsyncPayment.note != null && !mAsyncPayment.note.isEmpty()) params.put("note", mAsyncPayment.note);
        if (mAsyncPayment.paymentTime > 0) params.put("payment_time", mAsyncPayment.paymentTime + "");

        base.httpApi.post("shop/asyncstatus", params, new SHttpApi.Callback() {

            @Override
            public Class<?> getParseClass() {
                return null;
            }

            @Override
            public void onDone(SHttpApi.Resp resp) {
                log("asyncstatus onDone resp ");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                log("asyncstatus onError err " + errorCode + " " + errorMsg);
            }
        });
        // Cleared as soon as the request is queued, whatever the outcome. If an early return above
        // skips posting, the data stays for the next resume.
        clearAsyncPaymentInfo();
    }

    /**
     * The handler is called synchronously with each new state, before the step continues.
     */
    private void setState(int state) {
        mState = state;
        if (mEventHandler != null) mEventHandler.onStateUpdated(state);
    }

    private void updateResult(SActivityBase base) {
        setState(STATE_PAID);
    }

    /**
     * The state is set before the SDK call, so its step-0 callback's next() moves on to
     * makePayment.
     */
    private void makeOrder(SActivityBase base) {
        setState(STATE_MAKING_ORDER);
        if (mPaySdk != null) mPaySdk.makeOrder(mPayment, base, new PayDoneHandler(this, base, 0));
    }

    private void makePayment(SActivityBase base) {
        setState(STATE_PAYING);
        // "PAY" is posted before the SDK payment starts; the SDK's step-2 result then goes to
        // handleMakePaymentResult.
        reportStatusChange(base, "PAY", null);
        if (mPaySdk != null) mPaySdk.makePayment(base, new PayDoneHandler(this, base, 2));
    }

    /**
     * Posts "PYC", then calls next, which reaches updateResult at once, so in one call the handler
     * sees STATE_PAYING_ENDED and then STATE_PAID.
     */
    private void reportPaymentResult(SActivityBase base) {
        setState(STATE_PAYING_ENDED);
        reportStatusChange(base, "PYC", null);
        next(base);
    }

    /**
     * err 0 means the cancel went through and becomes ERR_CANCELLED with a fixed message. Any
     * other code ends the purchase as failed with that code.
     */
    private void handleCancel(int err, String msg) {
        if (err == 0) {
            err = ERR_CANCELLED;
            msg = "Payment was manually cancelled.";
        } else {
            log("Error: " + err + " " + msg);
        }
        payFailed(err, msg);
    }

    /**
     * On success, next runs from STATE_MAKING_ORDER. A failure sets the failed or cancelled state
     * without posting a server status.
     */
    private void handleMakeOrderResult(SActivityBase base, int err, String msg) {
        if (err == 0) {
            next(base);
        } else {
            log("Error: " + err + " " + msg);
            payFailed(err, msg);
        }
    }

    /**
     * On failure, msg is posted as the note with "CNC" for ERR_CANCELLED or "PYF" otherwise, and
     * then the end state is set.
     */
    private void handleMakePaymentResult(SActivityBase base, int err, String msg) {
        log("Error: " + err + " " + (msg != null ? msg : ""));
        if (err == 0) {
            next(base);
        } else {
            String status = "PYF";
            if (err == ERR_CANCELLED) status = "CNC";
            reportStatusChange(base, status, msg);
            payFailed(err, msg);
        }
    }

    /**
     * Does nothing without stored async payment info, and never changes mState. err 0 maps to
     * "PYC", ERR_CANCELLED to "CNC", and anything else to "PYF".
     */
    private void handleResumeResult(SActivityBase base, int err, String msg) {
        log("onResume: " + err + " " + (msg != null ? msg : ""));
        if (mAsyncPayment != null) {
            String status = "PYF";
            if (err == 0) {
                status = "PYC";
            } else if (err == ERR_CANCELLED) {
                status = "CNC";
            }
            reportAsyncStatus(base, status);
        }
    }

    /**
     * Static entry points let callback objects such as PayDoneHandler reach the private handlers.
     */
    public static void onMakeOrderResult(SPayController controller, SActivityBase base, int err, String msg) {
        controller.handleMakeOrderResult(base, err, msg);
    }

    public static void onMakePaymentResult(SPayController controller, SActivityBase base, int err, String msg) {
        controller.handleMakePaymentResult(base, err, msg);
    }

    public static void onCancelResult(SPayController controller, int err, String msg) {
        controller.handleCancel(err, msg);
    }

    public static void onResumeResult(SPayController controller, SActivityBase base, int err, String msg) {
        controller.handleResumeResult(base, err, msg);
    }

    /**
     * updatePrices names this class in getParseClass and casts the response to it; body.prices
     * goes to SMemberPrices.set and body.timestamp is only logged.
     */
    public static class ApiUpdPricesResp extends SHttpApi.Resp {
        public _Body body;

        private ApiUpdPricesResp() {}

        public static class _Body {
            public int timestamp;
            public int[] prices;
        }
    }
}
