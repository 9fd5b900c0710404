/*
 * Models a dated reminder. It has a start day in day units (depoch), a clock value to notify at,
 * an icon and a repeat rule. needNotifyNow decides from these and notifiedAt whether a
 * notification is due. setNotifiedNow records that one was sent, which blocks another on the same
 * day. The int constants index the icon and repeat-string arrays, so their order must match those
 * arrays.
 */
package com.velsadex.timebook;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.velsadex.slib.utils.SDateTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Remind {
    private static final String TAG = "Remind";
    private static final boolean DEBUG = false;

    /**
     * These values are indexes into ICON_DRAWABLE_RES and BIG_ICON_DRAWABLE_RES, which both hold 3
     * entries.
     */
    public static final int ICON_DEFAULT = 0;
    public static final int ICON_MEMORIAL = ICON_DEFAULT + 1;
    public static final int ICON_BIRTHDAY = ICON_MEMORIAL + 1;

    private static final int[] ICON_DRAWABLE_RES = {
            R.drawable.img_remind_default,
            R.drawable.img_remind_commemoration,
            R.drawable.img_remind_birthday,
    };

    private static final int[] BIG_ICON_DRAWABLE_RES = {
            R.drawable.img_remind_icon_default,
            R.drawable.img_remind_icon_commemoration,
            R.drawable.img_remind_icon_birthday,
    };

    public static final int REPEAT_NONE = 0;
    public static final int REPEAT_WEEKLY = REPEAT_NONE + 1;
    public static final int REPEAT_MONTHLY = REPEAT_WEEKLY + 1;
    public static final int REPEAT_YEARLY = REPEAT_MONTHLY + 1;
    /**
     * Equal to 4, the length of REPEAT_STRING_RES.
     */
    public static final int REPEAT_MAX = REPEAT_YEARLY + 1;

    private static final int[] REPEAT_STRING_RES = {
            R.string.slib_repeat_none,
            R.string.slib_repeat_weekly,
            R.string.slib_repeat_monthly,
            R.string.slib_repeat_yearly,
    };

    public int id;
    public String title;
    public int depoch;
    public int notifyClock;
    public int icon;
    public int repeatType;
    public int notifiedAt;
    public int createdAt;
    public int updatedAt;

    public Remind() {
        id = 0;
        title = "";
        depoch = 0;
        // A new reminder is set to notify at the current clock value.
        notifyClock = SDateTime.getClock(SDateTime.getEpochTime());
        icon = ICON_DEFAULT;
        repeatType = REPEAT_NONE;
        notifiedAt = 0;
        createdAt = SDateTime.getEpochTime();
        updatedAt = createdAt;
    }

    /**
     * Copies field by field. A null argument throws NullPointerException.
     */
    public Remind(Remind remind) {
        this.id = remind.id;
        this.title = remind.title;
        this.depoch = remind.depoch;
        this.notifyClock = remind.notifyClock;
        this.icon = remind.icon;
        this.repeatType = remind.repeatType;
        this.notifiedAt = remind.notifiedAt;
        this.createdAt = remind.createdAt;
        this.updatedAt = remind.updatedAt;
    }

    public void setDepoch(int year, int month, int day) {
        try {
            // Calendar months start at 0 and the default Calendar is lenient. For example, month
            // 12 rolls over to January of the next year. The time of day stays at the current
            // time, and the seconds value is then converted to day units by SDateTime.getDepoch.
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, day);
            int epoch = (int) (calendar.getTimeInMillis() / 1000);
            depoch = SDateTime.getDepoch(epoch);
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }
    }

    public void nextIcon() {
        // Cycles 0, 1, 2, 0 over the available icons.
        icon++;
        if (icon >= ICON_DRAWABLE_RES.length) {
            icon = 0;
        }
    }

    public void showIcon(ImageView iv) {
        if (iv == null) {
            return;
        }

        // Out-of-range values are clamped and written back to icon. For example, 5 becomes 2, and
        // -1 becomes 0.
        if (icon < 0) {
            icon = 0;
        }
        if (icon >= ICON_DRAWABLE_RES.length) {
            icon = ICON_DRAWABLE_RES.length - 1;
        }
        iv.setImageResource(ICON_DRAWABLE_RES[icon]);
    }

    public void showBigIcon(ImageView iv) {
        if (iv == null) {
            return;
        }

        if (icon < 0) {
            icon = 0;
        }
        if (icon >= BIG_ICON_DRAWABLE_RES.length) {
            icon = BIG_ICON_DRAWABLE_RES.length - 1;
        }
        iv.setImageResource(BIG_ICON_DRAWABLE_RES[icon]);
    }

    public boolean needNotifyNow() {
        // The day from getDepoch(0) is the one getTodayString also uses as today.
        final int todayDepoch = SDateTime.getDepoch(0);
        // Nothing fires before the start day.
        if (todayDepoch >= depoch) {
            log("today " + todayDepoch);
            final int curClock = SDateTime.getClock(SDateTime.getEpochTime());
            int notifiedDepoch = 0;
            if (notifiedAt > 0) {
                notifiedDepoch = SDateTime.getDepoch(notifiedAt);
            }
            log("notifiedDay " + notifiedDepoch);
            // A notification is due only when none was sent on today's day or later, and the
            // current clock has reached notifyClock. A notifiedAt of 0 counts as day 0.
            if (todayDepoch > notifiedDepoch && curClock >= notifyClock) {
                switch (repeatType) {
                    case REPEAT_WEEKLY:
                        // With a start day of 100, day 114 fires because 14 % 7 == 0, and day 115
                        // does not.
                        if ((todayDepoch - depoch) % 7 == 0) {
                            return true;
                        }
                        break;

                    case REPEAT_MONTHLY:
                        // Matches the day of the month. A reminder starting on the 31st only fires
                        // in months that have a 31st.
                        return compareDepoch(todayDepoch, "dd");

                    case REPEAT_YEARLY:
                        return compareDepoch(todayDepoch, "MMdd");

                    // REPEAT_NONE and any unknown repeat value fire only on the start day itself.
                    default:
                        if (todayDepoch == depoch) {
                            return true;
                        }
                        break;
                }
            }
        }
        return false;
    }

    /**
     * The parameter hides the field, so the stored start day is read as this.depoch. Both days are
     * formatted at the start of the day in milliseconds, and the strings are compared. Any
     * exception counts as no match.
     */
    private boolean compareDepoch(int depoch, String formatStr) {
        try {
            int time = SDateTime.getDayBeginEpoch(depoch);
            SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
            sdf.applyPattern(formatStr);
            // The L suffix makes the multiplication long, so it cannot overflow int.
            String t = sdf.format(time * 1000L);
            String d = sdf.format(SDateTime.getDayBeginEpoch(this.depoch) * 1000L);
            log("t " + t);
            log("d " + d);
            return t.equals(d);
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }
        return false;
    }

    public void setNotifiedNow() {
        // Sets notifiedAt to now, so needNotifyNow returns false for the rest of today.
        notifiedAt = SDateTime.getEpochTime();
    }

    public static String getRepeatType(Context context, int repeatType) {
        if (context == null) {
            return "";
        }

        // Clamps like showIcon but does not store the result. A null context gives "".
        if (repeatType < 0) {
            repeatType = 0;
        }
        if (repeatType >= REPEAT_STRING_RES.length) {
            repeatType = REPEAT_STRING_RES.length - 1;
        }
        return context.getString(REPEAT_STRING_RES[repeatType]);
    }

    public String getDateString() {
        // A start day of 0 or less has no date and gives "".
        if (depoch > 0) {
            try {
                SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
                sdf.applyPattern("yyyy-MM-dd");
                return sdf.format(SDateTime.getDayBeginEpoch(depoch) * 1000L);
            } catch (Exception e) {
                log("Exception: " + e.getMessage());
            }
        }
        return "";
    }

    public static String getTodayString() {
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
        sdf.applyPattern("yyyy-MM-dd");
        try {
            return sdf.format(SDateTime.getDayBeginEpoch(SDateTime.getDepoch(0)) * 1000L);
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }
        return "";
    }

    private static void log(String text) {
        if (BuildConfig.DEBUG && DEBUG) {
            Log.d(TAG, text);
        }
    }
}
