/*
 * Holds one album's record (title, theme, birthday, cover image and last notification time),
 * converts it to and from JSON with Gson, and shows it in Android views. The theme value indexes
 * five parallel resource arrays used by showThemes and the icon helpers. getDefAlbum hands out one
 * shared placeholder record whose id is 0. getNotifyString combines birthday, the current day and
 * notifiedAt into a day or year milestone text. setNotifiedNow must be called after a text is
 * shown, or the once-per-day check lets the same text appear again that day.
 */
package com.velsadex.timebook;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.velsadex.slib.platform.SRecord;
import com.velsadex.slib.utils.SDateTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class Album extends SRecord {
    private static final boolean DEBUG = false;
    private static final String TAG = "Album";

    static final int THEME_DEFAULT = 0;
    static final int THEME_BABY = 1;
    static final int THEME_TRAVEL = 2;
    static final int THEME_MEMORIAL = 3;
    static final int THEME_FRIENDS = 4;

    /**
     * The name array and the three icon arrays are parallel and indexed by the THEME_ constants 0
     * to 4, so a new theme needs an entry at the same position in every array.
     */
    private static final int[] THEME_NAME_STRING_RES = new int[]{
            R.string.theme_default,
            R.string.theme_baby,
            R.string.theme_travel,
            R.string.theme_memorial,
            R.string.theme_friends
    };

    private static final int[] THEME_ICON_D_DRAWABLE_RES = new int[] {
            R.drawable.img_theme_gray_d,
            R.drawable.img_theme_baby_d,
            R.drawable.img_theme_travel_d,
            R.drawable.img_theme_commemorative_d,
            R.drawable.img_theme_friends_d,
    };

    private static final int[] THEME_ICON_H_DRAWABLE_RES = new int[] {
            R.drawable.img_theme_gray_h,
            R.drawable.img_theme_baby_h,
            R.drawable.img_theme_travel_h,
            R.drawable.img_theme_commemorative_h,
            R.drawable.img_theme_friends_h,
    };

    private static final int[] THEME_ICON_W_DRAWABLE_RES = new int[] {
            R.drawable.img_theme_gray_w,
            R.drawable.img_theme_baby_w,
            R.drawable.img_theme_travel_w,
            R.drawable.img_theme_commemorative_w,
            R.drawable.img_theme_friends_w,
    };

    /**
     * getNotifyString compares both bounds inclusively against SDateTime.getClock of the current
     * time.
     */
    private static final int NOTIFY_CLOCK_MIN = 540; //9:00
    private static final int NOTIFY_CLOCK_MAX = 1260; //21:00

    private static final int COVER_IMG_CORNER_RADIUS_DP = 3;

    private static Album sDefAlbum = null;

    String title;
    int theme;
    /**
     * birthday holds a value from SDateTime.getDepoch; 0 or less means unset, and getNotifyString
     * subtracts it from today's value to count days.
     */
    int birthday;
    int coverImageId;
    String coverImage;
    /**
     * notifiedAt holds SDateTime.getEpochTime() from setNotifiedNow; 0 means never notified.
     */
    int notifiedAt;

    Album() {
        title = "";
        theme = THEME_DEFAULT;
        birthday = 0;
        coverImageId = 0;
        coverImage = "";
        notifiedAt = 0;
    }

    /**
     * When rhs is null the constructor body is skipped, so title and coverImage stay null rather
     * than the empty strings set by the no-argument constructor.
     */
    Album(Album rhs) {
        super(rhs);
        if (rhs != null) {
            title = rhs.title;
            theme = rhs.theme;
            birthday = rhs.birthday;
            coverImageId = rhs.coverImageId;
            coverImage = rhs.coverImage;
            notifiedAt = rhs.notifiedAt;
        }
    }

    /**
     * decode returns a new Album built from the JSON and leaves this instance unchanged.
     */
    @Override
    public Album decode(String jsonStr) {
        return (new Gson()).fromJson(jsonStr, Album.class);
    }

    @Override
    public String encode() {
        return (new Gson()).toJson(this);
    }

    /**
     * Every caller gets the same instance, reset here on each call, so changes a caller makes to
     * it are seen by the others until the next call. Id 0 lets AlbumSel recognise this placeholder
     * and keep it out of editing.
     */
    static Album getDefAlbum(Context context) {
        if (sDefAlbum == null) {
            sDefAlbum = new Album();
        }

        sDefAlbum.id = 0;
        sDefAlbum.title = "";
        sDefAlbum.theme = THEME_DEFAULT;
        sDefAlbum.birthday = 0;
        if (context != null) {
            // The gallery default photo is looked up only while coverImage is empty, so later
            // calls reuse the first path found; if context is null on the first call the cover
            // stays empty.
            if (sDefAlbum.coverImage.isEmpty()) {
                DataController dc = DataController.getInstance(context);
                sDefAlbum.coverImageId = 0;
                sDefAlbum.coverImage = dc.getGalleryDefPhoto();
            }
        }
        sDefAlbum.createdAt = 0;
        sDefAlbum.updatedAt = 0;

        return sDefAlbum;
    }

    /**
     * Only as many entries as the shortest of the three arrays are filled. The entry equal to
     * theme gets the primary color and H icon; all others get gray and the D icon, so an
     * out-of-range theme highlights none.
     */
    void showThemes(Context context, ImageView[] ivs, TextView[] tvs) {
        if (context == null || ivs == null || tvs == null) return;

        for (int i = 0; i < THEME_NAME_STRING_RES.length && i < ivs.length && i < tvs.length; i++) {
            final int color;
            final int icon;
            if (i == theme) {
                color = ContextCompat.getColor(context, R.color.colorPrimary);
                icon = THEME_ICON_H_DRAWABLE_RES[i];
            } else {
                color = 0xFF999999;
                icon = THEME_ICON_D_DRAWABLE_RES[i];
            }
            tvs[i].setTextColor(color);

            String s = context.getString(THEME_NAME_STRING_RES[i]);
            tvs[i].setText(s);

            ivs[i].setImageResource(icon);
        }
    }

    static void showThemeIconH(ImageView iv, int theme) {
        if (iv == null || theme < 0 || theme >= THEME_ICON_H_DRAWABLE_RES.length) {
            return;
        }
        iv.setImageResource(THEME_ICON_H_DRAWABLE_RES[theme]);
    }

    void showThemeIconW(ImageView iv) {
        if (iv == null || theme < 0 || theme >= THEME_ICON_W_DRAWABLE_RES.length) {
            return;
        }
        iv.setImageResource(THEME_ICON_W_DRAWABLE_RES[theme]);
    }

    static String getDefaultName(Context context) {
        if (context != null) {
            return context.getString(R.string.slib_default);
        } else {
            return "";
        }
    }

    void showCoverImage(ImageView iv) {
        if (iv == null) return;
        if (coverImage == null || coverImage.isEmpty()) {
            iv.setImageResource(0);
            return;
        }
        showImage(iv, coverImage, COVER_IMG_CORNER_RADIUS_DP, R.drawable.xml_album_pic_lost_bg);
    }

    String getBirthday() {
        if (birthday <= 0) {
            return "";
        }

        return getTimeString(birthday, "yyyy-MM-dd");
    }

    /**
     * m is a Calendar month, so it is zero-based. Calendar.set keeps the current time of day, and
     * the millisecond result is cut to seconds before conversion; on an exception birthday keeps
     * its old value.
     */
    void setBirthday(int y, int m, int d) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.set(y, m, d);
            long ts = calendar.getTimeInMillis();
            birthday = SDateTime.getDepoch((int) (ts / 1000));
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }
    }

    /**
     * Returns empty unless birthday is set and before today, nothing was notified today, and the
     * clock is inside the window. Inside that gate a 30th or 100th day wins; otherwise a
     * whole-year anniversary is tried.
     */
    String getNotifyString(Context context) {
        if (context == null) return "";

        String baby = context.getString(R.string.baby_already);
        int days;
        int years;

        //check days
        int today = SDateTime.getDepoch(0);
        if (birthday <= 0 || today <= birthday) return "";
        log("today " + today);
        int clock = SDateTime.getClock(SDateTime.getEpochTime());
        int notifiedDay = notifiedAt > 0 ? SDateTime.getDepoch(notifiedAt) : 0;
        log("notifiedDay " + notifiedDay);
        if (today > notifiedDay && clock >= NOTIFY_CLOCK_MIN && clock <= NOTIFY_CLOCK_MAX) {
            // The birthday counts as day 1: a birthday of day 100 and today 129 gives 129 - 100 +
            // 1 = 30.
            days = today - birthday + 1;
            log("days " + days);
            if (days == 30 || days == 100) {
                return baby + days + context.getString(R.string.days_old);
            }
        } else {
            return "";
        }

        //check years
        years = compareYears(today);
        log("years " + years);
        if (years > 0) {
            return baby + years + context.getString(R.string.years_old);
        }

        return "";
    }

    /**
     * Formats both dates as yyyyMMdd and returns the year difference only when the MMdd parts
     * match, e.g. 20200315 and 20230315 give 3; any other date or an exception gives 0.
     */
    private int compareYears(int t) {
        try {
            int tt = SDateTime.getDayBeginEpoch(t);
            SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
            sdf.applyPattern("yyyyMMdd");
            // Multiplying by 1000L makes the product a long, so seconds become milliseconds
            // without int overflow.
            String s = sdf.format(tt * 1000L);
            log("t " + s);
            int tYear = Integer.parseInt(s.substring(0, 4));
            log("tYear " + tYear);
            String tmd = s.substring(4);
            log("t4 " + tmd);

            int d = SDateTime.getDayBeginEpoch(birthday);
            s =sdf.format(d * 1000L);
            log("d " + s);
            int dYear = Integer.parseInt(s.substring(0, 4));
            log("dYear " + dYear);
            s = s.substring(4);
            log("d4 " + s);

            if (tmd.equals(s)) return tYear - dYear;
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }
        return 0;
    }

    void setNotifiedNow() {
        notifiedAt = SDateTime.getEpochTime();
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
