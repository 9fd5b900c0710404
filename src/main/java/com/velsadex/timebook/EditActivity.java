/*
 * Screen for writing or editing a diary entry: title, text, up to twelve pictures, an album and a
 * location. onCreate wires views and listeners. Until the base class sets isOnResumeFinished,
 * onResume chooses the entry: a stored one by id, or a copy of the static pendingEntry draft for a
 * new one. It then fills the text fields, album label, picture grid and location line. A new entry
 * with no pictures opens the gallery first, and gallery, location and album results come back
 * through ActivityResultHandler codes 0, 2 and 3. The refresh methods are public and can be run
 * again after the entry changes.
 */
package com.velsadex.timebook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.gallery.SGalleryActivity;
import com.velsadex.slib.ad.android.SLocation;
import com.velsadex.slib.dialog.SDialogBase;
import com.velsadex.slib.widget.STipTextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import app.album.ActivityResultHandler;
import app.album.AlbumDialogSpec;
import app.album.DiaryDatabase;
import app.album.DiaryRecord;
import app.album.EditActivityClickListener;
import app.album.EditInputTouchListener;
import app.album.EditTextWatcher;

public class EditActivity extends SActivityBase {
    /**
     * Static draft shared by every instance: a new entry starts as a copy of it, and
     * parseIntentExtra clears it once taken.
     */
    public static DiaryRecord pendingEntry;

    public DiaryDatabase database;
    public SLocation location;

    public STipTextView tipView;
    /**
     * -1 means a new entry; otherwise it is the stored entry's id from EXTRA_ID.
     */
    public int entryId = -1;
    public DiaryRecord entry;
    public ImageView[] picViews;

    public static final int[] picRowIds = {R.id.lay_edit_pic_row1, R.id.lay_edit_pic_row2,
            R.id.lay_edit_pic_row3, R.id.lay_edit_pic_row4};
    public static final int[] picIds = {R.id.iv_edit_pic1, R.id.iv_edit_pic2, R.id.iv_edit_pic3,
            R.id.iv_edit_pic4, R.id.iv_edit_pic5, R.id.iv_edit_pic6, R.id.iv_edit_pic7,
            R.id.iv_edit_pic8, R.id.iv_edit_pic9, R.id.iv_edit_pic10, R.id.iv_edit_pic11,
            R.id.iv_edit_pic12};

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        passwordProtectLayResId = R.id.lay_edit_password_protect;
        containInterstitialAds = true;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        database = DiaryDatabase.getInstance(this);
        location = new SLocation(this);
        tipView = findViewById(R.id.ttv_edit_tip);

        findViewById(R.id.sib_edit_back).setOnClickListener(new EditActivityClickListener(this, 4));
        findViewById(R.id.sib_edit_done).setOnClickListener(new EditActivityClickListener(this, 5));

        EditText etTitle = findViewById(R.id.ste_edit_title);
        etTitle.addTextChangedListener(new EditTextWatcher(this, 0));
        EditText etContent = findViewById(R.id.ste_edit_input);
        etContent.addTextChangedListener(new EditTextWatcher(this, 1));
        etContent.setOnTouchListener(new EditInputTouchListener());

        // All twelve picture slots share click code 6.
        picViews = new ImageView[picIds.length];
        for (int i = 0; i < picViews.length; i++) {
            picViews[i] = findViewById(picIds[i]);
            picViews[i].setOnClickListener(new EditActivityClickListener(this, 6));
        }

        findViewById(R.id.iv_edit_loc).setOnClickListener(new EditActivityClickListener(this, 7));
        findViewById(R.id.tv_edit_loc).setOnClickListener(new EditActivityClickListener(this, 8));

        setResult(2);
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (!isOnResumeFinished) {
            parseIntentExtra();

            // parseIntentExtra may already have built a new entry. If not, a negative id copies
            // the draft, creating an empty draft first if there is none, and any other id loads
            // the entry from the database.
            if (entry == null) {
                if (entryId < 0) {
                    if (pendingEntry == null) pendingEntry = new DiaryRecord();
                    entry = new DiaryRecord(pendingEntry);
                } else {
                    entry = database.getDiary(entryId);
                }
            }

            if (entry != null) {
                EditText etTitle = findViewById(R.id.ste_edit_title);
                etTitle.setText(entry.title);
                EditText etContent = findViewById(R.id.ste_edit_input);
                etContent.setText(entry.content);
            } else {
                // The stored entry is gone, so the editor closes, as the view screen does.
                finish();
                return;
            }

            refreshAlbumView();

            // showImages returns how many slots it filled; with 4 pictures, slots 0 to 3 are shown
            // and slot 4 becomes the add button.
            int count = entry.showImages(picViews);
            for (int i = 0; i < picViews.length; i++) {
                if (i < count) {
                    picViews[i].setVisibility(View.VISIBLE);
                }  else {
                    picViews[i].setVisibility(View.INVISIBLE);
                }
            }
            // With all 12 slots used, no add button is shown.
            if (count < 12 && count < picViews.length) {
                picViews[count].setScaleType(ImageView.ScaleType.CENTER);
                picViews[count].setImageResource(R.drawable.img_add_remind);
                picViews[count].setVisibility(View.VISIBLE);
            }

            for (int i = 0; i < picRowIds.length; i++) {
                View v = findViewById(picRowIds[i]);
                if (v == null) continue;

                // With three slots per row, row i is shown when its first slot 3i is at most
                // count. With 4 pictures, rows 0 and 1 show (0 and 3 are at most 4) and rows 2 and
                // 3 hide (6 and 9 are not).
                if (i * 3 <= count) {
                    v.setVisibility(View.VISIBLE);
                } else {
                    v.setVisibility(View.GONE);
                }
            }

            refreshLocationView();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        overridePendingTransition(0, R.anim.anim_activity_out_to_left);
        tipView.release();
    }

    public final void parseIntentExtra() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras == null) return;

        // A missing id gives -1, a new entry.
        entryId = extras.getInt("EXTRA_ID", -1);

        // A stored entry, or an entry built on an earlier call, stops here so the draft is not
        // copied again.
        if (entryId >= 0 || entry != null) return;

        if (pendingEntry != null) {
            entry = new DiaryRecord(pendingEntry);
            // The draft is taken only once, then cleared.
            pendingEntry = null;
        } else {
            entry = new DiaryRecord();
        }

        // A new entry without pictures opens the gallery straight away.
        if (entry.images.size() <= 0) openGallery();
    }

    public final void openGallery() {
        // The entry's pictures go to the gallery as a JSON array, "[]" when there are none; with
        // no entry the string is sent as it is.
        String bundledImg = "";
        if (entry != null) {
            bundledImg = "[]";
            if (entry.images != null && entry.images.size() > 0) {
                Gson encoder = new Gson();
                bundledImg = encoder.toJson(entry.images.toArray());
            }
        }
        // The picked pictures come back through ActivityResultHandler code 0.
        SGalleryActivity.startActivityForResult(this, 12, 0, bundledImg,
                new ActivityResultHandler(this, 0));
    }

    public final void toggleLocation() {
        if (location.getState() == 1) return;

        // Acts as a toggle. With no address it clears the field and starts a location request that
        // answers on handler code 2. With an address it clears it, stops a location in state 2 and
        // redraws the line.
        if (entry.address == null || entry.address.isEmpty()) {
            entry.address = "";
            location.start(new ActivityResultHandler(this, 2), 0);
        } else {
            entry.address = "";
            if (location.getState() == 2) location.stop();
            refreshLocationView();
        }
    }

    public final void showAlbumDialog() {
        // 0 is passed when the entry has no album.
        int albumId = 0;
        if (entry != null && entry.album != null) {
            albumId = entry.album.id;
        }
        AlbumDialogSpec spec = new AlbumDialogSpec(albumId, new ActivityResultHandler(this, 3));
        SDialogBase.showDialog(this, spec);
    }

    public final void refreshAlbumView() {
        TextView tv = findViewById(R.id.tv_edit_album);
        ArrayList albums = database.listAlbums();
        String title = null;
        if (entry != null && entry.album != null) {
            // An album counts only with a positive id and a non-empty title. Otherwise the label
            // asks to add an album when none exist, or to select one when some do.
            if (entry.album.id > 0 && !entry.album.title.isEmpty()) title = entry.album.title;
        }
        if (title == null) {
            title = getString(albums.size() <= 0 ? R.string.add_album : R.string.select_album);
        }
        tv.setText(title);
        ImageView iv = findViewById(R.id.iv_edit_album);
        // The same two views use click codes 0 and 1 when no albums exist, and 2 and 3 when some
        // do.
        if (albums.size() <= 0) {
            tv.setOnClickListener(new EditActivityClickListener(this, 0));
            iv.setOnClickListener(new EditActivityClickListener(this, 1));
        } else {
            tv.setOnClickListener(new EditActivityClickListener(this, 2));
            iv.setOnClickListener(new EditActivityClickListener(this, 3));
        }
    }

    public final void refreshLocationView() {
        TextView tv = findViewById(R.id.tv_edit_loc);
        if (tv != null) {
            if (entry != null && entry.address != null && !entry.address.isEmpty()) {
                tv.setText(entry.address);
            } else {
                // Without a saved address, the line shows the text getLocInfo builds from the
                // format "{F}, {T}".
                tv.setText(location.getLocInfo("{F}, {T}"));
            }
        }

        ImageView iv = findViewById(R.id.iv_edit_loc);
        if (iv != null) {
            // The dimmed icon is used only when no address is saved and the location is not in
            // state 2; otherwise the highlighted one is used.
            if ((entry == null || entry.address == null || entry.address.isEmpty()) &&
                    location.getState() != 2) {
                iv.setImageResource(R.drawable.img_positioning_d);
            } else {
                iv.setImageResource(R.drawable.img_positioning_h);
            }
        }
    }
}
