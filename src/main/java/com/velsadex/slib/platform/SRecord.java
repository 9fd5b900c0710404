/*
 * Base for records that carry an id, an owner id, a flag string, and creation and update times in
 * epoch seconds, with subclasses supplying JSON encode and decode. Static helpers load images into
 * ImageViews through Glide. When a storage image cannot be read, they show a permission drawable
 * or a missing-file drawable instead. Other helpers turn epoch seconds or day numbers into strings
 * with SimpleDateFormat. Every day-number formatter converts through SDateTime.getDayBeginEpoch
 * and ends in getTimeString, so its handling of zero epochs and empty patterns applies to each of
 * them.
 */
package com.velsadex.slib.platform;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SFileManager;
import com.velsadex.slib.utils.SScreen;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import androidx.core.content.ContextCompat;

public abstract class SRecord {
    private static final boolean DEBUG = false;
    private static final String TAG = "SRecord";

    public int id;
    public long usrId;
    public String flag;
    /**
     * Both times are epoch seconds held in an int. The no-argument constructor sets createdAt to
     * now and updatedAt to 0.
     */
    public int createdAt;
    public int updatedAt;

    public static int parseColor(String s) {
        return 0;
    }

    public static String getColorString(int colorInt) {
        return "";
    }

    /**
     * Returns true only when the uri needs storage permission and that permission is still missing
     * after SAppInfo's permission state is updated from the activity. A uri that needs no
     * permission never asks for the alert.
     */
    public static boolean needShowPermissionAlert(SActivityBase activity, String uri) {
        if (SFileManager.needStoragePermission(uri)) {
            SAppInfo.updateStoragePermission(activity);
            return !SAppInfo.hasStoragePermission();
        }
        return false;
    }

    /**
     * Shorthand with no corner rounding and the default background colours for the fallback
     * drawables.
     */
    public static void showImage(final ImageView iv, String uri) {
        showImage(iv, uri, 0, 0);
    }

    /**
     * A null or empty uri leaves the view untouched. If storage permission is needed but missing,
     * img_pic_permission is shown centred; otherwise the file is checked, and img_pic_lost is
     * shown centred if it does not exist. Only an image that passes both checks reaches Glide. A
     * nonzero backgroundRes replaces the fallback background colour in either case.
     */
    public static void showImage(final ImageView iv, String uri, int round, int backgroundRes) {
        if (iv == null) return;

        if (uri == null || uri.isEmpty()) {
            return;
        }

        // imgRes doubles as the fallback flag: it stays 0 only when Glide should load the uri.
        int imgRes = 0;
        // The existence check runs only in the else branch, so it is never attempted while the
        // needed permission is missing.
        if (SFileManager.needStoragePermission(uri) && !SAppInfo.hasStoragePermission()) {
            if (backgroundRes == 0)
                iv.setBackgroundColor(
                        ContextCompat.getColor(iv.getContext(), R.color.colorPicPermissionBg));
            else
                iv.setBackgroundResource(backgroundRes);
            iv.setScaleType(ImageView.ScaleType.CENTER);
            imgRes = R.drawable.img_pic_permission;
        } else {
            log("uri: " + uri);
            boolean exists = SFileManager.imageExists(iv.getContext(), uri);

            log("exists: " + exists);

            if (!exists) {
                if (backgroundRes == 0)
                    iv.setBackgroundColor(
                            ContextCompat.getColor(iv.getContext(), R.color.colorPicLostBg));
                else
                    iv.setBackgroundResource(backgroundRes);
                iv.setScaleType(ImageView.ScaleType.CENTER);
                imgRes = R.drawable.img_pic_lost;
            }
        }

        // Returning here keeps Glide from being asked to load a uri already found unusable above.
        if (imgRes != 0) {
            iv.setImageResource(imgRes);
            return;
        }

        RequestOptions options = new RequestOptions();

        // A positive round is a size in dp converted to pixels, for example 8 becomes
        // SScreen.dp2Px(8). A value of 0 or less adds no transformation.
        if (round > 0) {
            // MultiTransformation applies these in order, so the corners are cut on the already
            // cropped bitmap.
            ArrayList transformations = new ArrayList<>();
            transformations.add(new CenterCrop());
            transformations.add(
                    new RoundedCorners(SScreen.dp2Px(round)));
            options = options.transform(
                    new MultiTransformation(transformations));
        }

        // Keyed by the file's modification time so a changed file is reloaded
        long lastModified = SFileManager.getFileLastModified(iv.getContext(), uri);

        log("lastModified: " + lastModified);

        options = options.signature(new ObjectKey(lastModified));

        // Exceptions thrown while the request is built are logged and swallowed, so the view keeps
        // what it showed before. Failures during the asynchronous load are not caught here.
        try {
            Glide.with(iv.getContext())
                    .load(uri)
                    .apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(iv);
        } catch (Exception e) {
            log("Glide Exception: " + e.getMessage());
        }
    }

    /**
     * Shorthand for an Android Uri with no rounding, the default lost background and the given
     * placeholder.
     */
    public static void showImage(final ImageView iv, Uri uri, int placeRes) {
        showImage(iv, uri, 0, 0, placeRes);
    }

    /**
     * Unlike the string overload, this runs no permission or existence check and adds no
     * lastModified signature. Only a null uri shows the lost drawable. A nonzero placeRes is used
     * as Glide's placeholder.
     */
    public static void showImage(final ImageView iv, Uri uri, int round, int backgroundRes, int placeRes) {
        if (iv == null) return;

        if (uri == null) {
            if (backgroundRes == 0)
                iv.setBackgroundColor(
                        ContextCompat.getColor(iv.getContext(), R.color.colorPicLostBg));
            else
                iv.setBackgroundResource(backgroundRes);
            iv.setScaleType(ImageView.ScaleType.CENTER);
            iv.setImageResource(R.drawable.img_pic_lost);
        } else {
            RequestOptions options = new RequestOptions();

            if (round > 0) {
                ArrayList transformations = new ArrayList<>();
                transformations.add(new CenterCrop());
                transformations.add(
                        new RoundedCorners(SScreen.dp2Px(round)));
                options = options.transform(
                        new MultiTransformation(transformations));
            }

            if (placeRes != 0)
                options = options.placeholder(placeRes);

            try {
                RequestManager requestManager = Glide.with(iv.getContext());
                requestManager.asDrawable()
                        .load(uri)
                        .apply(options)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(iv);
            } catch (Exception e) {
                log("Glide Exception: " + e.getMessage());
            }
        }
    }

    /**
     * A null view or a res of 0 does nothing. Rounding follows the same rule as the uri overloads.
     * No try block surrounds this Glide call.
     */
    public static void showImage(final ImageView iv, int res, int round) {
        if (iv == null) return;
        if (res == 0) return;

        RequestOptions options = new RequestOptions();

        if (round > 0) {
            ArrayList transformations = new ArrayList<>();
            transformations.add(new CenterCrop());
            transformations.add(
                    new RoundedCorners(SScreen.dp2Px(round)));
            options = options.transform(
                    new MultiTransformation(transformations));
        }

        RequestManager requestManager = Glide.with(iv.getContext());
        // Resource images are keyed by the app version and the night mode, which load(Integer)
        // applies itself.
        RequestBuilder<Drawable> resourceRequest = requestManager.load(res);

        resourceRequest
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(iv);
    }

    /**
     * Formats in the device's default locale. Returns "" when epoch is 0 or negative, or when the
     * pattern is null or empty.
     */
    public static String getTimeString(int epoch, String pattern) {
        String s = "";
        if (epoch > 0 && pattern != null && !pattern.isEmpty()) {
            DateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
            // The value is widened to long before multiplying to avoid int overflow: 1,600,000,000
            // seconds times 1000 is 1.6e12 ms, far past Integer.MAX_VALUE of about 2.1e9.
            long timeMs = epoch;
            timeMs *= 1000;
            try {
                s = format.format(new Date(timeMs));
            } catch (Exception e) {
                log("Exception: " + e.getMessage());
            }
        }
        return s;
    }

    /**
     * Same steps as getTimeString but with Locale.US, so text fields such as month names and the E
     * weekday come out in US English on any device.
     */
    public static String getEnTimeString(int epoch, String pattern) {
        String s = "";
        if (epoch > 0 && pattern != null && !pattern.isEmpty()) {
            DateFormat format = new SimpleDateFormat(pattern, Locale.US);
            long timeMs = epoch;
            timeMs *= 1000;
            try {
                s = format.format(new Date(timeMs));
            } catch (Exception e) {
                log("Exception: " + e.getMessage());
            }
        }
        return s;
    }

    /**
     * Uses the current epoch time directly rather than going through getDayBeginEpoch, with the
     * fixed yyyy-MM-dd pattern.
     */
    public static String getTodayString() {
        String pattern = "yyyy-MM-dd";
        return getTimeString(SDateTime.getEpochTime(), pattern);
    }

    public static String getDepochString(int depoch) {
        return getDepochString(depoch, false);
    }

    /**
     * depoch is a day number, not seconds; it is turned into that day's starting epoch before
     * formatting. showDay appends " E", the abbreviated weekday, giving yyyy-MM-dd E.
     */
    public static String getDepochString(int depoch, boolean showDay) {
        String pattern = "yyyy-MM-dd";
        if (showDay)
            pattern = pattern + " E";
        return getTimeString(SDateTime.getDayBeginEpoch(depoch), pattern);
    }

    /**
     * A non-null context replaces yyyy-MM-dd with the slib_yyyymmmd_format string resource, so the
     * layout can differ per language. " E" is appended after that substitution.
     */
    public static String getDepochString(Context context, int depoch, boolean showDay) {
        String pattern = "yyyy-MM-dd";
        if (context != null)
            pattern = context.getString(R.string.slib_yyyymmmd_format);
        if (showDay)
            pattern = pattern + " E";
        return getTimeString(SDateTime.getDayBeginEpoch(depoch), pattern);
    }

    public static String getYYDepochString(int depoch) {
        return getYYDepochString(null, depoch);
    }

    /**
     * The default pattern is yy-M-d, overridden by slib_yymmmd_format when a context is given. The
     * one-argument overload passes null, so it always uses yy-M-d.
     */
    public static String getYYDepochString(Context context, int depoch) {
        String pattern = "yy-M-d";
        if (context != null)
            pattern = context.getString(R.string.slib_yymmmd_format);
        return getTimeString(SDateTime.getDayBeginEpoch(depoch), pattern);
    }

    public static String getShortDepochString(int depoch) {
        return getShortDepochString(null, depoch);
    }

    /**
     * Month and day only: M-d by default, or slib_mmmd_format when a context is given.
     */
    public static String getShortDepochString(Context context, int depoch) {
        String pattern = "M-d";
        if (context != null)
            pattern = context.getString(R.string.slib_mmmd_format);
        return getTimeString(SDateTime.getDayBeginEpoch(depoch), pattern);
    }

    public static String getMonthString(Context context, int depoch) {
        return getMonthString(context, depoch, false);
    }

    /**
     * shortByEn is checked first, so MMM wins even when a context is given. Since getTimeString
     * formats in the default locale, the abbreviated month name follows the device locale.
     */
    public static String getMonthString(Context context, int depoch, boolean shortByEn) {
        String pattern = "yyyy-MM";
        if (shortByEn)
            pattern = "MMM";
        else if (context != null)
            pattern = context.getString(R.string.slib_yyyymmm_format);
        return getTimeString(SDateTime.getDayBeginEpoch(depoch), pattern);
    }

    /**
     * Returns the localized today, yesterday or tomorrow string when depoch is within one day of
     * SDateTime.getDepoch(0). Any other day, or a null context, gives "". For example, with today
     * as day 100, depoch 99 gives slib_yesterday and depoch 102 gives "".
     */
    public static String getPrettyDepochName(Context context, int depoch) {
        if (context == null) return "";

        int res = 0;
        int today = SDateTime.getDepoch(0);
        if (depoch == today) {
            res = R.string.slib_today;
        } else if (depoch == (today - 1)) {
            res = R.string.slib_yesterday;
        } else if (depoch == (today + 1)) {
            res = R.string.slib_tomorrow;
        }
        return (res == 0 ? "" : context.getString(res));
    }

    /**
     * Falls back to a formatted date instead of "". With a context, other days use the context's
     * localized pattern. With a null context there are no relative names at all, only yyyy-MM-dd.
     */
    public static String getPrettyDepochString(Context context, int depoch) {
        if (context == null)
            return getDepochString(depoch, false);

        int res = 0;
        int today = SDateTime.getDepoch(0);
        if (depoch == today) {
            res = R.string.slib_today;
        } else if (depoch == (today - 1)) {
            res = R.string.slib_yesterday;
        } else if (depoch == (today + 1)) {
            res = R.string.slib_tomorrow;
        }
        return (res == 0 ? getDepochString(context, depoch, false) :
                context.getString(res));
    }

    /**
     * Keeps the time of day from epoch but replaces the date with year, month and dayOfMonth,
     * returning epoch seconds. month follows Calendar numbering, so January is 0. Calendar is
     * lenient by default, so day 32 of January rolls into February. Returns 0 if the Calendar
     * steps throw.
     */
    public static int getEpoch(int epoch, int year, int month, int dayOfMonth) {
        long timeMs = epoch;
        timeMs *= 1000;
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date(timeMs));
            c.set(year, month, dayOfMonth);
            timeMs = c.getTimeInMillis();
        }
        catch (Exception e) {
            log("Exception: " + e.getMessage());
            return 0;
        }
        // Dividing by 1000 drops the milliseconds, and the int cast keeps the result only while it
        // fits in 32 bits.
        return (int)(timeMs / 1000);
    }

    /**
     * With DEBUG false, every log call in this class does nothing.
     */
    private static void log(String msg) {
        if (DEBUG)
            Log.d(TAG, msg);
    }

    /**
     * Subclasses serialize the record to a JSON string. decode builds from such a string and
     * returns an SRecord.
     */
    public abstract String encode();

    public abstract SRecord decode(String json);

    /**
     * New records get id 0, the current user id from SUserAcc, a single-space flag, the current
     * epoch seconds as createdAt, and 0 as updatedAt.
     */
    public SRecord() {
        this.id = 0;
        this.usrId = SUserAcc.getId();
        this.flag = " ";
        this.createdAt = SDateTime.getEpochTime();
        this.updatedAt = 0;
    }

    /**
     * Overwrites the five base fields from src. A null src leaves this record unchanged. Subclass
     * fields are not touched here.
     */
    public void copy(SRecord src) {
        if (src != null) {
            this.id = src.id;
            this.usrId = src.usrId;
            this.flag = src.flag;
            this.createdAt = src.createdAt;
            this.updatedAt = src.updatedAt;
        }
    }

    /**
     * Copies the same five fields as copy. With a null src none of the no-argument defaults apply,
     * so id, usrId and both times are 0 and flag is null.
     */
    public SRecord(SRecord src) {
        if (src != null) {
            this.id = src.id;
            this.usrId = src.usrId;
            this.flag = src.flag;
            this.createdAt = src.createdAt;
            this.updatedAt = src.updatedAt;
        }
    }
}
