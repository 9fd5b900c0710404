/*
 * Holds one reminder: its title, day value, notification time, icon index, repeat type and
 * timestamps. It also holds the drawable and label tables indexed by icon and repeat type.
 * formatDate turns the day into a year-month-day string for display.
 */
package app.album;

import com.velsadex.slib.utils.SDateTime;
import com.velsadex.timebook.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public final class Remind {
    static final int REMIND_DEFAULT = 0;
    /**
     * Matches the three entries in remindImages and remindIcons. Callers clamp icon into 0 to
     * REMIND_COUNT - 1 before indexing.
     */
    static final int REMIND_COUNT = 3;
    public static final int[] remindImages = {
            R.drawable.img_remind_default,
            R.drawable.img_remind_commemoration,
            R.drawable.img_remind_birthday
    };
    public static final int[] remindIcons = {
            R.drawable.img_remind_icon_default,
            R.drawable.img_remind_icon_commemoration,
            R.drawable.img_remind_icon_birthday
    };
    static final int REPEAT_NONE = 0;
    /**
     * Four labels, indexed by repeatType 0 to 3, the range the repeat picker offers.
     */
    public static final int[] repeatLabels = {
            com.velsadex.slib.R.string.slib_repeat_none,
            com.velsadex.slib.R.string.slib_repeat_weekly,
            com.velsadex.slib.R.string.slib_repeat_monthly,
            com.velsadex.slib.R.string.slib_repeat_yearly};

    public int id;
    public String title;
    public int depoch;
    /**
     * Minutes since midnight, computed as hour * 60 + minute, e.g. 9:30 is 570.
     */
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
        notifyClock = SDateTime.getClock(SDateTime.getEpochTime());
        icon = REMIND_DEFAULT;
        repeatType = REPEAT_NONE;
        notifiedAt = 0;
        // Both timestamps come from one reading, so a new remind starts with equal created and
        // updated times.
        updatedAt = createdAt = SDateTime.getEpochTime();
    }

    public Remind(Remind remind) {
        id = remind.id;
        title = remind.title;
        depoch = remind.depoch;
        notifyClock = remind.notifyClock;
        icon = remind.icon;
        repeatType = remind.repeatType;
        notifiedAt = remind.notifiedAt;
        createdAt = remind.createdAt;
        updatedAt = remind.updatedAt;
    }

    public String formatDate() {
        if (depoch <= 0) {
            return "";
        }

        try {
            final SimpleDateFormat format = (SimpleDateFormat) DateFormat.getInstance();
            format.applyPattern("yyyy-MM-dd");
            // The cast to long comes before the multiply, so seconds times 1000 is computed in
            // long and cannot overflow int.
            final long timestamp = (long) SDateTime.getDayBeginEpoch(depoch) * 1000;
            return format.format(timestamp);
        } catch (final Exception e) {
            e.getMessage();
        }
        return "";
    }
}
