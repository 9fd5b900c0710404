/*
 * Click handler for the cover-picker screen. Action 0 closes it without a result; any other action
 * returns the activity's selectedCover under EXTRA_ALBUM_COVER_RESULT with result code 1, then
 * closes it.
 */
package app.album;

import android.content.Intent;
import android.view.View;

import com.velsadex.timebook.AlbumCoverActivity;

public final class AlbumCoverClickListener implements View.OnClickListener {
    public final int action;
    public final AlbumCoverActivity activity;

    public AlbumCoverClickListener(AlbumCoverActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                this.activity.finish();
                return;
            default:
                Intent intent = new Intent();
                intent.putExtra("EXTRA_ALBUM_COVER_RESULT", this.activity.selectedCover);
                // Code 1 is neither RESULT_OK (-1) nor RESULT_CANCELED (0), so the caller must
                // test for 1 itself.
                this.activity.setResult(1, intent);
                this.activity.finish();
                return;
        }
    }
}
