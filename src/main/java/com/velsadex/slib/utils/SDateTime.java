/*
 * Converts between int epoch seconds, day numbers counted from 1970-01-01 in GMT (depoch here) and
 * minutes-of-day clock values, and formats them as strings. getDepoch reads the local year, month
 * and day and rebuilds them at GMT, and getDayBeginEpoch maps a day number back to local midnight,
 * so a local date keeps one day number in any zone. Several methods treat a time of 0 as now.
 * Weekday and week arithmetic rely on day 0 being a Thursday.
 */
package com.velsadex.slib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velsadex.slib.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class SDateTime {
    private static final String TAG = SDateTime.class.getSimpleName();
    private static final boolean DEBUG = false;
    public static final int DAY_SECOND = 24 * 60 * 60; //second
    /**
     * Minutes in a day (1440); clock values are minutes since midnight and are reduced modulo
     * this.
     */
    public static final int CLOCK_VALUE_MAX = 24 * 60;
    private static final int MID_DAY_CLOCK = CLOCK_VALUE_MAX / 2;
    /**
     * Weekday of day 0 with Sunday as 0; the epoch day was a Thursday, hence 4.
     */
    private static final int DEPOCH_FIRST_WEEKDAY = 4;
    
    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg!=null?msg:"null");
        }
    }
    /**
     * Reads hour and minute in the default time zone, so 13:45 local gives 13 * 60 + 45 = 825; the
     * 1000L factor widens to long before multiplying.
     */
    public static int getClock(int epochTime) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(epochTime * 1000L);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int min = now.get(Calendar.MINUTE);
        log("------------>>> hour: " + hour);
        log("------------>>> min: " + min);
        return hour * 60 + min;
    }

    public static String getDateStringWithPattern(int timeS, String pattern) {
        if (pattern == null) {
            pattern = "yyyy-MM-dd";
        }
        // The cast assumes getInstance returns a SimpleDateFormat, which keeps the default locale
        // while the pattern is swapped. format takes the Long milliseconds as a date in the
        // default zone, and a failure there is logged and yields an empty string.
        SimpleDateFormat simpleDateFormat = (SimpleDateFormat)DateFormat.getInstance();
        simpleDateFormat.applyPattern(pattern);
        try {
            return simpleDateFormat.format(1000L*timeS);
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }
        return "";
    }

    /**
     * With 0 it uses the current time. The local calendar date decides the result: at 05:00 local
     * on day 1 in a UTC+8 zone, UTC is still 21:00 on day 0, yet this returns 1.
     */
    public static int getDepoch(int timeS) { //GMT
        int val;
        if (timeS == 0) {
            timeS = (int)(System.currentTimeMillis() / 1000);
        }
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(1000L*timeS);
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);
        // Only year, month and day are copied; the time of day left in the fields is under one
        // day, so the integer division drops it.
        now.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        now.set(Calendar.YEAR, year);
        now.set(Calendar.MONTH, month);
        now.set(Calendar.DAY_OF_MONTH, day);
        val = (int)(now.getTimeInMillis() / 1000 / (24*60*60));
        log("depoch " + val);
        return val;
    }

    /**
     * Parses yyyy-MM-dd in the default zone and returns local midnight of that date in seconds;
     * null, empty or unparsable input returns 0. The parser is lenient by default.
     */
    public static int getEpoch(String dateString) {
        if (dateString == null || dateString.isEmpty()) {
            return 0;
        }
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar now = Calendar.getInstance();
        try {
            now.setTime(sdf.parse(dateString));
        } catch (ParseException e) {
            log("ParseException: " + e.getMessage());
            return 0;
        }
        return (int)(now.getTimeInMillis() / 1000);
    }

    /**
     * Returns local midnight on the first day of the month; milliseconds are not cleared, but the
     * division by 1000 drops them.
     */
    public static int getMonthBegin(int timeS) {
        if (timeS == 0) {
            timeS = (int)(System.currentTimeMillis() / 1000);
        }
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(timeS * 1000L);
        now.set(Calendar.DAY_OF_MONTH, 1);
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        int val = (int)(now.getTimeInMillis() / 1000);
        log("getMonthBegin: " + val);
        return val;
    }

    /**
     * Counts the days in the month of the local date by turning its first and last day into GMT
     * day numbers: for a 29-day month starting on day 19754, the last is 19782, and 19782 - 19754
     * + 1 = 29.
     */
    public static int getMonthDayMax(int timeS) {
        if (timeS == 0) {
            timeS = (int)(System.currentTimeMillis() / 1000);
        }
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(timeS * 1000L);
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        now.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        now.set(Calendar.YEAR, year);
        now.set(Calendar.MONTH, month);
        now.set(Calendar.DAY_OF_MONTH, 1);
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        int depochBegin = (int)(now.getTimeInMillis() / 1000 / (24 * 60 * 60));
        log("getMonthBegin: " + depochBegin);

        now = Calendar.getInstance();
        now.setTimeInMillis(timeS * 1000L);
        year = now.get(Calendar.YEAR);
        month = now.get(Calendar.MONTH);
        now.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        now.set(Calendar.YEAR, year);
        now.set(Calendar.MONTH, month);
        now.set(Calendar.DAY_OF_MONTH, 1);
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        // Adding a month to the 1st and then stepping back one day always lands on the last day,
        // whatever the month's length.
        now.add(Calendar.MONTH, 1);
        now.add(Calendar.DAY_OF_MONTH, -1);
        int depochEnd = (int)(now.getTimeInMillis() / 1000 / (24 * 60 * 60));
        log("getMonthEnd: " + depochEnd);
        return depochEnd - depochBegin + 1;
    }

    /**
     * Returns the last second of the month in local time, one second before midnight on the next
     * month's first day. Day 1 is set before adding the month, because add from the 31st would
     * clamp into a shorter month instead of the 1st.
     */
    public static int getMonthEnd(int timeS) {
        if (timeS == 0) {
            timeS = (int)(System.currentTimeMillis() / 1000);
        }
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(timeS * 1000L);
        now.set(Calendar.DAY_OF_MONTH, 1);
        now.add(Calendar.MONTH, 1);
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        int val = (int)(now.getTimeInMillis() / 1000) - 1;
        log("getMonthEnd: " + val);
        return val;
    }

    /**
     * Returns local midnight on the first day of the year of timeS.
     */
    public static int getYearBegin(int timeS) {
        if (timeS == 0) {
            timeS = (int)(System.currentTimeMillis() / 1000);
        }
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(timeS * 1000L);
        now.set(Calendar.MONTH, 0);
        now.set(Calendar.DAY_OF_MONTH, 1);
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        int val = (int)(now.getTimeInMillis() / 1000);
        log("getYearBegin: " + val);
        return val;
    }

    /**
     * Returns one second before local midnight on the first day of the next year.
     */
    public static int getYearEnd(int timeS) {
        if (timeS == 0) {
            timeS = (int)(System.currentTimeMillis() / 1000);
        }
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(timeS * 1000L);
        now.set(Calendar.MONTH, 0);
        now.set(Calendar.DAY_OF_MONTH, 1);
        now.add(Calendar.YEAR, 1);
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        int val = (int)(now.getTimeInMillis() / 1000) - 1;
        log("getYearEnd: " + val);
        return val;
    }

    /**
     * Checks the 14-character yyyyMMddHHmmss layout that getTimestampSuffix writes by inserting
     * separators and parsing; any other length or non-numeric parts give false.
     */
    public static boolean isTimestampSuffix(@NonNull String suffix) {
        if (suffix == null) {
            return false;
        }
        if (suffix.length() != 14) {
            return false;
        }
        String d = suffix.substring(0, 4) + "-" +
                suffix.substring(4, 6) + "-" +
                suffix.substring(6, 8) + " " +
                suffix.substring(8, 10) + ":" +
                suffix.substring(10, 12) + ":" +
                suffix.substring(12, 14);
        try {
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(d);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * month is zero-based as in Calendar.MONTH. set keeps the current time of day, which
     * getDepoch(int) truncates away, and any exception returns 0.
     */
    public static int getDepoch(int year, int month, int dayOfMonth) {   //GMT
        try {
            Calendar ca = Calendar.getInstance();
            ca.set(year, month, dayOfMonth);
            int timeS = (int) (ca.getTimeInMillis() / 1000);
            return getDepoch(timeS);
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }
        return 0;
    }

    public static String getClockString(@NonNull Context context, int clockValue) {
        return getClockString(context, clockValue, true);
    }

    /**
     * Formats minutes-of-day using the device's 24-hour setting: 825 gives 13:45, or 1:45 with PM
     * in 12-hour mode, where hour 0 shows as 12. Values from 1440 up wrap, negatives give an empty
     * string, and the AM/PM suffix appears only when personMode is true.
     */
    @SuppressLint("DefaultLocale")
    public static String getClockString(@NonNull Context context, int clockValue, boolean personMode) {
        if (clockValue < 0) {
            return "";
        }
        int hour, min;
        String suffix = "";
        String formatter = "%d:%02d";
        if (android.text.format.DateFormat.is24HourFormat(context)) {
            hour = (clockValue % CLOCK_VALUE_MAX) / 60;
            formatter = "%02d:%02d";
        } else {
            hour = ((clockValue % CLOCK_VALUE_MAX) / 60) % 12;
            if (hour == 0) {
                hour = 12;
            }
            if (personMode) {
                suffix = (clockValue % CLOCK_VALUE_MAX) < MID_DAY_CLOCK?" AM":" PM";
            }
        }
        // This equals the minute of the wrapped value as well, since 1440 is a multiple of 60.
        min = clockValue % 60;

        return String.format(Locale.getDefault(), formatter, hour, min) + suffix;
    }

    public static String getDateString(int timeS) {
        return getDateString(timeS, null, true);
    }

    public static String getDateString(int timeS, @Nullable String seporator) {
        return getDateString(timeS, seporator, true);
    }

    /**
     * The separator defaults to "-" and goes into the pattern unquoted, so it must not contain
     * pattern letters. addZero picks two-digit month and day, so it yields 05 rather than 5.
     */
    public static String getDateString(int timeS, @Nullable String separator, boolean addZero) {
        if (separator == null)
            separator = "-";
        String pattern;
        if (addZero) {
            pattern = "yyyy" + separator + "MM" + separator + "dd";
        } else {
            pattern = "yyyy" + separator + "M" + separator + "d";
        }
        return getDateStringWithPattern(timeS, pattern);
    }

    /**
     * Here the int is a day number, not seconds; it becomes local midnight of that day before
     * formatting.
     */
    public static String getDateString(int depoch, boolean addZero) {
        return getDateString(getDayBeginEpoch(depoch), null, addZero);
    }

    /**
     * Inverse of getDepoch: the GMT date of the day number is rebuilt as local midnight in the
     * default zone. A zero or negative value means today.
     */
    public static int getDayBeginEpoch(int depoch) {
        if (depoch <= 0) {
            depoch = getDepoch(0);
        }
        Calendar ca = Calendar.getInstance();
        ca.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        ca.setTimeInMillis(DAY_SECOND * 1000L * depoch);
        int year = ca.get(Calendar.YEAR);
        int month = ca.get(Calendar.MONTH);
        int day = ca.get(Calendar.DAY_OF_MONTH);
        // A fresh default-zone calendar still carries the current milliseconds, which the division
        // by 1000 drops.
        ca = Calendar.getInstance();
        ca.set(Calendar.YEAR, year);
        ca.set(Calendar.MONTH, month);
        ca.set(Calendar.DAY_OF_MONTH, day);
        ca.set(Calendar.HOUR_OF_DAY, 0);
        ca.set(Calendar.MINUTE, 0);
        ca.set(Calendar.SECOND, 0);
        return (int) (ca.getTimeInMillis() / 1000);
    }

    /**
     * The argument goes to getDayBeginEpoch and is subtracted from a day number, so it acts as a
     * day number. The result is zero-based: if the month starts on day 19754, then 19782 gives 28.
     */
    public static int getDayOfMonth(int epochTime) {
        return epochTime - getDepoch(getMonthBegin(getDayBeginEpoch(epochTime)));
    }

    /**
     * The result is zero-based in the same way, counted from the day number of the first day of
     * the year.
     */
    public static int getDayOfYear(int epochTime) {
        return epochTime - getDepoch(getYearBegin(getDayBeginEpoch(epochTime)));
    }

    public static String getDepochString(int depoch, String pattern) {
        return getDateStringWithPattern(getDayBeginEpoch(depoch), pattern);
    }

    /**
     * (0 + 4) % 7 = 4 gives Thursday for day 0, and day 19754 gives 19758 % 7 = 4. Negative days
     * give a negative remainder.
     */
    public static int getDepochWeekday(int depoch) { //sunday:0, monday 1...
        return (depoch + DEPOCH_FIRST_WEEKDAY)%7;
    }

    /**
     * The current time, truncated to whole seconds in an int; the strategies compare stored times
     * against this value.
     */
    public static int getEpochTime() {
        return (int)(System.currentTimeMillis() / 1000);
    }

    /**
     * Unlike getClockString, there is no wrap at 24 hours and no device format: 1500 gives 25:00
     * and 65 gives 1:05.
     */
    public static String getTimeString(int minutes) {
        return (minutes/60) + ":" + ((minutes%60<10)?"0":"") + (minutes%60);
    }

    /**
     * Returns the current local time as 14 digits in the layout isTimestampSuffix accepts.
     */
    public static String getTimestampSuffix() {
        SimpleDateFormat simpleDateFormat = (SimpleDateFormat) DateFormat.getInstance();
        simpleDateFormat.applyPattern("yyyyMMddHHmmss");
        return simpleDateFormat.format(new java.util.Date());
    }

    /**
     * Shifting by 4 puts Sundays on multiples of 7; rounding down and shifting back gives the
     * Sunday on or before depoch. Day 9 gives 13 / 7 * 7 - 4 = 3, and day 10 gives 10. For inputs
     * below -4, division rounds toward zero and overshoots, which the check below corrects.
     */
    public static int getWeekBeginDepoch(int depoch) {
        int val = (depoch + DEPOCH_FIRST_WEEKDAY) / 7 * 7 - DEPOCH_FIRST_WEEKDAY;
        if (val > depoch) {
            return val - 7;
        }
        return val;
    }

    /**
     * Maps 0 = Sunday through 6 to string resources; any other value returns 0.
     */
    public static int getWeekdayNameResId(int day) { //sunday:0, monday 1...
        int res = 0;
        switch (day) {
            case 0:
                res = R.string.slib_ww0;
                break;
            case 1:
                res = R.string.slib_ww1;
                break;
            case 2:
                res = R.string.slib_ww2;
                break;
            case 3:
                res = R.string.slib_ww3;
                break;
            case 4:
                res = R.string.slib_ww4;
                break;
            case 5:
                res = R.string.slib_ww5;
                break;
            case 6:
                res = R.string.slib_ww6;
                break;
        }
        return res;
    }

    public static int getWeekdayNameResId(@NonNull Calendar calendar) {
        // Calendar.DAY_OF_WEEK starts at SUNDAY = 1
        return getWeekdayNameResId(calendar.get(Calendar.DAY_OF_WEEK) - 1);
    }

    /**
     * Reads the GMT date of the day number with a one-based month, so day 0 gives {1970, 1, 1}.
     */
    public static int[] getYmdNums(int depoch) {
        int[] val = new int[3];
        Calendar ca = Calendar.getInstance();
        ca.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        ca.setTimeInMillis(DAY_SECOND * 1000L * depoch);
        val[0] = ca.get(Calendar.YEAR);
        val[1] = ca.get(Calendar.MONTH) + 1;
        val[2] = ca.get(Calendar.DAY_OF_MONTH);
        return val;
    }
}
