/*
 * Maps a chosen album onto a TimePageFragment, hiding the picker and reloading its list.
 */
package app.album;

public final class AlbumSelectHandler implements AlbumChangeListener {
    public final TimePageFragment page;

    public AlbumSelectHandler(TimePageFragment fragment) {
        page = fragment;
    }

    @Override
    public final void onAlbumChanged(Album album) {
        page.hideAlbums();
        // The id must be set before reloadList so the reload uses the new album.
        page.albumId = album.id;
        page.reloadList();
    }
}
