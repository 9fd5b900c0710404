/*
 * Read-only page for one diary entry: title, optional text, timestamp, album, up to twelve photos
 * in four rows of three, and an optional location. onCreate finds the twelve photo views and gives
 * each a click listener with its own index. Every onResume reads EXTRA_ID, reloads the diary from
 * the database and refreshes all views, closing the screen while no diary is held.
 */
package com.velsadex.timebook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.platform.SRecord;
import com.velsadex.slib.widget.OptionClickListener;

import app.album.Album;
import app.album.DiaryDatabase;
import app.album.DiaryRecord;
import app.album.LocalImagesTask;
import app.album.ViewActivityClickListener;

public class ViewActivity extends SActivityBase {
    public boolean returning = false;

    public DiaryDatabase dbHelper;
    public DiaryRecord diary;

    /**
     * Row and photo view ids in display order; picIds needs at least the twelve entries that
     * onCreate reads.
     */
    public final static int rowIds[] = {R.id.lay_view_pic_row1, R.id.lay_view_pic_row2, R.id.lay_view_pic_row3, R.id.lay_view_pic_row4};
    public final static int picIds[] = {R.id.iv_view_pic1, R.id.iv_view_pic2, R.id.iv_view_pic3, R.id.iv_view_pic4,
                                         R.id.iv_view_pic5, R.id.iv_view_pic6, R.id.iv_view_pic7, R.id.iv_view_pic8,
                                         R.id.iv_view_pic9, R.id.iv_view_pic10, R.id.iv_view_pic11, R.id.iv_view_pic12};

    public ImageView[] picViews;

    @Override
    public final void onCreate(Bundle bundle) {
        passwordProtectLayResId = R.id.lay_view_password_protect;
        // Both base flags are set before super.onCreate so they are in place during the base
        // creation step.
        containInterstitialAds = true;
        super.onCreate(bundle);
        setContentView(R.layout.activity_view);

        dbHelper = DiaryDatabase.getInstance(this);

        findViewById(R.id.sib_view_back).setOnClickListener(new ViewActivityClickListener(this, 0));
        findViewById(R.id.sib_view_more).setOnClickListener(new ViewActivityClickListener(this, 1));

        // Every id in picIds must resolve to a view, since each result is given a listener without
        // a null check.
        picViews = new ImageView[12];
        for (int i = 0; i < 12; i++) {
            picViews[i] = findViewById(picIds[i]);
            picViews[i].setOnClickListener(new OptionClickListener(this, i, 2));
        }
    }

    public final void parseIntentExtra() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A negative or missing id leaves any previously loaded diary in place.
            int id = bundle.getInt("EXTRA_ID", -1);
            if (id >= 0) {
                diary = dbHelper.getDiary(id);
                LocalImagesTask.getInstance(this).parseImages(diary);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        returning = true;

        parseIntentExtra();

        if (diary != null) {
            ((TextView) findViewById(R.id.tv_view_title)).setText(diary.title);

            TextView contentView = findViewById(R.id.tv_view_content);
            String content = diary.content;
            // Empty or null content hides the content view entirely instead of showing a blank
            // block.
            if (content == null || content.isEmpty()) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(diary.content);
            }
            ((TextView) findViewById(R.id.tv_view_timestamp)).setText(SRecord.getTimeString(diary.createdAt, "yyyy-MM-dd HH:mm"));
            TextView albumView = findViewById(R.id.tv_view_album);
            String albumTitle;
            // A missing album or an empty album title shows the default album name.
            if (diary != null && diary.album != null && !diary.album.title.isEmpty()) {
                albumTitle = diary.album.title;
            } else {
                albumTitle = Album.defaultTitle(this);
            }
            albumView.setText(albumTitle);

            // The returned count decides which photo views and rows stay visible.
            int count = diary.showImages(picViews);

            for (int i = 0; i < picViews.length; i++) {
                ImageView iv = picViews[i];
                // Unused photo slots become invisible, which keeps their space so a shown row
                // stays aligned.
                if (i < count) iv.setVisibility(View.VISIBLE);
                else iv.setVisibility(View.INVISIBLE);
            }

            for (int i = 0; i < rowIds.length; i++) {
                View v = findViewById(rowIds[i]);
                if (v != null) {
                    // A row is shown if its first slot is filled: with 4 photos, row 0 (slot 0)
                    // and row 1 (slot 3) show, while rows 2 and 3 (slots 6 and 9) are removed.
                    if (i * 3 < count) v.setVisibility(View.VISIBLE);
                    else v.setVisibility(View.GONE);
                }
            }

            View locationView = findViewById(R.id.lay_view_loc);
            String location = diary.address;
            // The location row is hidden when the address is null or empty.
            if (location == null || location.isEmpty()) {
                locationView.setVisibility(View.GONE);
            } else {
                locationView.setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.tv_view_loc)).setText(diary.address);
            }
        } else {
            finish();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (!returning) overridePendingTransition(0, R.anim.anim_activity_out_to_left);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }
}
