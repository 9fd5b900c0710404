/*
 * Routes the diary editor's button clicks by type: types 0 and 1 open the album editor, 2 and 3
 * show the album dialog, 4 closes, 5 saves, 6 opens the gallery and any other type toggles
 * location. Saving writes the entry either as a new diaries row or as an update, then sets the
 * result code and closes the editor.
 */
package app.album;

import android.view.View;

import com.velsadex.timebook.EditActivity;
import com.velsadex.timebook.EditAlbumActivity;
import com.velsadex.timebook.R;

import java.util.HashMap;

public final class EditActivityClickListener implements View.OnClickListener {
    public final EditActivity activity;
    public final int type;

    public EditActivityClickListener(EditActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
            case 1:
                // The album editor's result comes back through ActivityResultHandler with code 1.
                EditAlbumActivity.startActivityForResult(activity, -1, new ActivityResultHandler(activity, 1));
                break;
            case 2:
            case 3:
                activity.showAlbumDialog();
                break;
            case 4:
                activity.finish();
                break;
            case 5: {
                DiaryRecord entry = activity.entry;
                // An empty title blocks the save: the tip is shown for 1500 ms and the editor
                // stays open.
                if (entry != null && entry.title.isEmpty()) {
                    String tip = activity.getString(R.string.title_empty_tip);
                    activity.tipView.setText(tip);
                    activity.tipView.show(0, 1500);
                    break;
                }

                // Images are passed through the local images task before anything is stored.
                LocalImagesTask.getInstance(activity).parseImages(activity.entry);
                int result;
                // An entryId below zero marks a new diary, which is inserted. Otherwise the
                // existing row is updated.
                if (activity.entryId < 0) {
                    if (activity.entry.title.isEmpty()) {
                        // Result 2 leaves a copy of the entry in the static pendingEntry; result 5
                        // clears it.
                        EditActivity.pendingEntry = new DiaryRecord(activity.entry);
                        result = 2;
                    } else {
                        DiaryDatabase database = activity.database;
                        DiaryRecord record = activity.entry;
                        if (record != null) {
                            // Keys are diaries column names and every value becomes a string;
                            // album_id is 0 when the record has no album.
                            HashMap<String, String> map = new HashMap<>();
                            map.put("title", record.title);
                            Album album = record.album;
                            map.put("album_id", "" + (album != null ? album.id : 0));
                            map.put("content", record.content);
                            map.put("address", record.address);
                            map.put("cover_img", record.coverImage);
                            map.put("created_at", "" + record.createdAt);
                            map.put("updated_at", "" + record.updatedAt);
                            String id;
                            // The insert holds the database object's lock, so it does not
                            // interleave with other blocks that lock the same instance.
                            synchronized (database) {
                                id = database.mDb.table("diaries").insert(map);
                            }
                            // If the returned id does not parse, record.id keeps its earlier value
                            // and the record is still passed to insertPhotos.
                            try {
                                record.id = Integer.parseInt(id);
                            } catch (Exception e) {
                                e.getMessage();
                            }
                            // Runs after the insert, so record.id already holds the new row id
                            // when that id parses.
                            database.insertPhotos(record);
                        }
                        EditActivity.pendingEntry = null;
                        result = 5;
                    }
                } else {
                    activity.database.updateDiary(activity.entry);
                    EditActivity.pendingEntry = null;
                    result = 5;
                }
                // The result code is set before finish so the caller receives it.
                activity.setResult(result);
                activity.finish();
                break;
            }
            case 6:
                activity.openGallery();
                break;
            default:
                activity.toggleLocation();
                break;
        }
    }
}
