/*
 * Holds one album record (title, theme index, birthday, cover image path and notification time)
 * and the theme resource tables indexed by that theme. Records round-trip through Gson as JSON in
 * encode and decode. loadCover draws the cover into an ImageView, or clears the view when no cover
 * is set. The static instance field is shared by any code that reads it and starts null.
 */
package app.album;

import android.content.Context;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.velsadex.slib.platform.SRecord;
import com.velsadex.timebook.R;

public final class Album extends SRecord {
    /**
     * The four theme tables are parallel: each holds five entries in the same order, so a theme
     * value from 0 to 4 picks the matching name and icons from every table, while a value outside
     * that range indexes past their end.
     */
    public static final int[] themeNameIds;
    public static final int[] themeIconIds;
    public static final int[] themeSelectedIconIds;
    public static final int[] themeWhiteIconIds;
    public static Album instance = null;
    public String title;
    public int theme;
    public int birthday;
    public String coverImage;
    public int notifiedAt;

    static {
        themeNameIds = new int[]{
                R.string.theme_default,
                R.string.theme_baby,
                R.string.theme_travel,
                R.string.theme_memorial,
                R.string.theme_friends
        };
        themeIconIds = new int[]{
                R.drawable.img_theme_gray_d,
                R.drawable.img_theme_baby_d,
                R.drawable.img_theme_travel_d,
                R.drawable.img_theme_commemorative_d,
                R.drawable.img_theme_friends_d
        };
        themeSelectedIconIds = new int[]{
                R.drawable.img_theme_gray_h,
                R.drawable.img_theme_baby_h,
                R.drawable.img_theme_travel_h,
                R.drawable.img_theme_commemorative_h,
                R.drawable.img_theme_friends_h
        };
        themeWhiteIconIds = new int[]{
                R.drawable.img_theme_gray_w,
                R.drawable.img_theme_baby_w,
                R.drawable.img_theme_travel_w,
                R.drawable.img_theme_commemorative_w,
                R.drawable.img_theme_friends_w
        };
    }

    /**
     * A new album starts blank: empty title and cover, theme 0 (the first entry of each theme
     * table), and birthday and notifiedAt at 0.
     */
    public Album() {
        this.title = "";
        this.theme = 0;
        this.birthday = 0;
        this.coverImage = "";
        this.notifiedAt = 0;
    }

    /**
     * Copies the base record through the superclass, then these fields. A null source leaves them
     * at Java defaults (null strings, zero ints), not the empty strings of the no-argument
     * constructor.
     */
    public Album(Album album) {
        super(album);
        if (album != null) {
            this.title = album.title;
            this.theme = album.theme;
            this.birthday = album.birthday;
            this.coverImage = album.coverImage;
            this.notifiedAt = album.notifiedAt;
        }
    }

    /**
     * Gives an empty string when no context is available, so callers can pass the result straight
     * to a TextView.
     */
    public static String defaultTitle(Context context) {
        return context != null ? context.getString(com.velsadex.slib.R.string.slib_default) : "";
    }

    public final void loadCover(ImageView picView) {
        if (picView == null) {
            return;
        }
        // A null or empty cover clears the view with resource 0. The lost-picture drawable is
        // passed to showImage only when a cover path exists.
        if (this.coverImage == null || this.coverImage.isEmpty()) {
            picView.setImageResource(0);
            return;
        }
        SRecord.showImage(picView, this.coverImage, 3, R.drawable
                .xml_album_pic_lost_bg);
    }

    @Override
    public final String encode() {
        // Serializes every field of this record through Gson.
        return new Gson().toJson(this);
    }

    @Override
    public final SRecord decode(String json) {
        // Builds a new Album from the JSON rather than filling this one, so callers must use the
        // returned record; the receiver stays unchanged.
        return new Gson().fromJson(json, Album.class);
    }
}
