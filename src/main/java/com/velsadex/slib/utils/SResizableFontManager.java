/*
 * Keeps a list of view ids, each paired with three font sizes, and applies the size in one chosen
 * slot to the matching TextViews. Items are registered with addItem and dropped with removeItem.
 * update then looks each id up under an Activity or a View and calls setTextSize. Ids of 0 and
 * sizes outside 6 to 100 are skipped, so they leave the view's current size unchanged.
 */
package com.velsadex.slib.utils;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class SResizableFontManager {
    private static final String TAG = "SResizableFontManager";
    private static final boolean DEBUG = false;

    private static final int FONT_SIZE_MAX_IN_DP = 100;
    private static final int FONT_SIZE_MIN_IN_DP = 6;

    public static class FontItem {
        public int id;
        public int[] fontSize;
        public FontItem() {fontSize = new int[3];}
    }

    private final ArrayList<FontItem> mFontItemList = new ArrayList<>();

    public SResizableFontManager() {
        mFontItemList.clear();
    }

    private static void log(String text) {
        if (DEBUG) Log.d(TAG, text);
    }

    private int findItem(int id) {
        for (int i = 0; i < mFontItemList.size(); i ++) {
            FontItem fontItem = mFontItemList.get(i);
            if (fontItem.id == id) return i;
        }
        return -1;
    }

    /**
     * Adds nothing if the id is already registered; the array overload below has no such check,
     * and findItem only ever sees the first entry for an id.
     */
    public void addItem(int id, int fontSize0, int fontSize1, int fontSize2) {
        if (findItem(id) < 0) {
            addItem(id, new int[]{fontSize0, fontSize1, fontSize2});
        }
    }

    public void addItem(int id, int[] fontSize) {
        FontItem fontItem = new FontItem();
        fontItem.id = id;
        fontItem.fontSize = fontSize;
        mFontItemList.add(fontItem);
    }

    public void removeItem(int id) {
        int i = findItem(id);
        if (i >= 0) mFontItemList.remove(i);
    }

    public void update(Object object, int index) {
        if (object == null) return;
        // The slot is clamped into 0..2, so -1 uses slot 0 and 5 uses slot 2.
        if (index < 0) index = 0;
        if (index >= 3) index = 2;
        for (int i = 0; i < mFontItemList.size(); i++) {
            FontItem fontItem = mFontItemList.get(i);
            int id = fontItem.id;
            if (id == 0) {
                continue;
            }
            // A null or too short array gives 0, which the range check below then skips.
            int fontSize = fontItem.fontSize != null && fontItem.fontSize.length > index ? fontItem.fontSize[index] : 0;
            if (fontSize < FONT_SIZE_MIN_IN_DP || fontSize > FONT_SIZE_MAX_IN_DP) {
                continue;
            }
            TextView textView = null;
            try {
                if (object instanceof Activity) {
                    textView = ((Activity)object).findViewById(id);
                } else if (object instanceof View) {
                    textView = ((View)object).findViewById(id);
                }
                // setTextSize(float) takes scaled pixels. A failed lookup or a view that is not a
                // TextView is caught and only logged, so the loop goes on with the next item.
                if (textView != null) textView.setTextSize(fontSize);
            } catch (Exception e) {
                log("Exception: " + e.getMessage());
            }
        }
    }
}
