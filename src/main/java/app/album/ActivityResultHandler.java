/*
 * Routes results back into an EditActivity: request code 0 carries a list of paths that become the
 * entry's images and cover, and any other request code carries an album id that is loaded and
 * copied onto the entry. Location state changes rewrite the entry's address. All handlers read and
 * change the activity's entry, database, location and views, and each instance is bound to one
 * request code when it is built.
 */
package app.album;

import android.content.Intent;

import com.velsadex.slib.activity.SResultCallback;
import com.velsadex.slib.ad.android.SLocation;
import com.velsadex.timebook.EditActivity;

import java.util.ArrayList;

public final class ActivityResultHandler implements SResultCallback, SLocation.EventHandler {
	public final EditActivity activity;
	public final int requestCode;

	@Override
	public void onActivityResult(int resultCode, Intent data) {
		switch (this.requestCode) {
		case 0:
			if (resultCode == 1 && data != null) {
				ArrayList<String> pathList = data.getStringArrayListExtra("EXTRA_RESULT_PATH_LIST");
				if (pathList != null && pathList.size() > 0) {
					if (activity.entry != null) {
						activity.entry.setImages(pathList);
						if (activity.entry.images.size() > 0) {
							activity.entry.coverImage = (String) activity.entry.images.get(0);
						}
					}
				}
			}
			// Runs whatever the result was, so a cancelled result, or an entry that still has zero
			// images, closes the activity.
			if (activity.entry == null || activity.entry.images.size() <= 0) {
				activity.finish();
			}
			break;
		default:
			if (resultCode == 5 && data != null) {
				int albumId = data.getIntExtra("EXTRA_ALBUM_ID_RESULT", -1);
				if (albumId >= 0) {
					Album album = activity.database.getAlbum(albumId);
					if (activity.entry != null && album != null) {
						activity.entry.album = new Album(album);
						activity.refreshAlbumView();
					}
				}
			}
			break;
		}
	}

	@Override
	public void onStateChanged(final int newState, int oldState) {
		if (activity.entry != null) {
			String address = "";
			// The state is read from the location object, not from newState; only state 2 fills in
			// an address, and every other state clears it to an empty string.
			switch (activity.location.getState()) {
			case 2:
				address = activity.location.getLocInfo("{F}, {T}");
				break;
			}
			activity.entry.address = address;
		}
		activity.refreshLocationView();
	}

	public ActivityResultHandler(EditActivity activity, int requestCode) {
		this.requestCode = requestCode;
		this.activity = activity;
	}
}
