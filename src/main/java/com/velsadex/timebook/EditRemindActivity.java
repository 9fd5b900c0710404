/*
 * Screen for adding or editing one reminder, where a negative id means a new one. onCreate
 * connects each control to a RemindClickListener or EditTextWatcher, each given its own index.
 * onResume loads the reminder only once, either as a copy of a shared static template or from the
 * reminds table, and then fills the views through updateViews. Because the loaded remind is kept
 * across pauses, later resumes redraw it without reloading.
 */
package com.velsadex.timebook;

import android.animation.AnimatorSet;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.widget.STextEditor;

import java.util.HashMap;

import app.album.DiaryDatabase;
import app.album.Remind;
import app.album.EditTextWatcher;
import app.album.RemindClickListener;

public class EditRemindActivity extends SActivityBase {
    /**
     * Shared template for new reminders, created on the first add; onResume hands each new screen
     * a copy of it, not the template itself.
     */
    public static Remind defaultRemind = null;

    public int remindId;
    public Remind remind;
    public boolean pulsing = false;
    public DiaryDatabase dbHelper;

    public ImageView iconView;

    public AnimatorSet animator;
    public float targetScale;

    /**
     * Does nothing when given no activity; otherwise passes the id as EXTRA_ID and slides the new
     * screen in from the right.
     */
    public static void launch(MainActivity activity, int remindId) {
        if (activity != null) {
            Intent intent = new Intent(activity, EditRemindActivity.class);
            intent.putExtra("EXTRA_ID", remindId);
            activity.startActivityForResult(intent, null);
            activity.overridePendingTransition(R.anim.anim_activity_in_from_right, R.anim.anim_activity_stay_put);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // Assigned ahead of super.onCreate so the value is already in place while the base class
        // creates the screen.
        passwordProtectLayResId = R.id.lay_edrmd_password_protect;
        super.onCreate(bundle);
        setContentView(R.layout.activity_edit_remind);

        dbHelper = DiaryDatabase.getInstance(this);

        // remindId must be read before the title is chosen, since a negative id selects the add
        // title instead of the edit title.
        parseIntentExtra();
        ((TextView) findViewById(R.id.tv_edrmd_title)).setText(getString(remindId < 0 ? R.string.add_remind_title : R.string.edit_remind_title));

        findViewById(R.id.sib_edrmd_back).setOnClickListener(new RemindClickListener(this, 0));
        findViewById(R.id.sib_edrmd_done).setOnClickListener(new RemindClickListener(this, 1));
        iconView = findViewById(R.id.iv_edrmd_icon);
        findViewById(R.id.lay_edrmd_icon).setOnClickListener(new RemindClickListener(this, 2));
        findViewById(R.id.lay_edrmd_date).setOnClickListener(new RemindClickListener(this, 3));
        findViewById(R.id.lay_edrmd_time).setOnClickListener(new RemindClickListener(this, 4));
        findViewById(R.id.lay_edrmd_repeat).setOnClickListener(new RemindClickListener(this, 5));
        findViewById(R.id.stb_edrmd_remove).setOnClickListener(new RemindClickListener(this, 6));

        ((STextEditor) findViewById(R.id.ste_edrmd_title)).addTextChangedListener(new EditTextWatcher(this, 3));

        // Result code 2 is what the caller receives unless something later replaces it.
        setResult(2);
    }

    /**
     * A missing EXTRA_ID gives -1; with no extras at all the field keeps its old value, which is 0
     * before the first call.
     */
    public final void parseIntentExtra() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            remindId = bundle.getInt("EXTRA_ID", -1);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        parseIntentExtra();

        // Only runs while no reminder is held, so edits made to remind survive a pause and resume
        // instead of being reloaded.
        if (remind == null) {
            if (remindId < 0) {
                if (defaultRemind == null) defaultRemind = new Remind();
                remind = new Remind(defaultRemind);
            } else {
                HashMap map;
                synchronized (dbHelper) {
                    // The lookup holds the shared database helper's lock, and the id is compared
                    // as a string.
                    map = dbHelper.mDb.table("reminds").where("id", "=", "" + remindId).first();
                }
                remind = dbHelper.toReminder(map);
            }
        }

        // A new reminder has nothing to remove, so the remove button is hidden for negative ids.
        findViewById(R.id.stb_edrmd_remove).setVisibility(remindId < 0 ? View.GONE : View.VISIBLE);

        // Clamp the icon index into the icon table before showing it
        if (iconView != null) {
            // For example, an icon of 5 becomes 2 and -1 becomes 0.
            if (remind.icon < 0) remind.icon = 0;
            if (remind.icon >= 3) remind.icon = 2;
            iconView.setImageResource(Remind.remindIcons[remind.icon]);
        }
        updateViews();
    }

    public final void updateViews() {
        ((TextView) findViewById(R.id.ste_edrmd_title)).setText(remind.title);
        TextView tv = findViewById(R.id.tv_edrmd_date);
        String dateStr = remind.formatDate();
        int resId = R.color.slib_colorMinorText;
        // An empty formatted date shows a set-date prompt in the accent colour instead of the
        // usual minor text colour.
        if (dateStr.isEmpty()) {
            dateStr = getString(R.string.set_date);
            resId = R.color.colorAccent;
        }
        tv.setTextColor(ContextCompat.getColor(this, resId));
        tv.setText(dateStr);
        ((TextView) findViewById(R.id.tv_edrmd_time)).setText(SDateTime.getClockString(this, remind.notifyClock));
        int repeat = remind.repeatType;
        // Repeat type is clamped to 0..3 before indexing the labels: -2 shows label 0 and 7 shows
        // label 3.
        if (repeat < 0) repeat = 0;
        ((TextView) findViewById(R.id.tv_edrmd_repeat)).setText(getString(Remind.repeatLabels[repeat >= 4 ? 3 : repeat]));
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Any running animation is cancelled and the reference cleared, so later code finds a null
        // animator.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        overridePendingTransition(0, R.anim.anim_activity_out_to_left);
    }
}
