/*
 * Diary search screen whose results can be limited to one album. onResume reads the album id and
 * title from the extras before the base resume runs, and search replaces the result list that
 * getItemList hands back.
 */
package com.velsadex.timebook;

import android.os.BaseBundle;
import android.util.SparseIntArray;

import com.velsadex.slib.activity.SSearchActivityBase;

import java.util.ArrayList;
import java.util.List;

import app.album.DiaryDatabase;
import app.album.LocalImagesTask;

public class SearchActivity extends SSearchActivityBase {
    public static final int defaultValue = 0;

    public ArrayList results = new ArrayList<>();

    public int albumId = defaultValue;

    @Override
    public final SparseIntArray getLayoutResMap() {
        // Only view type 1 has a layout, the diary cover item.
        SparseIntArray map = new SparseIntArray();
        map.put(1, R.layout.item_diary_cover);
        return map;
    }

    @Override
    public final List getItemList() {
        return results;
    }

    @Override
    public final void search(String keyword) {
        DiaryDatabase dbHelper = DiaryDatabase.getInstance(this);
        // A missing helper or an empty keyword gives a fresh empty list.
        if (dbHelper == null || keyword == null || keyword.isEmpty()) {
            results = new ArrayList<>();
        } else {
            results = dbHelper.listDiaries(albumId, keyword);
            LocalImagesTask.getInstance(this).parseRecords(results);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        overridePendingTransition(0, R.anim.anim_activity_out_to_left);
    }

    public final void parseIntentExtra() {
        BaseBundle bundle = getIntent().getExtras();
        if (bundle != null) {
            albumId = bundle.getInt("EXTRA_ALBUM_ID", defaultValue);
            String albumTitle = bundle.getString("EXTRA_ALBUM_TITLE", "");
            // An empty title falls back to the time tab name, which then replaces XX in the hint
            // text.
            if (albumTitle == null || albumTitle.isEmpty()) albumTitle = getString(R.string.tab_time);
            String hint = getString(R.string.search_hint).replace("XX", albumTitle);
            setHint(hint);
        }
    }

    @Override
    public final void onResume() {
        parseIntentExtra();
        super.onResume();
    }
}
