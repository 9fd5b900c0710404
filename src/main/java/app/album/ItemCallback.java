/*
 * Single-method callback that is handed one PhotoListItem per call.
 */
package app.album;

public interface ItemCallback {
    void accept(PhotoListItem item);
}
