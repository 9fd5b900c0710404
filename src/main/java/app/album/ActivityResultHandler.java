package app.album;

import android.content.Intent;

import com.velsadex.slib.activity.SResultCallback;
import com.velsadex.slib.ad.android.SLocation;
import com.velsadex.timebook.EditActivity;

import java.util.ArrayList;

/**
 * requestCode 0 handles the photo picker and any other code handles the album chooser. The same
 * object also receives location state changes.
 */
public final class ActivityResultHandler implements SResultCallback, SLocation.EventHandler {
	public final EditActivity activity;
	public final int requestCode;

	@Override
	public void onActivityResult(int resultCode, Intent data) {
		final EditActivity context = (EditActivity)this.activity;
		switch (this.requestCode) {
		case 0:
			if (resultCode == 1 && data != null) {
				ArrayList<String> pathList = data.getStringArrayListExtra("EXTRA_RESULT_PATH_LIST");
				if (pathList != null && pathList.size() > 0) {
					if (context.entry != null) {
						context.entry.setImages(pathList);
						if (context.entry.images.size() > 0) {
							context.entry.coverImage = (String) context.entry.images.get(0);
						}
					}
				}
			}
			// Leaving the picker with no images closes the editor.
			if (context.entry == null || context.entry.images.size() <= 0) {
				context.finish();
			}
			break;
		default:
			if (resultCode == 5 && data != null) {
				int albumId = data.getIntExtra("EXTRA_ALBUM_ID_RESULT", -1);
				// The default -1 means no album id came back.
				if (albumId >= 0) {
					Album album = context.database.getAlbum(albumId);
					if (context.entry != null && album != null) {
						context.entry.album = new Album(album);
						context.refreshAlbumView();
					}
				}
			}
			break;
		}
	}

	@Override
	public void onStateChanged(final int newState, int oldState) {
		final EditActivity context = (EditActivity)this.activity;
		if (context.entry != null) {
			String address = "";
			// Only state 2 yields an address, formatted by "{F}, {T}". Every other state clears
			// the address.
			switch (context.location.getState()) {
			case 2:
				address = context.location.getLocInfo("{F}, {T}");
				break;
			}
			context.entry.address = address;
		}
		context.refreshLocationView();
	}

	public ActivityResultHandler(EditActivity activity, int requestCode) {
		this.requestCode = requestCode;
		this.activity = activity;
	}
}
