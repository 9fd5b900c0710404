package com.velsadex.slib.business;

import android.content.Context;

import com.velsadex.slib.activity.SActivityBase;

/**
 * Base of a payment provider. SPayController drives it one step at a time: makeOrder, then
 * makePayment; each step reports through EventHandler.onDone, err 0 meaning success and any other
 * value one of the SPayController.ERR_ codes.
 */
public abstract class SPaySdkBase {
    public interface EventHandler {
        void onDone(int err, String msg);
    }

    public abstract boolean available(Context context);

    public abstract void makeOrder(SPayment payment, SActivityBase host, EventHandler eventHandler);

    public abstract void makePayment(SActivityBase host, EventHandler eventHandler);

    public abstract void cancelPayment(EventHandler eventHandler);

    public abstract String paymentUnit();

    public abstract int payLogoRes();

    /**
     * Called on every activity resume. A provider with payments that finish outside the app
     * reports their result here; this base has none, so the handler is not called.
     */
    public void onResume(SActivityBase host, EventHandler eventHandler) {
    }
}
