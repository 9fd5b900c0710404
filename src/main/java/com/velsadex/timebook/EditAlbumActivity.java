/*
 * Screen for creating or editing an album: its name, theme, cover and birthday. The static starter
 * passes the album id in EXTRA_ID. A negative id means a new album, copied from the static
 * defaultAlbum, and any other id is loaded from the database. onResume reads the id, picks the
 * album once, sets the title, hides the cover and remove rows for a new album, then redraws the
 * theme row and the info rows. Clicks go to EditAlbumClickListener codes 0 to 5, and to
 * AlbumValueClickListener with the theme index plus 0 for an icon or 1 for a label.
 */
package com.velsadex.timebook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.platform.SRecord;
import com.velsadex.slib.utils.SDateTime;

import app.album.ActivityResultHandler;
import app.album.Album;
import app.album.AlbumValueClickListener;
import app.album.DiaryDatabase;
import app.album.EditAlbumClickListener;

import androidx.core.content.ContextCompat;

public class EditAlbumActivity extends SActivityBase {
    /**
     * Template for new albums; this screen edits a copy of it, never the template.
     */
    public static Album defaultAlbum;

    public DiaryDatabase database;

    /**
     * Set from EXTRA_ID; without extras it stays 0 and is loaded as an existing album.
     */
    public int albumId;
    public Album album;

    public static final int[] themeIconIds = {R.id.iv_edalb_theme1, R.id.iv_edalb_theme2, R.id.iv_edalb_theme3,
            R.id.iv_edalb_theme4, R.id.iv_edalb_theme5};
    public static final int[] themeTextIds = {R.id.tv_edalb_theme1, R.id.tv_edalb_theme2, R.id.tv_edalb_theme3,
            R.id.tv_edalb_theme4, R.id.tv_edalb_theme5};
    public ImageView[] themeIcons;
    public TextView[] themeLabels;

    public static void startActivityForResult(SActivityBase activity, int id, ActivityResultHandler handler) {
        if (activity != null) {
            Intent intent = new Intent(activity, EditAlbumActivity.class);
            intent.putExtra("EXTRA_ID", id);
            // The handler gets the result; the slide-in here pairs with the slide-out that onPause
            // plays.
            activity.startActivityForResult(intent, handler);
            activity.overridePendingTransition(R.anim.anim_activity_in_from_right, R.anim.anim_activity_stay_put);
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        passwordProtectLayResId = R.id.lay_edalb_password_protect;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_album);

        database = DiaryDatabase.getInstance(this);

        findViewById(R.id.sib_edalb_back).setOnClickListener(new EditAlbumClickListener(this, 0));
        findViewById(R.id.sib_edalb_done).setOnClickListener(new EditAlbumClickListener(this, 1));
        findViewById(R.id.lay_edalb_name).setOnClickListener(new EditAlbumClickListener(this, 2));
        findViewById(R.id.lay_edalb_cover).setOnClickListener(new EditAlbumClickListener(this, 3));
        findViewById(R.id.lay_edalb_birthday).setOnClickListener(new EditAlbumClickListener(this, 4));
        findViewById(R.id.stb_edalb_remove).setOnClickListener(new EditAlbumClickListener(this, 5));

        themeIcons = new ImageView[themeIconIds.length];
        for (int i = 0; i < themeIcons.length; i++) {
            themeIcons[i] = findViewById(themeIconIds[i]);
            // An icon and a label of the same theme share index i, and the last argument tells
            // them apart as 0 or 1.
            themeIcons[i].setOnClickListener(new AlbumValueClickListener(this, i, 0));
        }
        themeLabels = new TextView[themeTextIds.length];
        for (int i = 0; i < themeLabels.length; i++) {
            themeLabels[i] = findViewById(themeTextIds[i]);
            themeLabels[i].setOnClickListener(new AlbumValueClickListener(this, i, 1));
        }

        setResult(2);
    }

    @Override
    public final void onPause() {
        super.onPause();
        overridePendingTransition(0, R.anim.anim_activity_out_to_left);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // This runs on every resume, but the album is loaded only while the field is null, so
        // changes made on this screen are not reloaded over.
        parseIntentExtra();

        if (album == null) {
            if (albumId < 0) {
                if (defaultAlbum == null) defaultAlbum = new Album();
                album = new Album(defaultAlbum);
            } else {
                album = database.getAlbum(albumId);
            }
        }

        TextView tvTitle = findViewById(R.id.tv_edalb_title);
        View layCover = findViewById(R.id.lay_edalb_cover);
        View stbRemove = findViewById(R.id.stb_edalb_remove);

        String title;
        // A new album has no cover and nothing to remove, so both rows hide. An existing album
        // shows the cover row only when a cover path is set.
        if (albumId < 0) {
            title = getString(R.string.add_album);
            layCover.setVisibility(View.GONE);
            stbRemove.setVisibility(View.GONE);
        } else {
            title = getString(R.string.edit_album);
            if (album.coverImage != null && !album.coverImage.isEmpty()) {
                layCover.setVisibility(View.VISIBLE);
            } else {
                layCover.setVisibility(View.GONE);
            }
            stbRemove.setVisibility(View.VISIBLE);
        }

        tvTitle.setText(title);

        refreshTheme();
        refreshInfo();
    }

    public final void parseIntentExtra() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras == null) return;

        albumId = extras.getInt("EXTRA_ID", -1);
    }

    public final void refreshTheme() {
        ImageView[] icons = themeIcons;
        TextView[] labels = themeLabels;
        if (icons != null && labels != null) {
            // Bounded by 5 and by both arrays, so neither array is read past its end; the Album id
            // tables are read at the same index.
            for (int i = 0; i < 5 && i < icons.length && i < labels.length; i++) {
                int color;
                int iconResId;
                // The theme equal to album.theme gets the primary color and its selected icon, and
                // the others get gray and the plain icon. Theme 2, for example, highlights the
                // third entry.
                if (i == album.theme) {
                    color = ContextCompat.getColor(this, R.color.colorPrimary);
                    iconResId = Album.themeSelectedIconIds[i];
                } else {
                    color = 0xFF999999;
                    iconResId = Album.themeIconIds[i];
                }
                labels[i].setTextColor(color);
                labels[i].setText(getString(Album.themeNameIds[i]));
                icons[i].setImageResource(iconResId);
            }
        }

        View layBirthday = findViewById(R.id.lay_edalb_birthday);
        View tvBirthdayHint = findViewById(R.id.lay_edalb_birthday_hint);

        // Only theme 1 shows the birthday row and its hint.
        if (album.theme == 1) {
            layBirthday.setVisibility(View.VISIBLE);
            tvBirthdayHint.setVisibility(View.VISIBLE);
        } else {
            layBirthday.setVisibility(View.GONE);
            tvBirthdayHint.setVisibility(View.GONE);
        }
    }

    public final void refreshInfo() {
        if (album == null) return;

        TextView tvName = findViewById(R.id.tv_edalb_name);
        String name = album.title;
        // A set name is drawn gray; a null or empty name is replaced by the hint in the primary
        // color.
        int nameColor = 0xFF999999;
        if (name == null || name.isEmpty()) {
            name = getString(R.string.album_name_hint);
            nameColor = ContextCompat.getColor(this, R.color.colorPrimary);
        }
        tvName.setTextColor(nameColor);
        tvName.setText(name);

        ImageView iv = findViewById(R.id.iv_edalb_cover);
        album.loadCover(iv);

        TextView tvBirthday = findViewById(R.id.tv_edalb_birthday);
        // birthday holds the birthday day. A value of 0 or below counts as not set and shows the
        // hint.
        String birthday = album.birthday <= 0 ? "" : SRecord.getTimeString(SDateTime.getDayBeginEpoch(album.birthday), "yyyy-MM-dd");
        int birthdayColor = 0xFF999999;
        // The null check also catches getTimeString returning null, which shows the hint too.
        if (birthday == null || birthday.isEmpty()) {
            birthday = getString(R.string.input_birthday);
            birthdayColor = ContextCompat.getColor(this, R.color.colorPrimary);
        }
        tvBirthday.setTextColor(birthdayColor);
        tvBirthday.setText(birthday);
    }
}
