/*
 * Thin static wrappers that build an adaptive-bitmap Icon from a content Uri and give an
 * EditorInfo its initial surrounding text.
 */
package com.velsadex.slib.utils;

import android.graphics.drawable.Icon;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;

public abstract class EditorUtils {
    public static Icon createIconFromUri(Uri uri) {
        return Icon.createWithAdaptiveBitmapContentUri(uri);
    }

    public static void setSurroundingSubText(EditorInfo editorInfo, CharSequence text) {
        editorInfo.setInitialSurroundingSubText(text, 0);
    }
}
