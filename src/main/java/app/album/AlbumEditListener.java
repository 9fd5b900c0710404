/*
 * Handles the results of the album editor's pop-ups: a delete confirmation, a date picker, and
 * text or cover pickers. Each one writes into the activity's album record and refreshes its views.
 * The mode fixed at construction decides which result onActivityResult reads. Deleting goes
 * straight to the database and then ends the activity with result code 6.
 */
package app.album;

import android.content.Intent;

import com.velsadex.slib.activity.SResultCallback;
import com.velsadex.slib.dialog.SDatePicker;
import com.velsadex.slib.platform.SDCBase;
import com.velsadex.slib.platform.SRecord;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.widget.SOnWindowClosed;
import com.velsadex.timebook.EditAlbumActivity;

import java.util.Calendar;
import java.util.HashMap;

public final class AlbumEditListener implements SOnWindowClosed, SResultCallback,
        SDatePicker.OnDateSetListener {
    public final int mode;
    public final EditAlbumActivity activity;

    public AlbumEditListener(EditAlbumActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClosed(int answer) {
        // Only answer 1 acts. With no album loaded, the activity still returns 6 and finishes.
        if (answer == 1) {
            final SDCBase db = activity.database;
            final SRecord album = activity.album;
            if (album != null) {
                // Diaries of the removed album go back to no album
                final HashMap<String, String> map = new HashMap<>();
                map.put("album_id", "0");
                // Diaries are moved to album 0 before the album row is removed, so no diary is
                // left pointing at a deleted id. Each statement locks the shared database object
                // separately.
                synchronized (db) {
                    db.mDb.table("diaries").where("album_id", "=", "" + album.id).update(map);
                }
                synchronized (db) {
                    db.mDb.table("albums").where("id", "=", "" + album.id).delete();
                }
            }
            activity.setResult(6);
            activity.finish();
        }
    }

    @Override
    public void onDateSet(int year, int month, int day) {
        if (activity.album == null) {
            return;
        }

        try {
            final Calendar calendar = Calendar.getInstance();
            // Calendar months are zero-based, so month must arrive that way. Hour, minute and
            // second stay at the time of the call.
            calendar.set(year, month, day);
            activity.album.birthday = SDateTime.getDepoch((int) (calendar.getTimeInMillis() / 1000));
        } catch (final Exception e) {
            e.getMessage();
        }
        // Views refresh even when the conversion threw and birthday kept its old value.
        activity.refreshInfo();
    }

    @Override
    public void onActivityResult(int resultCode, Intent data) {
        switch (mode) {
            // Any mode other than 1 reads a title result, e.g. mode 0. Only resultCode 1 with
            // non-null data is applied.
            default:
                if (resultCode == 1 && data != null) {
                    final String title = data.getStringExtra("EXTRA_TEXT_INPUT_RESULT");
                    if (activity.album != null) {
                        activity.album.title = title;
                        activity.refreshInfo();
                    }
                }
                break;
            case 1:
                if (resultCode == 1 && data != null) {
                    final String cover = data.getStringExtra("EXTRA_ALBUM_COVER_RESULT");
                    // An empty or absent cover string keeps the current cover.
                    if (cover != null && !cover.isEmpty()) {
                        activity.album.coverImage = cover;
                        activity.refreshInfo();
                    }
                }
        }
    }
}
