/*
 * Opens the FAQ page bundled in the app assets in the in-app browser, choosing the file by the app
 * language, and records when the FAQ was opened.
 */
package com.velsadex.slib.platform;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SBrowserActivity;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.utils.SDateTime;

public class SFaq {
    private static final String TAG = "SFaq";
    private static final boolean DEBUG = false;

    private static void log(String msg) {
    }

    public static void startActivity(final SActivityBase activity) {
        if (activity == null) return;
        String lang = "";
        // Maps the language code to a file suffix; codes not listed get no suffix, e.g. "fr-fr"
        // loads faq_fr.html and "en-us" loads faq.html.
        switch (SAppInfo.getLang()) {
            case "de-de": lang = "_de"; break;
            case "es-es": lang = "_es"; break;
            case "fr-fr": lang = "_fr"; break;
            case "ru-ru": lang = "_ru"; break;
            case "ja-jp": lang = "_ja"; break;
            case "zh-cn": lang = "_cn"; break;
            case "zh-tw": lang = "_tw"; break;
            case "id-id": lang = "_id"; break;
            case "ko-kr": lang = "_ko"; break;
            case "ms-my": lang = "_ms"; break;
            case "pt-pt": lang = "_pt"; break;
            case "ar": lang = "_ar"; break;
            case "tl-ph": lang = "_tl"; break;
            case "th-th": lang = "_th"; break;
        }
        final String url = "file:///android_asset/web/faq" + lang + ".html";
        // The timestamp is saved before the browser starts, so it is updated even if the page
        // fails to load.
        SConfigsBase.setFaqCheckTimestamp(SDateTime.getEpochTime());
        SBrowserActivity.startActivity(activity, activity.getString(R.string.slib_faq), url,"", "");
    }
}
