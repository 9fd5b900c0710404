/*
 * Callback that receives the newly chosen Album when the album selection changes.
 */
package app.album;

public interface AlbumChangeListener {
    void onAlbumChanged(Album album);
}
