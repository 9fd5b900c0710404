/*
 * Holds one article record from the discovery list API and renders two of its fields for display.
 * updated_at becomes a short time label, and cover is loaded into an ImageView through Glide. Both
 * rendering methods catch every exception, so a failure yields an empty label or an unchanged
 * image instead of a crash.
 */
package com.velsadex.slib.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.velsadex.slib.R;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SScreen;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SArticle {
    private static final String TAG = "SArticle";
    private static final boolean DEBUG = false;

    private static void log(String msg) {}

    public static final int COVER_CORNER_RADIUS = 3;

    public int id;
    public int grp_id;
    public String name;
    public String lang;
    public int author_id;
    public String cover;
    public String url;
    public String wx_url;
    public int created_at;
    public int updated_at;

    /**
     * Defaults are empty strings and zeros, so a blank article has no null string fields.
     */
    public SArticle() {
        id = 0;
        grp_id = 0;
        name = "";
        lang = "";
        author_id = 0;
        cover = "";
        url = "";
        wx_url = "";
        created_at = 0;
        updated_at = 0;
    }

    /**
     * Copies field by field; the copy's string fields refer to the same String instances as the
     * source, and Java Strings are immutable.
     */
    public SArticle(SArticle oArticle) {
        id = oArticle.id;
        grp_id = oArticle.grp_id;
        name = oArticle.name;
        lang = oArticle.lang;
        author_id = oArticle.author_id;
        cover = oArticle.cover;
        url = oArticle.url;
        wx_url = oArticle.wx_url;
        created_at = oArticle.created_at;
        updated_at = oArticle.updated_at;
    }

    /**
     * updated_at is read as epoch seconds and multiplied by 1000 for the formatter. When its
     * getDepoch value equals the value for 0, the pattern is "HH:mm". When it is exactly one
     * below, the yesterday label is prefixed. Anything else gives "MM-dd HH:mm". A zero or
     * negative updated_at returns an empty string.
     */
    public String getTimestamp(Context context) {
        String timeStr = "";
        if (updated_at > 0) {
            try {
                int now = SDateTime.getDepoch(0);
                int ts = SDateTime.getDepoch(updated_at);
                String format = "HH:mm";
                if (ts != now) {
                    // Adding one tests for exactly one step behind, e.g. ts 19 with now 20 becomes
                    // 20 and matches, which selects the yesterday label.
                    ts++;
                    if (ts != now) {
                        format = "MM-dd HH:mm";
                    } else {
                        format = context.getString(R.string.slib_yesterday) + " " + format;
                    }
                }
                // applyPattern replaces the default pattern of the locale instance with the one
                // chosen above.
                SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getInstance();
                dateFormat.applyPattern(format);
                timeStr = dateFormat.format(((long) updated_at) * 1000);
            } catch (Exception e) {
                log("Exception: " + e.getMessage());
            }
        }
        return timeStr;
    }

    /**
     * Does nothing when context or img is null. A null or empty cover shows the bundled default
     * image. Otherwise the URL is the prefix from SAppInfo.getResUrl followed by cover itself.
     */
    public void showCover(Context context, ImageView img) {
        if (context != null && img != null) {
            try {
                if (cover == null || cover.isEmpty()) {
                    img.setImageResource(R.drawable.img_content_slightfun);
                } else {
                    String coverUrl = SAppInfo.getResUrl(context, cover) + cover;
                    log("cover img: " + coverUrl);
                    List multi = new ArrayList<>();
                    // Cropping is added before rounding, so the corners are cut on the already
                    // cropped bitmap; the radius is COVER_CORNER_RADIUS dp converted to pixels.
                    multi.add(new CenterCrop());
                    multi.add(new RoundedCorners(SScreen.dp2Px(COVER_CORNER_RADIUS)));
                    // Load the transformed cover into the view with Glide, the default cover image as fallback
                    Glide.with(context).load(coverUrl).transform(new MultiTransformation<Bitmap>(multi))
                            .placeholder(R.drawable.img_content_slightfun)
                            .transition(GenericTransitionOptions.withNoTransition()).into(img);
                }
            } catch (Exception e) {
                log("Exception: " + e.getMessage());
            }
        }
    }
}
