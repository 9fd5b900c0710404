/*
 * Builds the album picker list from the diary database. refresh loads the albums, resolves their
 * cover images through LocalImagesTask, puts a default album with id 0 at the front, marks the
 * item whose id equals selectedId, and binds the list to the view. One of the constructors must
 * run first to get the host activity, the database and the list view, and refresh can then be
 * called again and again. When the remembered id matches no album, the selection falls back to the
 * default album and the listener is told.
 */
package app.album;

import android.app.Dialog;
import android.util.SparseIntArray;
import android.view.View;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.tab.SPageFragmentBase;
import com.velsadex.slib.dialog.SDialogBase;
import com.velsadex.slib.platform.SDCBase;
import com.velsadex.slib.widget.listview.SListView;
import com.velsadex.slib.widget.listview.SListViewItem;
import com.velsadex.timebook.R;
import callback.SelectionHolder;

import java.util.ArrayList;

public final class AlbumSelector {
    public SActivityBase activity;
    public SListView listView;
    public DiaryDatabase dataHelper;
    public ArrayList items = new ArrayList<>();
    public AlbumItem selectedItem;
    public int selectedId;
    public AlbumChangeListener listener;

    /**
     * Rebuilds items from the database on every call. selectedId lives on between calls, so a
     * selection survives a refresh as long as that album still exists.
     */
    public final void refresh() {
        if (dataHelper != null) {
            items = dataHelper.listAlbums();
            LocalImagesTask imagesTask = LocalImagesTask.getInstance(activity);
            if (items != null && items.size() > 0) {
                // Covers that parse to a non-empty path are replaced; the rest go to the task.
                ArrayList<String> urls = new ArrayList<>();
                for (SListViewItem itm : (ArrayList<SListViewItem>) items) {
                    AlbumItem item = (AlbumItem) itm;
                    if (item != null) {
                        Album album = item.album;
                        if (album != null) {
                            String path = imagesTask.parse(album.coverImage);
                            if (path != null && !path.isEmpty()) {
                                album.coverImage = path;
                                continue;
                            }
                            urls.add(album.coverImage);
                        }
                    }
                }
                // When nothing is left to fetch, the empty list goes straight to onResult instead
                // of starting the task.
                if (urls.size() <= 0) {
                    imagesTask.onResult(urls);
                } else {
                    imagesTask.start(urls);
                }
            }
            // Only a non-empty album list gets the default entry. With no albums nothing is
            // selected, selectedItem stays null and the listener is not called.
            if (items.size() > 0) {
                // Prepend the default album, covered by the first photo.
                AlbumItem item = new AlbumItem();
                // One shared Album instance is reused across refreshes; every field except
                // coverImage is reset here.
                if (Album.instance == null) {
                    Album.instance = new Album();
                }
                Album album = Album.instance;
                album.id = 0;
                album.title = "";
                album.theme = 0;
                album.birthday = 0;
                // The cover is looked up only while it is empty, so the first photo URL found
                // stays on the shared instance for later refreshes.
                if (activity != null && album.coverImage.isEmpty()) {
                    SDCBase db = DiaryDatabase.getInstance(activity);
                    String cover;
                    // The query runs while holding the database object's monitor, as
                    // RemindPageFragment does for its own query.
                    synchronized (db) {
                        String url = db.mDb.table("photos").orderBy("id", "asc").value("url");
                        cover = url == null ? "" : url;
                    }
                    album.coverImage = cover;
                }
                album.createdAt = 0;
                album.updatedAt = 0;
                item.album = album;
                items.add(0, item);
            }
            selectedItem = null;
            boolean selected = false;
            for (SListViewItem itm : (ArrayList<SListViewItem>) items) {
                AlbumItem item = (AlbumItem) itm;
                if (selectedId == item.album.id) {
                    selected = true;
                    selectedItem = item;
                    selectedItem.setSelected(true);
                } else {
                    item.setSelected(false);
                }
                // Each item gets a new SelectionHolder that points back to this selector.
                item.selector = new SelectionHolder(26, this);
            }
            if (items != null && items.size() > 0) {
                // Example: selectedId 5 with albums 3 and 4 gives items 0, 3, 4. Nothing matches,
                // so selectedId resets to 0, item 0 is selected and the listener is told. A match
                // found in the loop above sends no notification.
                if (!selected) {
                    selectedId = 0;
                    selectedItem = (AlbumItem) items.get(0);
                    selectedItem.setSelected(true);
                    if (listener != null) {
                        listener.onAlbumChanged(selectedItem.album);
                    }
                }
            }
        }
        // This also runs when dataHelper is null, and then it shows whatever items held before.
        if (items.isEmpty()) {
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            SparseIntArray layouts = new SparseIntArray();
            layouts.put(1, R.layout.item_album_sel);
            listView.init(items, layouts);
        }
    }

    /**
     * Takes the host activity from the page fragment and finds listViewId inside the fragment's
     * view, so the list is found only if that view already exists.
     */
    public AlbumSelector(SPageFragmentBase fragment, int listViewId, int defaultId) {
        if (fragment != null) {
            activity = (SActivityBase) fragment.getHost();
        }
        selectedId = defaultId;
        if (activity != null) {
            dataHelper = DiaryDatabase.getInstance(activity);
        }
        if (fragment != null) {
            View view = fragment.getView();
            if (view != null) {
                listView = view.findViewById(listViewId);
                listView.setOrientation(false);
            }
        }
    }

    /**
     * Dialog variant: the activity comes from the dialog fragment, and the list is looked up under
     * a fixed id inside the dialog.
     */
    public AlbumSelector(SDialogBase fragment, Dialog dialog, int defaultId) {
        if (fragment != null) {
            activity = (SActivityBase) fragment.getActivity();
        }
        selectedId = defaultId;
        if (activity != null) {
            dataHelper = DiaryDatabase.getInstance(activity);
        }
        if (dialog != null) {
            listView = dialog.findViewById(R.id.slv_album_sel);
            listView.setOrientation(false);
        }
    }
}
