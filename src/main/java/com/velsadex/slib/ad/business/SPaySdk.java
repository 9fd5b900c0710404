/*
 * Routes the payment interface to WeChat: availability, the payment UI and order creation all
 * delegate to the SWechat singleton, and the unit and logo describe a yuan-priced WeChat Pay
 * option.
 */
package com.velsadex.slib.ad.business;

import android.content.Context;
import android.util.Log;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.business.SPaySdkBase;
import com.velsadex.slib.business.SPayment;
import com.velsadex.slib.opensdk.SWechat;

public class SPaySdk extends SPaySdkBase {
    public static final boolean DEBUG = true;
    private static final String TAG = "SPaySdk";
    private static void log(String s) {
        Log.i(TAG, s);
    }

    @Override
    public boolean available(Context context) {
        return SWechat.available(context);
    }

    @Override
    public void makePayment(SActivityBase host, EventHandler eventHandler) {
        SWechat.getInstance().launchPayUi(host, eventHandler);
    }

    @Override
    public void makeOrder(SPayment pmt, SActivityBase host, EventHandler eventHandler) {
        // A null payment or host returns without calling eventHandler, so the caller gets no
        // result in that case.
        if (pmt == null || host == null) {
            return;
        }

        // Only the SKU of the payment is forwarded; its other fields are not used here.
        SWechat.getInstance().startPay(pmt.sku, host, eventHandler);
    }

    @Override
    public void cancelPayment(EventHandler eventHandler) {

    }

    @Override
    public String paymentUnit() {
        return "¥";
    }

    @Override
    public int payLogoRes() {
        return R.drawable.img_wechat_pay;
    }
}
