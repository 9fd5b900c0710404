/*
 * Dialog for picking an album, preselected with selectedAlbumId and reporting through
 * pickCallback. When shown, it looks up the diary database, builds an AlbumSelector for the
 * current selection and fills its list with photos for that album. refreshAlbums can be called
 * again to reload the list.
 */
package app.album;

import android.app.Dialog;
import android.util.SparseIntArray;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.gallery.CallbackDispatcher;
import com.velsadex.slib.dialog.SDialogBase;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.listview.SListView;
import com.velsadex.timebook.R;

import java.util.ArrayList;

public class SelAlbumDialog extends SDialogBase {
	public static final int defaultValue = 0;

	public DiaryDatabase albumRepo;
	public ArrayList photos = new ArrayList<>();
	public AlbumSelector selector;

	/**
	 * Set by AlbumDialogSpec.onShowDialog before readyToShow reads it; it is 0 when nothing was
	 * passed.
	 */
	public int selectedAlbumId = defaultValue;
	public ActivityResultHandler pickCallback;

	@Override
	public int windowAt() {
		return 0;
	}

	@Override
	public int layoutResId() {
		return R.layout.dialog_sel_album;
	}

	@Override
	public int styleResId() {
		return R.style.SelAlbumDialog;
	}

	@Override
	public void setupViews(Dialog dialog) {
		setWindowWidth(dialog, SScreen.dp2Px(30.0F));
	}

	@Override
	public void readyToShow(Dialog dialog) {
		final SActivityBase activity = (SActivityBase) getActivity();
		// Without an activity, albumRepo stays null and the list shows whatever `photos` already
		// holds.
		if (activity != null) {
			albumRepo = DiaryDatabase.getInstance(activity);
		}

		// The selector must exist before refreshAlbums runs, because refreshAlbums calls
		// selector.refresh().
		selector = new AlbumSelector(this, dialog, selectedAlbumId);
		selector.listener = new CallbackDispatcher(8, SelAlbumDialog.this, dialog);
		refreshAlbums(dialog);
	}

	public void refreshAlbums(Dialog dialog) {
		if (albumRepo != null) {
			// Replaces photos with a fresh list from the repository, which LocalImagesTask then
			// processes before the list view is filled.
			photos = albumRepo.listPhotos(selectedAlbumId, 9);
			final SActivityBase activity = (SActivityBase) getActivity();
			if (activity != null) {
				LocalImagesTask.getInstance(activity).parseItems(photos);
			}
		}

		selector.refresh();
		final SListView slv = dialog.findViewById(R.id.slv_album_list);
		final SparseIntArray ids = new SparseIntArray();
		// Only view type 1 is given a layout, item_album_picture. The dialog layout must contain
		// slv_album_list.
		ids.put(1, R.layout.item_album_picture);
		slv.init(photos, ids);
	}
}
