/*
 * Routes a payment SDK result to one of three SPayController static entry points, chosen by the
 * step fixed at construction. Each SDK call builds its own handler, so the step records which
 * request this result answers.
 */
package com.velsadex.slib.business;

import com.velsadex.slib.activity.SActivityBase;

public final class PayDoneHandler implements SPaySdkBase.EventHandler {
    public final int step;
    public final SPayController controller;
    /**
     * The activity is kept so the controller's next step can post HTTP requests and launch SDK
     * calls through it.
     */
    public final SActivityBase base;

    public PayDoneHandler(SPayController controller, SActivityBase base, int step) {
        this.step = step;
        this.controller = controller;
        this.base = base;
    }

    // step: 0 = make order, 1 = resume, otherwise make payment
    @Override
    public final void onDone(int err, String msg) {
        switch (step) {
            case 0:
                SPayController.onMakeOrderResult(controller, base, err, msg);
                break;
            case 1:
                SPayController.onResumeResult(controller, base, err, msg);
                break;
            case 2:
            default:
                SPayController.onMakePaymentResult(controller, base, err, msg);
        }
    }
}
