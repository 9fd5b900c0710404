/*
 * Full-screen viewer for one diary entry's photos, with its title, date and text laid over them.
 * open passes the diary id, the starting photo index and a flag for hidden overlays. The first
 * onResume reads these, loads the diary and its images and sets up the photo pager once, while
 * every resume refreshes the text views. updateAlpha shows or hides the overlay controls according
 * to fullScreen, and onDestroy releases the pager.
 */
package com.velsadex.timebook;

import android.animation.AnimatorSet;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.platform.SRecord;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SPhotoViewer;

import app.album.DiaryDatabase;
import app.album.DiaryRecord;
import app.album.FullViewClickListener;
import app.album.FullViewPhotoListener;
import app.album.LocalImagesTask;

public class FullViewActivity extends SActivityBase {
    public final static int initialFlags = 0;

    public int index;
    public boolean fullScreen;

    public View moreButton;
    public View fullButton;
    public TextView titleView;
    public TextView dateView;
    public TextView contentView;

    public DiaryDatabase dbHelper;
    public DiaryRecord diary;

    public AnimatorSet animator;
    public float targetAlpha;
    public boolean fading = false;

    public static void open(SActivityBase activity, int id, int index, boolean fullScreen) {
        Intent intent = new Intent(activity, FullViewActivity.class);
        intent.putExtra("EXTRA_DIARY_ID", id);
        intent.putExtra("EXTRA_INDEX", index);
        intent.putExtra("EXTRA_FULLSCREEN", fullScreen);
        activity.startActivityForResult(intent, null);
        activity.overridePendingTransition(R.anim.anim_activity_zoom_enter, R.anim.anim_activity_stay_put);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // The base class's fullscreen flag is set before super.onCreate; it is separate from this
        // class's fullScreen field, which controls the overlays.
        fullscreen = true;
        passwordProtectLayResId = R.id.lay_fvw_password_protect;
        super.onCreate(bundle);
        setContentView(R.layout.activity_full_view);

        dbHelper = DiaryDatabase.getInstance(this);

        // Reset here and set again from the extras on the first resume.
        fullScreen = false;

        fading = false;
        moreButton = findViewById(R.id.sib_fvw_more);
        moreButton.setOnClickListener(new FullViewClickListener(this, 0));
        fullButton = findViewById(R.id.sib_fvw_full);
        fullButton.setOnClickListener(new FullViewClickListener(this, 1));
        titleView = findViewById(R.id.tv_fvw_title);
        dateView = findViewById(R.id.tv_fvw_date);
        contentView = findViewById(R.id.tv_fvw_content);
    }

    /**
     * Called only while no diary is loaded. A missing or negative id leaves diary null, which
     * makes onResume finish the screen; updateAlpha relies on the views found in onCreate.
     */
    public final void parseIntentExtra() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            int id = bundle.getInt("EXTRA_DIARY_ID", -1);
            index = bundle.getInt("EXTRA_INDEX", 0);
            fullScreen = bundle.getBoolean("EXTRA_FULLSCREEN", false);
            if (id >= 0) {
                diary = dbHelper.getDiary(id);
                LocalImagesTask.getInstance(this).parseImages(diary);
            }
            updateAlpha();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // A null diary marks the first resume, so the extras are parsed and the pager is
        // initialised only once; later resumes keep the current page.
        boolean firstResume = diary == null;
        if (firstResume) parseIntentExtra();

        if (diary != null) {
            SPhotoViewer photoViewer = findViewById(R.id.spv_fvw_pager);
            if (firstResume) {
                photoViewer.init(this, diary.images, new FullViewPhotoListener(this));
                photoViewer.setCurPos(index);
            }

            float maxWidth = SScreen.dpToPx(120);
            int textSize = -1;
            Paint paint = new Paint();
            // Tries text sizes 17 down to 14 and keeps the first at which the title measures under
            // 120 dp, falling back to 13 if none fits. For example, a title 126 dp wide at 17 and
            // 119 dp wide at 16 ends up at 16.
            for (int i = 17; i > 13; i--) {
                paint.setTextSize(SScreen.dpToPx(i));
                if (paint.measureText(diary.title) < maxWidth) {
                    textSize = i;
                    break;
                }
            }
            if (textSize < 0) textSize = 13;
            titleView.setTextSize(textSize);
            titleView.setText(diary.title);

            String date = SRecord.getTimeString(diary.createdAt, "yyyy-MM-dd");
            dateView.setText(date);
            contentView.setText(diary.content);
        } else {
            // Without a diary there is nothing to show, so the screen closes.
            finish();
        }
    }

    @Override
    public final void onDestroy() {
        // The pager is released before the base teardown runs.
        SPhotoViewer photoViewer = findViewById(R.id.spv_fvw_pager);
        photoViewer.onRelease();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        overridePendingTransition(R.anim.anim_activity_stay_put, R.anim.anim_activity_zoom_exit);
    }

    public final void updateAlpha() {
        // Overlays are fully transparent in full-screen mode and fully opaque otherwise; only
        // their alpha changes, not their visibility.
        float alpha = fullScreen ? 0f : 1f;
        moreButton.setAlpha(alpha);
        fullButton.setAlpha(alpha);
        titleView.setAlpha(alpha);
        dateView.setAlpha(alpha);
        contentView.setAlpha(alpha);
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }
}
