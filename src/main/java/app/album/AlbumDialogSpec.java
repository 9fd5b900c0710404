/*
 * Describes how to show the album picker: newInstance creates a SelAlbumDialog under the tag
 * "SelAlbumDialog", and onShowDialog hands it the preselected album id and the result handler
 * before it appears.
 */
package app.album;

import com.velsadex.slib.dialog.SDialogBase;

public final class AlbumDialogSpec implements SDialogBase.OnShowDialogListener {
    public final int albumId;
    public final ActivityResultHandler callback;

    public AlbumDialogSpec(int albumId, ActivityResultHandler callback) {
        this.albumId = albumId;
        this.callback = callback;
    }

    @Override public void onShowDialog(SDialogBase dialog) {
        // The cast assumes the dialog came from newInstance; any other SDialogBase subclass throws
        // ClassCastException.
        final SelAlbumDialog d = (SelAlbumDialog) dialog;
        d.selectedAlbumId = albumId;
        d.pickCallback = callback;
    }

    @Override public SDialogBase newInstance() {
        return new SelAlbumDialog();
    }

    @Override public String tag() {
        return "SelAlbumDialog";
    }
}
