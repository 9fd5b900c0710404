/*
 * Click handler for the album editor's theme choices: every type takes the same branch, writing
 * the stored value into the open album's theme and then asking the activity to redraw it.
 */
package app.album;

import android.view.View;

import com.velsadex.timebook.EditAlbumActivity;

public final class AlbumValueClickListener implements View.OnClickListener {
    public final int type;
    public final EditAlbumActivity activity;
    public final int value;

    public AlbumValueClickListener(EditAlbumActivity activity, int value, int type) {
        this.type = type;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
            default:
                Album album = this.activity.album;
                // With no album loaded the click is ignored and no redraw happens.
                if (album != null) {
                    album.theme = this.value;
                    this.activity.refreshTheme();
                }
                break;
        }
    }
}
