package app.album;

import android.view.View;

import com.velsadex.timebook.EditAlbumActivity;

import callback.SelectionHolder;

public final class AlbumLongClickListener implements View.OnLongClickListener {
    public final AlbumItem item;

    public AlbumLongClickListener(AlbumItem albumItem) {
        this.item = albumItem;
    }

    @Override
    public final boolean onLongClick(View view) {
        SelectionHolder selectionHolder = this.item.selector;
        if (selectionHolder == null) {
            return true;
        }
        int i = this.item.album.id;
        // Only albums with an id above 0 open the editor. The selection holder's owner must be an
        // AlbumSelector.
        if (i > 0) {
            EditAlbumActivity.startActivityForResult(((AlbumSelector) selectionHolder.owner).activity, i, null);
        }
        return true;
    }
}
