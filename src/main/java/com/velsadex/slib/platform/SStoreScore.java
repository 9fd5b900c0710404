/*
 * Sets an ImageView to one of five score drawables by comparing score against fixed thresholds,
 * checked from highest down.
 */
package com.velsadex.slib.platform;

import android.util.Log;
import android.widget.ImageView;

import com.velsadex.slib.R;

public class SStoreScore {
    private static final boolean DEBUG = false;
    private static final String TAG = "SStoreScore";

    private static void log(String msg) {
        if (DEBUG)
            Log.d(TAG, msg);
    }

    public static void show(final ImageView iv, int score) {
        if (iv == null) return;

        int svgId;
        // The first threshold met wins. For example, 470 is below 490 but at least 465, giving
        // img_score_48, while anything under 401, negatives included, gets img_score_40.
        if (score >= 490)
            svgId = R.drawable.img_score_50;
        else if (score >= 465)
            svgId = R.drawable.img_score_48;
        else if (score >= 435)
            svgId = R.drawable.img_score_45;
        else if (score >= 401)
            svgId = R.drawable.img_score_42;
        else
            svgId = R.drawable.img_score_40;

        iv.setImageResource(svgId);
    }
}
