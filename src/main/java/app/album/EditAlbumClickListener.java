/*
 * Routes clicks on the album editor by type: 0 closes, 1 saves, 2 asks for the name, 3 opens the
 * cover chooser, 4 opens the birthday picker and any other type offers to delete the album. The
 * name, cover, birthday and delete steps each hand their outcome to AlbumEditListener under their
 * own code. Saving inserts a new albums row or updates the existing one and closes with result 5
 * and the album id, while an incomplete new album closes with result 2.
 */
package app.album;

import android.content.Intent;
import android.view.View;

import com.velsadex.slib.activity.STextInputActivity;
import com.velsadex.slib.dialog.SDatePicker;
import com.velsadex.slib.platform.SDCBase;
import com.velsadex.slib.platform.SLocalImagesTaskBase;
import com.velsadex.slib.platform.SRecord;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.widget.SPromptWindow;
import com.velsadex.timebook.AlbumCoverActivity;
import com.velsadex.timebook.EditAlbumActivity;
import com.velsadex.timebook.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class EditAlbumClickListener implements View.OnClickListener {
    public final EditAlbumActivity activity;
    public final int type;

    public EditAlbumClickListener(EditAlbumActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {

        switch (type) {
            case 0:
                activity.finish();
                break;
            case 1: {
                // resolve the cover image to a local path, or start fetching it
                SLocalImagesTaskBase imagesTask = LocalImagesTask.getInstance(activity);
                Album album = activity.album;
                if (album != null) {
                    String cover = album.coverImage;
                    if (cover != null && !cover.isEmpty()) {
                        String path = imagesTask.parse(album.coverImage);
                        // On a resolved path the album keeps the local path as its cover;
                        // otherwise the original reference stays and is queued on the task.
                        if (path != null && !path.isEmpty()) {
                            album.coverImage = path;
                        } else {
                            ArrayList<String> list = new ArrayList<>();
                            list.add(album.coverImage);
                            imagesTask.start(list);
                        }
                    }
                }
                // The labelled block gives a single success tail: a successful insert breaks out
                // of it and an update falls out of it, while the incomplete-album branch returns
                // before reaching it.
                saved: {
                    // A negative albumId means the album is new; for example title "Trip" with
                    // theme 1 and birthday 0 fails the check below and closes with result 2.
                    if (activity.albumId < 0) {
                        if (!activity.album.title.isEmpty()) {
                            Album newAlbum = activity.album;
                            // A new album needs a title, and with theme 1 also a positive
                            // birthday, before it is inserted. Otherwise a copy goes to
                            // defaultAlbum and the screen closes with result 2.
                            if (newAlbum.theme != 1 || newAlbum.birthday > 0) {
                                SDCBase database = activity.database;
                                // Keys are albums column names, with numbers written as strings.
                                HashMap<String, String> map = new HashMap<>();
                                map.put("title", newAlbum.title);
                                map.put("theme", "" + newAlbum.theme);
                                map.put("birthday", "" + newAlbum.birthday);
                                map.put("cover_img", newAlbum.coverImage);
                                map.put("notified_at", "" + newAlbum.notifiedAt);
                                map.put("created_at", "" + newAlbum.createdAt);
                                map.put("updated_at", "" + newAlbum.updatedAt);
                                String id;
                                synchronized (database) {
                                    id = database.mDb.table("albums").insert(map);
                                }
                                try {
                                    // If the returned id does not parse, newAlbum.id keeps its
                                    // earlier value and that is what the result intent carries.
                                    newAlbum.id = Integer.parseInt(id);
                                } catch (Exception e) {
                                    e.getMessage();
                                }
                                break saved;
                            }
                        }
                        EditAlbumActivity.defaultAlbum = new Album(activity.album);
                        activity.setResult(2);
                        activity.finish();
                        return;
                    }
                    // An existing album (albumId zero or more) is updated in place.
                    activity.database.updateAlbum(activity.album);
                }
                // Clearing defaultAlbum drops any copy left by an earlier incomplete save.
                EditAlbumActivity.defaultAlbum = null;
                Intent intent = new Intent();
                // The caller reads the album id from EXTRA_ALBUM_ID_RESULT together with result 5.
                intent.putExtra("EXTRA_ALBUM_ID_RESULT", activity.album.id);
                activity.setResult(5, intent);
                activity.finish();
                break;
            }
            case 2:
                if (activity.album != null) {
                    // The entered name comes back to AlbumEditListener with code 3.
                    STextInputActivity.startActivityForResult(activity, activity.getString(R.string.album_name),
                            activity.album.title, activity.getString(R.string.album_name_hint), 20,
                            new AlbumEditListener(activity, 3));
                }
                break;
            case 3: {
                // Without an album the chooser gets album id 0 and an empty current cover.
                Album album = activity.album;
                int albumId = 0;
                String cover;
                if (album != null) {
                    albumId = album.id;
                    cover = album.coverImage;
                } else {
                    cover = "";
                }
                AlbumEditListener handler = new AlbumEditListener(activity, 1);
                Intent intent = new Intent(activity, AlbumCoverActivity.class);
                intent.putExtra("EXTRA_ALBUM_ID", albumId);
                intent.putExtra("EXTRA_CUR_COVER", cover);
                activity.startActivityForResult(intent, handler);
                // The chooser slides in from the right while this screen stays put.
                activity.overridePendingTransition(com.velsadex.slib.ad.R.anim.anim_activity_in_from_right,
                        com.velsadex.slib.ad.R.anim.anim_activity_stay_put);
                break;
            }
            case 4: {
                Album album = activity.album;
                int birthday;
                String date;
                // Only a positive birthday is shown, as its day's start in yyyy-MM-dd; otherwise
                // the picker opens on a fixed default date. The chosen date returns through
                // AlbumEditListener code 2.
                if (album != null && (birthday = album.birthday) > 0) {
                    date = birthday <= 0 ? "" : SRecord.getTimeString(SDateTime.getDayBeginEpoch(birthday), "yyyy-MM-dd");
                } else {
                    date = "2018-01-01";
                }
                SDatePicker.showDialog(activity, date, null, null, new AlbumEditListener(activity, 2));
                break;
            }
            default:
                // Deletion is offered only for a stored album; for a new one (negative albumId)
                // the click does nothing.
                if (activity.albumId >= 0) {
                    SPromptWindow window = new SPromptWindow(activity);
                    // The OK button is tagged 1 and cancel 0, and closing the window reports to
                    // AlbumEditListener code 0.
                    window.setupButtons(activity.getString(com.velsadex.slib.ad.R.string.slib_ok), 1,
                            activity.getString(com.velsadex.slib.ad.R.string.slib_cancel), 0);
                    window.setOnWindowClosed(new AlbumEditListener(activity, 0));
                    window.open(0, activity.getString(R.string.remove_album_question), null);
                }
                break;
        }
    }
}
