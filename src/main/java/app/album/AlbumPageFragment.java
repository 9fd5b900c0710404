/*
 * Album tab page. init gets the shared database and builds the album selector strip.
 * refreshAlbums, also run by update, reloads the photos of the selected album, sets each photo to
 * open in full view, and switches between the photo list and the empty-state views. Choosing an
 * album through AlbumPickListener stores its id in selectedAlbumId and calls refreshAlbums again.
 * init must run before refreshAlbums, which uses albumSelector without a null check.
 */
package app.album;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import com.velsadex.slib.activity.tab.SPageFragmentBase;
import com.velsadex.slib.widget.listview.SListView;
import com.velsadex.timebook.EditAlbumActivity;
import com.velsadex.timebook.MainActivity;
import com.velsadex.timebook.R;

import java.util.ArrayList;
import java.util.Iterator;

public class AlbumPageFragment extends SPageFragmentBase {
    public static final int NONE = 0;
    public DiaryDatabase albumManager;
    public ArrayList photos = new ArrayList();
    public AlbumSelector albumSelector;
    public int selectedAlbumId = 0;

    public AlbumPageFragment() {
        super(R.layout.page_album);
    }

    @Override
    public final void init() {
        // With no host, albumManager stays null, and refreshAlbums then skips loading and keeps
        // the previous photo list.
        MainActivity activity = (MainActivity) getHost();
        if (activity != null) {
            this.albumManager = DiaryDatabase.getInstance(activity);
        }
        // The selector starts on selectedAlbumId, which is 0 unless set before init.
        this.albumSelector = new AlbumSelector(this, R.id.slv_album_sel, this.selectedAlbumId);
        this.albumSelector.listener = new AlbumPickListener(this);
    }

    @Override
    public final void onTopBtnClick() {
        MainActivity activity = (MainActivity) getHost();
        if (activity != null) {
            // Passes -1 as the album id, unlike the positive ids the long-press handler passes for
            // existing albums.
            EditAlbumActivity.startActivityForResult(activity, -1, null);
        }
    }

    public final void refreshAlbums() {
        MainActivity activity = (MainActivity) getHost();
        if (this.albumManager != null) {
            // Replaces the list outright, so every photo's callback has to be set again in the
            // loop below.
            this.photos = this.albumManager.listPhotos(this.selectedAlbumId, 0);
            LocalImagesTask.getInstance(activity).parseItems(this.photos);
            Iterator it = this.photos.iterator();
            while (it.hasNext()) {
                ((PhotoListItem) it.next()).callback = new AlbumPickListener(this);
            }
        }
        // The strip refreshes even when albumManager is null and no photos were reloaded.
        this.albumSelector.refresh();
        if (activity != null) {
            activity.setTopButton(2, R.drawable.img_add_remind);
        }
        View selectorLay = findViewById(R.id.lay_album_sel);
        if (this.albumSelector.selectedItem == null) {
            // The selector strip is hidden when no album is selected.
            selectorLay.setVisibility(View.GONE);
        } else {
            selectorLay.setVisibility(View.VISIBLE);
        }
        SListView albumListView = (SListView) findViewById(R.id.slv_album_list);
        ImageView pointingView = (ImageView) findViewById(R.id.iv_album_pointing);
        View emptyLay = findViewById(R.id.lay_album_empty);
        // The empty state needs both no selected album and no photos; a selected album with zero
        // photos still shows the list view, empty.
        if ((this.albumSelector.selectedItem == null) && this.photos.isEmpty()) {
            emptyLay.setVisibility(View.VISIBLE);
            pointingView.setVisibility(View.VISIBLE);
            albumListView.setVisibility(View.GONE);
            return;
        }
        emptyLay.setVisibility(View.GONE);
        pointingView.setVisibility(View.GONE);
        albumListView.setVisibility(View.VISIBLE);
        SparseIntArray layouts = new SparseIntArray();
        // Photo rows are inflated from item_album_picture under view type key 1.
        layouts.put(1, R.layout.item_album_picture);
        albumListView.init(this.photos, layouts);
    }

    @Override
    public final void update() {
        refreshAlbums();
    }
}
