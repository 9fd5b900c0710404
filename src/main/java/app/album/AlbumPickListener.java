package app.album;

import com.velsadex.timebook.FullViewActivity;
import com.velsadex.timebook.MainActivity;

/**
 * Serves as both the tap callback for each photo in the list and the album-change listener for the
 * selector of one album page.
 */
public final class AlbumPickListener implements ItemCallback, AlbumChangeListener {
    public final AlbumPageFragment page;

    public AlbumPickListener(AlbumPageFragment page) {
        this.page = page;
    }

    @Override
    public final void accept(PhotoListItem item) {
        MainActivity host = (MainActivity) page.getHost();
        if (host != null) {
            // Opens the tapped photo's entry (its diary id) full screen at that photo. The tap is
            // ignored once the page has no host.
            FullViewActivity.open(host, item.diaryId, item.itemId, true);
        }
    }

    @Override
    public final void onAlbumChanged(Album album) {
        // Stores the picked album id first, because refreshAlbums reads it to load that album's
        // photos.
        page.selectedAlbumId = album.id;
        page.refreshAlbums();
    }
}
