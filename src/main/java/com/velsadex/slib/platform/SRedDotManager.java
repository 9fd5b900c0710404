/*
 * Decides whether registered views or callbacks should show a red dot, based on stored check
 * timestamps. A code's low byte (mask 0xFF) holds menu ids, and higher bits hold features: FAQ at
 * bit 16 and auth work at bit 17. Registrations go into a SparseArray keyed by code, and a later
 * one for the same key replaces the earlier. On update, also reached through onResume, a feature
 * entry shows a dot while its check timestamp is at or before its renew epoch. A menu entry shows
 * one if any feature in its flags does.
 */
package com.velsadex.slib.platform;

import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.widget.SRedDotTextView;

public class SRedDotManager {
    private static final boolean DEBUG = false;
    private static final String TAG = "SRedDotManager";

    public static final int RED_DOT_MENU_START = 1 << 0;
    public static final int RED_DOT_MENU_1 = 1 << 0;
    public static final int RED_DOT_MENU_2 = 1 << 1;

    /**
     * 200 lies inside the 1 to 255 menu range, so update treats this key as a menu entry.
     */
    public static final int RED_DOT_MENU_TAB = 200;

    private static final int RED_DOT_MENU_MASK = 0xFF;
    public static final int RED_DOT_CODE_FAQ = 1 << 16;
    public static final int RED_DOT_CODE_AUTH_WORK = 1 << 17;

    private static final int FAQ_RENEW_EPOCH = 1591574400; // 2020-06-08
    private static final int AUTH_WORK_RENEW_EPOCH = 1638342000; // 2021-12-01

    public interface EventHandler {
        void onUpdate(boolean reddot);
    }

    public static class Info {
        public int flags;
        public int resId;
        public EventHandler handler;

        /**
         * The private constructor means Info objects are only created by this manager's register.
         */
        private Info() {}
    }

    private final SActivityBase mHost;
    private final SparseArray<Info> mRegList = new SparseArray<>();

    private static void log(String msg) {
        if (DEBUG)
            Log.d(TAG, msg);
    }

    /**
     * A handler takes priority. Otherwise the resId is looked up in the host activity, and the
     * cast requires that view to be an SRedDotTextView. A zero resId, a null host or a missing
     * view means nothing is updated.
     */
    private void setRedDot(Info info, boolean reddot) {
        if (info == null) return;

        log("setRedDot");

        if (info.handler != null) {
            log("info.handler");
            info.handler.onUpdate(reddot);
        } else if (mHost != null && info.resId != 0) {
            View v = mHost.findViewById(info.resId);
            if (v == null) return;
            log("v instanceof SRedDotTextView");
            ((SRedDotTextView) (mHost.findViewById(info.resId))).setRedDot(reddot);
        }
    }

    private void register(int code, int flags, int resId, EventHandler handler) {
        Info info = new Info();
        info.flags = flags;
        info.resId = resId;
        info.handler = handler;
        mRegList.put(code, info);
    }

    /**
     * Only the bits above the menu byte form the key, so register(RED_DOT_CODE_FAQ | 1, id) stores
     * under RED_DOT_CODE_FAQ. A code with no feature bits, or a zero resId, is ignored.
     */
    public void register(int code, int resId) {
        if ((code & (~RED_DOT_MENU_MASK)) != 0 && resId != 0) {
            register(code & (~RED_DOT_MENU_MASK), 0, resId, null);
        }
    }

    public void register(int code, EventHandler handler) {
        if ((code & (~RED_DOT_MENU_MASK)) != 0 && handler != null) {
            register(code & (~RED_DOT_MENU_MASK), 0, 0, handler);
        }
    }

    /**
     * The menu keeps only its low byte as the key, and flags keep only feature bits. For example,
     * registerMenu(RED_DOT_MENU_1, RED_DOT_CODE_FAQ | RED_DOT_CODE_AUTH_WORK, id) stores key 1
     * with flags 0x30000. The call is ignored if either part is empty.
     */
    public void registerMenu(int menu, int flags, int resId) {
        if ((menu & RED_DOT_MENU_MASK) != 0 && (flags & (~RED_DOT_MENU_MASK)) != 0) {
            register(menu & RED_DOT_MENU_MASK, (flags & (~RED_DOT_MENU_MASK)), resId, null);
        }
    }

    public void registerMenu(int menu, int flags, EventHandler handler) {
        if ((menu & RED_DOT_MENU_MASK) != 0 && (flags & (~RED_DOT_MENU_MASK)) != 0) {
            register(menu & RED_DOT_MENU_MASK, (flags & (~RED_DOT_MENU_MASK)), 0, handler);
        }
    }

    /**
     * The dot stays on while the stored FAQ check time is at or before FAQ_RENEW_EPOCH, so only a
     * check recorded after that moment clears it.
     */
    private boolean needFaqRdShown() {
        return SConfigsBase.getFaqCheckTimestamp() <= FAQ_RENEW_EPOCH;
    }

    private boolean needAuthWorkRdShown() {
        return SConfigsBase.getAuthWorkCheckTimestamp() <= AUTH_WORK_RENEW_EPOCH;
    }

    private void onFaqResume(Info info) {
        boolean reddot = needFaqRdShown();
        setRedDot(info, reddot);
    }

    private void onAuthWorkResume(Info info) {
        boolean reddot = needAuthWorkRdShown();
        setRedDot(info, reddot);
    }

    /**
     * Either flagged feature alone is enough to light the menu dot. With no matching flags the dot
     * is turned off.
     */
    private void onMenusResume(Info info) {
        boolean show = false;
        if ((info.flags & RED_DOT_CODE_FAQ) == RED_DOT_CODE_FAQ &&
                needFaqRdShown())
            show = true;
        if ((info.flags & RED_DOT_CODE_AUTH_WORK) == RED_DOT_CODE_AUTH_WORK &&
                needAuthWorkRdShown())
            show = true;
        setRedDot(info, show);
    }

    public void update() {
        log("update");
        for (int i = 0; i < mRegList.size(); i++) {
            int code = mRegList.keyAt(i);
            Info info = mRegList.valueAt(i);
            log("onResume check ==>> " + code);

            // Only a key equal to a single feature bit, or between 1 and 255, is acted on. Any
            // other key, such as both feature bits together, is passed over.
            switch (code) {
                case RED_DOT_CODE_FAQ:
                    onFaqResume(info);
                    break;
                case RED_DOT_CODE_AUTH_WORK:
                    onAuthWorkResume(info);
                    break;
                default:
                    if (code >= RED_DOT_MENU_START && code <= RED_DOT_MENU_MASK) {
                        log("RED_DOT_CODE_MENUs");
                        onMenusResume(info);
                    }
                    break;
            }
        }
    }

    public void onResume() {
        log("onResume IN");
        update();
    }

    public SRedDotManager(SActivityBase host) {
        mHost = host;
    }
}
