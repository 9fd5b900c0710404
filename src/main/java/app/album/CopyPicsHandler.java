/*
 * Handles the copy-pictures switch. When a copy is requested, it shows a wait window and gathers
 * the image paths of every diary row and every album cover. It then hands those paths to
 * LocalImagesTask, whose results go to a forwarder bound to this handler. Toggling the switch only
 * schedules a delayed refresh of the page.
 */
package app.album;

import com.velsadex.slib.activity.tab.MultiCallbackForwarder;
import com.velsadex.slib.ad.R;
import com.velsadex.slib.widget.SCopyPicsSwitcher;
import com.velsadex.slib.widget.listview.SListViewItem;
import com.velsadex.timebook.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class CopyPicsHandler implements SCopyPicsSwitcher.EventHandler {
    public final MePageFragment page;
    public final MainActivity activity;

    public CopyPicsHandler(MePageFragment page, MainActivity activity) {
        this.page = page;
        this.activity = activity;
    }

    @Override
    public final void onDoCopyPicsRequired() {
        String message = this.page.getString(R.string.slib_plase_wait);
        this.page.waitingWindow.open(this.activity, message);
        LocalImagesTask imagesTask = LocalImagesTask.getInstance(this.activity);
        MultiCallbackForwarder forwarder = new MultiCallbackForwarder(14, this);
        DiaryDatabase database = DiaryDatabase.getInstance(this.activity);
        List<HashMap<String, String>> rows;
        // Reads all diary rows under the database lock, then converts them outside it; rows that
        // toDiary turns into null are dropped.
        synchronized (database) {
            rows = database.mDb.table("diaries").get();
        }
        ArrayList diaries = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            DiaryRecord diary = database.toDiary(rows.get(i));
            if (diary != null) {
                diaries.add(diary);
            }
        }
        ArrayList albumItems = database.listAlbums();
        // The listener is set before start or onResult runs, so the result reaches the forwarder.
        imagesTask.listener = forwarder;
        // collect picture paths of every diary and every album cover
        ArrayList paths = new ArrayList<>();
        if (diaries.size() > 0) {
            for (DiaryRecord diary : (ArrayList<DiaryRecord>) diaries) {
                if (diary != null) {
                    List<String> diaryPaths = imagesTask.parse(diary.images);
                    paths.addAll(diaryPaths);
                }
            }
        }
        if (albumItems.size() > 0) {
            for (SListViewItem listItem : (ArrayList<SListViewItem>) albumItems) {
                // Each entry from listAlbums is cast to AlbumItem; any other item type throws
                // ClassCastException.
                AlbumItem albumItem = (AlbumItem) listItem;
                if (albumItem != null) {
                    Album album = albumItem.album;
                    if (album != null) {
                        String coverPath = album.coverImage;
                        if (coverPath != null && !coverPath.isEmpty()) {
                            paths.add(album.coverImage);
                        }
                    }
                }
            }
        }
        // With no paths, onResult is called directly with the empty list instead of starting the
        // task, so the completion path still runs.
        if (paths.size() <= 0) {
            imagesTask.onResult(paths);
        } else {
            imagesTask.start(paths);
        }
    }

    @Override
    public final void onSwitchChanged(boolean on) {
        // Only schedules the debounced page refresh; nothing is copied here.
        this.page.scheduleRefresh();
    }
}
