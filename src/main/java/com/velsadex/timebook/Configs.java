/*
 * Stores app settings, the last notify value and whether the guide is on, in the SharedPreferences
 * sSp inherited from SConfigsBase, keyed by CFG enum names. Each getter has a fallback (0, or true
 * for the guide). The setters write with apply, which saves in the background. getFont loads a
 * typeface from the assets fonts folder.
 */
package com.velsadex.timebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;

import com.velsadex.slib.info.SConfigsBase;

public class Configs extends SConfigsBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "Configs";

    public static final String FONT_TITLE_NUMBER = "open_sans_bold.ttf";
    public static final String FONT_SUB_NUMBER = "antonio_bold.ttf";

    public static Typeface getFont(Context context, String fontName) {
        // Builds a new Typeface on every call, so callers that reuse one should keep it.
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
    }

    private enum CFG
    {
        LAST_NOTIFY_EPOCH,
        GUIDE_ON
    }

    public static int getLastNotifyEpoch() {
        return sSp.getInt(CFG.LAST_NOTIFY_EPOCH.toString(), 0);
    }

    public static void setLastNotifyEpoch(int epoch) {
        SharedPreferences.Editor edit = sSp.edit();
        edit.putInt(CFG.LAST_NOTIFY_EPOCH.toString(), epoch);
        edit.apply();
    }

    public static boolean isGuideOn() { return sSp.getBoolean(CFG.GUIDE_ON.toString(), true); }

    public static void setGuideOn(boolean on) {
        SharedPreferences.Editor edit = sSp.edit();
        edit.putBoolean(CFG.GUIDE_ON.toString(), on);
        edit.apply();
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
