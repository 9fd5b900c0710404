/*
 * Lists the photos of one album so the user can choose its cover. onCreate gets the database and
 * reads the album id and the current cover path from the intent. onResume rebuilds the list each
 * time, marks the photo whose path matches the current cover (or else the first photo) as
 * selected, and hands the list to the list view. Back and done clicks go to
 * AlbumCoverClickListener with codes 0 and 1, item callbacks go through a forwarder tagged 11, and
 * the result code is 2 until a handler changes it.
 */
package com.velsadex.timebook;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.widget.TextView;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.tab.MultiCallbackForwarder;
import com.velsadex.slib.widget.listview.SListView;

import java.util.ArrayList;

import app.album.Album;
import app.album.AlbumCoverClickListener;
import app.album.DiaryDatabase;
import app.album.PhotoListItem;

public class AlbumCoverActivity extends SActivityBase {
    public static final int DEFAULT_VALUE = 0;

    public DiaryDatabase database;

    /**
     * Image path of the chosen cover; it comes from the intent and is replaced by the first
     * photo's path when no photo matches.
     */
    public String selectedCover;
    public ArrayList coverItems = new ArrayList();
    /**
     * Stays -1 only when the album has no photos.
     */
    public int selectedIndex = -1;
    public Album album;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        passwordProtectLayResId = R.id.lay_albcv_password_protect;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_cover);

        // Must come before parseIntentExtra(), which looks the album up in this database.
        database = DiaryDatabase.getInstance(this);

        parseIntentExtra();

        findViewById(R.id.sib_albcv_back).setOnClickListener(new AlbumCoverClickListener(this, 0));
        findViewById(R.id.sib_albcv_done).setOnClickListener(new AlbumCoverClickListener(this, 1));

        setResult(2);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Missing extras or an unknown id leave album null, and the screen closes.
        if (album == null) {
            finish();
            return;
        }

        TextView tvTitle = findViewById(R.id.tv_albcv_title);
        String title = album.title;
        if (title == null || title.isEmpty()) title = Album.defaultTitle(this);
        tvTitle.setText(title);

        if (database != null) {
            // Reloaded on every resume, so the selection is worked out again from selectedCover on
            // a fresh list.
            coverItems = database.listPhotos(album.id, 0);
            selectedIndex = -1;
            for (int i = 0; i < coverItems.size(); i++) {
                PhotoListItem photoListItem = (PhotoListItem) coverItems.get(i);
                // If several photos share the cover path, each one is marked and selectedIndex
                // keeps the last.
                if (photoListItem.imagePath.equals(selectedCover)) {
                    selectedIndex = i;
                    photoListItem.setSelected(true);
                }
                photoListItem.callback = new MultiCallbackForwarder(11, this);
            }
            // Falls back to the first photo and adopts its path as the cover.
            if (selectedIndex < 0 && !coverItems.isEmpty()) {
                selectedIndex = 0;
                PhotoListItem photoListItem = (PhotoListItem) coverItems.get(selectedIndex);
                photoListItem.setSelected(true);
                selectedCover = photoListItem.imagePath;
            }
        }

        SListView listView = findViewById(R.id.slv_albcv_list);
        SparseIntArray itemsLayout = new SparseIntArray();
        itemsLayout.put(1, R.layout.item_album_picture);
        listView.init(coverItems, itemsLayout);
    }

    @Override
    public final void onPause() {
        super.onPause();
        overridePendingTransition(0, R.anim.anim_activity_out_to_left);
    }

    public final void parseIntentExtra() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras == null) return;

        // A missing id falls back to 0.
        int id = extras.getInt("EXTRA_ALBUM_ID", DEFAULT_VALUE);
        selectedCover = extras.getString("EXTRA_CUR_COVER", "");
        album = database.getAlbum(id);
    }
}
