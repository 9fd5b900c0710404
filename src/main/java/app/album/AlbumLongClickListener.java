/*
 * Long-press handler for an album row; it opens the album editor for that album's id.
 */
package app.album;

import android.view.View;

import com.velsadex.timebook.EditAlbumActivity;

import callback.SelectionHolder;

public final class AlbumLongClickListener implements View.OnLongClickListener {
    public final AlbumItem item;

    public AlbumLongClickListener(AlbumItem item) {
        this.item = item;
    }

    @Override
    public final boolean onLongClick(View view) {
        SelectionHolder selectionHolder = this.item.selector;
        if (selectionHolder == null) {
            // Returning true consumes the long press even when nothing opens.
            return true;
        }
        int albumId = this.item.album.id;
        // Only positive ids open the editor.
        if (albumId > 0) {
            // The selector's owner must be an AlbumSelector, or the cast throws
            // ClassCastException.
            EditAlbumActivity.startActivityForResult(((AlbumSelector) selectionHolder.owner).activity, albumId, null);
        }
        return true;
    }
}
