/*
 * Turns a guide screen button click into a guide action: action 0 skips the guide and any other
 * value advances one step. Both actions go through static helpers on SGuideActivityBase.
 */
package com.velsadex.slib.activity.tab;

import android.view.View;

public final class GuideButtonListener implements View.OnClickListener{
    public final SGuideActivityBase guideActivity;
    public final int action;

    public GuideButtonListener(SGuideActivityBase guideActivity, int action) {
        this.action = action;
        this.guideActivity = guideActivity;
    }

    @Override
    public final void onClick(View view) {
        switch(action) {
            case 0:
                SGuideActivityBase.dispatchSkip(guideActivity, view);
                return;
            default:
                SGuideActivityBase.dispatchNextStep(guideActivity, view);
                return;
        }
    }
}
