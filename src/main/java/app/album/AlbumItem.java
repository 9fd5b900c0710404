/*
 * List row for one album. setupView binds the row's views, attaches click and long-click handlers,
 * and shows the theme's white icon, the cover and the title. It then posts refreshTask to fill in
 * the photo count a moment later. setSelected shows or hides the selection marker, theme icon and
 * count together. setupView reapplies the stored selected flag, so a freshly bound view matches
 * the item's state.
 */
package app.album;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.db.SDbQuery;
import com.velsadex.slib.widget.listview.SListViewItem;
import com.velsadex.timebook.R;

import callback.SelectionHolder;

public final class AlbumItem extends SListViewItem {
    public Album album;
    public boolean selected = false;
    public View selectionView;
    public ImageView themeView;
    public TextView countView;
    public SelectionHolder selector;
    /**
     * Shows the album's photo count in countView; album 0 counts the photos of every album. It
     * reads countView and album when it runs, so it fills whichever view is bound by then.
     */
    public final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Returns before any query while setupView has not yet bound a count view.
            if (countView == null) {
                return;
            }
            int count = 0;
            if (album != null) {
                DiaryDatabase database = DiaryDatabase.getInstance(countView.getContext());
                // Queries on the shared database instance are serialized by locking on that
                // instance, the same lock CopyPicsHandler takes.
                synchronized (database) {
                    SDbQuery.Query query = database.mDb.table("photos");
                    if (album.id != 0) {
                        // The id goes into the where clause as a string; for example, id 3 becomes
                        // "3".
                        query = query.where("album_id", "=", "" + album.id);
                    }
                    count = query.count("id");
                }
            }
            countView.setText("" + count);
        }
    };

    public AlbumItem() {
        this.ViewType = 1;
    }

    @Override
    public final void setupView(View view) {
        // Nothing is bound when the item has no album, so the view keeps its previous contents and
        // listeners.
        if (view == null || this.album == null) {
            return;
        }
        view.setOnClickListener(new com.velsadex.slib.login.MultiViewClickListener(7, this));
        view.setOnLongClickListener(new AlbumLongClickListener(this));
        this.selectionView = view.findViewById(R.id.item_v_sel);
        this.themeView = view.findViewById(R.id.item_iv_theme);
        this.countView = view.findViewById(com.velsadex.slib.ad.R.id.item_tv_num);
        // Runs after the three views are looked up, so the stored flag reaches them; setSelected
        // skips any view that is still null.
        setSelected(this.selected);
        final Album album = this.album;
        if (this.themeView != null) {
            // A theme outside 0..4 leaves the icon view unchanged instead of indexing past the
            // five-entry table.
            if (album.theme >= 0 && album.theme < 5) {
                this.themeView.setImageResource(Album.themeWhiteIconIds[album.theme]);
            }
        }
        // The photo count is computed 20 ms later through the handler rather than during binding.
        new SHandler().postDelayed(this.refreshTask, 20L);
        album.loadCover(view.findViewById(com.velsadex.slib.ad.R.id.item_iv_img));
        ((TextView) view.findViewById(R.id.item_tv_title)).setText((album.title == null || album.title.isEmpty()) ? Album.defaultTitle(view.getContext()) : album.title);
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the hidden views keep their space and the row
     * layout does not shift.
     */
    public final void setSelected(boolean selected) {
        this.selected = selected;
        if (selected) {
            if (this.selectionView != null) {
                this.selectionView.setVisibility(View.VISIBLE);
            }
            if (this.themeView != null) {
                this.themeView.setVisibility(View.VISIBLE);
            }
            if (this.countView == null) {
                return;
            }
            this.countView.setVisibility(View.VISIBLE);
            return;
        }
        if (this.selectionView != null) {
            this.selectionView.setVisibility(View.INVISIBLE);
        }
        if (this.themeView != null) {
            this.themeView.setVisibility(View.INVISIBLE);
        }
        if (this.countView == null) {
            return;
        }
        this.countView.setVisibility(View.INVISIBLE);
    }
}
